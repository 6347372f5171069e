/*
 * Checks the request-signing helpers against fixed inputs. The Dtboost and Dataplus headers are
 * rebuilt from toHmacSHA1 over the expected newline-joined lines and then split back apart. The
 * base signature, the MD5 encoders and the GMT date helpers are checked for parameter order, empty
 * input and round trips. Every signing test uses the fixed DATE, so each expected string can be
 * written out in full.
 */
package com.alibaba.cosmo.support.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.Test;

public class SignaturesTest {

    /**
     * Fixed HTTP date shared by the signing tests; parseGmtDate turns it into 1704164645000 ms.
     */
    private static final String DATE = "Tue, 02 Jan 2024 03:04:05 GMT";

    @Test
    public void dtboostAndDataplusSignAndSplit() throws Exception {
        String dtboost = Signatures.sign4Dtboost("mod", "id", "key", "POST", "/a?x=1", DATE, "md5");
        // The header is the module, a space, the access id, a colon, and then the HMAC of method,
        // URL, date and MD5 joined by newlines in that order.
        assertEquals("mod id:" + Signatures.toHmacSHA1("POST\n/a?x=1\n" + DATE + "\nmd5", "key"), dtboost);
        // substring(7) drops the seven characters of "mod id:", so the third split element is the
        // bare HMAC.
        assertArrayEquals(new String[] { "mod", "id", dtboost.substring(7) }, Signatures.spliteSign4Dtboost(dtboost));

        String dataplus = Signatures.sign4Dataplus("mod", "id", "key", "get", "application/json", DATE, "/a",
                "text/plain", "md5");
        // The method is upper-cased, and the lines are signed in a different order from the
        // arguments: method, fifth argument, MD5, eighth argument, date, then path.
        assertEquals("mod id:" + Signatures.toHmacSHA1("GET\napplication/json\nmd5\ntext/plain\n" + DATE + "\n/a",
                "key"), dataplus);
        assertEquals("id", Signatures.spliteSign4Dataplus(dataplus)[1]);
        // The shorter overload with a null fifth argument must give the same HMAC as
        // originalSign4Dataplus, and spliteSign4Dataplus returns that HMAC as its third element.
        assertEquals(Signatures.originalSign4Dataplus("key", "GET", null, DATE, "/a"),
                Signatures.spliteSign4Dataplus(Signatures.sign4Dataplus("m", "i", "key", "GET", null, DATE, "/a"))[2]);

        // Splitting gives null when there is no space, and also when nothing follows the colon.
        assertNull(Signatures.spliteSign4Dtboost("nospace"));
        assertNull(Signatures.spliteSign4Dtboost("mod id:"));
    }

    @Test
    public void bodyMethodsAlwaysSignAnMd5Line() throws Exception {
        // A GET signs three lines with no MD5 line. A POST adds a fourth line that stays empty
        // when no MD5 is given, so its string ends in a newline.
        assertEquals(Signatures.toHmacSHA1("GET\n/a\n" + DATE, "k"), Signatures.originalSign4Dtboost("k", "GET", "/a", DATE));
        assertEquals(Signatures.toHmacSHA1("POST\n/a\n" + DATE + "\n", "k"),
                Signatures.originalSign4Dtboost("k", "POST", "/a", DATE));
        // A method outside the known set is refused with IllegalArgumentException instead of being
        // signed.
        try {
            Signatures.originalSign4Dtboost("k", "FETCH", "/a", DATE);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void baseSignatureSortsItsParams() throws Exception {
        // Parameters are sorted before signing, so a=1&b=2 and b=2&a=1 sign alike. Empty
        // parameters or a null salt give null.
        assertEquals(Signatures.sign4Base("a=1&b=2", "salt"), Signatures.sign4Base("b=2&a=1", "salt"));
        assertEquals(64, Signatures.sign4Base("a=1", "salt").length());
        assertNull(Signatures.sign4Base("", "salt"));
        assertNull(Signatures.sign4Base("a=1", null));
    }

    @Test
    public void md5OfStreamsBytesAndEmptyInput() throws Exception {
        byte[] bytes = "abc".getBytes(StandardCharsets.UTF_8);
        assertEquals("kAFQmDzST7DWlj99KOF/cg==", Signatures.toMd5(bytes));
        assertEquals("kAFQmDzST7DWlj99KOF/cg==", Signatures.toMd5(new ByteArrayInputStream(bytes)));
        // An empty stream gives an empty string unless the boolean overload asks for
        // EMPTY_STRING_MD5, and an empty byte array gives null. Callers must therefore pick the
        // form that matches the empty result they need.
        assertEquals("", Signatures.toMd5(new ByteArrayInputStream(new byte[0])));
        assertEquals(Signatures.EMPTY_STRING_MD5, Signatures.toMd5(new ByteArrayInputStream(new byte[0]), true));
        assertEquals("1B2M2Y8AsgTpgAmY7PhCfg==", Signatures.EMPTY_STRING_MD5);
        assertNull(Signatures.toMd5(new byte[0]));

        // The output stream digests what is written to it and gives the same Base64 MD5 as the
        // byte-array and stream forms.
        Signatures.Md5CalculatedOutputStream out = new Signatures.Md5CalculatedOutputStream(true);
        out.write(bytes, 0, 3);
        assertEquals("kAFQmDzST7DWlj99KOF/cg==", out.toMd5());
    }

    @Test
    public void gmtDatesFormatAndParse() throws Exception {
        Date date = Signatures.parseGmtDate(DATE);
        assertEquals(1704164645000L, date.getTime());
        // The expected strings are fixed, so these round trips hold only if formatting and parsing
        // use GMT rather than the JVM default zone.
        assertEquals(DATE, Signatures.formatGmtDate(date));
        String september = "Tue, 10 Sep 2024 20:28:43 GMT";
        assertEquals(september, Signatures.formatGmtDate(new Date(1726000123000L)));
        assertEquals(1726000123000L, Signatures.parseGmtDate(september).getTime());
    }
}
