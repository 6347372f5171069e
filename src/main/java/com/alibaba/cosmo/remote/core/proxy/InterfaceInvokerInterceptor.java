/*
 * Method interceptor that takes each proxied call through rewriting, invocation, result analysis
 * and exception mapping. The InvocationConvertor may rewrite a call, which then runs through an
 * invoker from the factory before its result is recreated; a failure at either step becomes an
 * InvocationException, and a result the ResultAnalyzer flags becomes a LogicalException. Each such
 * throwable goes through the ExceptionConvertor before it is thrown. The raw result is also left
 * in the thread's InvocationContext.
 */
package com.alibaba.cosmo.remote.core.proxy;

import com.alibaba.cosmo.remote.core.ExceptionConvertor;
import com.alibaba.cosmo.remote.core.InvocationConvertor;
import com.alibaba.cosmo.remote.core.LogicalException;
import com.alibaba.cosmo.remote.core.ResultAnalyzer;
import com.alibaba.cosmo.remote.core.SdkUtils;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InterfaceInvokerInterceptor extends InterfaceInvokerAccessor implements MethodInterceptor {
	private static final Logger LOGGER = LoggerFactory.getLogger(InterfaceInvokerInterceptor.class);
	private static final ExceptionConvertor DEFAULT_EXCEPTION_CONVERTOR = new DefaultExceptionConvertor();

	private ResultAnalyzer resultAnalyzer;
	private ExceptionConvertor exceptionConvertor = DEFAULT_EXCEPTION_CONVERTOR;
	private InvocationConvertor invocationConvertor;

	public void setResultAnalyzer(ResultAnalyzer resultAnalyzer) {
		this.resultAnalyzer = resultAnalyzer;
	}

	public void setExceptionConvertor(ExceptionConvertor exceptionConvertor) {
		this.exceptionConvertor = exceptionConvertor;
		// Null puts the default back, so convert can be called without a null check.
		if (this.exceptionConvertor == null) {
			this.exceptionConvertor = DEFAULT_EXCEPTION_CONVERTOR;
		}
	}

	public void setInvocationConvertor(InvocationConvertor invocationConvertor) {
		this.invocationConvertor = invocationConvertor;
	}

	protected InvocationResult execute(InterfaceInvoker invoker) {
		return invoker.invoke();
	}

	@Override
	public Object invoke(MethodInvocation methodInvocation) throws Throwable {
		// toString on the proxy is answered here, without any remote call.
		if (SdkUtils.isToStringMethod(methodInvocation.getMethod())) {
			return "interface invoker proxy for delegate [" + getInterfaceInvokerFactory().getClass() + "].";
		}

		// Clears the result of this thread's previous call, so a failed call leaves no stale data.
		InvocationContext.get().setActualInvocationResult(null);
		boolean debugEnabled = LOGGER.isDebugEnabled();
		// TRACE needs both the logger level and the service's log_trace setting; DEBUG depends
		// only on the logger.
		boolean traceEnabled = LOGGER.isTraceEnabled() && SdkUtils.isTraceEnabled(getServiceContext(), methodInvocation.getMethod().getDeclaringClass());

		MethodInvocation mi = methodInvocation;
		if (invocationConvertor != null) {
			mi = invocationConvertor.convert(methodInvocation);
			SdkUtils.traceMethodCall(LOGGER, debugEnabled, traceEnabled, methodInvocation, mi);
		}

		SdkUtils.traceMethodCall(LOGGER, debugEnabled, traceEnabled, mi);

		InterfaceInvoker invoker = createInterfaceInvocation(mi);
		InvocationResult result = null;
		Throwable throwable = null;
		Object data = null;
		try {
			result = execute(invoker);
		} catch (Exception ex) {
			throwable = new InvocationException("Some thing wrong on invocated framework.", ex);
		}

		if (throwable == null) {
			try {
				data = recreateInvocationResult(result);
			} catch (Throwable ex) {
				throwable = new InvocationException("Error occur on invocated process.", ex);
			}
		}

		if (throwable == null) {
			// Stored before analysis, so even a result flagged as an error can still be read from
			// the context.
			InvocationContext.get().setActualInvocationResult(data);
			SdkUtils.traceMethodCall(LOGGER, debugEnabled, traceEnabled, mi, data);
			if (resultAnalyzer != null && resultAnalyzer.isErrorData(data)) {
				throwable = new LogicalException(data, resultAnalyzer.toErrorMessage(data));
			}
		}

		if (throwable != null) {
			// Every failure path ends here, so exception mapping happens in one place.
			throw exceptionConvertor.convert(throwable);
		}

		// Void methods return null whatever the result; the check uses the rewritten method.
		if (SdkUtils.isVoidResultType(mi.getMethod())) {
			data = null;
		} else if (resultAnalyzer != null) {
			data = resultAnalyzer.toActualData(data);
		}
		return data;
	}
}
