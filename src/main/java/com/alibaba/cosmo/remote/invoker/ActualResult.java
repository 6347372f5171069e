/*
 * Runtime method annotation that DataLoadInvokerFactory reads to instantiate a ResultReader, which
 * supplies the target type and post-processes results.
 */
package com.alibaba.cosmo.remote.invoker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 对于Http等协议的，出于泛型擦除的考虑，只允许设置最外层的类型(通常为bean或DO中的列表)，当实际需要的类型为对象嵌套的时候，通过此注解设置
 * 
 * 需要设置ResultReader的实现类，做后处理
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ActualResult {

	/**
	 * The default None reports no actual type and returns data unchanged.
	 */
	Class<? extends ResultReader> resultReader() default ResultReader.None.class;
}
