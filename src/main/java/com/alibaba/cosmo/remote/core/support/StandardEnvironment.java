/*
 * Environment whose availability check always returns true, so checkEnvironments logs it as
 * available.
 */
package com.alibaba.cosmo.remote.core.support;

/**
 * 标准的环境配置.
 * 
 */
public class StandardEnvironment extends AbstractEnvironment {

	@Override
	public boolean isAvailable() throws Exception {
		return true;
	}

}
