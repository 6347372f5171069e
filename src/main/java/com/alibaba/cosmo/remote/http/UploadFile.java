/*
 * Marks a parameter or field as a file part: value names the part, and it also carries a MIME
 * type, an optional filename and a buffered flag.
 */
package com.alibaba.cosmo.remote.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 上传文件
 */
@Target({ElementType.PARAMETER, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface UploadFile {
    String value();

    String mimeType() default "application/octet-stream";

    String filename() default "";
    
    boolean buffered() default false;
}
