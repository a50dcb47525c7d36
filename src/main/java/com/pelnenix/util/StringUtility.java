package com.pelnenix.util;

/**
 * String helpers.
 */
public final class StringUtility {
    private StringUtility() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * The code hides its database key behind this call. This build decodes nothing: it returns
     * null, which DatabaseHelper takes as no key, so databases are opened with the empty
     * passphrase.
     */
    public static String convertBase64String(String encoded) {
        return null;
    }
}
