/*
 * Stand-in for the outside tracing library's RpcContext_inner class (not available here): the
 * thread's trace context with the members the tracer reaches.
 */
package com.taobao.eagleeye;

import java.util.Map;

/**
 * The trace context of the current thread, put there by {@link EagleEye#startTrace}.
 */
public class RpcContext_inner {

    private static final ThreadLocal<RpcContext_inner> CONTEXT = new ThreadLocal<RpcContext_inner>();

    final String traceId;
    final String rpcId;
    final String url;
    /**
     * Replaced as a whole by the request tracer's user data.
     */
    Map<String, String> attributes;

    RpcContext_inner(String traceId, String rpcId, String url) {
        this.traceId = traceId;
        this.rpcId = rpcId;
        this.url = url;
    }

    /**
     * The current thread's context, or null outside a trace.
     */
    public static RpcContext_inner get() {
        return CONTEXT.get();
    }

    static void set(RpcContext_inner context) {
        if (context == null) {
            CONTEXT.remove();
        } else {
            CONTEXT.set(context);
        }
    }
}
