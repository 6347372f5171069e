package com.alibaba.cosmo.support;

/**
 * Unchecked failure of the support code, such as a cipher or transcoder error.
 */
public class SystemException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so checked library failures can be wrapped without declaring them.
     */
    public SystemException(String message, Throwable cause) {
        super(message, cause);
    }
}
