/*
 * Passes each request down the chain untouched. It relies on the base class's finally-block hook
 * to clear InvocationContext once the outermost pass of this filter ends.
 */
package com.alibaba.cosmo.remote.core.support;

import com.alibaba.cosmo.remote.core.proxy.InvocationContext;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * 清理<code>InvocationContext</code>的Filter.
 * 
 */
public class InvocationContextFilter extends OncePerRequestFilter {

	@Override
	protected void doFilterInternal(
			ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		chain.doFilter(request, response);
	}

	/**
	 * Runs even when the chain throws. It is final so subclasses can't skip the cleanup.
	 */
	@Override
	final void doFinalInternal() {
		InvocationContext.clearContext();
	}
}
