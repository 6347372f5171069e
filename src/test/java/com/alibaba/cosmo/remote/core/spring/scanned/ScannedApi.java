/*
 * Test service bound to module "spring": hello sends the default GET to /hello with the name as a
 * query parameter, while the nested Plain carries no annotation.
 */
package com.alibaba.cosmo.remote.core.spring.scanned;

import com.alibaba.cosmo.remote.core.support.Service;
import com.alibaba.cosmo.remote.http.RequestMapping;
import com.alibaba.cosmo.remote.http.RequestParam;

import java.util.Map;

@Service("spring")
public interface ScannedApi {
	@RequestMapping("/hello")
	Map<String, Object> hello(@RequestParam("name") String name);

	/**
	 * Not a service: the scan leaves it out.
	 */
	interface Plain {
	}
}
