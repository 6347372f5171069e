/*
 * Collects an ordered list of named values, each with an optional convertor, which Jackson writes
 * through UnwrappedBeanSerializer instead of as an ordinary bean. Callers add entries with
 * addObject, and the serializer reads them back in insertion order through size and getObjects.
 */
package com.alibaba.cosmo.remote.http;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@JsonSerialize(using = UnwrappedBeanSerializer.class)
class UnwrappedBean {
    static class NamedObject {
        private final String name;
        private final Object object;
        private final RequestParamConvertor<Object> convertor;

        public NamedObject(String name, Object object, RequestParamConvertor<Object> convertor) {
            this.name = name;
            this.object = object;
            this.convertor = convertor;
        }

        public String getName() {
            return name;
        }

        public Object getObject() {
            return object;
        }

        public RequestParamConvertor<Object> getConvertor() {
            return convertor;
        }
    }

    private final List<NamedObject> objects;

    public UnwrappedBean() {
        objects = new LinkedList<NamedObject>();
    }

    /**
     * The no-argument constructor uses a linked list; this one preallocates an ArrayList with the
     * given capacity.
     */
    public UnwrappedBean(int size) {
        objects = new ArrayList<NamedObject>(size);
    }

    public final void addObject(String name, Object object, RequestParamConvertor<Object> convertor) {
        objects.add(new NamedObject(name, object, convertor));
    }

    public final boolean isEmpty() {
        return objects.isEmpty();
    }

    public final int size() {
        return objects.size();
    }

    /**
     * Returns the live list, not a copy, so changes made through it alter what is serialized.
     */
    public final List<NamedObject> getObjects() {
        return objects;
    }
}
