/*
 * Callback that receives an outgoing HttpUriRequest and returns nothing.
 */
package com.alibaba.cosmo.remote.httpclient;

import org.apache.http.client.methods.HttpUriRequest;

public interface RequestHandler {

    void handle(HttpUriRequest request);

}
