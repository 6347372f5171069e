/*
 * Calls a one- or two-argument function until it returns, retrying on any Exception up to a
 * clamped attempt count and rethrowing the last failure, with no delay between attempts.
 */
package com.aliyun.dataq.utils;

import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * 函数处理，若发生异常则重试，重试次数用尽后抛出最后一次的异常
 */
public abstract class FunctionUtils {
	public static<I1, I2, O> O applyFunctionWithRetry(BiFunction<I1,I2, O> function, I1 input1, I2 input2, int retryTimes){
		retryTimes = correctRetryTimes(retryTimes);
		// Post-decrement: with 3 attempts the catch sees retryTimes 2, 1, then 0, and only that
		// third failure is rethrown.
		while (retryTimes --> 0) {
			try {
				return function.apply(input1,input2);
			}catch (Exception e){
				if(retryTimes==0) {
					throw e; //会中断流程
				}
			}
		}
		throw new RuntimeException("SYSTEM ERROR..."); //实际不会执行到此处
	}

	public static<I1, O> O applyFunctionWithRetry(Function<I1, O> function, I1 input1, int retryTimes){
		retryTimes = correctRetryTimes(retryTimes);
		while (retryTimes --> 0) {
			try {
				return function.apply(input1);
			}catch (Exception e){
				if(retryTimes==0) {
					throw e; //会中断流程
				}
			}
		}
		throw new RuntimeException("SYSTEM ERROR..."); //实际不会执行到此处
	}

	/**
	 * Keeps the attempt count within 1 to 100.
	 */
	private static int correctRetryTimes(int retryTimes){
		if(retryTimes<=0){
			//至少尝试一次
			retryTimes = 1;
		}else if(retryTimes>100){
			//限制尝试次数
			retryTimes = 100;
		}
		return retryTimes;
	}

}
