package com.alibaba.cosmo.remote.extensions;

/**
 * Adds the service module to the access-id and access-key setters, for facades whose signature
 * also covers a module.
 */
interface AccessSecretAndModuleAware extends AccessSecretAware {

    /**
     * Set the module.
     * 
     * @param module
     */
    void setModule(String module);
}
