/*
 * Date and duration helpers built on Calendar and SimpleDateFormat. getDate truncates a
 * millisecond timestamp to local midnight, and the day comparisons and day lists route through it.
 * The longToTime methods split a millisecond duration into hours, minutes and seconds for display,
 * and the remaining methods format dates as absolute or relative Chinese text. Every method is
 * static and no mutable state is shared. Formatters are created per call and use the default time
 * zone, except getCurrentWeek, which reads the weekday in GMT+8.
 */
package com.echo.workout.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

public class DateUtil {

    /**
     * ONE_DAY is 86,400,000 ms, which the int multiplication holds before the result widens to
     * long.
     */
    public final static long ONE_DAY = 24*60*60*1000;
    public final static long ONE_MINUTE = 60*1000;
    public final static long TEN_SENCOND = 10*1000;
    public final static long COUNT_DOWN_MAX_COUNT = 21600000L;
    public final static long COUNT_DOWN_D = 15000L;
    public final static long COUNT_DOWN_INTERVAL = 10L;
    
    /**
     * Keeps the local calendar day and zeroes the time of day, so 15:30 on a given day becomes
     * 00:00 of that day in the default time zone. Two timestamps fall on the same day exactly when
     * their results are equal.
     */
    public static long getDate(long time)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
    
    /**
     * Uses Calendar numbering: 1 is Sunday and 7 is Saturday.
     */
    public static int getDayOfWeek(Date d)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c.get(Calendar.DAY_OF_WEEK);
    }
    
    /**
     * Compares the midnight of d with the midnight of the current time, so any time on today's
     * local date returns true.
     */
    public static boolean isToday(Date d)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(System.currentTimeMillis());
        
        return getDate(c.getTimeInMillis()) == getDate(today.getTimeInMillis());
    }
        
    
    public static long getCurDate()
    {
        return getDate(System.currentTimeMillis());
    }
    
    @SuppressLint("SimpleDateFormat")
    public static String dateToString(long date)
    {
        return dateToString(date, "yyyy-MM-dd");
    }
    
    /**
     * Uses a new SimpleDateFormat for each call, in the default locale and time zone.
     */
    public static String dateToString(long date, String format)
    {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date dt = new Date(date);
        return sdf.format(dt);
    }
    
    /**
     * Builds numDays midnights ending with today, oldest first because each one is inserted at
     * index 0. For example, numDays 3 gives [today-2d, today-1d, today]. Zero or a negative value
     * gives an empty list, and the loop stops early if a date would fall before the epoch.
     */
    public static List<Long> getDates(int numDays)
    {
        List<Long> ret = new LinkedList<Long>();
        long today = getCurDate();
        for (int i = 0; i < numDays; ++i)
        {
            long date = today - i*ONE_DAY;
            if (date < 0)
                break;
            ret.add(0, date);
        }
        return ret;
    }
    
    @SuppressLint("DefaultLocale")
    public static String longToTimeMSs(long duration){
        int minutes = (int)(duration/ONE_MINUTE);
        int seconds = (int)((duration%ONE_MINUTE)/1000);
        int mss = (int)((duration%1000)/10);
        return String.format("%02d:%02d.%02d",minutes,seconds,mss);
    }
    
    /**
     * Under an hour, the result shows minutes and seconds; from an hour up, it shows hours and
     * minutes and drops the seconds. For example, 3,723,000 ms gives "01时02分".
     */
    public static String longToTimeHM(long duration) {
        int hours = (int)(duration/(60*ONE_MINUTE));
        int minutes = (int)((duration%(60*ONE_MINUTE)) / ONE_MINUTE);
        int seconds = (int)((duration%ONE_MINUTE)/1000);
        
        if (hours < 1) {
            return String.format("%02d分%02d秒",minutes,seconds);
        } else {
            return String.format("%02d时%02d分",hours,minutes);
        }
    }
    
    /**
     * Minutes are not wrapped into hours, so 3,723,000 ms gives "62:03".
     */
    public static String longToTimeMS(long duration){
        int minutes = (int)(duration/ONE_MINUTE);
        int seconds = (int)((duration%ONE_MINUTE)/1000);
        return String.format("%02d:%02d",minutes,seconds);
    }
    
    /**
     * Zero parts are omitted: 90,000 ms gives "1分30秒", 120,000 ms gives "2分钟", and anything under
     * one second gives "0秒".
     */
    public static String longToTimeString(long duration){
        int minutes = (int)(duration/ONE_MINUTE);
        int seconds = (int)((duration%ONE_MINUTE)/1000);
        String result = "";
        if(minutes != 0){
            result += minutes + "分";
        }
        if(seconds != 0){
            result += seconds + "秒";
        } else {
            if(minutes == 0){
                result = "0秒";
            }else {
                result += "钟";
            }
        }
        return result;
    }

    /**
     * Each part is zero-padded to two digits, so 3,723,000 ms gives "01:02:03". Hours can grow
     * past two digits.
     */
    public static String longToTimeStringHMS(long duration) {
        long totalMinutes = duration / 1000 / 60;
        int hours = (int) (totalMinutes / 60);
        int minutes = (int) (totalMinutes % 60);
        int seconds = (int) ((duration % ONE_MINUTE) / 1000);
        String result = "";
        if (hours < 10) {
            result += "0" + hours + ":";
        } else {
            result += hours + ":";
        }

        if (minutes < 10) {
            result += "0" + minutes + ":";
        } else {
            result += minutes + ":";
        }

        if (seconds < 10) {
            result += "0" + seconds;
        } else {
            result += seconds + "";
        }
        return result;
    }

    /**
     * 当前日期字符串 格式 MM月dd日
     */
    public static String getCurrentDate() {
        return getCurrentDate("MM月dd日");
    }

    public static String getCurrentDate(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        return format.format(curDate);
    }
    
    public static String getCurrentDateEx() {
        return getCurrentDate("yyyy年MM月dd日");
    }
    
    /**
     * Maps Calendar's 1 (Sunday) through 7 (Saturday) to Chinese weekday names, so a Sunday gives
     * "星期天".
     */
    public static String getCurrentWeek(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String week = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
        if("1".equals(week)){
            week = "天";
        }else if("2".equals(week)){
            week = "一";
        }else if("3".equals(week)){
            week = "二";
        }else if("4".equals(week)){
            week = "三";
        }else if("5".equals(week)){
            week = "四";
        }else if("6".equals(week)){
            week = "五";
        }else if("7".equals(week)){
            week = "六";
        }
        return "星期" + week;
    }

    public static Date getDay(Date date)
    {
        return new Date(getDate(date.getTime()));
    }
    
    /**
     * getNextDay and getPreDay move 24 hours from date, then truncate the result to midnight.
     */
    public static Date getNextDay(Date date)
    {
        return new Date(getDate(date.getTime() + ONE_DAY));
    }
    
    public static Date getPreDay(Date date)
    {
        return new Date(getDate(date.getTime() - ONE_DAY));
    }
    
    public static boolean isSameDay(Date d1, Date d2)
    {
        return getDay(d1).getTime() == getDay(d2).getTime();
    }
    
    /**
     * Today's midnight minus 29 days, so that day through today covers 30 calendar days.
     */
    public static Date getMonthAgo()
    {
        return new Date(getCurDate() - 29*ONE_DAY);
    }
    
    /**
     * Sets the weekday to Sunday within the current Calendar week and keeps the current time of
     * day. isInThisWeek truncates the result to midnight.
     */
    public static Date getWeekStart()
    {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        return cal.getTime();
    }
    
    /**
     * Only a lower bound is checked, so any later date, future ones included, returns true.
     */
    public static boolean isInThisWeek(Date date)
    {
        return date.getTime() >= getDay(getWeekStart()).getTime();
    }
    
    
    /**
     * Within the current year and month: the same day gives a relative count in seconds, minutes
     * or hours, marked 前 for the past or 后 for the future; one day earlier gives 昨天 and two days
     * earlier gives 前天. Every other date falls through to an absolute form that includes the year
     * only when the year differs.
     */
    public static String getDateString(long date){
        String date1 = DateUtil.dateToString(date, "yyyy-MM-dd");
        String date2 = DateUtil.dateToString(System.currentTimeMillis(), "yyyy-MM-dd");
        String[] str1 = date1.split("-");
        String[] str2 = date2.split("-");
        if(str1[0].equals(str2[0]) && str1[1].equals(str2[1])){
            String relationshipFlagNext = "前";
            // Both times are truncated to whole seconds before subtracting. For example, 90 s ago
            // gives "1分钟前" and 2 hours ahead gives "2小时后".
            long dent = (System.currentTimeMillis() / 1000) - (date / 1000);
            if(str1[2].equals(str2[2])){
                if(dent < 0){
                    relationshipFlagNext = "后";
                    dent = - dent;
                }
                if(dent < 60){
                    return dent +"秒"+ relationshipFlagNext;
                }else if(dent < 60 * 60){
                    return dent / 60 +"分钟"+ relationshipFlagNext;
                }else{
                    return dent / 3600 +"小时"+ relationshipFlagNext;
                }
            }else if((Integer.valueOf(str2[2]) - Integer.valueOf(str1[2])) == 1){
                return "昨天";
            }else if((Integer.valueOf(str2[2]) - Integer.valueOf(str1[2])) == 2){
                return "前天";
            }
        }
        if(str1[0].equals(str2[0])){
            return DateUtil.dateToString(date, "MM月dd日");
        }else{
            return DateUtil.dateToString(date, "yyyy年MM月dd日");
        }
    }
    
    /**
     * time is in seconds, because it is compared with currentTimeMillis / 1000. A month counts as
     * 30 days and a year as 360 days. For example, 7,200 s ago gives "2小时前", and 40 days ago gives
     * "1个月前".
     */
    public static String convertTimeToFormat(long time) {
        long curTime = System.currentTimeMillis() / 1000;
        long during = curTime - time;
        long minutes = 60 ;
        long hour = 3600;
        long day = 24*hour ;
        long month =30*day ;
        long year = 12 * month;
       
        if(during < minutes && during >= 0){
            return   "刚刚";
        }else {
            if(during >= minutes && during < hour){
                return (during/60) +"分钟前";
            }else {
                if(during >= hour && during < day){
                    return  (during/hour) +"小时前";
                }else {
                    if(during >= day && during < month){
                        return (during/hour/24) +"天前";
                    }else{
                        if(during >= month && during < year){
                            return (during/hour/24/30) +"个月前";
                        }else {
                            if(during >= year){
                                return (during/hour/24/30/12) +"年前";
                            }
                        }
                    }
                }
            }
        }
        // Reached when during is negative, which means time lies in the future.
        return "刚刚";
    }

    /**
     * The parsed date is local midnight, so today's date gives false because midnight is already
     * past; tomorrow gives true. A string that cannot be parsed also gives false.
     */
    public static boolean isLaterThanToday(String dateStr) {
        boolean isLater = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        try {
            Date date = sdf.parse(dateStr);

            if (date.after(new Date())) {
                isLater = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (isLater) {
            return true;
        }
        return false;
    }

}
