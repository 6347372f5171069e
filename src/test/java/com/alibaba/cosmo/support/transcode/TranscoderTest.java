/*
 * Checks that transcoders turn objects into strings and back. JSON, Hessian and a cipher-wrapped
 * JSON transcoder must each restore an equal Bean of the same class. NatualJsonTranscoder writes
 * plain JSON and reads it back into a caller-supplied generic type. Transcoders dispatches to
 * whichever transcoder is registered for a version number.
 */
package com.alibaba.cosmo.support.transcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.alibaba.cosmo.support.codec.AesCipher;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class TranscoderTest {

    /**
     * Bean has public fields only. equals compares name and values, and hashCode uses name alone,
     * which stays consistent with equals.
     */
    public static class Bean {
        public String name;
        public List<Integer> values;

        @Override
        public boolean equals(Object other) {
            return other instanceof Bean && name.equals(((Bean) other).name) && values.equals(((Bean) other).values);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }
    }

    private static Bean bean() {
        Bean bean = new Bean();
        bean.name = "b";
        bean.values = Arrays.asList(1, 2);
        return bean;
    }

    @Test
    public void transcodersRoundTrip() {
        Transcoder[] transcoders = { new JsonTranscoder(), new HessianTranscoder(),
                new CipherTranscoder(new AesCipher("MDEyMzQ1Njc4OWFiY2RlZg=="), new JsonTranscoder()) };
        for (Transcoder transcoder : transcoders) {
            Object back = transcoder.deserialize(transcoder.serialize(bean()));
            // The class check shows that the serialized form rebuilds a Bean without being told
            // the type.
            assertEquals(Bean.class, back.getClass());
            assertEquals(bean(), back);
        }
        String encrypted = transcoders[2].serialize(bean());
        // The cipher transcoder's output differs from plain JSON of the same bean.
        assertNotEquals(transcoders[0].serialize(bean()), encrypted);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void naturalJsonReadsIntoTheGivenType() throws Exception {
        NatualJsonTranscoder transcoder = new NatualJsonTranscoder();
        String json = transcoder.serialize(Collections.singletonList(bean()));
        assertEquals("[{\"name\":\"b\",\"values\":[1,2]}]", json);
        // The generic type of the typed field, List<Bean>, makes the transcoder build Bean
        // elements instead of maps.
        List<Bean> back = (List<Bean>) transcoder.deserialize(json,
                TranscoderTest.class.getDeclaredField("typed").getGenericType());
        assertEquals(bean(), back.get(0));
    }

    /**
     * Read only through reflection, for its generic field type.
     */
    List<Bean> typed;

    @Test
    public void versionsPickTheTranscoder() {
        // Here 2 acts as the default version: encode and decode without a version use the
        // transcoder registered for 2, so the bean comes out as natural JSON.
        Transcoders transcoders = new Transcoders(2);
        transcoders.register(1, new JsonTranscoder());
        transcoders.register(2, new NatualJsonTranscoder());
        String natural = transcoders.encode(bean());
        assertEquals("{\"name\":\"b\",\"values\":[1,2]}", natural);
        assertEquals(bean(), transcoders.decode(natural, Bean.class));
        assertEquals(bean(), transcoders.decode(1, transcoders.encode(1, bean())));
        // Registering a second transcoder for a version already taken throws
        // IllegalArgumentException, and so does encoding with a version that has no registered
        // transcoder.
        try {
            transcoders.register(2, new JsonTranscoder());
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            transcoders.encode(3, bean());
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
