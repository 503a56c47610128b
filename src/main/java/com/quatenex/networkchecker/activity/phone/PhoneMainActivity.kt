/*
 * Drives the phone main screen of a network checker. It starts, cancels and finishes a multi-step
 * detection run whose work is done by DetectPresenter, and shows each step as a row in a
 * RecyclerView. The presenter calls back through the DetectContract.View methods to add or update
 * rows and to end the run, while button handlers here call the presenter's startTesting and
 * endTesting. detectList holds the row state: it is cleared at each start and cancel, and its
 * entity statuses decide how many problems the result header reports. A login check gates
 * detection, and the connection banner is relabelled on resume and on every NetworkChangeEvent
 * received through EventBus.
 */
package com.quatenex.networkchecker.activity.phone

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quatenex.framelibrary.utils.LogUtils
import com.quatenex.framelibrary.utils.ToastUtils
import com.quatenex.framelibrary.view.WaveView
import com.quatenex.networkchecker.R
import com.quatenex.networkchecker.activity.BaseActivity.EnsurBtnClickListener
import com.quatenex.networkchecker.adapter.phone.PhoneDetectAdapter
import com.quatenex.networkchecker.animator.DetectItemAnimator
import com.quatenex.networkchecker.common.BaseApplicationConfig
import com.quatenex.networkchecker.entity.DetectEntity
import com.quatenex.networkchecker.entity.LoginUser
import com.quatenex.networkchecker.event.NetworkChangeEvent
import com.quatenex.networkchecker.mvp.BaseActivity
import com.quatenex.networkchecker.mvp.contract.DetectContract
import com.quatenex.networkchecker.mvp.presenter.DetectPresenter
import com.quatenex.networkchecker.receiver.NetworkConnectChangedReceiver
import com.quatenex.networkchecker.utils.NetUtil

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PhoneMainActivity : BaseActivity<DetectPresenter>(), DetectContract.View {
    /**
     * Kept in a field so the same receiver instance registered in onCreate can be unregistered in
     * onDestroy.
     */
    var mNetWorkChangReceiver: NetworkConnectChangedReceiver? = null
    var phoneDetectAdapter: PhoneDetectAdapter? = null
    /**
     * Request code for the login screen launched by checkLogin; onActivityResult refreshes the
     * login label only when a result comes back with this code and RESULT_OK.
     */
    var loginCode = 101
    /**
     * Row data handed to the adapter at construction; cleared at each start and cancel, and
     * scanned by showDetectResult, which counts entries with status 2 as problems.
     */
    var detectList: ArrayList<DetectEntity> = ArrayList()
    override fun showChangeAmbientDialog() {
        showAmbientDialog()
    }

    override fun endDetectionView() {
        // Called by the presenter when a run ends without the user cancelling, so the result is
        // drawn in its completed form with the report actions.
        showDetectResult(false)
    }

    override fun updateDetectionView(detectEntity: DetectEntity) {
        phoneDetectAdapter?.updateData(detectEntity)
    }

    override fun addDetectionView(detectEntity: DetectEntity) {
        // Maps the step type to a heading for the progress line; a type outside 0 to 3 yields an
        // empty string, so the line shows the format text with nothing inserted.
        val title = when (detectEntity.type) {
            0 -> resources.getString(R.string.network_status)
            1 -> resources.getString(R.string.router_dns)
            2 -> resources.getString(R.string.app_services)
            3 -> resources.getString(R.string.file_upload_download)
            else -> ""
        }
        findViewById<TextView>(R.id.tv_detect_content).text =
            String.format(resources.getString(R.string.detecting_content), title)
        phoneDetectAdapter?.addData(detectEntity)
    }

    override fun bindPresenter(): DetectPresenter {
        // The presenter is built with this activity as its view, which is how the
        // DetectContract.View callbacks above reach this screen.
        return DetectPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_main)
        // iniView must run before initListener, since initListener attaches the row click listener
        // through phoneDetectAdapter?.; in the other order the adapter would still be null and the
        // listener would be silently skipped.
        iniView()
        initListener()
        initData()
        // EventBus registration and the connectivity receiver are both paired with the unregister
        // calls in onDestroy; onNetworkChangeEvent only receives events while registered.
        EventBus.getDefault().register(this)
        mNetWorkChangReceiver = NetworkConnectChangedReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(mNetWorkChangReceiver, intentFilter)
    }

    override fun onResume() {
        super.onResume()
        // Redraws the rows and the network banner each time the screen returns to the foreground,
        // since the network may have changed while another screen was on top.
        phoneDetectAdapter?.notifyDataSetChanged()
        netStateChangedUI(NetUtil.getNetWorkInfo(this))
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(mNetWorkChangReceiver)
        EventBus.getDefault().unregister(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // If either check fails, the label is left unchanged; for example, backing out of the
        // login screen returns a result other than RESULT_OK.
        if (resultCode == Activity.RESULT_OK && requestCode == loginCode) {
            updateUserInfo()
        }
    }

    /**
     * 监听返回键
     * */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While the detection header is visible, Back cancels the run and returns to the start
        // header instead of leaving the screen; returning true consumes the key event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (findViewById<RelativeLayout>(R.id.rl_detect_head).visibility == View.VISIBLE) {
                cancelDetect()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 初始化视图
     * */
    private fun iniView() {
        val mLayoutManager = LinearLayoutManager(this)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rcv_detect).layoutManager = mLayoutManager
        phoneDetectAdapter =
            PhoneDetectAdapter(this, detectList)
        findViewById<RecyclerView>(R.id.rcv_detect).adapter = phoneDetectAdapter
        // The custom item animator uses a 1000 ms add duration, so each row added by
        // addDetectionView animates in over one second.
        val detectItemAnimator = DetectItemAnimator()
        detectItemAnimator.addDuration = 1000
        findViewById<RecyclerView>(R.id.rcv_detect).itemAnimator = detectItemAnimator
    }


    /**
     * 初始化数据
     * */
    private fun initData() {
        updateUserInfo()
    }

    private fun updateUserInfo() {
        // The label reflects login state: the quit text formatted with the user name when logged
        // in, otherwise the plain login text.
        if (LoginUser.getLoginUser() != null) {
            findViewById<TextView>(R.id.tv_login_info).text =
                String.format(resources.getString(R.string.quit), LoginUser.getLoginUser()?.userName)
        } else {
            findViewById<TextView>(R.id.tv_login_info).text = resources.getString(R.string.login)
        }
    }

    /**
     * 初始化监听
     * */
    private fun initListener() {
        findViewById<Button>(R.id.bt_detect).setOnClickListener {
            detect()
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            cancelDetect()
        }
        findViewById<TextView>(R.id.tv_login_info).setOnClickListener {
            // When the user is not logged in, checkLogin itself opens the login screen, so the
            // logout confirmation is shown only to a logged-in user.
            if (checkLogin())
                showTinyDialog(
                    "是否要退出登录",
                    "退出登录",
                    "取消",
                    object : EnsurBtnClickListener {
                        override fun onClickListener() {
                            // Removes the stored username, password and user id and clears the
                            // in-memory user, so the next checkLogin call sends the user to the
                            // login screen again.
                            BaseApplicationConfig.deleteLastLoginUsername()
                            BaseApplicationConfig.deleteLastLoginPassword()
                            BaseApplicationConfig.deleteLastLoginUserId()
                            LoginUser.user = null
                            findViewById<TextView>(R.id.tv_login_info).text =
                                resources.getString(R.string.login)
                        }
                    })
        }

        findViewById<LinearLayout>(R.id.ly_ping).setOnClickListener {
            // Opens PhoneDetectActivity with the value 1; the ly_ats entry below opens the same
            // screen with 2.
            PhoneDetectActivity.startActivity(
                this,
                1
            )
        }

        findViewById<LinearLayout>(R.id.ly_ats).setOnClickListener {
            PhoneDetectActivity.startActivity(
                this,
                2
            )
        }

        findViewById<LinearLayout>(R.id.ly_speed).setOnClickListener {
            startActivity(Intent(this, PhoneNetworkSpeedActivity::class.java))
        }

        // Tapping a row's look action opens the detail screen for that step type with the matching
        // presenter result; if that result is still null, or the type is outside 0 to 3, nothing
        // happens.
        phoneDetectAdapter?.setClickListener(object : PhoneDetectAdapter.ClickListener {
            override fun onClickLook(type: Int) {
                when (type) {
                    0 -> {
                        mvpPre?.netInfo?.let { PhoneDetectDetailActivity.startActivityNetStatus(this@PhoneMainActivity, it) }
                    }
                    1 -> {
                        mvpPre?.checkDnsInfo?.let { PhoneDetectDetailActivity.startActivityDNS(this@PhoneMainActivity, it) }
                    }

                    2 -> {
                        mvpPre?.appServiceInfo?.let {
                            PhoneDetectDetailActivity.startActivityAppService(this@PhoneMainActivity, it)
                        }
                    }

                    3 -> {
                        mvpPre?.checkFileInfo?.let {
                            PhoneDetectDetailActivity.startActivityFileUploadAndDownload(this@PhoneMainActivity, it)
                        }
                    }
                }
            }
        })

        findViewById<Button>(R.id.bt_look_report).setOnClickListener {
            // Passes all four presenter results, any of which may be null, together with the
            // current rows.
            PhoneDetectSelectActivity.startActivity(
                this,
                mvpPre?.netInfo,
                mvpPre?.checkDnsInfo,
                mvpPre?.appServiceInfo,
                mvpPre?.checkFileInfo,
                detectList
            )
        }

        findViewById<Button>(R.id.bt_upload_report).setOnClickListener {
            // Uploading is left entirely to the presenter; this screen neither checks for nor
            // shows a result here.
            mvpPre?.uploadReport()
        }

        findViewById<TextView>(R.id.tvAppName).setOnClickListener {
            PhoneSettingActivity.startActivity(this@PhoneMainActivity)
        }

    }

    /**
     * 执行检测
     * */
    private fun detect() {

        // Login is checked before the network, so a logged-out user is sent to log in without
        // first seeing the network toast.
        if (!checkLogin()) return
        if (!checkNet()) return

        // Slides the top header up: the negative top margin on fl_head grows from 0 to the
        // difference between the two dimensions over 500 ms, and when the slide ends the detection
        // header replaces the start header.
        val valueAnimator = ValueAnimator.ofFloat(
            0F,
            resources.getDimension(R.dimen.x1555) - resources.getDimension(R.dimen.x547)
        )
        valueAnimator.duration = 500
        valueAnimator.repeatCount = 0
        valueAnimator.repeatMode = ValueAnimator.RESTART
        // The layout params are changed on each frame, and setting them back on the view is what
        // applies the new margin.
        valueAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            val params = findViewById<View>(R.id.fl_head).layoutParams as RelativeLayout.LayoutParams
            params.setMargins(0, -value.toInt(), 0, 0)
            findViewById<View>(R.id.fl_head).layoutParams = params

        }

        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                findViewById<RelativeLayout>(R.id.rl_detect_head).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_head).visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })

        valueAnimator.start()
        // These views change and the run starts at once, without waiting for the slide to finish.
        findViewById<View>(R.id.view_detect).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ly_manual_detect).visibility = View.GONE
        startTesting()
    }

    /**
     * 取消检测
     * */
    private fun cancelDetect() {
        // Restarts the wave animation that showDetectResult stops, and stops both scanning
        // rotations before the presenter run is ended.
        findViewById<WaveView>(R.id.waveView).startAnimation()
        findViewById<ImageView>(R.id.iv_detect_scanni).clearAnimation()
        findViewById<ImageView>(R.id.iv_detect_scanni2).clearAnimation()

        mvpPre?.endTesting()
        // Rows are dropped before notifying, so the list is empty once the start header is back.
        detectList.clear()
        phoneDetectAdapter?.notifyDataSetChanged()
        // Unlike detect, the headers swap immediately and the slide then runs in reverse, from the
        // full offset back to a zero margin.
        findViewById<RelativeLayout>(R.id.rl_detect_head).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_head).visibility = View.VISIBLE
        val valueAnimator = ValueAnimator.ofFloat(
            resources.getDimension(R.dimen.x1555) - resources.getDimension(R.dimen.x547),
            0F
        )
        valueAnimator.duration = 500
        valueAnimator.repeatCount = 0
        valueAnimator.repeatMode = ValueAnimator.RESTART
        valueAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            val params = findViewById<View>(R.id.fl_head).layoutParams as RelativeLayout.LayoutParams
            params.setMargins(0, -value.toInt(), 0, 0)
            findViewById<View>(R.id.fl_head).layoutParams = params
        }
        valueAnimator.start()
        findViewById<View>(R.id.view_detect).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ly_manual_detect).visibility = View.VISIBLE
    }

    /**
     * 开始检测
     * */
    private fun startTesting() {
        // Clearing here as well lets the re-detect button reuse this method without leaving rows
        // from the previous run.
        detectList.clear()
        phoneDetectAdapter?.notifyDataSetChanged()
        mvpPre?.startTesting()
        findViewById<Button>(R.id.bt_detect_cancel).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ly_report).visibility = View.GONE
        findViewById<TextView>(R.id.tv_detect_title).text = resources.getString(R.string.detecting)
        findViewById<Button>(R.id.bt_detect_cancel).text =
            resources.getString(R.string.cancel_detection)
        findViewById<FrameLayout>(R.id.fl_detect_animat).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_detect_result).visibility = View.GONE
        // Earlier rotations are cleared before new ones start; the inner image turns once per 1000
        // ms and the outer once per 3000 ms.
        findViewById<ImageView>(R.id.iv_detect_scanni).clearAnimation()
        findViewById<ImageView>(R.id.iv_detect_scanni2).clearAnimation()
        findViewById<ImageView>(R.id.iv_detect_scanni).startAnimation(getRotateAnimation(1000))
        findViewById<ImageView>(R.id.iv_detect_scanni2).startAnimation(getRotateAnimation(3000))
        // The listener is rebound on each start because showDetectResult(true) points this same
        // button at startTesting, so the button toggles between cancel and re-detect.
        findViewById<Button>(R.id.bt_detect_cancel).setOnClickListener {
            endTesting()
        }
        // Read after mvpPre.startTesting, so the adapter gets the presenter's flag as it stands
        // once the run has begun; a null presenter gives false.
        phoneDetectAdapter?.isTesting = mvpPre?.isTesting ?: false
    }

    /**
     * 结束检测
     * */
    private fun endTesting() {
        findViewById<ImageView>(R.id.iv_detect_scanni).clearAnimation()
        findViewById<ImageView>(R.id.iv_detect_scanni2).clearAnimation()
        mvpPre?.endTesting()
        // Rows still at status 0 when the user cancels are rewritten to status 3 before the result
        // is drawn; only status 2 is counted as a problem, so these rows add nothing to the count.
        for (entity in detectList) {
            if (entity.status == 0) {
                entity.status = 3
            }
        }
        showDetectResult(true)
    }

    /**
     * 显示检测结果
     * */
    private fun showDetectResult(iscancel: Boolean) {
        findViewById<WaveView>(R.id.waveView).cancel()
        findViewById<FrameLayout>(R.id.fl_detect_animat).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.iv_detect_result).visibility = View.VISIBLE
        // The count of status-2 rows picks the header. Zero gives the finish image and a plain
        // cancelled or completed title. Any other count gives the background image and a title
        // naming the count.
        var count = 0
        for (bean in detectList) {
            if (bean.status == 2) {
                count++
            }
        }
        val tystr = resources.getString(R.string.detecting2)
        if (count == 0) {
            findViewById<ImageView>(R.id.iv_detect_result)
                .setImageResource(R.drawable.detection_scan_img_finish)

            if (iscancel) {
                findViewById<TextView>(R.id.tv_detect_title).text =
                    String.format(tystr, "已取消")
                findViewById<TextView>(R.id.tv_detect_content).text =
                    resources.getString(R.string.detecting_content_3)
            } else {
                findViewById<TextView>(R.id.tv_detect_title).text =
                    String.format(tystr, "已完成")
                findViewById<TextView>(R.id.tv_detect_content).text =
                    resources.getString(R.string.detecting_content_2)
            }
        } else {
            findViewById<ImageView>(R.id.iv_detect_result)
                .setImageResource(R.drawable.detection_scan_img_bg)
            if (iscancel) {
                // Span offsets depend on the fixed text: the part before the count is 9 characters
                // (indices 0 to 8) and the part after is 4, so only the digits are yellow. For
                // count 2 the text is 14 characters long and the yellow span covers 9 to 10; for
                // count 12 it covers 9 to 11.
                val spannableStringBuilder = SpannableString(
                    "检测已取消，发现 " + count
                            + " 项问题"
                )
                spannableStringBuilder.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            this,
                            R.color.white
                        )
                    ), 0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableStringBuilder.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            this,
                            R.color.color_FFCC00
                        )
                    ), 9, spannableStringBuilder.length - 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableStringBuilder.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            this,
                            R.color.white
                        )
                    ),
                    spannableStringBuilder.length - 4,
                    spannableStringBuilder.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                findViewById<TextView>(R.id.tv_detect_title).text = spannableStringBuilder
                findViewById<TextView>(R.id.tv_detect_content).text =
                    resources.getString(R.string.detecting_content_3)
            } else {
                // Same three spans as the cancelled case; the completed prefix is also 9
                // characters long, so the offsets 0 to 9 still cover it exactly.
                val spannableStringBuilder = SpannableString(
                    "检测已完成，发现 " + count
                            + " 项问题"
                )
                spannableStringBuilder.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            this,
                            R.color.white
                        )
                    ), 0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableStringBuilder.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            this,
                            R.color.color_FFCC00
                        )
                    ), 9, spannableStringBuilder.length - 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableStringBuilder.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(
                            this,
                            R.color.white
                        )
                    ),
                    spannableStringBuilder.length - 4,
                    spannableStringBuilder.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                findViewById<TextView>(R.id.tv_detect_title).text = spannableStringBuilder
                findViewById<TextView>(R.id.tv_detect_content).text =
                    resources.getString(R.string.detecting_content_4)
            }
        }

        // A cancelled run turns the button into re-detect, which calls startTesting; a finished
        // run hides the button and shows the report actions instead.
        if (iscancel) {
            findViewById<Button>(R.id.bt_detect_cancel).text =
                resources.getString(R.string.afresh_detection)
            findViewById<Button>(R.id.bt_detect_cancel).setOnClickListener {
                startTesting()
            }
        } else {
            findViewById<Button>(R.id.bt_detect_cancel).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ly_report).visibility = View.VISIBLE
        }

        // Refreshes the adapter's testing flag from the presenter and redraws every row, so final
        // statuses, including those rewritten by endTesting, are shown.
        phoneDetectAdapter?.isTesting = mvpPre?.isTesting ?: false
        phoneDetectAdapter?.notifyDataSetChanged()
    }


    private fun getRotateAnimation(duration: Long): RotateAnimation {
        // Pivoting at 0.5 of the view's own width and height turns the image about its centre, and
        // the linear interpolator keeps the speed even through each turn.
        val rotateAnimation =
            RotateAnimation(
                0f,
                360f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            )
        val lin = LinearInterpolator()
        rotateAnimation.interpolator = lin
        rotateAnimation.duration = duration//设置动画持续周期
        // The rotation runs until clearAnimation is called.
        rotateAnimation.repeatCount = Animation.INFINITE//设置重复次数
        rotateAnimation.repeatMode = Animation.RESTART
        // With fillAfter false, the image returns to its unrotated position once the animation is
        // cleared.
        rotateAnimation.fillAfter = false
        return rotateAnimation
    }


    /*
    * 网络状态改变,更新UI
    * */
    private fun netStateChangedUI(networkType: Int) {

        // Each call first hides the icon and turns the text white, so only the no-network branch
        // leaves the warning icon and yellow text showing.
        findViewById<ImageView>(R.id.iv_net_status).visibility = View.GONE
        findViewById<TextView>(R.id.tv_net_status)
            .setTextColor(ContextCompat.getColor(this, R.color.white))
        // 1: WiFi, 0: 移动网络, 9: 以太网, 其他: 无网络
        when (networkType) {
            ConnectivityManager.TYPE_WIFI -> {
                // Surrounding quotes are stripped from the Wi-Fi name, so a name returned as
                // "Office" in quotes is shown as 已连接:Office.
                val wifiName = NetUtil.getWifiName(this).replace("\"", "")
                findViewById<TextView>(R.id.tv_net_status).text = "已连接:$wifiName"
            }
            ConnectivityManager.TYPE_MOBILE -> findViewById<TextView>(R.id.tv_net_status).text =
                "已连接:" + NetUtil.getSIMOperator(this)

            ConnectivityManager.TYPE_ETHERNET -> findViewById<TextView>(R.id.tv_net_status).text =
                "已连接:以太网"

            else -> {
                findViewById<ImageView>(R.id.iv_net_status).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_net_status).text =
                    resources.getString(R.string.not_net)
                findViewById<TextView>(R.id.tv_net_status)
                    .setTextColor(ContextCompat.getColor(this, R.color.color_FFCC00))
            }
        }
    }


    /**
     * 判断是否登录
     * @return boolean true ：已登录，false: 未登录
     * */
    internal fun checkLogin(): Boolean {
        if (LoginUser.getLoginUser() != null) {
            return true
        }
        // When no user is logged in, this launches the login screen with loginCode and returns
        // false, so callers simply stop; the label is updated later in onActivityResult.
        startActivityForResult(Intent(this, PhoneLoginActivity::class.java), loginCode)
        return false
    }

    /**
     * 判断是否联网
     * */
    private fun checkNet(): Boolean {
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network, or one reported as unavailable, counts as offline and shows a
        // long toast.
        val info = connectivityManager.activeNetworkInfo
        if (info != null && info.isAvailable) {
            return true
        }
        ToastUtils.displayTextLong(this, "请先连接需要检测的网络，再进行检测操作。")
        return false
    }

    /**
     * Delivered on the main thread, so the banner views can be changed directly; events arrive
     * only between the register call in onCreate and the unregister call in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetworkChangeEvent(event: NetworkChangeEvent) {
        LogUtils.e("onNetworkChangeEvent:" + event.networkType)
        netStateChangedUI(event.networkType)
    }
}
