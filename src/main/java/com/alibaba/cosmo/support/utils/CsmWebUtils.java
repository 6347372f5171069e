package com.alibaba.cosmo.support.utils;

import com.alibaba.cosmo.support.SystemException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;

public abstract class CsmWebUtils {

    private static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * 获取请求的完整URL，包括URL的参数。
     */
    public static String getFullRequestUrl(HttpServletRequest request) {
        String queryString = request.getQueryString();
        StringBuffer requestUrl = request.getRequestURL();
        // getRequestURL returns a new buffer on each call, so appending to it changes only this
        // local value.
        return (StringUtils.isEmpty(queryString) ? requestUrl : requestUrl.append('?').append(queryString)).toString();
    }

    /**
     * 使用<code>UTF-8</code>编码URL字符串。
     * 
     * @see java.net.URLEncoder#encode(String, String)
     */
    public static String encodingUrl(String s) {
        return encodingUrl(s, DEFAULT_CHARSET);
    }

    /**
     * 编码URL字符串。
     * 
     * @see java.net.URLEncoder#encode(String, String)
     */
    public static String encodingUrl(String s, String enc) {
        try {
            return URLEncoder.encode(s, enc);
        } catch (UnsupportedEncodingException ex) {
            // With a charset name that the JVM does not support, the checked exception becomes an
            // unchecked SystemException, so callers do not need to declare it.
            throw new SystemException(ex.getMessage(), ex);
        }
    }

    /**
     * 使用<code>UTF-8</code>解码URL字符串。
     * 
     * @see java.net.URLDecoder#decode(String, String)
     */
    public static String decodingUrl(String s) {
        return decodingUrl(s, DEFAULT_CHARSET);
    }

    /**
     * 解码URL字符串。
     * 
     * @see java.net.URLDecoder#decode(String, String)
     */
    public static String decodingUrl(String s, String enc) {
        try {
            return URLDecoder.decode(s, enc);
        } catch (UnsupportedEncodingException ex) {
            throw new SystemException(ex.getMessage(), ex);
        }
    }

    /**
     * 根据指定的cookie的name获取cookie对象。
     * 
     * @see #getCookieValue(HttpServletRequest, String)
     */
    public static Cookie getCookie(HttpServletRequest request, String name) {
        // getCookies returns null, not an empty array, when the request has no cookies.
        Cookie[] cookies = request.getCookies();

        if (cookies != null) {
            for (Cookie cookie : cookies) {
                // The name is matched exactly, case included, and the first match wins; a null
                // name throws NullPointerException if any cookies are present.
                if (name.equals(cookie.getName())) {
                    return cookie;
                }
            }
        }
        return null;
    }

    /**
     * 根据指定的cookie的name获取cookie的value。
     * 
     * @see #getCookie(HttpServletRequest, String)
     */
    public static String getCookieValue(HttpServletRequest request, String name) {
        Cookie cookie = getCookie(request, name);

        return cookie == null ? null : cookie.getValue();
    }

    public static <T> T getSessionAttribute(HttpServletRequest request, String name) {
        // Passing false keeps a read from creating a session; the result is null when no session
        // exists.
        HttpSession session = request.getSession(false);

        // The cast is unchecked; a mismatched type fails at the caller with ClassCastException.
        return (T) ((session != null) ? session.getAttribute(name) : null);
    }

    public static void setSessionAttribute(HttpServletRequest request, String name, Object value) {
        // Passing true creates a session if there is none, so every write can start one.
        HttpSession session = request.getSession(true);
        session.setAttribute(name, value);
    }

    public static boolean isAjaxRequest(HttpServletRequest request) {
        String temp = request.getHeader("X-Requested-With");
        // StringUtils.contains returns false for a missing header, and the match is
        // case-sensitive.
        return StringUtils.contains(temp, "XMLHttpRequest");
    }

    /**
     * 指定的HTTP方法是否可以包含请求体：POST、PUT、PATCH可以，其余方法不可以。
     */
    public static boolean hasBody(String httpMethod) {
        // A switch on a null String throws NullPointerException. Method names are matched
        // case-sensitively, so "post" returns false.
        switch (httpMethod) {
            case "POST":
            case "PUT":
            case "PATCH":
                return true;
            case "GET":
            case "DELETE":
            default:
                return false;
        }
    }

    /**
     * 指定的{@link HttpServletRequest}的HTTP方法是否可以包含请求体。
     * 
     * @see #hasBody(String)
     */
    public static boolean hasBody(HttpServletRequest request) {
        return hasBody(request.getMethod());
    }

    /**
     * Test if the given HTTP request is a Multipart one.
     * <p>
     * The <code>HttpServletRequest</code> does not provide a method for checking if the request is a multipart request. For convenience we provide a method
     * in this class.
     * </p>
     * 
     * @param request the servlet request to be evaluated
     * @return bool whether request is a Multipart request
     */
    public static boolean isMultipartRequest(HttpServletRequest request) {
        String contentType = request.getContentType();

        // The lower-case conversion uses the default locale.
        return contentType != null && contentType.toLowerCase().startsWith("multipart/");
    }

}
