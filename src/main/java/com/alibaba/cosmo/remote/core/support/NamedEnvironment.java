/*
 * Environment with a name, used as its module key and in check logs.
 */
package com.alibaba.cosmo.remote.core.support;

import com.alibaba.cosmo.remote.core.Environment;

/**
 * 有名字的<code>Environment</code>.
 * 
 */
public interface NamedEnvironment extends Environment {

	String getName();
}
