/*
 * Checks that the filter clears the thread's invocation context only when its outermost run ends,
 * and also when the chain throws.
 */
package com.alibaba.cosmo.remote.core.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.alibaba.cosmo.remote.core.proxy.InvocationContext;

import java.io.IOException;

import javax.servlet.FilterChain;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class InvocationContextFilterTest {

	private final InvocationContextFilter filter = new InvocationContextFilter();

	@Test
	public void clearsAfterTheChainOnceAndAlsoWhenItThrows() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		MockHttpServletResponse response = new MockHttpServletResponse();
		String[] seen = new String[1];
		// a forward runs the filter again inside the first run: only the outer run clears
		FilterChain forwarded = (req, res) -> InvocationContext.get().setProperty("k", "v");
		// The value set by the forwarded chain must survive the nested run so the outer chain can
		// read it.
		FilterChain chain = (req, res) -> {
			filter.doFilter(req, res, forwarded);
			seen[0] = InvocationContext.get().getProperty("k");
		};
		filter.doFilter(request, response, chain);
		assertEquals("v", seen[0]);
		// Cleared once the outer doFilter has returned.
		assertNull(InvocationContext.get().getProperty("k"));

		try {
			// The IOException must pass through the filter unchanged, and the context must still
			// be cleared.
			filter.doFilter(request, response, (req, res) -> {
				InvocationContext.get().setProperty("k", "v");
				throw new IOException("broken");
			});
			fail();
		} catch (IOException expected) {
		}
		assertNull(InvocationContext.get().getProperty("k"));
	}
}
