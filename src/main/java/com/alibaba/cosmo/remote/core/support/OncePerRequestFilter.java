/*
 * Runs a subclass's doFilterInternal once per request by marking the request with an attribute
 * named after the concrete filter class. A nested pass of the same filter on the same request sees
 * the mark and just continues the chain. The outer pass removes the mark and calls the
 * doFinalInternal hook in a finally block, so cleanup happens even when the chain fails.
 */
package com.alibaba.cosmo.remote.core.support;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 确保一个请求只调用一次的Filter.
 * 
 */
public abstract class OncePerRequestFilter implements Filter {

	private static final Logger	LOGGER							= LoggerFactory.getLogger(OncePerRequestFilter.class);
	public static final String	ALREADY_FILTERED_SUFFIX			= ".FILTERED";
	/**
	 * Built from the runtime class name, so different subclasses use different marks and don't
	 * skip each other.
	 */
	private final String		alreadyFilteredAttributeName	= getClass().getName() + ALREADY_FILTERED_SUFFIX;

	public void init(FilterConfig filterConfig) throws ServletException {
		// Do nothing
	}

	protected abstract void doFilterInternal(
			ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException;

	/**
	 * Package-private hook, so only subclasses in this package can override it. It runs once per
	 * outermost pass.
	 */
	void doFinalInternal() {
		// Do nothing
	}

	public final void doFilter(
			ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		// A set attribute means an outer pass of this same filter class is still running for this
		// request.
		if (request.getAttribute(alreadyFilteredAttributeName) != null) {
			// Proceed without invoking this filter...
			LOGGER.trace("Filter '{}' already executed. Proceeding without invoking this filter.", getClass());
			chain.doFilter(request, response);
		} else {
			// Do invoke this filter...
			request.setAttribute(alreadyFilteredAttributeName, Boolean.TRUE);
			try {
				doFilterInternal(request, response, chain);
			} finally {
				// Removing the mark lets a later, separate pass over the same request run the
				// filter again.
				request.removeAttribute(alreadyFilteredAttributeName);
				doFinalInternal();
			}
		}
	}

	public void destroy() {
		// Do nothing
	}
}
