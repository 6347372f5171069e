package com.alibaba.cosmo.remote.extensions;

/**
 * Keeps the module among the environment properties and passes it on to the facade when one
 * exists.
 */
abstract class ModuleSignedHttpInvokerEnvironment extends SignedHttpInvokerEnvironment {

    private static final String KEY_MODULE = "module";

    /**
     * Get the service module name.
     * 
     * @return the module name.
     */
    public String getModule() {
        return getProperty(KEY_MODULE);
    }

    /**
     * Specify the service module name.
     * 
     * @param module
     */
    public void setModule(String module) {
        setProperty(KEY_MODULE, module);

        // The facade must implement AccessSecretAndModuleAware, otherwise this cast throws
        // ClassCastException.
        AccessSecretAndModuleAware hc = (AccessSecretAndModuleAware) getHttpClientFacade();
        // Before setHttpClient no facade exists, so the value is only stored and read when the
        // facade is created.
        if (hc != null) {
            hc.setModule(module);
        }
    }
}
