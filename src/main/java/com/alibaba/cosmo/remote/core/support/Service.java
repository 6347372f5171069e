package com.alibaba.cosmo.remote.core.support;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <code>ServiceContext</code>定义的服务接口注解，由<code>ServiceContext</code>进行解析识别.
 * 
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface Service {

	// 指定服务所属modules，需要跟<code>ServiceContext</code>配置的对应
	String value();

}
