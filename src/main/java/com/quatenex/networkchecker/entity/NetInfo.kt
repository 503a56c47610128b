/*
 * Holds a snapshot of the device's network details as nullable mutable properties and renders them
 * through toString as a multi-line Chinese report. Every field starts null and is filled in by
 * callers, and toString only reads them.
 */
package com.quatenex.networkchecker.entity

import android.annotation.SuppressLint
import android.net.ConnectivityManager
import android.text.TextUtils

import java.io.Serializable

// 网络信息
@SuppressLint("DefaultLocale")
class NetInfo : Serializable {
    var ipWiFiAddress: String? = null //wifi ip 地址
    /**
     * toString renders only the value 0 as available; null and every other value read as
     * unavailable.
     */
    var netState: Int? = null //网络是否可用
    /**
     * toString compares this against the ConnectivityManager constants TYPE_WIFI, TYPE_MOBILE and
     * TYPE_ETHERNET; null or any other value prints as unknown.
     */
    var netType: Int? = null //1代表无线，0移动网络，9以太网
    var ipAddress: String? = null //ipv4地址
    var gateway: String? = null //网关地址
    var dns1: String? = null //DNS服务器
    var dns2: String? = null //DNS服务器2
    var netmask: String? = null //子网掩码
    /**
     * The three RAM fields are not included in the toString output.
     */
    var totalRAM: String? = null //总共RAM
    var remainderRAM: String? = null //剩余RAM
    var msykRAM: String? = null //漫水眼可用RAM
    var simName: String? = null //sim卡的接入点名称
    var macAddress: String? = null //mac地址
    var serverAddress: String? = null //服务地址
    var displayName: String? = null //网络名称
    var broadcastAddress: String? = null //广播地址
    /**
     * When this is null or empty, toString prints none for both address and port and ignores
     * proxyPort.
     */
    var proxyAddress: String? = null //代理地址
    var proxyPort: Int? = null //代理端口

    /**
     * Most fields are concatenated directly, so a null one shows as the text null; only
     * broadcastAddress and proxyAddress fall back to none when null or empty.
     */
    override fun toString(): String {
        return ("当前网络:"
                + (if (netState != null && netState == 0) "可用" else "不可用")
                + "\n网络类型:"
                + when {
                    netType != null && netType == ConnectivityManager.TYPE_WIFI -> "wifi网络"
                    netType != null && netType == ConnectivityManager.TYPE_MOBILE -> "移动网络"
                    netType != null && netType == ConnectivityManager.TYPE_ETHERNET -> "以太网"
                    else -> "未知网络"
                }
                + "\nIP地址:"
                + ipAddress
                + "\nwifi IP地址:"
                + ipWiFiAddress
                + "\n网关地址:"
                + gateway
                + "\nDNS1:"
                + dns1
                + "\nDNS2:"
                + dns2
                + "\n子网掩码:"
                + netmask
                + "\nSIM卡运营商:"
                + simName
                + "\nMAC:"
                + macAddress
                + "\n服务地址:"
                + serverAddress
                + "\n网络名称:"
                + displayName
                + "\n广播地址:"
                + (if (TextUtils.isEmpty(broadcastAddress)) "无" else broadcastAddress)
                + "\n代理地址:"
                + if (TextUtils.isEmpty(proxyAddress)) "无\n代理端口:无"
        else (proxyAddress
                + "\n代理端口:"
                + proxyPort)
                )
    }
}
