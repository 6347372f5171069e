/*
 * Pairs a part name with upload data. The public constructors limit that data to a File, an
 * InputStream or a byte array, and the private constructor stores it as Object.
 */
package com.alibaba.cosmo.remote.http;

import java.io.File;
import java.io.InputStream;

public class UploadFileParam {
    protected final String name;

    protected final Object data;

    private UploadFileParam(String name, Object data) {
        this.name = name;
        this.data = data;
    }

    public UploadFileParam(String name, File file) {
        this(name, (Object)file);
    }

    public UploadFileParam(String name, InputStream stream) {
        this(name, (Object)stream);
    }

    public UploadFileParam(String name, byte[] array) {
        this(name, (Object)array);
    }

    public String getName() {
        return name;
    }

    public final Object getData() {
        return data;
    }
    
    boolean isEmpty() {
        return isEmpty(data);
    }
    
    /**
     * Only null or a zero-length byte array counts as empty; a File or a stream is never checked
     * for content.
     */
    static boolean isEmpty(Object data) {
        return data == null || 
                (data.getClass() == byte[].class  && 
                ((byte[])data).length == 0);
    }
}
