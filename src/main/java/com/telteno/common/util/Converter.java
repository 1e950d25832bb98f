package com.telteno.common.util;

/**
 * Converts a value of one type to another.
 *
 * @param <F> the type converted from
 * @param <T> the type converted to
 */
public interface Converter<F, T> {
    T convert(F from);
}
