// Stand-in for the app's hidden-string decoder library (an AES/Base64 string decryptor): by the owner's rule it
// decodes nothing and hands the text back as it is.
package com.c.a;

import java.security.GeneralSecurityException;

public final class a_2 {

    private a_2() {
    }

    /**
     * Returns text unchanged; key is not used.
     */
    public static String a(String key, String text) throws GeneralSecurityException {
        return text;
    }
}
