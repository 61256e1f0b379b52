// Stand-in for the sauronsoftware Base64 library: UTF-8 string encode and decode via android.util.Base64.
package it.sauronsoftware.base64;

import java.nio.charset.Charset;

public class Base64 {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encode(String text) {
        return android.util.Base64.encodeToString(text.getBytes(UTF8), android.util.Base64.NO_WRAP);
    }

    public static String decode(String text) {
        return new String(android.util.Base64.decode(text, android.util.Base64.DEFAULT), UTF8);
    }
}
