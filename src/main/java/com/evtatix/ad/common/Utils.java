/*
 * Static helpers for an Android app: typed get and set wrappers over the default
 * SharedPreferences, a reflective bridge to a native encryption class, version lookup from
 * PackageManager, elapsed-time checks on epoch milliseconds, input validators, and small EditText
 * and browser helpers. All preference getters and setters work on the same default preferences
 * file, so a value stored with setLongDf, such as the "next_check_in_time" key read by
 * isTimeToCheckIn, is read back by getLongDf. The getters return the supplied default for a null
 * Context; the setters have no such check.
 */
package com.evtatix.ad.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    static String TAG = "Utils";

    /**获取boolean值*/
    public static boolean getBooleanDf(Context ctx, String key,boolean df) {
        if (ctx == null) {
            return df;
        }
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        boolean retValue = false;
        try {
            retValue = sharedPreferences.getBoolean(key, df);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retValue;
    }

    /**
     * Uses encryption level 1.
     */
    public static String getEncryptor(String data, boolean encrypt) {
        return getEncryptor(data, encrypt, 1);
    }

    /**
     * Finds the native encryption class by name at run time, gets its instance through the static
     * getInstance (the receiver passed to invoke is ignored for a static method) and calls
     * getEncrypt(String, boolean, int). Any failure, including a LinkageError from the native
     * library, is logged and leaves the result as the empty string, so an empty result also
     * signals failure.
     */
    public static String getEncryptor(String data, boolean encrypt,
            int encryptLevel) {
        String result = "";
        try {
            Class cls = Class.forName("com.evtatix.encryption.jni.JNI");
            Method jni = cls.getMethod("getInstance");
            Method jni_get = cls.getMethod("getEncrypt",
                    new Class[] { String.class, boolean.class, int.class });
            Object object = jni.invoke(cls);
            result = (String) jni_get.invoke(object, data, encrypt, encryptLevel);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("Utils", e.toString());
        } catch (LinkageError e) {
            LogUtil.e("Utils", e.toString());
        }
        return result;
    }

    /**
     * Uses decryption level 1.
     */
    public static String getEncryptordec(String data, boolean encrypt) {
        return getEncryptordec(data, encrypt, 1);
    }

    /**
     * A LinkageError (UnsatisfiedLinkError, or NoClassDefFoundError on calls after a failed load)
     * is an Error, not an Exception, so it needs its own catch here. On either failure this returns
     * an empty string.
     */
    public static String getEncryptordec(String data, boolean encrypt,
            int encryptLevel) {
        try {
            Class cls = Class.forName("com.evtatix.encryption.jni.JNI");
            Method jni = cls.getMethod("getInstance");
            Method jni_get = cls.getMethod("getDecrypt", new Class[] {
                    String.class, boolean.class, int.class });
            Object object = jni.invoke(cls);
            return (String) jni_get.invoke(object, data, encrypt, encryptLevel);

        } catch (Exception e) {
            LogUtil.e("Utils", e.toString());
        } catch (LinkageError e) {
            LogUtil.e("Utils", e.toString());
        }
        return "";
    }

    /** 获取int值 */
    public static int getIntDf(Context ctx, String key,int df) {
        if (ctx == null) {
            return df;
        }
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        int retValue = 0;
        try {
            retValue = sharedPreferences.getInt(key, df);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retValue;
    }

    /**获取long值*/
    public static long getLongDf(Context ctx, String key,long df) {
        if (ctx == null) {
            return df;
        }
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        long retValue = 0;
        try {
            retValue = sharedPreferences.getLong(key, df);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retValue;
    }
    /**
     * Returns null when the lookup throws; getVersionName treats that as unknown.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**获取String值*/
    public static String getStrDf(Context ctx, String key,String df) {
        if (ctx == null) {
            return df;
        }
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        String retValue = null;
        try {
            retValue = sharedPreferences.getString(key, df);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retValue;
    }

    public static String getVersionName(Context context) {
        // This built-in name is returned when package info can't be read; on success the lookup
        // runs twice.
        String verName = "1.0.22";
        if (getPackageInfo(context) != null) {
            verName = getPackageInfo(context).versionName;
        }

        return verName;
    }
    /** 判断该日期距当前时间是否超过2天，无效日期视为超过 */
    public static boolean isMoreThanTwoDaysAgo(long date) {
        if(date <= 0){
            return true;
        }
        Date date2 = new Date(System.currentTimeMillis());
        Date date1 = new Date(date);
        long index2 = date2.getTime();
        long index1 = date1.getTime();
        // The limit is 172,800,000 ms, which fits in an int; exactly two days ago, or any future
        // date, gives false.
        return (index2 - index1) <= 2 * 24 * 60 * 60 * 1000 ? false : true;
    }

    /**
     * 该方法用作判断该字符是否为电子邮箱
     */
    public static boolean isLegalMail(String mail) {
        if (mail == null) {
            return false;
        }
        Pattern p = Pattern.compile(
                "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$",
                Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(mail);
        return m.matches();
    }

    /**
     * 是否是手机号码
     */
    public static boolean isMobileNum(String phoneNumber) {
        // Accepts exactly 11 digits starting with 13, 15 or 18, such as 13812345678; any other
        // prefix fails.
        String regexs = "^((13[0-9])|(15[0-9])|(18[0-9]))\\d{8}$";
        Pattern pattern = Pattern.compile(regexs);
        Matcher matcher = pattern.matcher(phoneNumber);
        return matcher.matches();
    }

    /**对比传入版本号与本地版本号是否相同*/
    public static boolean isCurrentVersion(String verValue,Context context) {
        boolean isNew = false;
        // Compares by case-insensitive equality with getVersionName, not by order, so a newer
        // remote version also gives false; null or empty input gives false.
        if(TextUtils.isEmpty(verValue)){
            return false;
        }
        String localVersion = getVersionName(context);
        
        if(verValue.equalsIgnoreCase(localVersion)){
            isNew = true;
        }else{
            isNew = false;
        }
        
        return isNew;
    }
    
    /**
     * 判断是不是一个数字
     */
    public static boolean isNumeric(String str){
        // The star allows zero digits, so an empty string counts as numeric, while signs, decimal
        // points and spaces do not.
        Pattern pattern=Pattern.compile("[0-9]*");
     Matcher isNum=pattern.matcher(str);
     if( !isNum.matches() ){
        return false;
     }
     return true;
    }

    public static boolean isTempMail(String mail) {
        if (mail == null) {
            return false;
        }
        // Ignoring case, the address must start with "temp-" and end with "-box@" plus the fixed
        // domain; anything may sit between the two hyphens.
        Pattern p = Pattern.compile("^temp-[\\s\\S]*-box@tempmail.example$",
                Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(mail);
        return m.matches();
    }

    /** 判断该时间是否为今天*/
    public static boolean isToday(long day){
        // Zero or negative means no date.
        if(day <= 0){
            return false;
        }
        
        boolean flag=false ;
        try { 
            Date date = new Date(day);
            Date nowDate=new Date(); 
            // The deprecated Date getters read in the default time zone; getYear is offset, but
            // both sides use it, so equality still holds.
            flag = (date.getYear()==nowDate.getYear()
                    &&date.getMonth()==nowDate.getMonth() 
                    && date.getDate()==nowDate.getDate());
        } catch (Exception e) { 
            e.printStackTrace(); 
        } 
        return flag; 
    }
    /**设置boolean值*/
    public static void setBooleanDf(Context ctx, String key, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }

    /**设置密码显示状态*/
    public static void setEditPwdHint(EditText editText){
        // The default typeface is set before the text is masked with dots by
        // PasswordTransformationMethod.
        editText.setTypeface(Typeface.DEFAULT);
        editText.setTransformationMethod(new PasswordTransformationMethod());
    }
    /**设置编辑字符不能输入空格*/
    public static void setEditTextInhibitInputSpace(EditText editText){
        // This array replaces any filters set before, such as a length limit. Only input whose
        // source is exactly one space is dropped by returning an empty string; returning null
        // keeps the change as typed, so pasted text containing spaces still gets through.
        editText.setFilters(new InputFilter[]{new InputFilter() {  
           
               public CharSequence filter(CharSequence source, int start, int end,  
                   Spanned dest, int dstart, int dend) {  
                 if (" ".equals(source.toString()))  
                 return "";  
                 return null;  
                }  
               } }); 
    }
    /**
     * Like setBooleanDf, with no null check on ctx.
     */
    public static void setIntDf(Context ctx, String key, int value) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    public static void setLongDf(Context ctx, String key, long value) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }
    public static void setStrDf(Context ctx, String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**使用浏览器打开链接*/
    public static void showHtmlInBrower(Context ctx, String url) {
        // Only strings starting with "http", which includes "https", are opened; anything else is
        // ignored without notice.
        if (null == url || !url.startsWith("http")) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        ctx.startActivity(intent);
    }

    /**
     * @param content
     *            待构造的字符串
     * @param startTag
     *            起始标签
     * @param endTag
     *            结束标签
     * @return 返回值有两种，即标签之间的内容(不包含标签)、或者含标签的内容
     */
    public static String subKeyValue(String content, String startTag,
            String endTag, boolean needTag) {
        String item = "";
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(startTag)
                || TextUtils.isEmpty(endTag)) {
            return item;
        }
        int start = content.indexOf(startTag);
        // The end tag is searched from the start tag's position, so an earlier end tag is skipped;
        // with no start tag, start is -1 and the search begins at 0.
        int end = content.indexOf(endTag, start);
        if (!needTag) {
            // For "a<b>x</b>" with tags "<b>" and "</b>", start is 1 and end is 5, so the result
            // is "x" here and "<b>x</b>" with tags; empty content between the tags or a missing
            // end tag yields "".
            if (start >= 0 && start + startTag.length() < end) {
                item = content.substring(start + startTag.length(), end);
            }
        } else {
            if (start >= 0 && end >= 0
                    && start + startTag.length() < end + endTag.length()) {
                item = content.substring(start, end + endTag.length());
            }
        }
        return item;
    }
    
    
    /**  将日期单位转换 
     * @param countUnit : DAY, HOUR, MINUTE*/
    public static String convertUnit(String countUnit) {
        String convertedUnit = "";
        // Unknown units give an empty string; a null countUnit throws NullPointerException from
        // the string switch.
        switch (countUnit) {
            case "DAY":
                convertedUnit = "天";
                break;
            case "HOUR":
                convertedUnit = "小时";
                break;
            case "MINUTE":
                convertedUnit = "分钟";
                break;
        }
        return convertedUnit;
    }

    public static boolean is12HourAgo(long time){
        // Compares elapsed time with 43,200,000 ms; a future time gives false.
        if (System.currentTimeMillis() - time >= 12 * 60 * 60 * 1000) return true;
        return false;
    }

    public static boolean isOneDayAgo(long time){
        // Compares elapsed time with 86,400,000 ms; a future time gives false.
        if (System.currentTimeMillis() - time >= 24 * 60 * 60 * 1000) return true;
        return false;
    }

    public static boolean isTimeToCheckIn(Context context) {
        // True once the stored next check-in time has passed, or when none was stored, since the
        // default is 0.
        return System.currentTimeMillis() >= getLongDf(context, "next_check_in_time", 0);
    }
}
