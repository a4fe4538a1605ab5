/*
 * Offers static date helpers built on SimpleDateFormat and Calendar: formatting the current time
 * or a millisecond value, checking timestamp strings against a pattern, and comparing elapsed time
 * against a window. Each call creates its own formatter. The only shared state is one static start
 * time used by startMeter and getElapseTm.
 */
package com.jalrolix.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class VDate {

    /**
     * A single static value shared by every caller and thread, so one startMeter call resets the
     * meter for all of them.
     */
    static long elapseTime=0L;
    public static String now(String dateFormat) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(cal.getTime());
    }

    /**
     * SimpleDateFormat formats a Number as milliseconds since the epoch, so the long is boxed and
     * accepted directly.
     */
    public static String format(long time, String dateTimeFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateTimeFormat);
        return sdf.format(time);
    }

    public static void startMeter()
    {
        elapseTime = System.currentTimeMillis();
    }
    /**
     * Returns the milliseconds since the last startMeter; with no prior call it returns the full
     * current epoch time, because the start is 0.
     */
    public static long getElapseTm()
    {
        return (System.currentTimeMillis() - elapseTime);
    }
    /**
     * Returns true while now is at or before startTime+timeout, and always true for timeout -1.
     * Example: start 1000 and timeout 500 give true at 1400 and false at 1600.
     */
    public static boolean isTimeOut(long startTime, long timeout)
    {
        if(timeout==-1) return true;
        return (System.currentTimeMillis() <= (startTime + timeout));


    }
    /**
     * Returns true once now reaches startTime+timeout. Example: start 1000 and timeout 500 give
     * false at 1400 and true at 1500.
     */
    public static boolean isTimeOut2(long startTime, long timeout)
    {
        return (System.currentTimeMillis() >= (startTime + timeout));
    }
    public static boolean isValidTime(String time, String validformat)
    {
        try{
            if (time==null || validformat==null) return false;
            // The length check rejects inputs that only partly match, because parse would
            // otherwise accept a valid prefix. Example: "20100719010101" (14 chars) against
            // "dd/MM/yyyy HH:mm:ss" (19 chars) gives false.
            if (time.length()!=validformat.length()) return false;

            SimpleDateFormat sdf = new SimpleDateFormat(validformat);
            // Non-lenient parsing rejects out-of-range fields. Example: "01007190101212" with
            // yyyyMMddHHmmss reads month 71 and fails.
            sdf.setLenient(false);
            Date dt = sdf.parse(time);
            if (dt == null)
                return false;
            else return true;

        }
        catch(Exception ex)
        {
            return false;
        }

    }

    /*checks the first length characters of time against the format*/
    public static boolean isValidTime(String time, String validformat, int length)
    {
        try{
            if (time==null || time.isEmpty()) return false;
            if (length<=0) return false;
            if (validformat==null || validformat.isEmpty()) return false;
            // A length longer than time makes substring throw, and the catch returns false. The
            // pattern may match only a prefix of newtm, because its length is not checked here.
            String newtm=time.substring(0, length);
            SimpleDateFormat sdf = new SimpleDateFormat(validformat);            
            sdf.setLenient(false);
            sdf.parse(newtm);
            return true;

        }
        catch(Exception ex)
        {
            return false;
        }

    }

    /*compare with current time*/
    public static boolean isValdCurTime(String time, String validformat)
    {
        try{
            if (time==null || time.isEmpty()) return false;
            if (validformat==null || validformat.isEmpty()) return false;
            int length = validformat.length();
            SimpleDateFormat sdf = new SimpleDateFormat(validformat);
            sdf.setLenient(false);
            // A time shorter than the pattern makes substring throw, and the catch returns false.
            String newtm=time.substring(0, length);
            Calendar cal = Calendar.getInstance();
            String curdt=sdf.format(cal.getTime()).substring(0,length);
            if(curdt.compareTo(newtm)!=0) return false;
            return true;

        }
        catch(Exception ex)
        {
            return false;
        }

    }

    /**
     * Prints sample outputs of the helpers for manual checking.
     */
    public static void main(String[] arg) {
        try {
            System.out.println("current hour:"+now("hh"));
            System.out.println(now("dd MMMMM yyyy"));
            System.out.println(now("yyyyMMdd"));
            System.out.println(now("dd.MM.yy"));
            System.out.println(now("MM/dd/yy"));
            System.out.println(now("yyyy.MM.dd G 'at' hh:mm:ss z"));
            System.out.println(now("EEE, MMM d, ''yy"));
            System.out.println(now("h:mm a"));
            System.out.println(now("H:mm:ss:SSS"));
            System.out.println(now("K:mm a,z"));
            System.out.println(now("yyyyMMddHHmmss"));
            System.out.println(now("yyyy.MMMMM.dd GGG hh:mm aaa"));
            System.out.println(now("dd/MM/yyyy hh:mm:ss"));
            System.out.println(now("dd/MM/yyyy HH:mm:ss"));
            System.out.println(isValidTime("20100719010101","dd/MM/yyyy HH:mm:ss"));
            System.out.println(isValidTime("20100719010101","yyyyMMddHHmmss"));
            System.out.println(isValidTime("01007190101212","yyyyMMddHHmmss"));
            System.out.println(isValidTime("20100719231212","yyyyMMddHHmmss"));
            System.out.println(format(System.currentTimeMillis(),"dd/MM/yyyy HH:mm:ss"));
            System.out.println(format(System.currentTimeMillis(),"dd/MM HH:mm:ss:SSS"));
            System.out.println("compare:"+isTimeOut2(System.currentTimeMillis(), 1000));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
