package com.telteno.common.util;

import java.util.Locale;

/**
 * Tells the default locale of {@link ResourceUtils}.
 */
public interface DefaultLocaleResolver {
    Locale resolveDefaultLocale();
}
