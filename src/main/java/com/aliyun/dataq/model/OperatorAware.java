/*
 * Write-only side of the operator value; OperatorCapable is the matching read side.
 */
package com.aliyun.dataq.model;

/**
 * 请求参数接口， 用于自动填充操作人信息
 */
public interface OperatorAware {

    void setOperator(String operator);

}
