/*
 * Signs each outgoing request before the parent facade sends it. The request's raw query and the
 * access key go to Signatures.sign4Base, and a non-null result is set as the signature header
 * together with the access id. The credentials come from the AccessSecretAware setters and must be
 * set before the first request.
 */
package com.alibaba.cosmo.remote.extensions;

import com.alibaba.cosmo.remote.core.ServiceException;
import com.alibaba.cosmo.remote.httpclient.HttpClientFacade;
import com.alibaba.cosmo.support.utils.Signatures;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Facade that signs the raw query with the access-key and sends "accessId:signature" in a
 * "signature" header; a request without query is sent unsigned.
 */
public class BaseSignedHttpClientFacade extends HttpClientFacade implements AccessSecretAware {

    private String accessId;
    private String accessKey;

    public BaseSignedHttpClientFacade(HttpClient httpClient) {
        super(httpClient);
    }

    @Override
    public void setAccessId(String accessId) {
        this.accessId = accessId;
    }

    @Override
    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    @Override
    protected HttpResponse executeRequest(HttpUriRequest request) {
        String signature;
        try {
            // Uses the raw, still-encoded query, so the signature covers the query as it goes on
            // the wire. Any failure becomes a ServiceException and nothing is sent.
            signature = Signatures.sign4Base(request.getURI().getRawQuery(), this.accessKey);
        } catch (Exception ex) {
            throw new ServiceException("Error occur on doing signature!", ex);
        }
        if (signature != null) {
            // The header value is the access id, a colon, then the signature, e.g. "id:" followed
            // by the signature text.
            request.setHeader("signature", this.accessId + ':' + signature);
        }
        return super.executeRequest(request);
    }
}
