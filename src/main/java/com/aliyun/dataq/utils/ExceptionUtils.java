/*
 * Joins an exception and its causes, one toString per line, stopping after lifecycle levels.
 */
package com.aliyun.dataq.utils;

public class ExceptionUtils {
	
	/**
	 * 将异常及其cause链的描述按行拼接，最多拼接lifecycle层
	 */
	public static String joinExceptionMsg(Throwable e, int lifecycle) {
		if(e==null || lifecycle --<=0)
			return "";
		return e.toString() + "\n" + joinExceptionMsg(e.getCause(), lifecycle);
	}
}
