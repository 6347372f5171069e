package com.alibaba.cosmo.support.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * 字符串工具类，对{@link org.apache.commons.lang3.StringUtils}的补充。
 * 
 * @see org.apache.commons.lang3.StringUtils
 */
public abstract class CsmStringUtils {

    /**
     * <p>
     * 对字符串进行部分掩盖。
     * </p>
     * <p>
     * 保留首尾各length个字符，中间部分使用<code>***</code>替换。
     * </p>
     * <p>
     * 当参数str长度小于5时，返回<code>***</code>。
     * </p>
     *
     * <pre>
     * CsmStringUtils.overlay(null, *)      = null
     * CsmStringUtils.overlay("abcd", 2)    = "***"
     * CsmStringUtils.overlay("abcdef", 1)  = "a***f"
     * CsmStringUtils.overlay("abcdef", 2)  = "ab***f"
     * </pre>
     *
     * @param str the String through which to overlay a part
     * @param length the length to keep at the head and at the tail
     * @return 掩盖后的字符串，如果str为<code>null</code>，则返回<code>null</code>
     */
    public static String overlay(final String str, final int length) {
        return overlay(str, length, length);
    }

    /**
     * <p>
     * 对字符串进行部分掩盖。
     * </p>
     * <p>
     * 保留头部headLength个、尾部tailLength个字符，中间部分使用<code>***</code>替换。
     * </p>
     * <p>
     * 当参数str长度小于5时，返回<code>***</code>。
     * </p>
     *
     * <pre>
     * CsmStringUtils.overlay(null, *, *)           = null
     * CsmStringUtils.overlay("abcd", *, *)         = "***"
     * CsmStringUtils.overlay("abcdef", 1, 1)       = "a***f"
     * CsmStringUtils.overlay("abcdefgh", 2, 3)     = "ab***fgh"
     * </pre>
     *
     * @param str the String through which to overlay a part
     * @param headLength the front part length which is kept
     * @param tailLength the back part length which is kept
     * @return 掩盖后的字符串，如果str为<code>null</code>，则返回<code>null</code>
     */
    public static String overlay(final String str, final int headLength, final int tailLength) {
        return overlay(str, "***", headLength, tailLength);
    }

    /**
     * <p>
     * 对字符串进行部分掩盖。
     * </p>
     * <p>
     * 保留头部headLength个、尾部tailLength个字符，中间部分使用overlay替换；overlay为null时视为空字符串。
     * </p>
     * <p>
     * 当参数str长度小于5时，返回<code>***</code>。
     * </p>
     *
     * <pre>
     * CsmStringUtils.overlay(null, *, *, *)          = null
     * CsmStringUtils.overlay("abcd", *, *, *)        = "***"
     * CsmStringUtils.overlay("abcdef", null, 1, 1)   = "af"
     * CsmStringUtils.overlay("abcdef", "Z", 1, 1)    = "aZf"
     * </pre>
     * 
     * @param str the String through which to overlay a part
     * @param overlay the String to overlay part
     * @param headLength the front part length which is kept
     * @param tailLength the back part length which is kept
     * @return 掩盖后的字符串，如果str为<code>null</code>，则返回<code>null</code>
     */
    public static String overlay(final String str, final String overlay, int headLength, int tailLength) {
        if (str == null) {
            return null;
        }

        int length = str.length();

        // 字符长度太短，不宜切割时，掩盖全部内容
        if (length < 5) {
            return "***";
        }

        // 保留部分过长时，按比例压缩首尾的保留长度
        int diff = headLength + tailLength + 3 - length;
        if (diff > 0) {
            // The shortfall is split between head and tail in proportion to their lengths. For
            // "abcdef" with head 3 and tail 3: diff = 3, d = rint(1.5) = 2, so head becomes 1 and
            // tail becomes 2, giving "a***ef". If head and tail are both 0 the ratio is NaN, but
            // diff can only be positive here when at least one of them is non-zero.
            int d = (int) Math.rint(diff * ((double) headLength / (headLength + tailLength)));
            headLength -= d;
            tailLength -= (diff - d);
        }

        // The end index is given as a position from the start. StringUtils.overlay clamps
        // out-of-range positions and swaps them if start is greater than end.
        return StringUtils.overlay(str, overlay, headLength, length - tailLength);
    }

}
