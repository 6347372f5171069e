/*
 * Produces random identifiers from UUID hex. uuid() gives 32 dashless hex characters. The other
 * methods decode such hex to bytes and Base64-encode them, first shortening or lengthening the hex
 * through removeChar and concatenation. All random cut positions come from one shared Random
 * seeded from the clock.
 */
package com.alibaba.cosmo.support.utils;

import com.alibaba.cosmo.support.SystemException;

import java.util.Random;
import java.util.UUID;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

/**
 * Helpers producing random UUIDs as compact hex strings or Base64 encodings
 * of varying byte lengths.
 */
public abstract class UUIDUtils {

  private static final Random random = new Random(System.currentTimeMillis());

  /**
   * Drops num consecutive chars at a random index. When the index is past the result length, it
   * instead copies a window of result.length chars starting at chars.length - index. For 32 chars
   * and num 4: index 10 keeps 0..9 and 14..31, while index 30 keeps 2..29.
   */
  private static char[] removeChar(char[] chars, int num) {
    if (chars.length < num || num < 1) {
      throw new IndexOutOfBoundsException(num + ", max " + chars.length);
    }
    int count = 0;
    int index = random.nextInt(chars.length);
    char[] result = new char[chars.length - num];
    if (index > result.length) {
      int i = (chars.length - index);
      for (int l = i + result.length; i < l; ) result[count++] = chars[i++];
    } else {
      for (int i = 0; i < index; ) result[count++] = chars[i++];
      for (int i = index + num; i < chars.length; )
        result[count++] = chars[i++];
    }
    return result;
  }

  private static char[] remove4Char(char[] input) {
    return removeChar(input, 4);
  }

  private static char[] remove8Char(char[] input) {
    return removeChar(input, 8);
  }

  public static String uuid() {
    return UUID.randomUUID().toString().replaceAll("-", "");
  }

  /**
   * 32 hex → 16 bytes → 24 Base64 characters with padding, or 22 URL-safe without.
   */
  public static String newStandarnUUID(boolean urlSafe) {
    try {
      byte[] hex = Hex.decodeHex(uuid().toCharArray());
      return urlSafe
          ? Base64.encodeBase64URLSafeString(hex)
          : Base64.encodeBase64String(hex);
    } catch (DecoderException ex) {
      throw new SystemException("Failed to #new24ByteUUID.", ex);
    }
  }

  /**
   * Two cuts of 4 leave 24 hex characters → 12 bytes → 16 Base64 characters in either form.
   */
  public static String new16ByteUUID(boolean urlSafe) {
    char[] uuid = remove4Char(remove4Char(uuid().toCharArray()));
    try {
      byte[] hex = Hex.decodeHex(uuid);
      return urlSafe
          ? Base64.encodeBase64URLSafeString(hex)
          : Base64.encodeBase64String(hex);
    } catch (DecoderException ex) {
      throw new SystemException("Failed to #new16ByteUUID.", ex);
    }
  }

  /**
   * 32 + (32 − 16) = 48 hex characters → 24 bytes → 32 Base64 characters.
   */
  public static String new32ByteUUID(boolean urlSafe) {
    StringBuilder buf = new StringBuilder(48).append(uuid());
    buf.append(remove8Char(remove8Char(uuid().toCharArray())));
    try {
      byte[] hex = Hex.decodeHex(buf.toString().toCharArray());
      return urlSafe
          ? Base64.encodeBase64URLSafeString(hex)
          : Base64.encodeBase64String(hex);
    } catch (DecoderException ex) {
      throw new SystemException("Failed to #new32ByteUUID.", ex);
    }
  }
}
