/*
 * Static helpers that read memory figures and format byte counts. Available memory comes from
 * ActivityManager, total memory from the first line of /proc/meminfo, and one named process's
 * private dirty memory from its pid. getTotalMemory and getTaskInfos return 0 when reading fails
 * or the process is not running. getPrintSize turns a byte count into a B, KB, MB or GB string by
 * repeated truncating division.
 */
package com.quatenex.networkchecker.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

public class SystemInfoUtils {

    /*
     * 获取当前可用内存，返回数据以字节为单位。
     *
     */
    public static long getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills mi in place; availMem is in bytes.
        am.getMemoryInfo(mi);
        //mi.availMem; 当前系统的可用内存
        return mi.availMem;
    }

    //获得手机的总内存大小(单位是byte)
    public static long getTotalMemory(Context context) {
        long initial_memory = 0;
        try {
            File file = new File("/proc/meminfo");
            FileInputStream fis = new FileInputStream(file);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            // Only the first line is read, which on Linux is the MemTotal entry in kB.
            String memInfo = br.readLine();
            br.close();

            StringBuffer sb = new StringBuffer();
            // All digits on that line are joined. Example: "MemTotal: 3845120 kB" yields 3845120,
            // and 3845120 * 1024 bytes is returned. A null line or a line with no digits throws,
            // which is caught and returns 0.
            char[] charMems = memInfo.toCharArray();
            for (char number : charMems) {
                if ((number >= '0') && (number <= '9')) {
                    sb.append(number);
                }
            }
            initial_memory = Long.parseLong(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return initial_memory * 1024;//返回byte
    }

    //获得指定进程的内存(单位是byte)
    public static long getTaskInfos(Context context) {
        //获得ActivityManager服务的对象
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //获得系统里正在运行的所有进程
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = mActivityManager
                .getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo appProcessInfo : runningAppProcessInfos) {
            String processName = appProcessInfo.processName;

            // Only a process with this fixed name is measured; the first match is returned and all
            // others are ignored.
            if (processName != null && processName.equals("com.quatenex.newsquirrel")) {
                long memSize = 0;

                //返回一个包含指定pid进程使用的内存信息的Debug.MemoryInfo数组。返回的是kb
                int pid = appProcessInfo.pid;
                int[] myMempid = new int[]{pid};
                android.os.Debug.MemoryInfo[] memoryInfo = mActivityManager
                        .getProcessMemoryInfo(myMempid);

                // The array holds one entry per requested pid, so index 0 is the only result.
                memSize = memoryInfo[0].getTotalPrivateDirty() * 1024;//返回的是KB,*1024返回Byte

                return memSize;
            }
        }

        return 0;
    }

    /**
     * Each step divides with truncation. 1536 bytes prints as "1KB", and 5 MB prints as "5.0MB"
     * because the earlier divisions drop everything below 1 MB. For GB, 1536 MB becomes 150 and
     * prints as "1.50GB"; 1075 MB prints as "1.04GB".
     */
    public static String getPrintSize(long size) {
        //如果字节数少于1024，则直接以B为单位，否则先除于1024，后3位因太少无意义
        if (size < 1024) {
            // Negative sizes also land here and print as bytes, e.g. -5 gives "-5B".
            return String.valueOf(size) + "B";
        } else {
            size = size / 1024;
        }

        //如果原字节数除于1024之后，少于1024，则可以直接以KB作为单位，
        //因为还没有到达要使用另一个单位的时候
        //接下来以此类推
        if (size < 1024) {
            return String.valueOf(size) + "KB";
        } else {
            size = size / 1024;
        }
        if (size < 1024) {
            // size is a whole number of MB here, so size % 100 is always 0 and the decimal part is
            // always "0".
            size = size * 100;
            return String.valueOf((size / 100)) + "." + String.valueOf((size % 100)) + "MB";
        } else {
            size = size * 100 / 1024;
            return String.valueOf((size / 100)) + "." + (size % 100 < 10 ? "0" : "") + String.valueOf((size % 100)) + "GB";
        }

    }
}
