/*
 * Signs each outgoing request for the DataPlus scheme just before it is sent. executeRequest
 * digests any body into a Content-MD5 header and collects Accept, Content-Type, the raw path and
 * query, and a fresh Date header. It passes these with the module and credentials to
 * Signatures.sign4Dataplus, stores the result in Authorization, and then lets HttpClientFacade
 * send the request. The owning environment pushes in the module, access id and access key through
 * the setters, and every request reads them.
 */
package com.alibaba.cosmo.remote.extensions;

import com.alibaba.cosmo.remote.core.ServiceException;
import com.alibaba.cosmo.remote.httpclient.HttpClientFacade;
import com.alibaba.cosmo.remote.httpclient.HttpClientUtils;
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

public class DataPlusSignedHttpClientFacade extends HttpClientFacade implements AccessSecretAndModuleAware {

    /**
     * Read on each request, so a setter call changes the signature of every later request; a field
     * never set stays null and is passed to the signer as null.
     */
    private String module;
    private String accessId;
    private String accessKey;

    public DataPlusSignedHttpClientFacade(HttpClient httpClient) {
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

    /**
     * Closes quietly: an IOException from close is dropped so it cannot replace the digest result
     * or an exception already on its way out.
     */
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
        String contentType = null;

        // 计算Content-MD5
        if (request instanceof HttpEntityEnclosingRequest) {
            HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();

            // A body-carrying request with no entity, such as a bare POST, is signed with the
            // fixed empty-string digest and still gets a Content-MD5 header.
            if (entity == null) {
                contentMd5 = Signatures.EMPTY_STRING_MD5;
            } else {
                // The body is written once here for the digest and again when the request is sent;
                // a non-repeatable entity can be written only once, so it is rejected before
                // anything is read.
                if (!entity.isRepeatable()) {
                    throw new ServiceException("Unsupport un-repeatable HttpEntity type[" + entity.getClass()
                            + "] for signature automatically.");
                }
                Signatures.Md5CalculatedOutputStream outstream = null;
                try {
                    outstream = new Signatures.Md5CalculatedOutputStream(true);
                    // Any failure while streaming the entity, an IOException from writeTo
                    // included, becomes a ServiceException and the request is not sent.
                    entity.writeTo(outstream);
                    contentMd5 = outstream.toMd5();
                } catch (Exception ex) {
                    throw new ServiceException("Error occur on doing signature!", ex);
                } finally {
                    closeStream(outstream);
                }
                // The client sends the entity's Content-Type unless a header already gives one.
                if (entity.getContentType() != null) {
                    contentType = entity.getContentType().getValue();
                }
            }
        }

        // 若存在Content-MD5，则需要添加该Header
        if (contentMd5 != null) {
            request.setHeader("Content-MD5", contentMd5);
        }

        // 组装签名参考内容
        String accept = HttpClientUtils.getFirstHeader(request, "Accept");
        // A Content-Type header wins over the entity's, as it does when the request is sent.
        if (request.containsHeader("Content-Type")) {
            contentType = HttpClientUtils.getFirstHeader(request, "Content-Type");
        }

        URI uri = request.getURI();
        String signedUrl = uri.getRawPath();
        if (StringUtils.isNotEmpty(uri.getRawQuery())) {
            StringBuffer buf = new StringBuffer(signedUrl.length() + uri.getRawQuery().length() + 1);
            signedUrl = buf.append(signedUrl).append('?').append(uri.getRawQuery()).toString();
        }

        // The same string goes into the Date header and into the signature, so the server sees
        // exactly the time that was signed; setHeader replaces any Date the caller set.
        Date date = new Date();
        String gmtDate = Signatures.formatGmtDate(date);
        request.setHeader("Date", gmtDate);

        // sign
        try {
            // Arguments follow the signer's order; accept and contentType are null when neither
            // header nor entity type supplies them. A signing failure becomes a ServiceException.
            String signature = Signatures.sign4Dataplus(this.module, this.accessId, this.accessKey, method, accept,
                    gmtDate, signedUrl, contentType, contentMd5);

            request.setHeader("Authorization", signature);
        } catch (Exception ex) {
            throw new ServiceException("Error occur on doing signature!", ex);
        }

        return super.executeRequest(request);
    }
}
