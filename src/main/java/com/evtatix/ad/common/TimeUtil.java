/*
 * Static helpers that turn epoch-millisecond timestamps and millisecond durations into display
 * strings, using SimpleDateFormat in the default time zone for dates and manual
 * day/hour/minute/second arithmetic for durations. The three duration formatters share the same
 * breakdown but differ in how many units they print and which unit labels they attach. getChatTime
 * chooses between relative day labels built with getHourAndMin and the absolute format from
 * getTime. No method keeps state; each date formatter is created inside the call that uses it.
 */
package com.evtatix.ad.common;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具（包含时间日期的格式化，天、小时、分、秒的转换等）
 * 
 */
@SuppressLint("SimpleDateFormat")
public class TimeUtil {

    /**
     * Pads only values 1 to 9 with a leading zero, so 7 becomes "07", while 0, negatives and 10 or
     * more come back as plain digits; callers print the zero case themselves as "00".
     */
    private static String formatNum(long num){
        String rs = String.valueOf(num);
        if(num >= 1 && num <= 9){
            rs = "0" + num;
            rs = String.valueOf(rs);
        }
        return rs;
    }
    
    /**格式化时间 HH:mm:ss，天数计入小时*/
    public static String formatTime( Long totalSecond ){
        // The argument is divided by these millisecond sizes, so it is a duration in milliseconds:
        // 1000 per second up to 86,400,000 per day.
        Integer millSecond = 1000;
        Integer millMinute = millSecond * 60;
        Integer millHour   = millMinute * 60;
        Integer millDay    = millHour * 24; 
        
        
        // Each unit is what remains after the larger units are subtracted, divided by that unit's
        // size; leftover milliseconds below a second are dropped.
        Long day = totalSecond / millDay;
        Long hour = (totalSecond - day *millDay ) / millHour;
        Long minute = (totalSecond - day * millDay - hour * millHour) / millMinute;
        Long second = (totalSecond - day * millDay -  hour * millHour - minute * millMinute) / millSecond;
        StringBuffer sb = new StringBuffer();
        if (day>0){
            // Days fold into hours so the output keeps the HH:mm:ss shape: 90,061,000 ms gives day
            // 1 and hour 1, hence 25 hours and "25:01:01"; more than 99 hours simply prints more
            // digits.
            hour = hour + day * 24;
        }
        if (hour>0){
            sb.append(formatNum(hour)+ ":");
        }else{
            sb.append("00:");
        }
        if (minute>0) {
            sb.append(formatNum(minute)+ ":");
        } else {
            sb.append("00:");
        }
        if (second>0){
            sb.append(formatNum(second));
        }else{
            sb.append("00");
        }
        
        return sb.toString();
    }
    
    /**格式化时间 yyyyMMdd*/
    public static String formatTimeA(long time){
        // Zero or negative timestamps give an empty string instead of a formatted epoch date.
        if(time <= 0){
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date(time);
        return sdf.format(date);
    }
    
    /**格式化时间 输入天，小时，分，秒单位，只显示最大的两个单位*/
    public static String formatTimeDHMS( Long totalSecond , String dayUnit , String hourUnit, String minuteUnit , String secondUnit ){
        Integer millSecond = 1000;
        Integer millMinute = millSecond * 60;
        Integer millHour   = millMinute * 60;
        Integer millDay    = millHour * 24; 
        
        
        // Same millisecond breakdown as formatTime.
        Long day = totalSecond / millDay;
        Long hour = (totalSecond - day *millDay ) / millHour;
        Long minute = (totalSecond - day * millDay - hour * millHour) / millMinute;
        Long second = (totalSecond - day * millDay -  hour * millHour - minute * millMinute) / millSecond;
        StringBuffer sb = new StringBuffer();
        // Only the largest nonzero unit and the one below it are printed, separated by a space,
        // each followed by the caller's label: with labels d, h, m, s, 90,061,000 ms gives "01d
        // 01h" and 3,723,000 ms gives "01h 02m".
        if (day>0){
            sb.append(formatNum(day)+dayUnit);
            if (hour>0) {
                return sb.append(" " + formatNum(hour)+ hourUnit).toString();
            } else {
                return sb.append(" 00" + hourUnit).toString();
            }
        }else if (hour>0){
            sb.append(formatNum(hour)+ hourUnit);
            if (minute>0){
                return sb.append(" " + formatNum(minute)+ minuteUnit).toString();
            }else{
                return sb.append(" 00" + minuteUnit).toString();
            }
        }else if (minute>0) {
            sb.append(formatNum(minute)+ minuteUnit);
        } else {
            sb.append("00" + minuteUnit);
        }
        if (second>0){
            sb.append(" " + formatNum(second)+secondUnit);
        } else {
            sb.append(" 00" + secondUnit);
        }
        
        return sb.toString();
    }
    
    /**格式化时间 带中文单位，只显示最大的两个单位*/
    public static String formatTimeToVIP( Long totalSecond ){
        Integer millSecond = 1000;
        Integer millMinute = millSecond * 60;
        Integer millHour   = millMinute * 60;
        Integer millDay    = millHour * 24; 
        
        
        Long day = totalSecond / millDay;
        Long hour = (totalSecond - day *millDay ) / millHour;
        Long minute = (totalSecond - day * millDay - hour * millHour) / millMinute;
        Long second = (totalSecond - day * millDay -  hour * millHour - minute * millMinute) / millSecond;
        StringBuffer sb = new StringBuffer();
        // Days are not padded and no space separates the units, so 90,061,000 ms gives "1天01小时".
        if (day>0){
            sb.append(day+"天");
            if (hour>0) {
                sb.append(formatNum(hour)+"小时");
            } else {
                sb.append("00小时");
            }
        }else if (hour>0){
            sb.append(formatNum(hour) + "小时");
            if (minute>0){
                sb.append(formatNum(minute)+"分");
            }else{
                sb.append("00分");
            }
        }else if (minute>0) {
            sb.append(formatNum(minute)+"分");
            if (second>0){
                sb.append(formatNum(second)+"秒");
            } else {
                sb.append("00秒");
            }
            
        } else if(second>0){
            sb.append(formatNum(second)+"秒");
        }else{
            sb.append("0秒");
        }
        return sb.toString();
    }

    /**格式化时间   yyyy-MM-dd*/
    public static String formatTimeYMD(long time){
        if(time <= 0){
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(time);
        return sdf.format(date);
    }
    
    /**根据ms获取日期  yyyy-MM-dd HH:mm*/
    public static String formatTimeYMDHM(long time){
        // Zero or negative timestamps give an empty string.
        if(time <= 0){
            return "";
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date(time);
        return formatter.format(date);
    }
    
    /**
     * Returns today, yesterday or the day before followed by HH:mm, and otherwise the yy-MM-dd
     * HH:mm form from getTime.
     */
    public static String getChatTime(long send_date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        Date nowDate = new Date(System.currentTimeMillis());
        Date sendDate = new Date(send_date);
        // 相隔三天及以上时日期号之差无意义，直接显示完整时间
        if (nowDate.getTime() - send_date >= 3 * 24 * 60 * 60 * 1000L) {
            return getTime(send_date);
        }
        // Calendar days are compared by day of year, counting across a year boundary, so month
        // and year changes give the right difference.
        Calendar nowCal = Calendar.getInstance();
        nowCal.setTime(nowDate);
        Calendar sendCal = Calendar.getInstance();
        sendCal.setTime(sendDate);
        int now = nowCal.get(Calendar.DAY_OF_YEAR);
        int send = sendCal.get(Calendar.DAY_OF_YEAR);
        // The earlier three-day check leaves at most one year boundary between the dates, so
        // adding the sending year's length is enough: sent on day 365 of a 365-day year and now
        // day 1 of the next gives 1 + 365 - 365 = 1, hence "昨天".
        if (nowCal.get(Calendar.YEAR) > sendCal.get(Calendar.YEAR)) {
            now += sendCal.getActualMaximum(Calendar.DAY_OF_YEAR);
        }
        int diff = now - send;
        // A send time later in the same year gives a negative diff and falls to the default full
        // format, as does any diff above 2.
        switch (diff) {
        case 0:
            return "今天 " + getHourAndMin(send_date);
        case 1:
            return "昨天 " + getHourAndMin(send_date);
        case 2:
            return "前天 " + getHourAndMin(send_date);
        default:
            return getTime(send_date);
        }
    }

    /**
     * 24-hour HH:mm in the default time zone; getChatTime appends it to the relative day labels.
     */
    public static String getHourAndMin(long time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Date date = new Date(time);
        return format.format(date);
    }
    
    //获取当前日期
    public static String getSystemData(){
        SimpleDateFormat formatDate = new  SimpleDateFormat("yyyy-MM-dd");
        return formatDate.format( new Date(System.currentTimeMillis()) );
    }

    /**获取当前日期 yyyy-MM-dd HH:mm:ss*/
    public static String getSystemData2() {
        SimpleDateFormat formatDate = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String nowDate = formatDate
                .format(new Date(System.currentTimeMillis()));
        return nowDate;
    }

    // 获取当前时间，精确到毫秒
    public static String getSystemTime() {
        // No separators, so the stamp sorts as text and ends with three millisecond digits.
        SimpleDateFormat formatTime = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String nowTime = formatTime
                .format(new Date(System.currentTimeMillis()));
        return nowTime;
    }

    // 精确到分钟的
    public static String getSystemTimeA() {
        // Same layout as getSystemTime cut at the minute.
        SimpleDateFormat formatTime = new SimpleDateFormat("yyyyMMddHHmm",
                Locale.CHINA);
        String nowTime = formatTime
                .format(new Date(System.currentTimeMillis()));
        return nowTime;
    }

    // 精确到天的
    public static String getSystemTimeB() {
        SimpleDateFormat formatTime = new SimpleDateFormat("yyyyMMdd",
                Locale.CHINA);
        String nowTime = formatTime
                .format(new Date(System.currentTimeMillis()));
        return nowTime;
    }

    /**格式化时间 yy-MM-dd HH:mm*/
    public static String getTime(long time) {
        // Two-digit year; getChatTime falls back to this for messages outside the last three
        // calendar days.
        SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm");
        Date date = new Date(time);
        return format.format(date);
    }

    public static String getTime2(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(time);
        return format.format(date);
    }
    public static String getTime3(long time){
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
        Date date = new Date(time);
        return format.format(date);
    }

    /**
     * 格式化语音时间
     * @param seconds 时间数
     * @return String
     */
    public static String getVoiceRecorderTime(int seconds) {
        // Neither part is zero-padded: 42 gives "42" and 65 gives "1:5".
        int minute = seconds / 60;
        int second = seconds % 60;
        String formattedTime = "";
        if (minute == 0) {
            formattedTime = String.valueOf(second);
        } else {
            formattedTime = minute + ":" + second;
        }
        return formattedTime;
    }
    
    public static boolean isSameDate(long date1,long date2){
        // Only negative timestamps are rejected; 0 counts as a real instant.
        if(date1<0 || date2<0){
            return false;
        }
        Calendar calendar1=Calendar.getInstance();
        calendar1.setTime(new Date(date1));
        Calendar calendar2=Calendar.getInstance();
        calendar2.setTime(new Date(date2));
        // Calendar fields are read in the default time zone, so two instants minutes apart differ
        // when midnight falls between them.
        boolean isSameYear = calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);
        boolean isSameMonth = isSameYear && calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH);
        return isSameMonth && calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);
    }
}
