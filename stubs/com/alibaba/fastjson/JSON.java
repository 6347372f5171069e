/*
 * Stand-in for the fastjson library's JSON facade (not available here): only toJSONString, handed
 * on to Jackson.
 */
package com.alibaba.fastjson;

import com.fasterxml.jackson.databind.ObjectMapper;

public abstract class JSON {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Jackson writes null fields and map entries, which fastjson leaves out by default.
     */
    public static String toJSONString(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (Exception ex) {
            throw new IllegalArgumentException("toJSONString error", ex);
        }
    }
}
