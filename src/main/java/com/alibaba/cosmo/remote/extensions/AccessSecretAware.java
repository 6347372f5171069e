package com.alibaba.cosmo.remote.extensions;

/**
 * Implemented by HTTP client facades so the environment can hand its credentials on to them after
 * creation.
 */
interface AccessSecretAware {

    /**
     * Set the access-id.
     * 
     * @param accessId
     */
    void setAccessId(String accessId);

    /**
     * Set the access-key.
     * 
     * @param accessKey
     */
    void setAccessKey(String accessKey);
}
