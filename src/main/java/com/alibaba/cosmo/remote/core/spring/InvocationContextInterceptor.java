/*
 * MVC interceptor that clears the InvocationContext after each request completes, while letting
 * subclasses add their own completion work.
 */
package com.alibaba.cosmo.remote.core.spring;

import com.alibaba.cosmo.remote.core.proxy.InvocationContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class InvocationContextInterceptor extends HandlerInterceptorAdapter {

	/**
	 * Hook for subclasses; it does nothing by default.
	 */
	protected void afterCompletionInternal(HttpServletRequest request, HttpServletResponse response,
			Object handler, Exception ex) throws Exception {
	}

	@Override
	public final void afterCompletion(HttpServletRequest request, HttpServletResponse response,
			Object handler, Exception ex) throws Exception {
		// The finally block clears the context even when the hook throws.
		try {
			afterCompletionInternal(request, response, handler, ex);
		} finally {
			InvocationContext.clearContext();
		}
	}

}
