package com.alibaba.cosmo.remote.httpclient;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Sends one request through the wrapped client: the request handler fills the request in, the
 * response handler turns the response into the result.
 */
public class HttpClientFacade {

    private final HttpClient httpClient;

    public HttpClientFacade(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Unlisted methods, GET included, fall to HttpGet; a null method throws NullPointerException
     * at the switch.
     */
    private static HttpUriRequest createRequest(String uri, HttpMethod method) {
        switch (method) {
            case POST:
                return new HttpPost(uri);
            case PUT:
                return new HttpPut(uri);
            case PATCH:
                return new HttpPatch(uri);
            case DELETE:
                return new HttpDelete(uri);
            case HEAD:
                return new HttpHead(uri);
            case OPTIONS:
                return new HttpOptions(uri);
            case TRACE:
                return new HttpTrace(uri);
            default:
                return new HttpGet(uri);
        }
    }

    /**
     * The response entity is left as the response handler leaves it, so a handler may hand back
     * an open stream.
     */
    public <T> T access(String uri, HttpMethod method, RequestHandler requestHandler, ResponseHandler<T> responseHandler) {
        // The request handler fills the request before it is sent, and the response handler gets
        // the response right after.
        HttpUriRequest request = createRequest(uri, method);
        requestHandler.handle(request);
        HttpResponse response = executeRequest(request);
        return responseHandler.handle(response);
    }

    /**
     * Subclasses override this to change every request just before it goes out, as
     * BaseSignedHttpClientFacade does.
     */
    protected HttpResponse executeRequest(HttpUriRequest request) {
        try {
            return httpClient.execute(request);
        } catch (IOException ex) {
            // IOException becomes the unchecked HttpAccessException, with the request line in its
            // message.
            throw new HttpAccessException("error occur on access[" + request.getRequestLine() + "]", ex);
        }
    }
}
