/*
 * Groups shared constants inside nested holder classes. The nested Common class holds a date-time
 * pattern, a tenant code value and two name prefixes.
 */
package com.aliyun.dataq.model;

public abstract class DataqConstants {


    public static abstract class Common {


        /**
         * The pattern uses a four-digit year and a 24-hour clock, for example 2020-01-31 13:05:09.
         */
        public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

        public static String NULL_TENANT_CODE = "-1";

        public static String DQ_SYSTEM_MGT_PREFIX = "dqsys_";

        public static String DQ_USER_MGT_PREFIX = "dquser_";
    }
}
