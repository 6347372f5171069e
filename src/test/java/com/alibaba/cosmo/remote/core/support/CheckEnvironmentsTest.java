/*
 * Checks that checkEnvironments asks the default environment and each module environment whether
 * it is available, even when one of them throws or reports unavailable.
 */
package com.alibaba.cosmo.remote.core.support;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class CheckEnvironmentsTest {

	@Test
	public void everyEnvironmentIsChecked() throws Exception {
		// Three checks are expected: the default environment plus modules "a" and "b".
		CountDownLatch checked = new CountDownLatch(3);
		GenericServiceContext context = new GenericServiceContext();
		context.setEnvironment(new StandardEnvironment() {
			@Override
			public boolean isAvailable() {
				checked.countDown();
				throw new IllegalStateException("down");
			}
		});
		for (String module : new String[] { "a", "b" }) {
			context.addEnvironment(module, new StandardEnvironment() {
				@Override
				public boolean isAvailable() {
					checked.countDown();
					return "a".equals(module);
				}
			});
		}
		context.checkEnvironments();
		// Waits with a timeout because the checks may run on other threads; the latch only needs
		// each check to have started.
		assertTrue(checked.await(5, TimeUnit.SECONDS));
	}
}
