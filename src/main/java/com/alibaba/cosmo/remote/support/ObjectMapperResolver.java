/*
 * Supplies a Jackson ObjectMapper to code that needs JSON mapping.
 */
package com.alibaba.cosmo.remote.support;

import com.fasterxml.jackson.databind.ObjectMapper;

public interface ObjectMapperResolver {

    ObjectMapper getObjectMapper();

}
