/*
 * Read-only side of the operator value; OperatorAware is the matching write side.
 */
package com.aliyun.dataq.model;

public interface OperatorCapable {

    String getOperator();
}
