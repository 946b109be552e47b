/*
 * Static helpers that turn epoch milliseconds into display strings, parse "yyyy-MM-dd HH:mm:ss"
 * back into milliseconds, format elapsed durations and compare calendar days. Each method builds
 * its own SimpleDateFormat or Calendar, so there is no shared state between calls. All of them use
 * the device's default time zone. The three duration formatters split milliseconds into days,
 * hours, minutes and seconds with the same arithmetic and share formatDurationString for padding.
 * formatRelativeDay combines startOfDay, formatTimeOfDay and formatDateMinuteDefault.
 */
package cc.oasis.minor1.commonKfjsq.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class DateUtil {
    /**
     * Uses the default time zone and locale. Any failure, including a null or malformed string, is
     * caught and returns 0 instead of throwing.
     */
    public static Long parseDateTime(String dateTime) {
        try {
            SimpleDateFormat smp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = smp.parse(dateTime);
            return d.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * 两位数补0
     * 格式化表达时间的字符串，格式化为两位数，例如1秒表达为"01"， 13表达为"13"
     */
    private static String formatDurationString(long value) {
        String str = "";
        // Only values 1 to 9 get a leading zero. 0 stays "0" and negatives pass through unchanged,
        // which is why callers write "00" themselves for zero fields.
        if (value < 10 && value > 0) {
            str = "0" + value;
            return String.valueOf(str);
        }
        return String.valueOf(value);
    }

    /**
     * 格式化表达时间，把毫秒级别的时间转化成 相对较容易理解的由时分秒表达的时长
     */
    public static String formatDuration(Long time) {
        //一秒钟的毫秒数
        int msOfSecond = 1000;

        // 一分钟的毫秒数
        int msOfMinute = 1000 * 60;

        // 一小时的毫秒数
        int msOfHour = 1000 * 60 * 60;

        // 一天的毫秒数
        int msOfDay = 1000 * 60 * 60 * 24;

        // time must not be null, because unboxing it throws NullPointerException. Each field is
        // the remainder after removing larger units: 3725000 ms gives day 0, hour 1, minute 2,
        // second 5, and the method returns "01:02:05".
        Long day = time / msOfDay;
        Long hour = (time - day * msOfDay) / msOfHour;
        Long minute = (time - day * msOfDay - hour * msOfHour) / msOfMinute;
        Long second = (time - day * msOfDay - hour * msOfHour - minute * msOfMinute) / msOfSecond;
        Long millisecond = time;
        day.longValue();
        msOfDay = (Integer) msOfDay;
        hour.longValue();
        msOfHour = (Integer) msOfHour;
        minute.longValue();
        msOfMinute = (Integer) msOfMinute;
        second.longValue();
        msOfSecond = (Integer) msOfSecond;
        millisecond.longValue();

        StringBuffer sbuffer = new StringBuffer();
        // Days are folded into hours, so the result is never shown in days: 90000000 ms is day 1,
        // hour 1, giving "25:00:00".
        if (day > 0) {
            hour += day * 24;
        }
        // Zero or negative fields are written as "00", so the output always has the HH:MM:SS
        // shape.
        if (hour > 0) {
            sbuffer.append(formatDurationString(hour) + ":");
        } else {
            sbuffer.append("00:");
        }
        if (minute > 0) {
            sbuffer.append(formatDurationString(minute) + ":");
        } else {
            sbuffer.append("00:");
        }
        if (second > 0) {
            sbuffer.append(formatDurationString(second));
        } else {
            sbuffer.append("00");
        }

        return sbuffer.toString();
    }

    /**
     * 格式化表达时间，把毫秒级别的时间转化成 相对较容易理解的由时分秒表达的时长
     */
    public static String formatDurationWithUnits(Long time, String daysUnits, String hoursUnits, String minutesUnits, String secondsUnits) {
        //一秒钟的毫秒数
        int msOfSecond = 1000;

        // 一分钟的毫秒数
        int msOfMinute = 1000 * 60;

        // 一小时的毫秒数
        int msOfHour = 1000 * 60 * 60;

        // 一天的毫秒数
        int msOfDay = 1000 * 60 * 60 * 24;

        // Same split as formatDuration, but only two adjacent units are shown, chosen by the
        // largest nonzero one. Seconds appear only when the duration is under an hour.
        Long day = time / msOfDay;
        Long hour = (time - day * msOfDay) / msOfHour;
        Long minute = (time - day * msOfDay - hour * msOfHour) / msOfMinute;
        Long second = (time - day * msOfDay - hour * msOfHour - minute * msOfMinute) / msOfSecond;
        Long millisecond = time;
        day.longValue();
        msOfDay = (Integer) msOfDay;
        hour.longValue();
        msOfHour = (Integer) msOfHour;
        minute.longValue();
        msOfMinute = (Integer) msOfMinute;
        second.longValue();
        msOfSecond = (Integer) msOfSecond;
        millisecond.longValue();

        StringBuffer sbuffer = new StringBuffer();
        // With units "d","h","m","s", 90061000 ms (1 day, 1 h, 1 min, 1 s) gives "01d 01h"; the
        // minutes and seconds are dropped.
        if (day > 0) {
            sbuffer.append(formatDurationString(day)).append(daysUnits);

            if (hour > 0) {
                sbuffer.append(" ").append(formatDurationString(hour)).append(hoursUnits);
            } else {
                sbuffer.append(" 00").append(hoursUnits);
            }
        } else if (hour > 0) {
            sbuffer.append(formatDurationString(hour)).append(hoursUnits);

            if (minute > 0) {
                sbuffer.append(" ").append(formatDurationString(minute)).append(minutesUnits);
            } else {
                sbuffer.append(" 00").append(minutesUnits);
            }
        } else {
            // Under an hour, minutes and seconds are joined without a space: 65000 ms gives
            // "01m05s", and 0 gives "00m00s".
            if (minute > 0) {
                sbuffer.append(formatDurationString(minute)).append(minutesUnits);
            } else {
                sbuffer.append("00").append(minutesUnits);
            }

            if (second > 0) {
                sbuffer.append(formatDurationString(second)).append(secondsUnits);
            } else {
                sbuffer.append("00").append(secondsUnits);
            }
        }

        return sbuffer.toString();
    }

    /**
     * 用中文来格式化表达时间，把毫秒级别的时间转化成 相对较容易理解的由时分秒表达的时长
     */
    public static String formatDurationChinese(Long time) {
        //一秒钟的毫秒数
        int msOfSecond = 1000;

        // 一分钟的毫秒数
        int msOfMinute = 1000 * 60;

        // 一小时的毫秒数
        int msOfHour = 1000 * 60 * 60;

        // 一天的毫秒数
        int msOfDay = 1000 * 60 * 60 * 24;

        // Same split again. The output names the two largest units in Chinese, or only seconds
        // when the duration is under a minute.
        Long day = time / msOfDay;
        Long hour = (time - day * msOfDay) / msOfHour;
        Long minute = (time - day * msOfDay - hour * msOfHour) / msOfMinute;
        Long second = (time - day * msOfDay - hour * msOfHour - minute * msOfMinute) / msOfSecond;
        Long millisecond = time;
        day.longValue();
        msOfDay = (Integer) msOfDay;
        hour.longValue();
        msOfHour = (Integer) msOfHour;
        minute.longValue();
        msOfMinute = (Integer) msOfMinute;
        second.longValue();
        msOfSecond = (Integer) msOfSecond;
        millisecond.longValue();

        StringBuffer sbuffer = new StringBuffer();
        if (day > 0) {
            // The day count is not padded while the hours are: 90000000 ms gives "1天01小时".
            sbuffer.append(day + "天");
            if (hour > 0) {
                sbuffer.append(formatDurationString(hour) + "小时");
            } else {
                sbuffer.append("00" + "小时");
            }
        } else if (hour > 0) {
            sbuffer.append(formatDurationString(hour) + "小时");
            if (minute > 0) {
                sbuffer.append(formatDurationString(minute) + "分");
            } else {
                sbuffer.append("00" + "分");
            }
        } else if (minute > 0) {
            sbuffer.append(formatDurationString(minute) + "分");
            if (second > 0) {
                sbuffer.append(formatDurationString(second) + "秒");
            } else {
                sbuffer.append("00" + "秒");
            }
        } else {
            // Below one minute only seconds are shown. Zero gives "0秒" rather than "00秒", and 5000
            // ms gives "05秒".
            if (second > 0) {
                sbuffer.append(formatDurationString(second) + "秒");
            } else {
                sbuffer.append("0" + "秒");
            }
        }

        return sbuffer.toString();
    }


    /**
     * 格式化日期，输出形如 20150520 这样的形式
     */
    public static String formatDateCompact(long time) {
        // Zero and negative times return "" rather than a 1970 or earlier date. The other guarded
        // formatters below share this rule.
        if (time <= 0) {
            return "";
        }

        SimpleDateFormat smp = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        Date date = new Date(time);
        return smp.format(date);
    }

    /**
     * 格式化时间到分钟
     *
     * @param time 要格式化的时间毫秒数
     */
    public static String formatDateMinute(long time) {
        // Guarded version of formatDateMinuteDefault, which uses the same pattern but formats any
        // value.
        if (time <= 0) {
            return "";
        }

        String formatString = "yyyy-MM-dd HH:mm";
        SimpleDateFormat smp = new SimpleDateFormat(formatString);
        Date date = new Date(time);

        return smp.format(date);
    }

    /**
     * 格式化时间到分钟
     */
    public static String formatDateDotMinute(long time) {
        if (time <= 0) {
            return "";
        }

        SimpleDateFormat smp = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        Date date = new Date(time);
        return smp.format(date);
    }

    /**
     * 格式化日期，输出带点号的形式 2015.10.10
     */
    public static String formatDateDot(long time) {
        if (time <= 0) {
            return "";
        }

        SimpleDateFormat smp = new SimpleDateFormat("yyyy.MM.dd");
        Date date = new Date(time);
        return smp.format(date);
    }

    /**
     * 格式化日期，输出形如 2015-10-10 这样的形式
     */
    public static String formatDateDash(long time) {
        if (time <= 0) {
            return "";
        }

        SimpleDateFormat smp = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(time);
        return smp.format(date);
    }

    /**
     * 按相对的天数显示日期
     * 格式化日期，输出形如 今天/昨天/前天 18:02 或 2015-05-21 18:02 的形式
     */
    public static String formatRelativeDay(long time) {
        SimpleDateFormat smp = new SimpleDateFormat("dd");
        Date today = new Date(System.currentTimeMillis());
        Date target = new Date(time);
        // Both instants are moved to local midnight before subtracting, and the difference is
        // rounded. This way days of 23 or 25 hours at daylight-saving changes still count as
        // exactly one day.
        int t = (int) Math.round((startOfDay(today.getTime()) - startOfDay(target.getTime())) / (double) (1000 * 60 * 60 * 24));
        String str;
        // For example, if it is now 10:00, a time yesterday at 23:00 gives t = 1 and the result
        // "昨天 23:00". Future times give a negative t, and times three or more days back fall
        // through to the full "yyyy-MM-dd HH:mm" form.
        switch (t) {
            case 0:
                str = "今天" + " " + formatTimeOfDay(time);
                break;
            case 1:
                str = "昨天" + " " + formatTimeOfDay(time);
                break;
            case 2:
                str = "前天" + " " + formatTimeOfDay(time);
                break;
            default:
                str = formatDateMinuteDefault(time);
                break;
        }
        return str;
    }

    /**
     * Truncates to 00:00:00.000 of the same calendar day in the default time zone.
     */
    private static long startOfDay(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * 返回某一个日期的格式化 18:02 形式
     */
    public static String formatTimeOfDay(long time) {
        // 24-hour clock, so 18:02 is never shown as 6:02.
        SimpleDateFormat smp = new SimpleDateFormat("HH:mm");
        Date date = new Date(time);
        return smp.format(date);
    }

    /**
     * 返回今天的日期，例如2015-12-24
     */
    public static String getTodayDate() {
        SimpleDateFormat smp = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(System.currentTimeMillis());
        return smp.format(date);
    }

    /**
     * 返回格式化后的当前时间，例如 2015-10-10 19:08:38
     */
    public static String getNowDateTime() {
        SimpleDateFormat smp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        return smp.format(date);
    }

    /**
     * 返回格式化到毫秒的当前时间
     */
    public static String getNowMillisString() {
        // A 17-character timestamp down to milliseconds, with no separators.
        SimpleDateFormat smp = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        Date date = new Date(System.currentTimeMillis());
        return smp.format(date);
    }

    /**
     * 获取当前的年月日时分的字符串
     * 格式形如 201512272030 （2015年12月27日 20:30）
     */
    public static String getNowCompactMinute() {
        // Locale.CHINA fixes the digits and calendar, independent of the device locale.
        return new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA).format(new Date(System.currentTimeMillis()));
    }

    /**
     * 格式化默认的时间到分钟
     *
     * @param time 要格式化的时间毫秒数
     */
    public static String formatDateMinuteDefault(long time) {
        // Unlike formatDateMinute, there is no guard here, so 0 formats as the epoch in the local
        // zone.
        SimpleDateFormat smp = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date(time);

        return smp.format(date);
    }

    /**
     * 格式化带有秒数的时间
     */
    public static String formatDateTimeSeconds(long time) {
        SimpleDateFormat smp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(time);
        return smp.format(date);
    }

    /**
     * 格式化带有毫秒数的时间
     */
    public static String formatDateTimeMillis(long time) {
        SimpleDateFormat smp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
        Date date = new Date(time);
        return smp.format(date);
    }

    /**
     * 格式化日期 2015/06/16 20:31
     */
    public static String formatSlashDateMinute(long time) {
        SimpleDateFormat smp = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINA);
        Date date = new Date(time);
        return smp.format(date);
    }

    /**
     * 格式化中国形式的年月日的日期 2015-07-01 20:38
     */
    public static String formatDateMinuteChina(long time) {
        SimpleDateFormat smp = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Date date = new Date(time);
        return smp.format(date);
    }

    /**
     * 将一个int表示的一天中的分钟数字转换为显示用的字符串
     * 例如150，将返回 2:30
     */
    public static String formatMinutesOfDay(int minutesOfDay) {
        // 150 gives hours 2 and mins 30, so "2:30", and 605 gives "10:05". Below 60 only the bare
        // minutes are returned, so 45 gives "45" with no hour part.
        final int hours = minutesOfDay / 60;
        final int mins = minutesOfDay % 60;
        String output;
        if (hours == 0) {
            output = String.valueOf(mins);
        } else {
            output = String.format(Locale.CHINA, "%d:%02d", hours, mins);
        }
        return output;
    }

    /**
     * 判断两个时间是否分属不同的天
     */
    public static boolean isDifferentDay(long startTimeMillis, long endTimeMillis) {
        // Compares yyyyMMdd strings. Non-positive times become "" first, and the result is false
        // unless end is strictly after start.
        String start = formatDateCompact(startTimeMillis);
        String end = formatDateCompact(endTimeMillis);
        return endTimeMillis > startTimeMillis && !end.equalsIgnoreCase(start);
    }

    /**
     * 判断两个时间是否同一天
     */
    public static boolean isSameDay(long date1, long date2) {
        // Negative times return false, but 0 is allowed. Year, month and day-of-month are compared
        // in the default time zone.
        if (date1 < 0 || date2 < 0)
            return false;
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(new Date(date1));

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(new Date(date2));
        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
        boolean isSameMonth = isSameYear && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        return isSameMonth && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    }
}
