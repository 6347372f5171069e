/*
 * Parses a JSON String into the configured JavaType with the configured ObjectMapper; both must be
 * set, through the constructor or setters, before read.
 */
package com.alibaba.cosmo.remote.loader.http;

import com.alibaba.cosmo.remote.loader.DataParseException;
import com.alibaba.cosmo.remote.loader.DataReader;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class JsonStringReader<M> implements DataReader<M, String> {

    private ObjectMapper objectMapper;
    private JavaType javaType;

    public JsonStringReader() {
    }

    public JsonStringReader(JavaType javaType, ObjectMapper objectMapper) {
        this.setJavaType(javaType);
        this.setObjectMapper(objectMapper);
    }

    public ObjectMapper getObjectMapper() {
        return objectMapper;
    }
    public void setObjectMapper(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    /**
     * Protected, unlike its public setter, so only subclasses and this package can read the type.
     */
    protected JavaType getJavaType() {
        return javaType;
    }
    public void setJavaType(JavaType javaType) {
        this.javaType = javaType;
    }

    @Override
    public M read(Object loadConfig, String data) throws DataParseException {
        // Jackson reports malformed JSON as an IOException subtype, so it is rethrown here as
        // DataParseException carrying the raw text.
        try {
            return this.getObjectMapper().readValue(data, this.getJavaType());
        } catch (IOException ex) {
            throw new DataParseException("error occur parse json string: " + data, ex);
        }
    }

}
