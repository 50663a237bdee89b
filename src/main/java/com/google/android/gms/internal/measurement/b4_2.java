/*
 * Builds an escaped string from the bytes that input.d(i) returns for i from 0 up to input.k(),
 * writing one escape or one character per byte.
 */
package com.google.android.gms.internal.measurement;

final class b4_2 {
    static String a(a2_2 input) {
        // input.k() sets the builder's starting capacity; escapes can make the result longer, and
        // the builder then grows.
        StringBuilder builder = new StringBuilder(input.k());
        for (int i = 0; i < input.k(); i++) {
            byte b = input.d(i);
            switch (b) {
                // Bytes 7 through 13 each have their own case and never reach the octal fallback.
                case 7:
                    builder.append("");
                    break;
                case 8:
                    builder.append("");
                    break;
                case 9:
                    builder.append("");
                    break;
                case 10:
                    builder.append("");
                    break;
                case 11:
                    builder.append("");
                    break;
                case 12:
                    builder.append("");
                    break;
                case 13:
                    builder.append("");
                    break;
                // Double quote, single quote and backslash each get a leading backslash.
                case 34:
                    builder.append("\\\"");
                    break;
                case 39:
                    builder.append("\\'");
                    break;
                case 92:
                    builder.append("\\\\");
                    break;
                default:
                    // Non-printable bytes are written as three-digit octal escapes.
                    if (b < 32 || b > 126) {
                        // Bytes are signed, so this branch catches 0 to 31, 127 and every negative
                        // byte. The three digits come from bits 7-6, 5-3 and 2-0 of the low byte.
                        // Example: byte -1 gives 3, 7, 7, so the text is \377; byte 1 gives \001.
                        builder.append('\\');
                        builder.append((char) (((b >>> 6) & 3) + 48));
                        builder.append((char) (((b >>> 3) & 7) + 48));
                        builder.append((char) ((b & 7) + 48));
                        break;
                    } else {
                        // Printable ASCII from 32 to 126, apart from the quoted cases, is copied
                        // unchanged.
                        builder.append((char) b);
                        break;
                    }
            }
        }
        return builder.toString();
    }
}
