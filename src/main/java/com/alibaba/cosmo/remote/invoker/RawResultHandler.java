/*
 * Callback receiving a config and raw data; DataLoadConfigBuilder locates parameters of this type.
 */
package com.alibaba.cosmo.remote.invoker;

public interface RawResultHandler<C, D> {

	void handle(C config, D data) throws Exception;

}
