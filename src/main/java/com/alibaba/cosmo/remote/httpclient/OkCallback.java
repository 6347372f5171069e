/*
 * Response handler that accepts only status 200 and passes that response to onOkStatus. Any other
 * status, including other 2xx codes, throws HttpAccessException with that code; handle is final,
 * so subclasses cannot skip this check.
 */
package com.alibaba.cosmo.remote.httpclient;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public abstract class OkCallback<T> implements ResponseHandler<T> {

    protected abstract T onOkStatus(HttpResponse response);
    
    @Override
    public final T handle(HttpResponse response) {
        int status = response.getStatusLine().getStatusCode();
        if (status != HttpStatus.SC_OK) {
            throw new HttpAccessException(status);
        } else {
            return onOkStatus(response);
        }
    }

}
