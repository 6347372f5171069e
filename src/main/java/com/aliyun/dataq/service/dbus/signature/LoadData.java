/*
 * Runnable example that builds a DataQService with credentials, module name, headers, query
 * parameters, a JSON body and a multipart form, then sends it through DaasClient. It prints the
 * returned text, which is null unless the server answers 200. The endpoint comes from the
 * dataq.endpoint system property, with a fixed address as the fallback.
 */
package com.aliyun.dataq.service.dbus.signature;

import com.alibaba.cosmo.remote.httpclient.HttpMethod;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class LoadData {
    public static void main(String[] args) {
        String endpoint = System.getProperty("dataq.endpoint", "https://dataq.aliyuncs.com");
        String path = "/demoApp/openapi/test";
        String appCode = "appCode";
        String ak_id = "demo";
        String ak_secret = "xxxxxxxxx";

        DataQService.Builder builder = new DataQService.Builder();
        builder.setPath(path);
        builder.setAccessKeyId(ak_id);
        builder.setAccessKeySecret(ak_secret);
        builder.setModuleName(appCode);

        Map<String, Object> headerMap = new HashMap<>();
        headerMap.put("Accept", "application/json");
        headerMap.put("Content-Type", "application/json");
        // Empty strings are not null, so the header map overload keeps these headers with empty
        // values.
        headerMap.put("h1", "");
        headerMap.put("h2", "");

        builder.addHeader(headerMap);

        Map<String, Object> queryParam = new HashMap<>();
        // These parameters are kept and appear in the query string with empty values.
        queryParam.put("p1", "");
        queryParam.put("p2", "");

        builder.addQueryParam(queryParam);

        Map<String, Object> map = new HashMap<>();
        map.put("b1", "");
        List<String> values = Arrays.asList("v1");
        map.put("b2", values);

        // The map becomes a JSONObject, which fastjson serializes as the body when no multipart
        // entity is set.
        builder.setRequestBody(new JSONObject(map));

        MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create()
                .addTextBody("k1", "v1")
                .addTextBody("k2", "v2")
                .addBinaryBody("file", new File("/demo/2602780.txt"), ContentType.APPLICATION_OCTET_STREAM, "2602780.txt");
        // Because this is set, a body-carrying method would send this multipart form instead of
        // the JSON body.
        builder.setMultipartEntityBuilder(multipartEntityBuilder);

        // With GET, DaasClient takes the get path, so neither the JSON body nor the multipart form
        // is sent.
        DataQService dataQService = builder.setHttpMethod(HttpMethod.GET).build();

        DaasClient client = new DaasClient(endpoint);

        Object httpResponse = client.invoke(dataQService, 1000000, 30);

        // The result is printed as returned: the response text for status 200, null otherwise.
        System.out.println(httpResponse);
    }
}
