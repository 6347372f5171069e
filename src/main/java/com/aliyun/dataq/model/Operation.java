/*
 * Marker for operations, which expose their operator through OperatorCapable.
 */
package com.aliyun.dataq.model;

public interface Operation extends OperatorCapable {

}
