package com.telteno.common.util;

import java.util.Locale;

/**
 * Resolves the default locale to the JVM's current default locale.
 */
public class JvmDefaultLocaleResolver implements DefaultLocaleResolver {

    @Override
    public Locale resolveDefaultLocale() {
        return Locale.getDefault();
    }
}
