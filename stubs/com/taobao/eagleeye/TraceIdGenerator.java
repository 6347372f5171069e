/*
 * Stand-in for the outside tracing library's TraceIdGenerator class (not available here): only
 * generate.
 */
package com.taobao.eagleeye;

import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes trace ids: the IPv4 address in hex, the time in milliseconds and a sequence number.
 */
public final class TraceIdGenerator {

    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    private TraceIdGenerator() {
    }

    private static String localAddress() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * An address in hex, or "" when it is not an IPv4 address.
     */
    static String hexIp(String ip) {
        if (ip == null) {
            return "";
        }
        String[] parts = ip.trim().split("\\.");
        if (parts.length != 4) {
            return "";
        }
        StringBuilder buf = new StringBuilder(8);
        for (String part : parts) {
            int n;
            try {
                n = Integer.parseInt(part);
            } catch (NumberFormatException ex) {
                return "";
            }
            if (n < 0 || n > 255) {
                return "";
            }
            if (n < 16) {
                buf.append('0');
            }
            buf.append(Integer.toHexString(n));
        }
        return buf.toString();
    }

    /**
     * @param ip the caller's address; null or not IPv4 takes this host's address
     */
    public static String generate(String ip) {
        String hex = hexIp(ip);
        if (hex.isEmpty()) {
            hex = hexIp(localAddress());
        }
        int sequence = SEQUENCE.getAndIncrement() & 0xffff;
        return hex + System.currentTimeMillis() + String.format("%04x", sequence);
    }
}
