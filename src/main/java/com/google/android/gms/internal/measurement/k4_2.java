/*
 * Decodes two-, three- and four-byte UTF-8 sequences into chars at outIndex, throwing zzko.c() on
 * malformed input. Bytes are signed, so continuation bytes 0x80 to 0xBF appear as -128 to -65.
 */
package com.google.android.gms.internal.measurement;

final class k4_2 {
    static boolean d(byte b) {
        return b >= 0;
    }

    // True when the byte is not a UTF-8 continuation byte.
    private static boolean e(byte b) {
        return b > -65;
    }

    static void a(byte b1, byte b2, byte b3, byte b4, char[] outChars, int outIndex)
            throws zzko {
        // Rejects overlong forms and values above U+10FFFF: for b1 = 0xF0, b2 = 0x80 gives -16,
        // which shifts to -1 and throws.
        if (e(b2) || (((b1 << 28) + (b2 + 112)) >> 30) != 0) {
            throw zzko.c();
        }
        if (e(b3) || e(b4)) {
            throw zzko.c();
        }

        // For U+1F600 the high char is (0x1F600 >>> 10) + 55232 = 0xD83D and the low char is 0x200
        // + 56320 = 0xDE00.
        int codepoint =
                ((b1 & 0x07) << 18)
                        | ((b2 & 0x3F) << 12)
                        | ((b3 & 0x3F) << 6)
                        | (b4 & 0x3F);
        // Written as a UTF-16 surrogate pair.
        outChars[outIndex] = (char) ((codepoint >>> 10) + 55232);
        outChars[outIndex + 1] = (char) ((codepoint & 0x3FF) + 56320);
    }

    static void b(byte b1, byte b2, byte b3, char[] outChars, int outIndex)
            throws zzko {
        if (e(b2)
                || (b1 == (byte) 0xE0 && b2 < (byte) 0xA0)
                || (b1 == (byte) 0xED && b2 >= (byte) 0xA0)) {
            throw zzko.c();
        }
        if (e(b3)) {
            throw zzko.c();
        }
        outChars[outIndex] = (char) (((b1 & 0x0F) << 12) | ((b2 & 0x3F) << 6) | (b3 & 0x3F));
    }

    static void c(byte b1, byte b2, char[] outChars, int outIndex)
            throws zzko {
        if (b1 < (byte) 0xC2 || e(b2)) {
            throw zzko.c();
        }
        outChars[outIndex] = (char) (((b1 & 0x1F) << 6) | (b2 & 0x3F));
    }
}
