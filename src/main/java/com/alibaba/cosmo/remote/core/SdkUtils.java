/*
 * Static helpers for the service proxy: class-loader lookup, cached facts about each Method
 * (toString, hashCode, void return), reading the trace flag from a module or the default
 * environment, and building call log lines. The Method checks go through one MethodResolver per
 * Method, kept in a concurrent map, so the reflection work runs once per method. Log lines go to
 * TRACE when tracing is on for the call and to DEBUG otherwise; nothing is built when neither
 * applies.
 */
package com.alibaba.cosmo.remote.core;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ClassUtils;

public final class SdkUtils {
	private static final Logger LOGGER = LoggerFactory.getLogger(SdkUtils.class);
	public static final String KEY_LOG_TRACE = "log_trace";
	public static final String KEY_CONTEXT_LOCALE = "context_locale";

	private SdkUtils() {
	}

	/**
	 * Prefers the thread's context class loader; if reading it throws or gives null, uses the
	 * loader that loaded this class.
	 */
	public static ClassLoader getDefaultClassLoader() {
		ClassLoader cl = null;
		try {
			cl = Thread.currentThread().getContextClassLoader();
		} catch (Exception ex) {
			LOGGER.error("error occur on get current class loader", ex);
		}
		if (cl == null) {
			cl = SdkUtils.class.getClassLoader();
		}
		return cl;
	}

	/**
	 * Entries are never removed: the map grows by one per distinct Method and is shared by all
	 * threads.
	 */
	private static final ConcurrentMap<Method, MethodResolver> methodResolvers = new ConcurrentHashMap<Method, MethodResolver>();

	private static MethodResolver retrieveMethodResolver(Method method) {
		MethodResolver resolver = methodResolvers.get(method);
		// Two threads may both build a resolver; putIfAbsent keeps the first one stored and the
		// other thread adopts it, so each Method maps to a single instance.
		if (resolver == null) {
			resolver = new MethodResolver(method);
			MethodResolver temp = methodResolvers.putIfAbsent(method, resolver);
			if (temp != null) {
				resolver = temp;
			}
		}
		return resolver;
	}

	public static boolean isToStringMethod(Method method) {
		if (method == null) {
			return false;
		}
		return retrieveMethodResolver(method).isToStringMethod();
	}

	public static boolean isHashCodeMethod(Method method) {
		if (method == null) {
			return false;
		}
		return retrieveMethodResolver(method).isHashCodeMethod();
	}

	public static boolean isVoidResultType(Method method) {
		if (method == null) {
			return false;
		}
		return retrieveMethodResolver(method).isVoidResultType();
	}

	/**
	 * The module setting wins when present; a missing module environment or an unset value falls
	 * back to the default environment. The value is read as a Boolean, and both null and false
	 * give false, e.g. module unset and default true gives true.
	 */
	public static boolean isTraceEnabled(ServiceContext serviceContext, String module) {
		Boolean result = null;
		Environment env = serviceContext.getEnvironment(module);
		if (env != null) {
			result = env.getProperty(KEY_LOG_TRACE);
		}
		if (result == null) {
			env = serviceContext.getEnvironment();
			result = env.getProperty(KEY_LOG_TRACE);
		}
		return BooleanUtils.isTrue(result);
	}

	public static boolean isTraceEnabled(ServiceContext serviceContext, Class<?> service) {
		// Finds the module that serves the class, then applies the same module-then-default
		// lookup.
		return isTraceEnabled(serviceContext, serviceContext.findServiceModule(service));
	}

	public static String getLineSeparator() {
		return System.getProperty("line.separator");
	}

	/**
	 * Logs the method and its arguments before the call; when both flags are on, TRACE is used.
	 */
	public static void traceMethodCall(Logger logger, boolean debugEnabled, boolean traceEnabled, MethodInvocation invocation) {
		if(!debugEnabled && !traceEnabled) {
			return;
		}
		StringBuilder buf = new StringBuilder();
		buf.append(invocation.getMethod()).append(" calling with ").append(Arrays.toString(invocation.getArguments()));
		if (traceEnabled) {
			logger.trace(buf.toString());
		} else {
			logger.debug(buf.toString());
		}
	}

	/**
	 * Two-line report of an invocation that an InvocationConvertor rewrote, with the original
	 * shown first.
	 */
	public static void traceMethodCall(Logger logger, boolean debugEnabled, boolean traceEnabled, MethodInvocation before, MethodInvocation after) {
		if(!debugEnabled && !traceEnabled) {
			return;
		}
		StringBuilder buf = new StringBuilder();
		buf.append("Changed method call").append(getLineSeparator());
		buf.append("    From ").append(before.getMethod()).append(" with ").append(Arrays.toString(before.getArguments())).append(getLineSeparator());
		buf.append("    To   ").append(after.getMethod()).append(" with ").append(Arrays.toString(after.getArguments()));
		if (traceEnabled) {
			logger.trace(buf.toString());
		} else {
			logger.debug(buf.toString());
		}
	}

	/**
	 * Logs the finished call with the result appended in its string form; a null result prints as
	 * null.
	 */
	public static void traceMethodCall(Logger logger, boolean debugEnabled, boolean traceEnabled, MethodInvocation invocation, Object result) {
		if(!debugEnabled && !traceEnabled) {
			return;
		}
		StringBuilder buf = new StringBuilder();
		buf.append(invocation.getMethod()).append(" called with param: ").append(Arrays.toString(invocation.getArguments()));
		buf.append(getLineSeparator()).append("    ").append("result: ").append(result);
		if (traceEnabled) {
			logger.trace(buf.toString());
		} else {
			logger.debug(buf.toString());
		}
	}

	/**
	 * For a class Foo extends Base<String, Long> this returns [String, Long]; a superclass without
	 * type arguments is a plain Class and throws.
	 */
	public static Type[] getGenericTypesFromSuperClass(Class<?> clazz) {
		Type superClass = clazz.getGenericSuperclass();
		if (superClass instanceof Class<?>) {
			throw new IllegalArgumentException("Internal error: TypeReference constructed without actual type information");
		}
		return ((ParameterizedType) superClass).getActualTypeArguments();
	}

	/**
	 * True for primitives and their wrappers, enums, any CharSequence, Number or Date subtype (so
	 * StringBuilder or BigDecimal count), and exactly URI, URL, Locale or Class.
	 */
	public static boolean isSimpleValueType(Class<?> clazz) {
		return ClassUtils.isPrimitiveOrWrapper(clazz) || clazz.isEnum() || CharSequence.class.isAssignableFrom(clazz) ||
				Number.class.isAssignableFrom(clazz) || Date.class.isAssignableFrom(clazz) ||
				URI.class == clazz || URL.class == clazz || Locale.class == clazz || Class.class == clazz;
	}
	/**
	 * What the proxy needs to know about one interface method, worked out once.
	 */
	private static final class MethodResolver {
		private final boolean toStringMethod;
		private final boolean hashCodeMethod;
		private final boolean voidResultType;

		/**
		 * toString and hashCode match only when there are no parameters, so toString(int) is not
		 * flagged; both primitive void and boxed Void count as no result.
		 */
		MethodResolver(Method method) {
			boolean noParams = method.getParameterTypes().length == 0;
			this.toStringMethod = noParams && "toString".equals(method.getName());
			this.hashCodeMethod = noParams && "hashCode".equals(method.getName());
			Class<?> type = method.getReturnType();
			this.voidResultType = type == void.class || type == Void.class;
		}

		boolean isToStringMethod() {
			return toStringMethod;
		}

		boolean isHashCodeMethod() {
			return hashCodeMethod;
		}

		boolean isVoidResultType() {
			return voidResultType;
		}
	}
}
