/*
 * Signs each outgoing request for the Dtboost scheme just before it is sent. executeRequest
 * digests any body into a Content-MD5 header, builds the path-and-query string and stamps a fresh
 * Date header. It passes these with the method, module and credentials to Signatures.sign4Dtboost
 * and puts the result in a header named signature before HttpClientFacade sends the request.
 * Unlike the DataPlus facade, Accept and Content-Type take no part here.
 */
package com.alibaba.cosmo.remote.extensions;

import com.alibaba.cosmo.remote.core.ServiceException;
import com.alibaba.cosmo.remote.httpclient.HttpClientFacade;
import com.alibaba.cosmo.support.utils.Signatures;

import java.io.Closeable;
import java.io.IOException;
import java.net.URI;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public class DtboostSignedHttpClientFacade extends HttpClientFacade implements AccessSecretAndModuleAware {

    /**
     * Set by the owning environment through the setters and read on each request; a value never
     * set is passed to the signer as null.
     */
    private String module;
    private String accessId;
    private String accessKey;

    public DtboostSignedHttpClientFacade(HttpClient httpClient) {
        super(httpClient);
    }

    @Override
    public void setModule(String module) {
        this.module = module;
    }

    @Override
    public void setAccessId(String accessId) {
        this.accessId = accessId;
    }

    @Override
    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    private static void closeStream(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {

            }
        }
    }

    @Override
    protected HttpResponse executeRequest(HttpUriRequest request) {
        String method = request.getMethod();
        String contentMd5 = null;

        // 计算Content-MD5
        if (request instanceof HttpEntityEnclosingRequest) {
            HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();

            // A body-carrying request with no entity is signed with the fixed empty-string digest;
            // requests that cannot carry an entity keep contentMd5 null.
            if (entity == null) {
                contentMd5 = Signatures.EMPTY_STRING_MD5;
            } else {
                // The entity is written here for the digest and again when sent, so only a
                // repeatable entity can be signed.
                if (!entity.isRepeatable()) {
                    throw new ServiceException("Unsupport un-repeatable HttpEntity type[" + entity.getClass()
                            + "] for signature automatically.");
                }
                Signatures.Md5CalculatedOutputStream outstream = null;
                try {
                    outstream = new Signatures.Md5CalculatedOutputStream(true);
                    entity.writeTo(outstream);
                    contentMd5 = outstream.toMd5();
                } catch (Exception ex) {
                    throw new ServiceException("Error occur on doing signature!", ex);
                } finally {
                    closeStream(outstream);
                }
            }
        }

        // 若存在Content-MD5，则需要添加该Header
        if (contentMd5 != null) {
            request.setHeader("Content-MD5", contentMd5);
        }

        URI uri = request.getURI();
        // Raw path plus '?' and raw query when a query exists, e.g. /jobs?id=7; without a query
        // just /jobs.
        String signedUrl = uri.getRawPath();
        if (StringUtils.isNotEmpty(uri.getRawQuery())) {
            StringBuffer buf = new StringBuffer(signedUrl.length() + uri.getRawQuery().length() + 1);
            signedUrl = buf.append(signedUrl).append('?').append(uri.getRawQuery()).toString();
        }

        Date date = new Date();
        // One formatted string feeds both the Date header and the signature so the two always
        // match.
        String gmtDate = Signatures.formatGmtDate(date);
        request.setHeader("Date", gmtDate);

        // sign
        try {
            String signature = Signatures.sign4Dtboost(this.module, this.accessId, this.accessKey, method, signedUrl,
                    gmtDate, contentMd5);

            // A signing failure raises a ServiceException and leaves the request unsent.
            request.setHeader("signature", signature);
        } catch (Exception ex) {
            throw new ServiceException("Error occur on doing signature!", ex);
        }

        return super.executeRequest(request);
    }

}
