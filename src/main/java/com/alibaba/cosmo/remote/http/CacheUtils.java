/*
 * Decides, for each reflected method, which parameters carry @UploadFile data and whether a given
 * call actually sends a file. getMultipartRequestIndexes asks the shared MR_CACHE, whose
 * doFindObject scans the parameter annotations, checks each marked type with isMultipartResource
 * and returns an unmodifiable index list. getMultipartRequestFlag then looks at the call's
 * arguments at those indexes to produce a 0/1/2 flag.
 */
package com.alibaba.cosmo.remote.http;

import com.alibaba.cosmo.remote.core.proxy.InvocationParam;
import com.alibaba.cosmo.remote.support.MethodInvocationCache;

import java.io.File;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 缓存工具类
 */
abstract class CacheUtils {
    /**
     * A single static instance is shared by all callers, so every lookup of a method's upload
     * indexes goes through one MethodInvocationCache.
     */
    private static final MultipartRequestCache MR_CACHE = new MultipartRequestCache();

    static boolean isMultipartResource(Class<?> type) {
        // File and InputStream subclasses pass through isAssignableFrom, but byte[] must match
        // exactly; for example FileInputStream passes and Byte[] does not.
        return File.class.isAssignableFrom(type) ||
                InputStream.class.isAssignableFrom(type) ||
                UploadFileParam.class.isAssignableFrom(type) ||
                byte[].class == type;
    }

    /**
     * 获取文件上传参数
     */
    static List<Integer> getMultipartRequestIndexes(Method method) {
        return MR_CACHE.findObject(method);
    }


    /**
     * Multipart请求标识
     *
     * @param param 执行方法参数
     * @return 0: 非文件上传请求, 1: 文件上传但没有文件, 2: 文件上传且有文件
     */
    static int getMultipartRequestFlag(InvocationParam param) {
        int result = 0;
        List<Integer> indexes = getMultipartRequestIndexes(param.getMethod());
        // An empty list means the method has no @UploadFile parameters, so the flag stays 0.
        if (!indexes.isEmpty()) {
            result = 1;
            for (Integer index : indexes) {
                final Object arg = param.getArguments()[index];
                if (arg != null) {
                    // Any non-null argument counts as a file except a zero-length byte array. For
                    // example, indexes [1] with arguments {a, new byte[0]} give 1, and with {a,
                    // someFile} give 2; the first match ends the loop.
                    if (arg.getClass() != byte[].class || ((byte[]) arg).length > 0) {
                        result = 2;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 上传文件参数缓存
     */
    static class MultipartRequestCache extends MethodInvocationCache<List<Integer>> {

        @Override
        protected List<Integer> doFindObject(final Method method) {
            // check parameter
            final Class<?>[] types = method.getParameterTypes();
            Annotation[][] anns = method.getParameterAnnotations();
            List<Integer> indexes = new ArrayList<>();
            // anns[i] lines up with types[i]. A wrongly typed @UploadFile parameter fails the
            // whole scan with IllegalArgumentException, so the error surfaces when the method is
            // looked up.
            for (int i = 0; i < types.length; i++) {
                for (final Annotation annotation : anns[i]) {
                    if (annotation instanceof UploadFile) {
                        if (!isMultipartResource(types[i])) {
                            throw new IllegalArgumentException(
                                    "Just java.io.File, java.io.InputStream, byte[] or com.alibaba.cosmo.remote.http.UploadFileParam can be marked by @UploadFile.");
                        }
                        indexes.add(i);
                    }
                }
            }
            // An empty result uses the shared empty list and any other result is wrapped
            // unmodifiable, so callers cannot change the cached indexes.
            if (indexes.isEmpty()) {
                indexes = Collections.emptyList();
            }else {
                indexes = Collections.unmodifiableList(indexes);
            }
            return indexes;
        }
    }
}
