/*
 * Collects multipart/form-data parts in one MultipartEntityBuilder: text fields from name/value
 * pairs and one binary part per @UploadFile resource, after which build produces the HttpEntity.
 * addBinaryBody unwraps UploadFileParam, picks a filename and turns the data into the matching
 * ContentBody, optionally buffering streams fully into memory. Builder state lives in the
 * instance, so parts keep accumulating across calls until build.
 */
package com.alibaba.cosmo.remote.http;

import com.alibaba.cosmo.remote.core.ServiceException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.util.ByteArrayBuffer;

/**
 * 表单文件提交
 */
class MultipartHttpEntityProcessor {
    /**
     * Text fields are sent as text/plain with UTF-8, so non-ASCII values keep their encoding.
     */
    private static final ContentType TEXT_PLAIN_UTF8 = ContentType.create("text/plain", "UTF-8");
    private final MultipartEntityBuilder builder = MultipartEntityBuilder.create();

    public void addTextBody(final List<NameValuePair> pairs) {
        for (final NameValuePair pair : pairs) {
            builder.addTextBody(pair.getName(), pair.getValue(), TEXT_PLAIN_UTF8);
        }
    }

    /**
     * Reads the whole stream in 4096-byte chunks into a growing buffer and then closes it. Read
     * errors become ServiceException and close errors are ignored, and the resulting body has a
     * known length.
     */
    private static ByteArrayBody toByteArrayBody(final InputStream in, final String mimeType, final String filename) {
        final byte[] tmp = new byte[4096];
        final ByteArrayBuffer buffer = new ByteArrayBuffer(4096);
        try {
            int l;
            while ((l = in.read(tmp)) != -1) {
                buffer.append(tmp, 0, l);
            }
        } catch (final Exception ex) {
            throw new ServiceException("Error occur on read resource[InputStream]", ex);
        } finally {
            try {
                in.close();
            } catch (IOException ignore) {}
        }
        return new ByteArrayBody(buffer.toByteArray(), ContentType.create(mimeType), filename);
    }

    public void addBinaryBody(final UploadFile upload, final Object resource) {
        // A null argument adds no part at all.
        if (resource == null) {
            return;
        }
        // Filename priority: the UploadFileParam's name first, then the annotation's filename if
        // it is non-empty, then, for a File only, the file's own name; otherwise the filename
        // stays null.
        String filename = null;
        final ContentBody body;
        final Object data;
        if (resource instanceof UploadFileParam) {
            filename = ((UploadFileParam) resource).getName();
            data = ((UploadFileParam) resource).getData();
        } else {
            data = resource;
        }
        // The specific stream types are tested before the general InputStream branch, so a
        // ByteArrayInputStream is copied into an array and a FileInputStream can report its
        // length.
        if (data instanceof File) {
            if (filename == null) {
                filename = upload.filename().isEmpty() ? ((File) data).getName() : upload.filename();
            }
            body = new FileBody((File) data, ContentType.create(upload.mimeType()), filename);
        } else if (data instanceof ByteArrayInputStream) {
            final byte[] array;
            if (filename == null && !upload.filename().isEmpty()) {
                filename = upload.filename();
            }
            try {
                // available() on a ByteArrayInputStream gives the bytes left from the current
                // position, so only the unread bytes are sent.
                array = new byte[((ByteArrayInputStream) data).available()];
                ((ByteArrayInputStream) data).read(array);
            } catch (final Exception ex) {
                throw new ServiceException("Error occur on read resource[ByteArrayInputStream]", ex);
            }
            body = new ByteArrayBody(array, ContentType.create(upload.mimeType()), filename);
        } else if (data instanceof FileInputStream) {
            if (filename == null && !upload.filename().isEmpty()) {
                filename = upload.filename();
            }
            final FileInputStream in = (FileInputStream) data;
            // When buffered is set, the stream is copied into memory and closed; otherwise it is
            // read while the request is being written.
            if (upload.buffered()) {
                body = toByteArrayBody(in, upload.mimeType(), filename);
            } else {
                // FileInputStreamBody reports the channel size as its content length, where a
                // plain InputStreamBody reports an unknown length.
                body = new FileInputStreamBody(in, ContentType.create(upload.mimeType()), filename);
            }
        } else if (data instanceof InputStream) {
            if (filename == null && !upload.filename().isEmpty()) {
                filename = upload.filename();
            }
            final InputStream in = (InputStream) data;
            if (upload.buffered()) {
                body = toByteArrayBody(in, upload.mimeType(), filename);
            } else {
                body = new InputStreamBody(in, ContentType.create(upload.mimeType()), filename);
            }
        } else if (data instanceof byte[]) {
            if (filename == null && !upload.filename().isEmpty()) {
                filename = upload.filename();
            }
            body = new ByteArrayBody((byte[]) data, ContentType.create(upload.mimeType()), filename);
        } else {
            // Any other type is rejected, for example a String held in UploadFileParam data.
            // isMultipartResource limits plain parameters, but it does not check what an
            // UploadFileParam contains.
            throw new ServiceException("Unsupported type(" + data.getClass() + ") on UploadFile parameter.");
        }
        // The part name comes from the annotation's value, and adding the same name again creates
        // a separate part.
        builder.addPart(upload.value(), body);
    }

    public HttpEntity build() {
        return builder.build();
    }

    private static class FileInputStreamBody extends InputStreamBody {
        public FileInputStreamBody(final FileInputStream in, final ContentType contentType, final String filename) {
            super(in, contentType, filename);
        }

        @Override
        public long getContentLength() {
            try {
                // Uses the channel size, which is the length of the whole file, not the bytes left
                // after the stream's current position.
                return ((FileInputStream) getInputStream()).getChannel().size();
            } catch (final IOException ex) {
                throw new ServiceException("Error occur on read resource[FileInputStream]", ex);
            }
        }
    }
}
