/*
 * Servlet-side helpers for request tracing: they resolve the client IP from proxy headers, pick a
 * trace id from the thread-local context, the query string or a header before generating one, and
 * start or end a trace through EagleEye. When a trace starts, a hash of the URL path and prefixed
 * user-data query parameters are written by reflection into the attributes field of the thread's
 * RpcContext_inner.
 */
package com.taobao.eagleeye;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public class EagleEyeRequestTracer {

    /** 获取客户端真实ip的可能性最多的header */
    private final static String[] IP_HEADERS = new String[] {
            "X-Forwarded-For",
            "Proxy-Client-IP",
            "WL-Proxy-Client-IP",//weblogic
            "X-Real-IP",       // nginx
            "NS-Client-IP",
    };

    public static final String EAGLEEYE_TRACEID_PARAM_KEY = "tb_eagleeye_traceid";
    public static final String EAGLEEYE_USERDATA_PARAM_KEY = "tb_eagleeyex_";
    public static final String EAGLEEYE_TRACEID_HEADER_KEY = "EagleEye-TraceId";
    public static final String EAGLEEYE_RPCID_HEADER_KEY = "EagleEye-RpcId";
    public static final String EAGLEEYE_URL_CLASSIFIER_KEY = "i";
    public static final String EAGLEEYE_REMOTE_IP_CLASSIFIER_KEY = "c";

    /**
     * Reflective handle to RpcContext_inner.attributes, or null if the lookup or setAccessible
     * fails, in which case user data is never recorded.
     */
    private static final Field CTX_ATTRIBUTES_FIELD;

    static {
        Field field;
        try {
            field = RpcContext_inner.class.getDeclaredField("attributes");
            field.setAccessible(true);
        } catch (Throwable t) {
            field = null;
        }
        CTX_ATTRIBUTES_FIELD = field;
    }

    private static final boolean checkIP(String ip) {
        return ip != null && ip.length() != 0 && !"unknown".equalsIgnoreCase(ip);
    }

    public static final String getRemoteAddress(HttpServletRequest request) {
        String ip = null;
        boolean valid = false;
        for (String header : IP_HEADERS) {
            ip = request.getHeader(header);
            valid = checkIP(ip);
            if (valid) {
                break;
            }
        }
        if (!valid)
            ip = request.getRemoteAddr();

        //如果通过多层反向代理查看，可能IP地址有多个，取第一个IP地址
        int index = ip.indexOf(',');
        if (index != -1) {
            final String firstIp = ip.substring(0, index).trim();
            if (checkIP(firstIp))
                ip = firstIp;
        }
        return ip;
    }

    public static final String getThreadLocalTraceId() {
        RpcContext_inner ctx = RpcContext_inner.get();
        return (ctx != null ? ctx.traceId : null);
    }

    public static final String getTraceId(HttpServletRequest request) {
        return getTraceId(request, null);
    }

    /**
     * Precedence: thread-local id, then the query parameter, then the header, else a new id from
     * TraceIdGenerator with ip, which is null via the one-argument overload.
     */
    public static final String getTraceId(HttpServletRequest request, String ip) {
        String eagleEyeTraceId = getThreadLocalTraceId();
        if (!StringUtils.isBlank(eagleEyeTraceId))
            return eagleEyeTraceId;

        String queryString = request.getQueryString();
        eagleEyeTraceId = getParamFromUrl(queryString, EAGLEEYE_TRACEID_PARAM_KEY);
        if (!StringUtils.isBlank(eagleEyeTraceId))
            return eagleEyeTraceId;

        eagleEyeTraceId = StringUtils.trim(request.getHeader(EAGLEEYE_TRACEID_HEADER_KEY));
        // Only absence is tested here, so a blank header returns an empty string instead of
        // generating an id.
        if (eagleEyeTraceId != null)
            return eagleEyeTraceId;

        return TraceIdGenerator.generate(ip);
    }

    /**
     * Matches the first occurrence of the prefix anywhere in the text and requires '=' right after
     * it plus a non-empty value; "x=1&tb_eagleeye_traceid=abc&y=2" gives "abc", and the value is
     * not URL-decoded.
     */
    static final String getParamFromUrl(String url, String paramPrefix) {
        if (url != null) {
            int left = url.indexOf(paramPrefix);
            int keyEnd = left + paramPrefix.length() + 1;
            if (left != -1 && keyEnd < url.length() && url.charAt(keyEnd - 1) == '=' && url.charAt(keyEnd) != '&') {
                int right = url.indexOf('&', keyEnd);
                return right != -1 ? url.substring(keyEnd, right) : url.substring(keyEnd);
            }
        }
        return null;
    }

    public static final void startTrace(String traceId, HttpServletRequest request, HttpServletResponse response) {
        String url;

        // The full request URL includes scheme and host; the URI is used when it is unavailable.
        StringBuffer sb = request.getRequestURL();
        if (sb != null)
            url = sb.toString();
        else
            url = request.getRequestURI();

        String rpcId = StringUtils.trim(request.getHeader(EAGLEEYE_RPCID_HEADER_KEY));
        EagleEye.startTrace(traceId, rpcId, url);

        processUserData(url, request);
    }

    private static final void processUserData(String url, HttpServletRequest request) {
        if (CTX_ATTRIBUTES_FIELD == null)
            return;

        Map<String, String> kvs = new LinkedHashMap<String, String>();

        if (url != null) {
            final String path = getUriFromUrl(url);
            // Stores the path's hashCode in hex under "i", so URLs differing only in host or a
            // trailing slash share the same value.
            kvs.put(EAGLEEYE_URL_CLASSIFIER_KEY, Integer.toHexString(path.hashCode()));
        }

        parseQueryString(request.getQueryString(), kvs);

        RpcContext_inner ctx = RpcContext_inner.get();
        try {
            // Replaces the context's attributes map; any error from the reflective set is
            // swallowed.
            CTX_ATTRIBUTES_FIELD.set(ctx, kvs);
        } catch (Throwable t) {
            /* ignore */
        }
    }

    static void parseQueryString(String query, Map<String, String> container) {

        // Skips queries shorter than the prefix plus two characters (15) or of 4096 characters or
        // more.
        if (query == null || query.length() < (EAGLEEYE_USERDATA_PARAM_KEY.length() + 2) || query.length() >= 4096)
            return;

        // Each pass reads the key between the prefix and '=' and the value up to '&';
        // "tb_eagleeyex_k=a%20b&tb_eagleeyex_m=1" yields k="a b" and m="1", and later duplicate
        // keys overwrite earlier ones.
        int left = query.indexOf(EAGLEEYE_USERDATA_PARAM_KEY);
        while (left != -1) {
            left += EAGLEEYE_USERDATA_PARAM_KEY.length();
            int eq = query.indexOf('=', left);
            // No '=' after the prefix, or an empty key, stops parsing the rest of the query.
            if (eq <= left) {
                break;
            }

            String k = query.substring(left, eq);
            int right = query.indexOf('&', eq + 1);
            String v;
            if (right != -1) {
                v = query.substring(eq + 1, right);
                left = query.indexOf(EAGLEEYE_USERDATA_PARAM_KEY, right + 1);
            } else {
                v = query.substring(eq + 1);
                left = -1;
            }

            try {
                v = URLDecoder.decode(v, "UTF-8");
            } catch (Exception e) {
                /** 忽略错误, 直接用原值 */
            }

            container.put(k, v);
        }
    }

    static String getUriFromUrl(String url) {
        int len = url.length();
        if (len <= 7)
            return url;

        int start;
        if (url.startsWith("http://")) {
            start = 7;
        } else if ((start = url.indexOf("://")) != -1) {
            start = start + 3;
        } else {
            start = 0;
        }

        int end = (url.charAt(len - 1) == '/' ? len - 1 : len);
        int istart = url.indexOf('/', start);
        if (istart >= 0 && istart < end)
            return url.substring(istart, end);
        else
            return url.substring(start, end);
    }

    /**
     * Request and response are unused; only EagleEye.endTrace is called.
     */
    public static final void endTrace(HttpServletRequest request, HttpServletResponse response) {
        EagleEye.endTrace();
    }
}
