/*
 * Callback that turns an HttpResponse into a result of type T.
 */
package com.alibaba.cosmo.remote.httpclient;

import org.apache.http.HttpResponse;

public interface ResponseHandler<T> {

    T handle(HttpResponse response);

}
