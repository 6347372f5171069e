/*
 * Lets an implementing object report its version as an int.
 */
package com.alibaba.cosmo.support.transcode;

public interface Versioned {

	int getVersion();
}
