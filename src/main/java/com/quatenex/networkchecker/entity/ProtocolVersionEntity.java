/*
 * Holds the privacy and user agreement version strings returned by a server. It decides whether
 * each agreement should be shown again by comparing it with the last version stored in
 * BaseApplicationConfig. Both checks parse versions with transInfo into integer lists padded to at
 * least four parts, then walk them index by index. updateLocalStorageVersions writes the non-empty
 * current values back, so later checks compare against them.
 */
package com.quatenex.networkchecker.entity;

import android.text.TextUtils;

import com.quatenex.networkchecker.common.BaseApplicationConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 协议版本的实体类
 */

public class ProtocolVersionEntity {

    /**
     * 隐私协议版本
     */
    private String privacyVersions;

    /**
     * 用户协议版本
     */
    private String userVersions;

    public String getPrivacyVersions() {
        return privacyVersions;
    }

    public void setPrivacyVersions(String privacyVersions) {
        this.privacyVersions = privacyVersions;
    }

    public String getUserVersions() {
        return userVersions;
    }

    public void setUserVersions(String userVersions) {
        this.userVersions = userVersions;
    }

    /**
     * 判断隐私协议是否需要展示更新
     */
    public boolean isCheckPrivacyUpdate() {
        String lastStorageVersions = BaseApplicationConfig.INSTANCE.getLastPrivacyVersions();
        if (TextUtils.isEmpty(lastStorageVersions)) {
            // 如果本地没存储过版本，就直接去展示协议
            return true;
        } else if (TextUtils.isEmpty(privacyVersions)) {
            // 如果接口返回的协议为空，就不显示更新
            return false;
        } else {
            // Example: server "V1.2" gives [1,2,0,0] and stored "V1.1" gives [1,1,0,0]. At index
            // 1, 2 > 1, so the method returns true. Identical versions pass every index and return
            // false.
            List<Integer> currentVersions = transInfo(privacyVersions);
            List<Integer> lastVersions = transInfo(lastStorageVersions);
            // 注意：这里之做个简单处理，不处理是否相等的情况，因为协议返回的版本号前后不一致这种情况不管
            // 遍历两个版本号，服务端版本号大，就去展示更新的协议
            for (int i = 0; i < currentVersions.size(); i++) {
                // Both lists have at least four entries, so this is reached only when the server
                // version has more parts than the stored one, e.g. five against four.
                if (i >= lastVersions.size()) {
                    return true;
                }
                if (currentVersions.get(i) > lastVersions.get(i)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 判断用户协议是否需要展示更新
     */
    public boolean isCheckUserUpdate() {
        // Same rules as isCheckPrivacyUpdate, applied to the user agreement version and its stored
        // value.
        String lastStorageVersions = BaseApplicationConfig.INSTANCE.getLastUserVersions();
        if (TextUtils.isEmpty(lastStorageVersions)) {
            // 如果本地没存储过版本，就直接去展示协议
            return true;
        } else if (TextUtils.isEmpty(userVersions)) {
            // 如果接口返回的协议为空，就不显示更新
            return false;
        } else {
            List<Integer> currentVersions = transInfo(userVersions);
            List<Integer> lastVersions = transInfo(lastStorageVersions);
            // 注意：这里之做个简单处理，不处理是否相等的情况，因为协议返回的版本号前后不一致这种情况不管
            // 遍历两个版本号，服务端版本号大，就去展示更新的协议
            for (int i = 0; i < currentVersions.size(); i++) {
                if (i >= lastVersions.size()) {
                    return true;
                }
                if (currentVersions.get(i) > lastVersions.get(i)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 更新本地存储的协议版本号
     */
    public void updateLocalStorageVersions() {
        // Empty fields are skipped, so a missing server value never overwrites a stored version.
        if (!TextUtils.isEmpty(privacyVersions)) {
            BaseApplicationConfig.INSTANCE.saveLastPrivacyVersions(privacyVersions);
        }
        if (!TextUtils.isEmpty(userVersions)) {
            BaseApplicationConfig.INSTANCE.saveLastUserVersions(userVersions);
        }
    }

    private List<Integer> transInfo(String version) {
        // Every "V" is removed, not only a leading one, and the rest is split on dots. Example:
        // "V2.1" gives ["2","1"].
        String[] split = version.replace("V", "").split("\\.");
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < split.length; i++) {
            try {
                // A part that is not an integer is logged and counted as 0, so "1.x" parses as
                // [1,0,0,0].
                list.add(Integer.parseInt(split[i]));
            } catch (Exception e) {
                e.printStackTrace();
                list.add(0);
            }
        }
        // 保底4个数字
        while (list.size() < 4) {
            list.add(0);
        }
        return list;
    }
}
