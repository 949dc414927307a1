/*
 * Reversible encoding for sensitive text fields: the UTF-8 bytes are XORed with a fixed key
 * repeated cyclically, then Base64-encoded without line breaks. Decoding runs the same XOR on the
 * Base64-decoded bytes, because XOR with the same key undoes itself. The display helpers decode
 * first, then mask or group the characters.
 */
package com.telralor.game.account.crypto;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 密码、手机号、QQ等敏感字段的可逆编码，与服务器约定一致：UTF-8 字节与密钥逐字节异或后做 Base64。
 */
public class PasswordEncoder {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final byte[] KEY = "zhaodd@telralor".getBytes(UTF8);

    public static String encode(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        return Base64.encodeToString(xor(text.getBytes(UTF8)), Base64.NO_WRAP);
    }

    /** 不是本编码的文本原样返回 */
    public static String decode(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        try {
            // Text that is not valid Base64 throws IllegalArgumentException and is returned
            // unchanged.
            return new String(xor(Base64.decode(text, Base64.NO_WRAP)), UTF8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    /** 编码后的手机号解码并遮住中间几位，如 138****5678 */
    public static String hidePhone(String text) {
        String phone = decode(text);
        if (phone.length() < 7) {
            return phone;
        }
        // For "13812345678" (length 11), positions 3 through 6 become stars, giving "138****5678";
        // anything shorter than 7 characters is shown in full.
        return mask(phone, 3, phone.length() - 4);
    }

    /** 编码后的账号解码并只留首尾各一位，如 a****z */
    public static String hideAccount(String text) {
        String account = decode(text);
        if (account.length() < 3) {
            return account;
        }
        // For "abcdef", positions 1 through 4 are masked, giving "a****f".
        return mask(account, 1, account.length() - 1);
    }

    /** 编码后的手机号解码并按 3-4-4 分段显示，如 138 1234 5678 */
    public static String formatPhone(String text) {
        String phone = decode(text);
        if (phone.length() != 11) {
            return phone;
        }
        // Only exactly 11 characters are split; "13812345678" becomes "138 1234 5678".
        return phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
    }

    private static String mask(String text, int start, int end) {
        StringBuilder sb = new StringBuilder(text.substring(0, start));
        for (int i = start; i < end; i++) {
            sb.append('*');
        }
        return sb.append(text.substring(end)).toString();
    }

    /**
     * Changes the given array in place and returns it; both callers pass arrays freshly made from
     * getBytes or Base64.decode.
     */
    private static byte[] xor(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            data[i] ^= KEY[i % KEY.length];
        }
        return data;
    }
}
