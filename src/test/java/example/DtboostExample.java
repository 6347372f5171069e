/*
 * Calls DemoApi through a proxy from GenericDtboostServiceContext, configured with the gateway
 * endpoint from the first program argument, the module, the access id and the key, then prints one
 * GET answer and one POST answer. Responses pass through GatewayResultAnalyzer, which marks any
 * map with an error key as a failure and otherwise hands the map on unchanged.
 */
package example;

import com.alibaba.cosmo.remote.core.ResultAnalyzer;
import com.alibaba.cosmo.remote.core.support.Service;
import com.alibaba.cosmo.remote.extensions.GenericDtboostServiceContext;
import com.alibaba.cosmo.remote.http.JsonResultHttpInvokerFactory;
import com.alibaba.cosmo.remote.http.RequestMapping;
import com.alibaba.cosmo.remote.http.RequestParam;
import com.alibaba.cosmo.remote.httpclient.HttpMethod;

import java.util.Collections;
import java.util.Map;

/**
 * The library's example: a signed interface call through GenericDtboostServiceContext. Run it
 * against the stand-in gateway with <code>./sample.sh example</code>.
 */
public class DtboostExample {

    @Service("demo")
    public interface DemoApi {
        @RequestMapping("/demoApp/openapi/test")
        Map<String, Object> query(@RequestParam("p1") String p1);

        @RequestMapping(value = "/demoApp/openapi/test", method = HttpMethod.POST)
        Map<String, Object> send(@RequestParam Map<String, Object> body);
    }

    /**
     * The gateway answers {"error": ...} when it refuses a call.
     */
    public static class GatewayResultAnalyzer implements ResultAnalyzer<Map<String, Object>> {
        @Override
        public boolean isErrorData(Map<String, Object> data) {
            // Only the key's presence counts, so an error entry with a null value is still an
            // error.
            return data.containsKey("error");
        }

        @Override
        public String toErrorMessage(Map<String, Object> data) {
            // String.valueOf turns a null entry into "null" instead of failing.
            return String.valueOf(data.get("error"));
        }

        @Override
        public Object toActualData(Map<String, Object> data) {
            return data;
        }
    }

    public static void main(String[] args) {
        GenericDtboostServiceContext<Map<String, Object>> context = new GenericDtboostServiceContext<>("demo",
                new GatewayResultAnalyzer(), null, new JsonResultHttpInvokerFactory(), null);
        // The endpoint must be given as the first argument; with no arguments, args[0] throws.
        context.setEndpoint(args[0]);
        context.setModule("demoApp");
        context.setAccessId("demo");
        context.setAccessKey("xxxxxxxxx");

        DemoApi api = context.getService(DemoApi.class);
        System.out.println("GET:  " + api.query("v1"));
        System.out.println("POST: " + api.send(Collections.<String, Object>singletonMap("b1", "v1")));
    }
}
