/*
 * Writes an UnwrappedBean as JSON. Zero entries write nothing, one entry is written directly, and
 * several entries are merged into one JSON object. Each value first passes through its convertor
 * if one is set, and entries that are null after conversion are dropped. Named entries become
 * fields. Unnamed entries are rendered separately and their properties are spliced in as raw text,
 * so commas between entries are tracked by hand.
 */
package com.alibaba.cosmo.remote.http;

import com.alibaba.cosmo.remote.core.ServiceException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

class UnwrappedBeanSerializer extends JsonSerializer<UnwrappedBean> {
    /**
     * Serializes the object on its own and strips the outer braces, so {"a":1,"b":2} becomes
     * "a":1,"b":2. A null value or empty output yields "", and any JSON that is not an object,
     * such as a number or an array, raises ServiceException.
     */
    private static String writeContentString(ObjectMapper mapper, Object object) throws IOException {
        String content = mapper.writeValueAsString(object);
        if ("null".equals(content) || content.isEmpty()) {
            return "";
        } else if (!content.startsWith("{")) {
            throw new ServiceException("Unwrapped bean must be a property bean");
        } else {
            return content.substring(1, content.length() - 1);
        }
    }

    /**
     * With a single entry, an unnamed value is written as it is and may be any JSON type, while a
     * named value is wrapped as {name: value}. A value that is null after conversion writes
     * nothing.
     */
    private static void writeSingle(UnwrappedBean.NamedObject object, JsonGenerator jgen) throws IOException {
        Object data = object.getObject();
        RequestParamConvertor<Object> convertor = object.getConvertor();
        if (convertor != null) {
            data = convertor.convert(data);
        }
        if (data != null) {
            String name = object.getName();
            if (name.isEmpty()) {
                jgen.writeObject(data);
            } else {
                jgen.writeStartObject();
                jgen.writeObjectField(name, data);
                jgen.writeEndObject();
            }
        }
    }

    @Override
    public void serialize(UnwrappedBean value, JsonGenerator jgen, SerializerProvider provider)
            throws IOException {
        final int size = value.size();
        if (size == 0) {
            return;
        }
        if (size == 1) {
            final UnwrappedBean.NamedObject object = value.getObjects().get(0);
            writeSingle(object, jgen);
        } else {
            jgen.writeStartObject();
            // needCommaBeforeRaw becomes true after any written entry. needCommaBeforeProp is true
            // only after raw text while the generator's own entry count is still zero. Example: an
            // unnamed {"x":1} followed by a named b gives {"x":1,"b":...}; the raw text does not
            // count as an entry, so the comma before b is added by hand.
            boolean needCommaBeforeRaw = false;
            boolean needCommaBeforeProp = false;
            @SuppressWarnings("deprecation")
            final ObjectMapper mapper = (ObjectMapper) jgen.getCodec();
            for (UnwrappedBean.NamedObject object : value.getObjects()) {
                Object data = object.getObject();
                RequestParamConvertor<Object> convertor = object.getConvertor();
                if (convertor != null) {
                    data = convertor.convert(data);
                }
                if (data != null) {
                    String name = object.getName();
                    if (name.isEmpty()) {
                        final String content = writeContentString(mapper, data);
                        // An object that serializes to null or to {} adds no text and no comma.
                        if (content.isEmpty()) {
                            continue;
                        }
                        if (needCommaBeforeRaw) {
                            jgen.writeRaw(',');
                        }
                        needCommaBeforeRaw = true;
                        // Once the generator has written a named field it inserts the next comma
                        // itself.
                        needCommaBeforeProp = jgen.getOutputContext().getEntryCount() == 0;
                        jgen.writeRaw(content);
                    } else {
                        // A manual comma is added only when raw fragments alone came before.
                        if (needCommaBeforeProp) {
                            jgen.writeRaw(',');
                        }
                        needCommaBeforeRaw = true;
                        needCommaBeforeProp = false;
                        jgen.writeObjectField(name, data);
                    }
                }
            }
            jgen.writeEndObject();
        }
    }
}
