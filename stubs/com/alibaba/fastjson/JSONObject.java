/*
 * Stand-in for the fastjson library's JSONObject (not available here): a map of the given entries.
 */
package com.alibaba.fastjson;

import java.util.LinkedHashMap;
import java.util.Map;

public class JSONObject extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public JSONObject(Map<String, Object> map) {
        super(map);
    }
}
