/*
 * Drives the tablet home screen of a network check: a header that slides away to reveal a
 * detection panel, a list of detection items fed by a DetectPresenter, the login label, shortcut
 * entries and a sliding settings panel. The detect button checks login and connectivity, slides
 * the header up and calls startTesting, which resets detectList and asks the presenter to start.
 * The callbacks addDetectionView, updateDetectionView and endDetectionView then grow the list,
 * move the progress bar and render the summary. detectList is shared by reference with
 * PadDetectAdapter, so each in-place change to it is followed by a notify call on the adapter. The
 * cancel button stops a run and shows a partial result with a restart option, while the Back key
 * restores the home header entirely.
 */
package com.quatenex.networkchecker.activity.pad

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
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
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quatenex.framelibrary.utils.LogUtils
import com.quatenex.framelibrary.utils.ToastUtils
import com.quatenex.framelibrary.view.WaveView
import com.quatenex.networkchecker.NetworkCheckerApplication
import com.quatenex.networkchecker.R
import com.quatenex.networkchecker.activity.BaseActivity.EnsurBtnClickListener
import com.quatenex.networkchecker.adapter.pad.PadDetectAdapter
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

class PadMainActivity : BaseActivity<DetectPresenter>(), DetectContract.View {
    override fun showChangeAmbientDialog() {
        showAmbientDialog()
    }

    /**
     * 检测完成
     */
    override fun endDetectionView() {
        // Only logs each entry's status before the final summary; the list itself is not changed
        // here.
        for (detect in detectList) {
            LogUtils.e("项目：" + detect.status)
        }
        // false marks a natural finish, so showDetectResult hides the cancel button and shows the
        // report actions instead of offering a restart.
        showDetectResult(false)
    }

    /**
     * 修改
     */
    override fun updateDetectionView(detectEntity: DetectEntity) {
        // The adapter applies the changed entry first; then the progress bar jumps to a fixed
        // quarter per stage, e.g. an update for type 2 sets 75 and type 3 sets 100. Any other type
        // leaves the bar where it was.
        padDetectAdapter?.updateData(detectEntity)
        when (detectEntity.type) {
            0 -> findViewById<ProgressBar>(R.id.progress).progress = 25
            1 -> findViewById<ProgressBar>(R.id.progress).progress = 50
            2 -> findViewById<ProgressBar>(R.id.progress).progress = 75
            3 -> findViewById<ProgressBar>(R.id.progress).progress = 100
        }
    }

    /**
     * 增加
     */
    override fun addDetectionView(detectEntity: DetectEntity) {
        var str = ""
        // Picks the label of the stage just added (types 0 to 3) and shows it in the detecting
        // line before the entry is handed to the adapter; for any other type no label resource is
        // loaded.
        when (detectEntity.type) {
            0 -> str = resources.getString(R.string.network_status)
            1 -> str = resources.getString(R.string.router_dns)
            2 -> str = resources.getString(R.string.app_services)
            3 -> str = resources.getString(R.string.file_upload_download)
        }
        findViewById<TextView>(R.id.tv_detect_content).text = String.format(resources.getString(R.string.detecting_content), str)
        padDetectAdapter?.addData(detectEntity)
    }

    override fun bindPresenter(): DetectPresenter {
        return DetectPresenter(this)
    }

    /**
     * Registered for CONNECTIVITY_ACTION in onCreate and unregistered in onDestroy, so it spans
     * the whole life of the activity.
     */
    var mNetWorkChangReceiver: NetworkConnectChangedReceiver? = null
    var padDetectAdapter: PadDetectAdapter? = null
    /**
     * Request code for the login screen opened by checkLogin; onActivityResult refreshes the user
     * label only when a result with this code comes back RESULT_OK.
     */
    var loginCode: Int = 101
    /**
     * The same list instance is given to PadDetectAdapter in iniView and passed to
     * PadDetectSelectActivity; it is cleared and changed in place, never replaced, so the adapter
     * keeps seeing it.
     */
    var detectList: ArrayList<DetectEntity> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pad_main)
        // iniView must run before initListener, because initListener sets the item click listener
        // on padDetectAdapter, which iniView creates; with the order swapped the ?. call would do
        // nothing.
        iniView()
        initListener()
        initData()

        EventBus.getDefault().register(this)
        mNetWorkChangReceiver = NetworkConnectChangedReceiver()
        val filter = IntentFilter()
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(mNetWorkChangReceiver, filter)
    }

    override fun onResume() {
        super.onResume()
        padDetectAdapter?.notifyDataSetChanged()
        // The status line is recomputed from the current network on every resume, not only when a
        // NetworkChangeEvent arrives.
        netStateChangedUI(NetUtil.getNetWorkInfo(this))
    }

    override fun onDestroy() {
        super.onDestroy()
        // These two calls mirror the registrations in onCreate and must change together with them.
        unregisterReceiver(mNetWorkChangReceiver)
        EventBus.getDefault().unregister(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks are needed: other request codes or a login closed without RESULT_OK leave
        // the label untouched.
        if (resultCode == RESULT_OK && requestCode == loginCode) {
            updateUserInfo()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // While the detection header is showing, Back cancels the run and returns to the home
            // header instead of closing the activity; returning true consumes the key.
            if (findViewById<RelativeLayout>(R.id.rl_detect_head).visibility == View.VISIBLE) {
                cancelDetect()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 页面布局初始化
     */
    private fun iniView() {
        val fl_head = findViewById<FrameLayout>(R.id.fl_head)
        // The head starts with a top margin of -y90, the same value detect() animates from, so the
        // slide begins without a jump.
        val lp = fl_head.layoutParams as RelativeLayout.LayoutParams
        lp.topMargin = -resources.getDimension(R.dimen.y90).toInt()
        findViewById<FrameLayout>(R.id.fl_head).layoutParams = lp
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rcv_detect).layoutManager = layoutManager
        padDetectAdapter = PadDetectAdapter(this, detectList)
        findViewById<RecyclerView>(R.id.rcv_detect).adapter = padDetectAdapter
        val animator = DetectItemAnimator()
        // Newly added rows animate in over 1000 ms through DetectItemAnimator.
        animator.addDuration = 1000
        findViewById<RecyclerView>(R.id.rcv_detect).itemAnimator = animator
        findViewById<TextView>(R.id.tv_version_number).text = "v1.1.1"
    }

    /**
     * 获取初始化数据
     */
    private fun initData() {
        updateUserInfo()
    }

    fun updateUserInfo() {
        // Shows either the logged-in name with no background or the login prompt with an outlined
        // background; setBackgroundResource(0) removes the drawable.
        if (LoginUser.getLoginUser() != null) {
            findViewById<TextView>(R.id.tv_login_info).text = String.format(resources.getString(R.string.quit_pad), LoginUser.getLoginUser()?.userName)
            findViewById<TextView>(R.id.tv_login_info).setBackgroundResource(0)
        } else {
            findViewById<TextView>(R.id.tv_login_info).text = resources.getString(R.string.login_pad)
            findViewById<TextView>(R.id.tv_login_info).setBackgroundResource(R.drawable.bg_white_stroke_45_1)
        }
    }

    /**
     * 点击事件监听
     */
    private fun initListener() {
        findViewById<Button>(R.id.bt_detect).setOnClickListener { detect() }
        // When logged in a tap asks to log out; when logged out, checkLogin itself opens the login
        // screen, so no other branch is needed.
        findViewById<TextView>(R.id.tv_login_info).setOnClickListener {
            if (checkLogin()) {
                showTinyDialog("是否要退出登录", "退出登录", "取消",object : EnsurBtnClickListener{
                    override fun onClickListener() {
                        // 清空登录信息
                        BaseApplicationConfig.deleteLastLoginUsername()
                        BaseApplicationConfig.deleteLastLoginPassword()
                        BaseApplicationConfig.deleteLastLoginUserId()
                        // The in-memory user is cleared along with the stored name, password and
                        // id, and updateUserInfo then redraws the label from that state.
                        LoginUser.user = null
                        updateUserInfo()
                    }
                })
            }
        }
        findViewById<LinearLayout>(R.id.ly_ping).setOnClickListener {
            // The ping and ats entries both open PadDetectActivity, differing only in the integer
            // passed, 1 here and 2 below.
            PadDetectActivity.startActivity(this,1)
        }
        findViewById<LinearLayout>(R.id.ly_ats).setOnClickListener {
            PadDetectActivity.startActivity(this,2)
        }
        findViewById<LinearLayout>(R.id.ly_speed).setOnClickListener {
            startActivity(Intent(this, PadNetworkSpeedActivity::class.java))
        }
        // Item taps open the detail screen with the presenter's four result objects, detectList
        // and the tapped type; if mvpPre is null all four objects arrive as null.
        padDetectAdapter?.setClickListener(object : PadDetectAdapter.ClickListener {
            override fun onClickLook(type: Int) {
                PadDetectSelectActivity.startActivity(this@PadMainActivity
                        , mvpPre?.netInfo, mvpPre?.checkDnsInfo
                        , mvpPre?.appServiceInfo, mvpPre?.checkFileInfo
                        , detectList, type)
            }
        })
        findViewById<Button>(R.id.bt_look_report).setOnClickListener {
            // Opens the same screen as an item tap, but with -1 in place of an item type.
            PadDetectSelectActivity.startActivity(this@PadMainActivity
                    , mvpPre?.netInfo, mvpPre?.checkDnsInfo
                    , mvpPre?.appServiceInfo, mvpPre?.checkFileInfo
                    , detectList, -1)
        }
        findViewById<Button>(R.id.bt_upload_report).setOnClickListener {
            // Upload requires login; without it checkLogin opens the login screen and nothing is
            // uploaded.
            if (checkLogin()) {
                mvpPre?.uploadReport()
            }
        }

        findViewById<ImageView>(R.id.iv_app_icon).setOnClickListener {
            mvpPre?.onClickChangeAmbient()
        }

        findViewById<TextView>(R.id.tvAppName).setOnClickListener {
            openSettingView()
        }

        findViewById<ImageView>(R.id.iv_setting_close).setOnClickListener {
            closeSettingView()
        }

        findViewById<View>(R.id.view_bg_setting).setOnClickListener {
            if (findViewById<CardView>(R.id.cv_setting_content).visibility == View.VISIBLE) {
                // A tap on the dimmed backdrop reuses the close button's handler, and only while
                // the settings card is visible.
                findViewById<ImageView>(R.id.iv_setting_close).callOnClick()
            }
        }

        // An empty handler still makes the view clickable, so taps on the content are consumed
        // here instead of passing to views behind it such as the backdrop.
        findViewById<ConstraintLayout>(R.id.cl_setting_content).setOnClickListener {
            // 屏蔽点击事件
        }

        findViewById<FrameLayout>(R.id.fl_service_agreement).setOnClickListener {
            // Both agreement entries open PadProtocolActivity, differing only in the index, 0 here
            // and 1 below.
            PadProtocolActivity.startActivity(this@PadMainActivity, 0)
        }

        findViewById<FrameLayout>(R.id.fl_privacy_policy).setOnClickListener {
            PadProtocolActivity.startActivity(this@PadMainActivity, 1)
        }
    }

    /**
     * 收起头部并开始检测
     */
    private fun detect() {
        // When NetworkCheckerApplication.isManager is set, checkLogin is not called and no login
        // screen opens; otherwise a missing login opens it and stops here. A failed connectivity
        // check shows a toast and also stops.
        if (NetworkCheckerApplication.isManager || checkLogin()) {
            if (checkNet()) {
                // x runs from y90 to y930 - x342 and each frame sets the top margin to -x,
                // truncated to whole pixels, so the head moves from -y90 up to -(y930 - x342).
                val endX = resources.getDimension(R.dimen.y930) - resources.getDimension(R.dimen.x342)
                val startX = resources.getDimension(R.dimen.y90)
                val animator = ValueAnimator.ofFloat(startX, endX)
                animator.duration = 500
                animator.repeatCount = 0
                animator.repeatMode = ValueAnimator.RESTART
                animator.addUpdateListener {
                    val x = (it.getAnimatedValue()) as Float
                    val fl_head = findViewById<FrameLayout>(R.id.fl_head)
                    val lp = fl_head.layoutParams as RelativeLayout.LayoutParams
                    lp.setMargins(0, -x.toInt(), 0, 0)
                    findViewById<FrameLayout>(R.id.fl_head).layoutParams = lp
                }
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {

                    }

                    // The header swap happens only at the end so the home header stays visible
                    // while it slides; cancelDetect swaps them before its slide starts.
                    override fun onAnimationEnd(animation: Animator?) {
                        findViewById<RelativeLayout>(R.id.rl_detect_head).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.rl_head).visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator?) {

                    }

                    override fun onAnimationStart(animation: Animator?) {

                    }
                })
                animator.start()
                // The list is shown and startTesting runs right away, not after the 500 ms slide,
                // so detection starts while the header is still moving.
                findViewById<RecyclerView>(R.id.rcv_detect).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ly_manual_detect).visibility = View.GONE
                startTesting()
            }
        }
    }

    /**
     * 取消检测并恢复首页头部
     */
    private fun cancelDetect() {
        // Restarts the wave that showDetectResult cancels, since the home header becomes visible
        // again.
        findViewById<WaveView>(R.id.waveView).startAnimation()
        findViewById<ImageView>(R.id.iv_detect_scanni).clearAnimation()
        findViewById<ImageView>(R.id.iv_detect_scanni2).clearAnimation()
        // The presenter is stopped before detectList is cleared, and the adapter is notified right
        // after the clear because it shares that list.
        mvpPre?.endTesting()
        detectList.clear()
        padDetectAdapter?.notifyDataSetChanged()
        findViewById<RelativeLayout>(R.id.rl_detect_head).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_head).visibility = View.VISIBLE
        val endStartX = resources.getDimension(R.dimen.y930) - resources.getDimension(R.dimen.x342)
        val startX = resources.getDimension(R.dimen.y90)
        // Runs the slide from detect() in reverse, from y930 - x342 back to y90.
        val animator = ValueAnimator.ofFloat(endStartX, startX)
        animator.duration = 500
        animator.repeatCount = 0
        animator.repeatMode = ValueAnimator.RESTART
        animator.addUpdateListener {
            val x = (it.getAnimatedValue()) as Float
            val fl_head = findViewById<FrameLayout>(R.id.fl_head)
            val lp = fl_head.layoutParams as RelativeLayout.LayoutParams
            lp.setMargins(0, -x.toInt(), 0, 0)
            findViewById<FrameLayout>(R.id.fl_head).layoutParams = lp
        }
        animator.start()
        findViewById<RecyclerView>(R.id.rcv_detect).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ly_manual_detect).visibility = View.VISIBLE
    }

    /**
     * 开始扫描操作
     */
    private fun startTesting() {
        // Reset to 0 because updateDetectionView only sets fixed steps of 25 and never lowers the
        // bar itself.
        findViewById<ProgressBar>(R.id.progress).progress = 0
        findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
        // Cleared before mvpPre.startTesting so entries from a previous run are gone before new
        // ones are added.
        detectList.clear()
        padDetectAdapter?.notifyDataSetChanged()
        mvpPre?.startTesting()
        findViewById<Button>(R.id.bt_detect_cancel).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ly_report).visibility = View.GONE
        findViewById<TextView>(R.id.tv_detect_title).text = resources.getString(R.string.detecting)
        findViewById<Button>(R.id.bt_detect_cancel).text = resources.getString(R.string.cancel_detection)
        findViewById<FrameLayout>(R.id.fl_detect_animat).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_detect_result).visibility = View.GONE
        // Clearing first stops any rotation left from a previous run; the two rings then turn at
        // different speeds, one turn per 1000 ms and one per 3000 ms.
        findViewById<ImageView>(R.id.iv_detect_scanni).clearAnimation()
        findViewById<ImageView>(R.id.iv_detect_scanni2).clearAnimation()
        findViewById<ImageView>(R.id.iv_detect_scanni).startAnimation(getRotateAnimation(1000))
        findViewById<ImageView>(R.id.iv_detect_scanni2).startAnimation(getRotateAnimation(3000))
        // The cancel button's handler is swapped per state: here it ends the run, while
        // showDetectResult after a cancel points it back at startTesting for a restart.
        findViewById<Button>(R.id.bt_detect_cancel).setOnClickListener {
            endTesting()
        }
        // Copies the presenter's flag after starting so the adapter renders rows in testing mode;
        // a null presenter counts as not testing.
        padDetectAdapter?.isTesting = mvpPre?.isTesting ?: false
    }

    /**
     * 结束扫描操作
     */
    private fun endTesting() {
        findViewById<ImageView>(R.id.iv_detect_scanni).clearAnimation()
        findViewById<ImageView>(R.id.iv_detect_scanni2).clearAnimation()
        mvpPre?.endTesting()
        // Entries still at status 0 when the run is cut short are set to 3; the summary counts
        // only status 2, so they do not add to the problem count.
        for (detect in detectList) {
            if (detect.status == 0) {
                detect.status = 3
            }
        }
        showDetectResult(true)
    }

    /**
     * 显示结果
     */
    private fun showDetectResult(isCancel: Boolean) {
        // Stops the wave, hides the progress bar and scanning frame, and shows the static result
        // image in their place.
        findViewById<WaveView>(R.id.waveView).cancel()
        findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
        findViewById<FrameLayout>(R.id.fl_detect_animat).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.iv_detect_result).visibility = View.VISIBLE
        // Problems are the entries with status 2, e.g. statuses [1, 2, 3, 2] give errorNum 2.
        var errorNum = 0
        for (detect in detectList) {
            if (detect.status == 2) {
                errorNum++
            }
        }
        val detecting2 = resources.getString(R.string.detecting2);
        // With no problems the finish image and a formatted title are used, the text differing
        // only by whether the run was cancelled.
        if (errorNum == 0) {
            findViewById<ImageView>(R.id.iv_detect_result).setImageResource(R.drawable.detection_scan_img_finish)
            if (isCancel) {
                findViewById<TextView>(R.id.tv_detect_title).text = String.format(detecting2,"已取消")
                findViewById<TextView>(R.id.tv_detect_content).text = resources.getString(R.string.detecting_content_3)
            } else {
                findViewById<TextView>(R.id.tv_detect_title).text = String.format(detecting2,"已完成")
                findViewById<TextView>(R.id.tv_detect_content).text = resources.getString(R.string.detecting_content_2)
            }
        } else {
            findViewById<ImageView>(R.id.iv_detect_result).setImageResource(R.drawable.detection_scan_img_bg)
            if (isCancel) {
                // The first 9 characters (the prefix with its trailing space) are white, the
                // number is yellow and the last 4 characters (a space and three characters) are
                // white; e.g. errorNum 3 gives length 14 and spans 0-9, 9-10, 10-14, while
                // errorNum 12 gives 0-9, 9-11, 11-15.
                val string = SpannableString("检测已取消，发现 " + errorNum + " 项问题")
                string.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.white)), 0, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                string.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_FFCC00)), 9, string.length - 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                string.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.white)), string.length - 4, string.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                findViewById<TextView>(R.id.tv_detect_title).text = string
                findViewById<TextView>(R.id.tv_detect_content).text = resources.getString(R.string.detecting_content_3)
            } else {
                // Same colouring as the cancelled case; this prefix is also 9 characters long, so
                // the fixed index 9 still marks the start of the number.
                val string = SpannableString("检测已完成，发现 " + errorNum + " 项问题")
                string.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.white)), 0, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                string.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_FFCC00)), 9, string.length - 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                string.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.white)), string.length - 4, string.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                findViewById<TextView>(R.id.tv_detect_title).text = string
                findViewById<TextView>(R.id.tv_detect_content).text = resources.getString(R.string.detecting_content_4)
            }
        }
        // After a cancel the button becomes a restart that calls startTesting; after a natural
        // finish it is hidden and the report buttons appear.
        if (isCancel) {
            findViewById<Button>(R.id.bt_detect_cancel).text = resources.getString(R.string.afresh_detection)
            findViewById<Button>(R.id.bt_detect_cancel).setOnClickListener {
                startTesting()
            }
        } else {
            findViewById<Button>(R.id.bt_detect_cancel).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ly_report).visibility = View.VISIBLE
        }
        // The adapter gets the presenter's final testing flag and redraws every row with it.
        padDetectAdapter?.isTesting = mvpPre?.isTesting ?: false
        padDetectAdapter?.notifyDataSetChanged()
    }

    /**
     * One full turn around the view's centre at constant speed, repeated until clearAnimation is
     * called; fillAfter false leaves no rotation applied once it stops.
     */
    private fun getRotateAnimation(duration: Long): RotateAnimation {
        val rotateAnimation = RotateAnimation(
                0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        )
        val linearInterpolator = LinearInterpolator()
        rotateAnimation.interpolator = linearInterpolator
        rotateAnimation.duration = duration
        rotateAnimation.repeatCount = Animation.INFINITE
        rotateAnimation.repeatMode = Animation.RESTART
        rotateAnimation.fillAfter = false
        return rotateAnimation

    }

    /**
     * 网络状态变化处理
     */
    private fun netStateChangedUI(networkType: Int) {
        // Icon hidden and text white first, so a connected state clears the warning look that the
        // else branch sets.
        findViewById<ImageView>(R.id.iv_net_status).visibility = View.GONE
        findViewById<TextView>(R.id.tv_net_status).setTextColor(ContextCompat.getColor(this, R.color.white))
        // Any other type shows not_net.
        when (networkType) {
            ConnectivityManager.TYPE_MOBILE -> {
                findViewById<TextView>(R.id.tv_net_status).text = "已连接:" + NetUtil.getSIMOperator(this)
            }
            ConnectivityManager.TYPE_WIFI -> {
                // Double quotes are stripped from the Wi-Fi name before it is shown.
                findViewById<TextView>(R.id.tv_net_status).text = "已连接:" + NetUtil.getWifiName(this).replace("\"", "")
            }
            ConnectivityManager.TYPE_ETHERNET -> {
                findViewById<TextView>(R.id.tv_net_status).text = "已连接:以太网"
            }
            else -> {
                findViewById<ImageView>(R.id.iv_net_status).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_net_status).text = resources.getString(R.string.not_net)
                findViewById<TextView>(R.id.tv_net_status).setTextColor(ContextCompat.getColor(this, R.color.color_FFCC00))
            }
        }
    }

    /**
     * Returns true only with a logged-in user; otherwise opens PadLoginActivity for a result under
     * loginCode, with no transition animation, and returns false so the caller stops.
     */
    fun checkLogin(): Boolean {
        if (LoginUser.getLoginUser() != null) {
            return true
        }
        startActivityForResult(Intent(this, PadLoginActivity::class.java), loginCode)
        overridePendingTransition(0, 0)
        return false
    }

    /**
     * 检查网络是否连接
     */
    private fun checkNet(): Boolean {
        // Checks only that an active network exists and is available, not its type; otherwise a
        // long toast is shown and false returned.
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = cm.activeNetworkInfo
        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable) {
            return true
        } else {
            ToastUtils.displayTextLong(this, "请先连接需要检测的网络，再进行检测操作。")
            return false
        }
    }

    private fun openSettingView() {
        findViewById<View>(R.id.view_bg_setting).visibility = View.VISIBLE
        findViewById<CardView>(R.id.cv_setting_content).visibility = View.VISIBLE
        // The card slides in from the left: x goes from x500 to 0 and the left margin is set to
        // -x, moving it from -x500 to 0 in 150 ms. Backdrop and card are made visible before it
        // starts.
        val endStartX = resources.getDimension(R.dimen.x500)
        val startX = 0f
        val animator = ValueAnimator.ofFloat(endStartX, startX)
        animator.duration = 150
        animator.repeatCount = 0
        animator.repeatMode = ValueAnimator.RESTART
        animator.addUpdateListener {
            val x = (it.getAnimatedValue()) as Float
            val cv_content = findViewById<CardView>(R.id.cv_setting_content)
            val lp = cv_content.layoutParams as RelativeLayout.LayoutParams
            lp.setMargins(-x.toInt(), 0, 0, 0)
            findViewById<CardView>(R.id.cv_setting_content).layoutParams = lp
        }
        animator.start()
    }

    private fun closeSettingView() {
        // Reverse slide, left margin from 0 to -x500; both views are hidden only when it ends so
        // the card stays visible while moving out.
        val endStartX = 0f
        val startX = resources.getDimension(R.dimen.x500)
        val animator = ValueAnimator.ofFloat(endStartX, startX)
        animator.duration = 150
        animator.repeatCount = 0
        animator.repeatMode = ValueAnimator.RESTART
        animator.addUpdateListener {
            val x = (it.getAnimatedValue()) as Float
            val cv_content = findViewById<CardView>(R.id.cv_setting_content)
            val lp = cv_content.layoutParams as RelativeLayout.LayoutParams
            lp.setMargins(-x.toInt(), 0, 0, 0)
            findViewById<CardView>(R.id.cv_setting_content).layoutParams = lp
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                findViewById<View>(R.id.view_bg_setting).visibility = View.GONE
                findViewById<CardView>(R.id.cv_setting_content).visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        animator.start()
    }

    /**
     * Delivered on the main thread because the handler changes views; the event's networkType is
     * matched against ConnectivityManager types in netStateChangedUI.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetworkChangeEvent(event: NetworkChangeEvent){
        LogUtils.e("onNetworkChangeEvent:${event.networkType}")
        netStateChangedUI(event.networkType)
    }
}
