/*
 * Exposes an error code plus the arguments used to fill its message.
 */
package com.aliyun.dataq.model;

public interface ErrorResolvable {


    String getErrorCode();

    Object[] getErrorArguments();


}
