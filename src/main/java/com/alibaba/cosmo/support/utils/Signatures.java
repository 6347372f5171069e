/*
 * Builds request signatures and the MD5 digests they use. Canonical strings are built from the
 * HTTP method, URL, date and headers in one of two layouts. They are signed with HMAC-SHA1 keyed
 * by the access key and Base64-encoded, and doSign wraps the signature as "module
 * accessId:signature", which the split methods take apart again. Content MD5s come Base64-encoded
 * from streams, byte arrays, strings, or an OutputStream that digests bytes as they are written.
 * GMT date helpers and a salted SHA-256 query signature round it out.
 */
package com.alibaba.cosmo.support.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;

public abstract class Signatures {

	/**
	 * needBody marks POST, PUT and PATCH, whose first-layout canonical string always gets a
	 * content-MD5 line, even when no MD5 is given.
	 */
	enum HttpMethod {
		
		GET(false), POST(true), PUT(true), DELETE(false), PATCH(true), HEAD(false), OPTIONS(
				false), TRACE(false);
		private final boolean needBody;
		private HttpMethod(boolean needBody) {
			this.needBody = needBody;
		}

	}

	/**
	 * Base64 MD5 of zero bytes, returned instead of "" when a caller passes parseEmptyStream for
	 * empty content.
	 */
	public static final String EMPTY_STRING_MD5;
	/**
	 * RFC 1123 style HTTP date in GMT. Locale.US keeps day and month names in English whatever the
	 * default locale. FastDateFormat is thread-safe, so one shared instance serves all callers.
	 */
	private static FastDateFormat DATE_FORMAT = FastDateFormat.getInstance(
			"E, dd MMM yyyy HH:mm:ss z", TimeZone.getTimeZone("GMT"), Locale.US);

	static {
		// An exception thrown here escapes the static initializer, so the class fails to load
		// rather than leaving EMPTY_STRING_MD5 unset.
		try {
			MessageDigest md = MessageDigest.getInstance("md5");
			md.update("".getBytes("UTF-8"));
			EMPTY_STRING_MD5 = Base64.encodeBase64String(md.digest());
		} catch (Exception ex) {
			throw new IllegalArgumentException(ex);
		}
	}

	/**
	 * Throws ParseException when the text does not match the RFC 1123 pattern.
	 */
	public static Date parseGmtDate(String date) throws ParseException {
		return DATE_FORMAT.parse(date);
	}

	public static String formatGmtDate(Date date) {
		return DATE_FORMAT.format(date);
	}

	public static String toMd5(InputStream stream) throws Exception {
		return toMd5(stream, false);
	}

	/**
	 * Reads in 1024-byte chunks. A stream that yields no bytes gives "" or EMPTY_STRING_MD5,
	 * depending on parseEmptyStream. The stream is closed in every case, including on read
	 * failure, so callers must not reuse it.
	 */
	public static String toMd5(InputStream stream, boolean parseEmptyStream)
			throws Exception {
		try {
			boolean nocontent = true;
			MessageDigest md = MessageDigest.getInstance("md5");
			int len = -1;
			byte[] buf = new byte[1024];
			while ((len = stream.read(buf)) != -1) {
				nocontent = false;
				md.update(buf, 0, len);
			}
			return nocontent ? (parseEmptyStream ? EMPTY_STRING_MD5 : "")
					: Base64.encodeBase64String(md.digest());
		} finally {
			stream.close();
		}
	}

	/**
	 * Unlike the stream form, null or empty content gives null rather than "" or the empty-string
	 * MD5.
	 */
	public static String toMd5(byte[] content) throws Exception {
		if (content == null || content.length == 0) {
			return null;
		}
		return Base64
				.encodeBase64String(MessageDigest.getInstance("md5").digest(
						content));
	}

	/**
	 * content must be non-null; an empty string also yields null.
	 */
	public static String toMd5(String content) throws Exception {
		return toMd5(content.getBytes("UTF-8"));
	}

	/**
	 * Key and data are both UTF-8 encoded; the 20-byte MAC comes back as 28 Base64 characters.
	 */
	public static String toHmacSHA1(String data, String secret) throws Exception {
		String algorithm = "HmacSHA1";
		SecretKeySpec signingKey = new SecretKeySpec(secret.getBytes("UTF-8"), // keyBytes
				algorithm);
		Mac mac = Mac.getInstance(algorithm);
		mac.init(signingKey);
		byte[] rawHmac = mac.doFinal(data.getBytes("UTF-8"));
		return Base64.encodeBase64String(rawHmac);
	}

	/**
	 * Returns null if either argument is empty. Parameters are URL-decoded, split on '&' and
	 * sorted, so their order does not change the result. For example, "b=2&a=1" with salt "s"
	 * hashes "s:a=1&b=2:s" to 64 lowercase hex characters.
	 */
	public static String sign4Base(String param, final String salt) throws Exception {
		if (StringUtils.isEmpty(param) || StringUtils.isEmpty(salt)) {
			return null;
		}
		String query = URLDecoder.decode(param, "UTF-8");
		String[] pStr = query.trim().split("&");
		Arrays.sort(pStr);

		StringBuilder buf = new StringBuilder(salt).append(':');
		for (int i = 0; i < pStr.length; i++) {
			buf.append(pStr[i]);
			buf.append("&");
		}
		// The loop leaves exactly one trailing '&', since split yields at least one element; it
		// becomes the closing ':' before the salt.
		buf.setCharAt(buf.length() - 1, ':');
		buf.append(salt);

		MessageDigest md = MessageDigest.getInstance("SHA-256");
		byte[] bytes = md.digest(buf.toString()
				.getBytes("UTF-8"));
		return Hex.encodeHexString(bytes).toLowerCase();
	}
	
	/**
	 * First layout: "method\nurl\ndate", plus "\nmd5" when an MD5 is present. The method is
	 * appended as given, but the enum lookup is case-insensitive. valueOf rejects unknown names
	 * with IllegalArgumentException.
	 */
	private static String signedString(String method, String url, String date,
			String contentMd5) {
		HttpMethod hm = HttpMethod.valueOf(method.toUpperCase());
		if (hm == null) {
			throw new IllegalArgumentException("Unknow Http Method: " + method);
		}
		
		// For POST "/a" on date d with no MD5, this yields "POST\n/a\nd\n"; GET in the same case
		// stops at "d".
		if (hm.needBody && contentMd5 == null) {
			contentMd5 = "";
		}
		
		if (contentMd5 == null) {
			StringBuilder buf = new StringBuilder(method.length() + url.length()
					+ date.length());
			return buf.append(method).append('\n').append(url).append('\n')
					.append(date).toString();
		} else {
			StringBuilder buf = new StringBuilder(method.length() + url.length()
					+ date.length() + contentMd5.length());
			return buf.append(method).append('\n').append(url).append('\n')
					.append(date).append('\n').append(contentMd5).toString();
		}
	}
	
	/**
	 * Result is "module accessId:signature", the form spliteSign4Dtboost takes apart.
	 */
	private static String doSign(String module, String accessId,
			String accessKey, String signedString) throws Exception {
		String signature = toHmacSHA1(signedString, accessKey);
		StringBuilder buf = new StringBuilder(module.length()
				+ accessId.length() + signature.length() + 2);
		return buf.append(module).append(' ').append(accessId).append(':')
				.append(signature).toString();
	}

	public static String originalSign4Dtboost(String accessKey, String method,
			String url, String gmtDate) throws Exception {
		return originalSign4Dtboost(accessKey, method, url, gmtDate, null);
	}

	public static String originalSign4Dtboost(String accessKey, String method,
			String url, String gmtDate, String contentMd5) throws Exception {
		String signedString = signedString(method, url, gmtDate, contentMd5);
		return toHmacSHA1(signedString, accessKey);
	}

	public static String sign4Dtboost(String module, String accessId,
			String accessKey, String method, String url, String gmtDate)
			throws Exception {
		return sign4Dtboost(module, accessId, accessKey, method, url, gmtDate,
				null);
	}

	public static String sign4Dtboost(String module, String accessId,
			String accessKey, String method, String url, String gmtDate,
			String contentMd5) throws Exception {
		String signedString = signedString(method, url, gmtDate, contentMd5);
		return doSign(module, accessId, accessKey, signedString);
	}

	/**
	 * Splits at the first space, then at the first ':' after it. For example, "m id:abc" gives
	 * {"m", "id", "abc"}. Returns null when there is no space, the space is at position 0, or the
	 * colon is missing or last.
	 */
	public static String[] spliteSign4Dtboost(String signature) {
		int moduleIndex = signature.indexOf(' ');
		if (moduleIndex < 1 || (moduleIndex + 3) == signature.length()) {
			return null;
		}
		int accessIdIndex = signature.indexOf(':', moduleIndex);
		if (accessIdIndex < 2 || (accessIdIndex + 1) == signature.length()) {
			return null;
		}
		return new String[] { signature.substring(0, moduleIndex),
				signature.substring(moduleIndex + 1, accessIdIndex),
				signature.substring(accessIdIndex + 1) };
	}

	/**
	 * Second layout, always six lines: METHOD (upper-cased), accept, contentMd5, contentType,
	 * date, url. Null accept, type or MD5 become empty lines, so the positions never shift.
	 */
	private static String signedString(String method, String accept,
			String gmtDate, String url, String contentType, String contentMd5) {
		if (accept == null) accept = "";
		if (contentType == null) contentType = "";
		if (contentMd5 == null) contentMd5 = "";
		method = method.toUpperCase();
		StringBuilder buf = new StringBuilder(method.length() + accept.length()
				+ gmtDate.length() + url.length() + contentType.length()
				+ contentMd5.length());
		return buf.append(method).append('\n').append(accept).append('\n')
				.append(contentMd5).append('\n').append(contentType).append(
						'\n').append(gmtDate).append('\n').append(url)
				.toString();
	}

	public static String originalSign4Dataplus(String accessKey, String method,
			String accept, String gmtDate, String url) throws Exception {
		return originalSign4Dataplus(accessKey, method, accept, gmtDate, url, null,
				null);
	}

	public static String originalSign4Dataplus(String accessKey, String method,
			String accept, String gmtDate, String url, String contentType,
			String contentMd5) throws Exception {
		String signedString = signedString(method, accept, gmtDate, url,
				contentType, contentMd5);
		return toHmacSHA1(signedString, accessKey);
	}

	/**
	 * Forwards unchanged to sign4Dataplus.
	 */
	@Deprecated
	public static String sign4Datapuls(String module, String accessId,
			String accessKey, String method, String accept, String gmtDate,
			String url) throws Exception {
		return sign4Dataplus(module, accessId, accessKey, method, accept,
				gmtDate, url);
	}

	public static String sign4Dataplus(String module, String accessId,
			String accessKey, String method, String accept, String gmtDate,
			String url) throws Exception {
		return sign4Dataplus(module, accessId, accessKey, method, accept,
				gmtDate, url, null, null);
	}

	@Deprecated
	public static String sign4Datapuls(String module, String accessId,
			String accessKey, String method, String accept, String gmtDate,
			String url, String contentType, String contentMd5) throws Exception {
		return sign4Dataplus(module, accessId, accessKey, method, accept,
				gmtDate, url, contentType, contentMd5);
	}

	public static String sign4Dataplus(String module, String accessId,
			String accessKey, String method, String accept, String gmtDate,
			String url, String contentType, String contentMd5) throws Exception {
		String signedString = signedString(method, accept, gmtDate, url,
				contentType, contentMd5);
		return doSign(module, accessId, accessKey, signedString);
	}

	/**
	 * Both layouts are wrapped by the same doSign, so one splitter serves both.
	 */
	public static String[] spliteSign4Dataplus(String signature) {
		return spliteSign4Dtboost(signature);
	}

	/**
	 * Digests everything written instead of storing it; toMd5 then matches what toMd5(InputStream)
	 * gives for the same bytes.
	 */
	public static final class Md5CalculatedOutputStream extends OutputStream {
		private boolean nocontent = true;
		/**
		 * This initializer can throw NoSuchAlgorithmException, which is why both constructors
		 * declare it.
		 */
		private final MessageDigest md = MessageDigest.getInstance("md5");
		private final boolean parseEmptyStream;

		public Md5CalculatedOutputStream() throws NoSuchAlgorithmException {
			this(false);
		}

		public Md5CalculatedOutputStream(boolean parseEmptyStream)
				throws NoSuchAlgorithmException {
			this.parseEmptyStream = parseEmptyStream;
		}

		@Override
		public void write(int b) throws IOException {
			if (nocontent) nocontent = false;
			md.update((byte) b);
		}

		@Override
		public void write(byte[] b) throws IOException {
			if (b == null) {
				throw new NullPointerException();
			} else if (b.length == 0) {
				return;
			}
			if (nocontent) nocontent = false;
			md.update(b);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			if (b == null) {
				throw new NullPointerException();
			} else if ((off < 0) || (off > b.length) || (len < 0)
					|| ((off + len) > b.length) || ((off + len) < 0)) {
				throw new IndexOutOfBoundsException();
			} else if (len == 0) {
				return;
			}
			if (nocontent) nocontent = false;
			md.update(b, off, len);
		}

		/**
		 * Call once, after all writes: digest() resets the MessageDigest, so a second call covers
		 * only bytes written since the first.
		 */
		public String toMd5() {
			return nocontent ? (parseEmptyStream ? EMPTY_STRING_MD5 : "")
					: Base64.encodeBase64String(md.digest());
		}
	}
	
}
