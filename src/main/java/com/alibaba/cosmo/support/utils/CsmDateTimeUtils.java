package com.alibaba.cosmo.support.utils;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

/**
 * 日期辅助类。
 */
public abstract class CsmDateTimeUtils {

    /**
     * 两个日期之间的时间间隔。
     * 
     * @param from 开始时间
     * @param to 结束时间
     * @return 间隔的秒数
     */
    public static int seconds(Date from, Date to) {
        // A null Date throws NullPointerException on getTime; only the millisecond value is passed
        // to DateTime, which uses the default time zone.
        return seconds(new DateTime(from.getTime()), new DateTime(to.getTime()));
    }

    /**
     * 两个日期之间的时间间隔。
     * 
     * @param from 开始时间
     * @param to 结束时间
     * @return 间隔的秒数
     */
    public static int seconds(DateTime from, DateTime to) {
        // PeriodType.seconds() puts the whole span into the seconds field, so 2 minutes 5 seconds
        // gives 125, not 5. The result is negative when to is before from, and whole seconds only
        // are counted.
        Period period = new Period(from, to, PeriodType.seconds());
        return period.getSeconds();
    }

    /**
     * 当前时间距离给定时间的间隔。
     * 
     * @param from 开始时间
     * @return 间隔的秒数
     */
    public static int secondsToNow(Date from) {
        return secondsToNow(new DateTime(from.getTime()));
    }

    /**
     * 当前时间距离给定时间的间隔。
     * 
     * @param from 开始时间
     * @return 间隔的秒数
     */
    public static int secondsToNow(DateTime from) {
        // The result is positive when from is in the past.
        return seconds(from, DateTime.now());
    }

    /**
     * 给定时间距离当前时间的间隔。
     * 
     * @param to 结束时间
     * @return 间隔的秒数
     */
    public static int secondsFromNow(Date to) {
        return secondsFromNow(new DateTime(to.getTime()));
    }

    /**
     * 给定时间距离当前时间的间隔。
     * 
     * @param to 结束时间
     * @return 间隔的秒数
     */
    public static int secondsFromNow(DateTime to) {
        // The result is positive when to is in the future.
        return seconds(DateTime.now(), to);
    }

    /**
     * 在当前时间上添加秒数。
     * 
     * @param seconds 添加的秒数
     */
    public static Date nowAddSeconds(int seconds) {
        return DateTime.now().plusSeconds(seconds).toDate();
    }

    /**
     * 给定时间点是否在当前时间之后。
     * 
     * @param date                时间
     * @param thresholdSeconds   时间的计算门槛，单位秒
     */
    public static boolean isAfterNow(Date date, int thresholdSeconds) {
        // The threshold moves the given time before it is compared; a negative value moves it
        // earlier, so it must be further in the future to count.
        DateTime dt = new DateTime(date.getTime()).plusSeconds(thresholdSeconds);
        return dt.isAfterNow();
    }

}
