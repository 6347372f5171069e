/*
 * Stand-in for the outside tracing library's EagleEye class (not available here): only startTrace
 * and endTrace, on the thread's trace context.
 */
package com.taobao.eagleeye;

/**
 * Starts and ends the trace of the current thread.
 */
public final class EagleEye {

    private EagleEye() {
    }

    public static void startTrace(String traceId, String rpcId, String url) {
        RpcContext_inner.set(new RpcContext_inner(traceId, rpcId, url));
    }

    public static void endTrace() {
        RpcContext_inner.set(null);
    }
}
