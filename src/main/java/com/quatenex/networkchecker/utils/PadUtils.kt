/*
 * Guesses whether the device is a tablet, reads the Wi-Fi MAC address, and checks a launcher's
 * label. isPad runs three tests in order and stops at the first positive one: no telephony radio,
 * then a large or extra-large screen layout, then a physical diagonal of at least 6.5 inches.
 * getMacAddress picks one of three private readers by API level. On most failures the readers fall
 * back to "02:00:00:00:00:00", but some paths return an empty string.
 */
package com.quatenex.networkchecker.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale

/**
 * android平板pc相关操作.
 */
object PadUtils {
  //    1，GoogleSDK，根据Configuration.SCREENLAYOUT_SIZE_LARGE和Configuration.SCREENLAYOUT_SIZE_XLARGE两个常量判断。
  //
  //    2，根据尺寸判断：屏幕对角线不小于6.5寸即认为是Pad。
  //
  //    3，使用运营商判断：没有电话功能的设备认为是Pad。
  //
  fun isPad(context: Context): Boolean {
    //1,先用运营商的方式判断
    var isPad = isPadCallPhone(context)
    if (isPad) {
      return isPad
    }
    //2,再用google给的方式来判断
    isPad = isPadByGoogle(context)
    if (isPad) {
      return isPad
    }
    //3,再用尺寸方式来判断
    isPad = isPadBySize(context)
    return isPad
  }

  /**
   * 根据屏幕物理尺寸判断是否为Pad
   */
  fun isPadBySize(context: Context): Boolean {
    val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display = wm.defaultDisplay
    val dm = DisplayMetrics()
    display.getMetrics(dm)
    // Pixels divided by dots per inch gives inches per side. For 1080x1920 at 400 dpi on both
    // axes, the sides are 2.7 and 4.8, and sqrt(7.29 + 23.04) ≈ 5.51, so the result is false.
    val x = Math.pow((dm.widthPixels / dm.xdpi).toDouble(), 2.toDouble())
    val y = Math.pow((dm.heightPixels / dm.ydpi).toDouble(), 2.toDouble())
    // 屏幕尺寸
    val screenInches = Math.sqrt(x + y)
    // 不小于6.5寸则为Pad
    return if (screenInches >= 6.5) {
      true
    } else false
  }

  /**
   * 使用google给的方式
   *
   */
  fun isPadByGoogle(context: Context): Boolean {
    val screenLayout: Int =
        context.getResources().getConfiguration().screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
    // Masking keeps only the size bits. The >= comparison accepts both LARGE and XLARGE, since
    // XLARGE is the larger constant.
    return screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE
  }

  /**
   * 使用运营商的方式，但是只能判断是否有可能是Pad
   *
   */
  fun isPadCallPhone(context: Context): Boolean {
    //使用运营商的方式
    val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    // Only PHONE_TYPE_NONE counts. A tablet with a cellular modem reports another phone type and
    // falls through to the screen checks in isPad.
    return if (tm.phoneType == TelephonyManager.PHONE_TYPE_NONE) {
      true
    } else false
  }

  /**
   * 根据不用的版本获取mac地址
   */
  fun getMacAddress(context: Context): String {
    // API 22 and below asks WifiManager, API 23 alone reads the sysfs file, and API 24 and above
    // scans the network interfaces.
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      getMacDefault(context)
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      this.macAddress
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      macFromHardware
    } else {
      "02:00:00:00:00:00"
    }
  }

  /**
   * android6.0之前（不包括6.0）获取mac地址
   * 必须的权限 <uses-permission android:name="android.permission.ACCESS_WIFI_STATE"></uses-permission>
   */
  private fun getMacDefault(context: Context?): String {
    var mac = "02:00:00:00:00:00"
    if (context == null) {
      return mac
    }
    val wifi: WifiManager? = context.getApplicationContext().getSystemService(Context.WIFI_SERVICE) as WifiManager
    if (wifi == null) {
      return mac
    }
    var info: WifiInfo? = null
    try {
      info = wifi.connectionInfo
    } catch (e: Exception) {
    }
    // Missing connection info yields an empty string, unlike the placeholder returned for a null
    // context.
    if (info == null) {
      return ""
    }
    mac = info.macAddress
    if (!TextUtils.isEmpty(mac)) {
      // The English locale keeps the uppercasing of hex letters independent of the device locale.
      mac = mac.toUpperCase(Locale.ENGLISH)
    }
    return mac
  }

  /**
   * Android 6.0-Android 7.0 获取mac地址
   */
  private val macAddress: String
    private get() {
      var macSerial: String
      try {
        // Reads only the first line of the file. use closes the reader even if reading throws.
        macSerial = BufferedReader(FileReader(File("/sys/class/net/wlan0/address"))).use { it.readLine() }
      } catch (ex: IOException) {
        ex.printStackTrace()
        // 赋予默认值
        macSerial = "02:00:00:00:00:00"
      }
      return macSerial
    }

  /**
   * Android 7.0之后获取Mac地址
   * 遍历循环所有的网络接口，找到接口是 wlan0
   */
  private val macFromHardware: String
    private get() {
      try {
        val all: List<NetworkInterface> = Collections.list(NetworkInterface.getNetworkInterfaces())
        for (nif: NetworkInterface in all) {
          if (nif.getName() == "wlan0") {
            // A wlan0 interface with no hardware address ends the search with an empty string
            // rather than the placeholder.
            val macBytes: ByteArray = nif.getHardwareAddress() ?: return ""
            val res1: StringBuilder = StringBuilder()
            for (b: Byte in macBytes) {
              // For a Byte, %02X prints two uppercase hex digits and treats negative values as
              // unsigned, so -1 prints "FF". After the trailing colon is removed, bytes 0x0A and
              // -1 give "0A:FF".
              res1.append(String.format("%02X:", b))
            }
            if (res1.length > 0) {
              res1.deleteCharAt(res1.length - 1)
            }
            return res1.toString()
          }
        }
      } catch (ex: Exception) {
        ex.printStackTrace()
      }
      return "02:00:00:00:00:00"
    }

  /**
   * 判断是否是管理员
   */
  fun isManager(context: Context): Boolean {
    try {
      // Looks up com.android.launcher3 and compares its display label with a fixed string. If that
      // package is not installed, NameNotFoundException leads to false.
      val info: PackageInfo = context.getPackageManager().getPackageInfo("com.android.launcher3", 0)
      val appName: String = info.applicationInfo.loadLabel(context.getPackageManager())
          .toString()
      if ("领创平板管理" == appName) {
        return true
      }
    } catch (e: PackageManager.NameNotFoundException) {
      e.printStackTrace()
    }
    return false
  }
}
