/*
 * Turns second counts and timestamps into display strings. The two countdown methods split a count
 * into days, hours, minutes and seconds using integer arithmetic. The two clock-style methods
 * format HH:mm:ss after removing the zone offset, and the rest format or compare dates in the
 * default time zone. Each call builds its own formatter, so no formatter instance is shared
 * between calls or threads.
 */
package app.common;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeFormatUtil {

    /**
     * Not referenced by the methods below; callers may pass it as the pattern to formatTimestamp.
     */
    public static final String DATE_FORMAT_CN = "M 月 d 日 H:mm";

    public  static String formatCountdownCn(int second){
        DecimalFormat df = new DecimalFormat("00");
        // Worked example: 90061 gives seconds 1, minutes 90060/60=1501 then 1501%60=1, hours
        // (1501-1)/60=25 then 25%24=1, and days (25-1)/24=1, so the output is 仅剩1天01:01:01.
        int seconds = second % 60 ;
        int minutes = (second - seconds) /60 % 60;
        int hours = ((second -seconds) /60 - minutes ) /60 % 24;
        int days = (((second -seconds) /60 - minutes ) /60 - hours ) /24;

        return "仅剩"+days+"天"+df.format(hours)+":"+df.format(minutes)+":"+df.format(seconds);
    }

   public static String formatCountdown(int second){
       DecimalFormat df = new DecimalFormat("00");
       int seconds = second % 60 ;
       int minutes = (second - seconds) /60 % 60;
       int hours = ((second -seconds) /60 - minutes ) /60 % 24;
       int days = (((second -seconds) /60 - minutes ) /60 - hours ) /24;
       
       // Same split as formatCountdownCn with a different layout; 90061 gives 剩1天 01时01分01秒.
       return "剩"+days+"天 "+df.format(hours)+"时"+df.format(minutes)+"分"+df.format(seconds)+"秒";
   }

    public static String formatLeftTime(long second){
        Long leftTime = second * 1000;
        String format = "HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        // remove the zone offset so the duration prints as a plain clock time
        long l = leftTime - TimeZone.getDefault().getRawOffset();
        // HH wraps at 24, so a count of a day or more loses its days; 90061 seconds prints
        // 还剩01:01:01.
        String result = simpleDateFormat.format(l);
        return "还剩" + result;
    }
    public  static String formatSecondsAsTime(int second){
        // The cast to long comes before multiplying, so counts above about 2147483 seconds don't
        // overflow int when converted to milliseconds.
        Long leftTime = (long) second * 1000;
        String format = "HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        long l = leftTime - TimeZone.getDefault().getRawOffset();
        return simpleDateFormat.format(l);
    }

    /**
     * 判断是不是同一天
     * @param currentTimeMillis 这一天中某个时间
     * @param otherTimeMillis 毫秒
     */
    public  static boolean isSameDay(long currentTimeMillis,long otherTimeMillis  ){
        // Compares calendar dates in the default time zone by their formatted strings, so two
        // instants on the same UTC day can still count as different days locally.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String currentDay = format.format(new Date(currentTimeMillis));
        String otherDay = format.format(new Date( otherTimeMillis));
        return currentDay.equals(otherDay);
    }



    public static String formatTimestamp(long second, String pattern) {

        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        // The input is in seconds and is scaled to milliseconds for Date, so passing milliseconds
        // would land far in the future.
        return sdf.format(new Date(second * 1000));

    }

    public static String getCurrentDateTime(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }



}
