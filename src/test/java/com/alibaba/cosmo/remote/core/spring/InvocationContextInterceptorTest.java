/*
 * Checks that afterCompletion runs the afterCompletionInternal hook while the thread's invocation
 * context still holds its properties, and clears them afterwards.
 */
package com.alibaba.cosmo.remote.core.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.cosmo.remote.core.proxy.InvocationContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class InvocationContextInterceptorTest {

	@Test
	public void clearsAfterAfterCompletionInternal() throws Exception {
		// An array, so the anonymous subclass can record what it saw.
		Object[] seen = new Object[1];
		InvocationContextInterceptor interceptor = new InvocationContextInterceptor() {
			@Override
			protected void afterCompletionInternal(HttpServletRequest request, HttpServletResponse response,
					Object handler, Exception ex) {
				seen[0] = InvocationContext.get().getProperty("k");
			}
		};
		InvocationContext.get().setProperty("k", "v");
		interceptor.afterCompletion(new MockHttpServletRequest(), new MockHttpServletResponse(), null, null);
		assertEquals("v", seen[0]);
		// The property is gone once afterCompletion has returned.
		assertNull(InvocationContext.get().getProperty("k"));
	}
}
