/*
 * Base class for handlers that receive a raw HTTP response, with ready-made variants that read the
 * body into a String or copy it to a stream or file. Each built-in handler first calls
 * checkResponseStatus, which throws HttpAccessException for any status other than 200, and only
 * then reads the entity. The stream variants are AutoCloseable, so the code running them can close
 * their output once handling ends.
 */
package com.alibaba.cosmo.remote.http;

import com.alibaba.cosmo.remote.httpclient.HttpAccessException;
import com.alibaba.cosmo.remote.invoker.RawResultHandler;
import com.alibaba.cosmo.remote.loader.http.HttpLoadConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Objects;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public abstract class HttpRawResultHandler implements RawResultHandler<HttpLoadConfig, HttpResponse> {

    protected void checkResponseStatus(final HttpLoadConfig config, final HttpResponse response) {
        final int status = response.getStatusLine().getStatusCode();
        // Only exactly 200 passes; for example, 201 and 204 also throw.
        if (status != HttpStatus.SC_OK) {
            throw new HttpAccessException(status, "status code[" + status + "] with call: " + config);
        }
    }

    public static class StringHandler extends HttpRawResultHandler {
        /**
         * Holds the body after handle has run; it is null before then or if handle threw.
         */
        private String result;
        private Charset charset;

        public StringHandler() {
            this("UTF-8");
        }

        public StringHandler(final String charset) {
            // Charset.forName throws for an unknown or unsupported name, so a bad charset fails at
            // construction.
            this.charset = Charset.forName(charset);
        }

        public String getResult() {
            return result;
        }

        /**
         * The charset is only a fallback; EntityUtils uses the entity's declared charset when
         * there is one.
         */
        protected String toString(final HttpEntity entity, final Charset defaultCharset) throws IOException {
            return EntityUtils.toString(entity, defaultCharset);
        }

        @Override
        public void handle(final HttpLoadConfig config, final HttpResponse response) throws Exception {
            checkResponseStatus(config, response);
            try {
                this.result = toString(response.getEntity(), this.charset);
            } catch (ParseException | IOException ex) {
                throw new HttpAccessException("error occur on access[" + config + "]", ex);
            }
        }
    }

    abstract static class AbstractOutputStreamHandler extends HttpRawResultHandler implements AutoCloseable {
        protected abstract OutputStream getOutputStream();

        @Override
        public final void handle(final HttpLoadConfig config, final HttpResponse response) throws Exception {
            checkResponseStatus(config, response);
            final InputStream input = response.getEntity().getContent();
            final OutputStream output = getOutputStream();
            int n;
            // Copies the body in 4096-byte chunks until read returns -1. The output is neither
            // flushed nor closed here but only in close, and the input is released later when the
            // proxy consumes the entity.
            byte[] buffer = new byte[1024 * 4];
            while (-1 != (n = input.read(buffer))) {
                output.write(buffer, 0, n);
            }
        }

        @Override
        public void close() throws Exception {
            getOutputStream().close();
        }
    }

    public static class OutputStreamHandler extends AbstractOutputStreamHandler implements AutoCloseable {
        private final OutputStream output;

        public OutputStreamHandler(final OutputStream output) {
            Objects.requireNonNull(output);
            this.output = output;
        }

        @Override
        protected final OutputStream getOutputStream() {
            return output;
        }
    }

    public static class FileHandler extends OutputStreamHandler implements AutoCloseable {
        public FileHandler(final File file) throws FileNotFoundException {
            // Opening the FileOutputStream creates or truncates the file at construction, before
            // any request is sent.
            super(new FileOutputStream(file));
        }

        public FileHandler(final String path) throws FileNotFoundException {
            this(new File(path));
        }
    }
}
