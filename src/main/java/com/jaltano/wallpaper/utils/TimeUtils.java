/*
 * Static helpers that give the current Unix time in seconds, today's date as yyyy-MM-dd in a
 * chosen or the default time zone, and a count of seconds formatted as a clock string or with
 * Chinese unit labels. Both duration formatters share unitFormat for two-digit padding.
 */
package com.jaltano.wallpaper.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {


    /**
     * 获取unix简单的时间
     *
     * @return
     */
    public static long unixTime() {
        try {
            // Dividing milliseconds by 1000 truncates, giving whole seconds.
            return System.currentTimeMillis() / 1000;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogUtil.e("TimeUtil unixTime, " + throwable.getMessage());
        }
        // Reached only if the clock call throws; the fixed constant is then returned in place of a
        // time.
        return 19970701;
    }

    /**
     * 获取unix简单的时间
     *
     * @return
     */
    public static String unixTimeString() {
        try {
            return String.valueOf(System.currentTimeMillis() / 1000);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogUtil.e("TimeUtil unixTime, " + throwable.getMessage());
        }
        return "19970701";
    }

    /**
     * 获取标准时区时间
     *
     * @param timeZoneId
     * @return
     */
    public static String getTimeZoneTime(String timeZoneId) {
        //格式化要输出的时间格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        //设置要获取到的时区和要输出的时间格式
        sdf.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        // An unknown zone ID makes TimeZone.getTimeZone fall back to GMT rather than fail; a new
        // formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
        Date date = new Date();
        //调用format格式化时间
        String time = sdf.format(date);
        return time;
    }

    private static String unitFormat(long i) {
        String retStr = null;
        // Only 0 to 9 gets a leading zero; negatives and values of two or more digits are printed
        // as they are, so -5 stays "-5".
        if (i >= 0 && i < 10) {
            retStr = "0" + i;
        } else {
            retStr = "" + i;
        }
        return retStr;
    }

    public static String secondToTime(long second) {//输出00:00:00格式
        long hours = second / 3600;//转换小时
        second = second % 3600;//剩余秒数
        long minutes = second / 60;//转换分钟
        second = second % 60;//剩余秒数
        // Hours appear only when nonzero: 3725 gives 1 hour, 125 left, 2 minutes and 5 seconds, so
        // "01:02:05", while 125 gives "02:05". Minutes never exceed 59 because whole hours are
        // removed first.
        if (hours > 0) {
            return unitFormat(hours) + ":" + unitFormat(minutes) + ":" + unitFormat(second);            //输出00:00:00
        }
        return unitFormat(minutes) + ":" + unitFormat(second);//输出00:00
    }

    public static String secondToChineseTime(long second) {//输出00小时00分00秒格式
        long hours = second / 3600;//转换小时
        second = second % 3600;//剩余秒数
        long minutes = second / 60;//转换分钟
        second = second % 60;//剩余秒数
        if (hours > 0) {
            return unitFormat(hours) + "小时" + unitFormat(minutes) + "分" + unitFormat(second) + "秒";            //输出00小时00分00秒
        } else {
            return unitFormat(minutes) + "分" + unitFormat(second) + "秒";//输出00分00秒
        }
    }

    /**
     * 获取当前日期
     *
     * @return
     */
    public static String getDate() {
        //格式化要输出的时间格式
        SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd");
        //调用format格式化时间
        String time = sdfTime.format(new Date(System.currentTimeMillis()));
        // Uses the device's default time zone, unlike getTimeZoneTime.
        return time;
    }
}
