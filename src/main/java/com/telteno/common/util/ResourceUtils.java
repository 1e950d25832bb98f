package com.telteno.common.util;

import com.telteno.common.io.ByteArray;
import com.telteno.common.io.ClosingUtils;
import com.telteno.common.io.EmptyInputStream;
import com.telteno.common.io.IOUtils;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.FException;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.text.MessageFormatUtils;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * Methods for resolving application resources (images, configuration files, etc) bundled within JAR
 * files. Uses the resource owners class name (The class name the resource is related to) as a path
 * prefix. For example, resource file "icon.png" for class "com.telteno.myapp.ChartFrame" should be
 * located at "com/telteno/myapp/icon.png" within JAR file. Similarly, resource strings for class
 * "com.telteno.myapp.ChartList" should be located at "com/telteno/myapp/string.properties" file
 * (UTF-8 encoded), each string being defined in a following form:
 * <p/>
 * <pre>
 * ChartList.message=Please, log on
 * ChartList.cancelButton=&Cancel
 * ...
 * </pre>
 * <p/>
 * The class of the caller code is detected automatically.
 *
 */
public abstract class ResourceUtils {

    /**
     * lookingAt() anchors only at the start, so leading whitespace is allowed and the rest of the
     * text is ignored. "  {12} failed" yields 12. "{0,number}" does not match, because '}' must
     * follow the digits directly.
     */
    private static final Pattern MESSAGE_BEGINNING_WITH_PARAMETER_PATTERN =
        Pattern.compile("\\s*\\{([0-9]+)\\}");

    /**
     * One shared 1x1 image is returned for every failed or missing required image; anything drawn
     * on it is seen by all holders. Its pixels start as zero, i.e. fully transparent.
     */
    private static final BufferedImage EMPTY_IMAGE =
        new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

    /**
     * Sets the locale from which resource strings are taken; {@code null} means the default locale.
     */
    public static void setResourceLocale(Locale resourceLocale) {
        ResourceUtils.resourceLocale = resourceLocale;
    }

    /**
     * Returns current resource locale. If {@link #setResourceLocale(java.util.Locale)} has not been
     * called, returns the {@link #getDefaultLocale() default locale}.
     */
    public static Locale getResourceLocale() {
        // The volatile field is read once into a local, so a concurrent reset to null between the
        // check and the return cannot make this return null.
        Locale locale = resourceLocale;
        if (locale == null) {
            locale = getDefaultLocale();
        }
        return locale;
    }

    /**
     * Volatile, so a locale set on one thread is seen by the others. null means the default locale
     * is used.
     */
    private static volatile Locale resourceLocale = null;

    private static final ResourceBundle.Control CONTROL = new ResourceBundleControl();

    /**
     * Returns resolver for the default locale
     *
     * @see #setDefaultLocaleResolver(DefaultLocaleResolver)
     */
    public static DefaultLocaleResolver getDefaultLocaleResolver() {
        return defaultLocaleResolver;
    }

    /**
     * Sets the resolver used to determine the default locale
     *
     * @see #getDefaultLocaleResolver()
     * @see #getDefaultLocale()
     */
    public static void setDefaultLocaleResolver(DefaultLocaleResolver defaultLocaleResolver) {
        // Rejecting null keeps getDefaultLocale() free of a NullPointerException.
        AssertUtils.checkParamIsNotNull(defaultLocaleResolver);
        ResourceUtils.defaultLocaleResolver = defaultLocaleResolver;
    }

    private static volatile DefaultLocaleResolver defaultLocaleResolver = new JvmDefaultLocaleResolver();

    /**
     * Returns the default locale, i.e. the locale used for formatting parameters of localized
     * strings and as the resource locale when none has been set.
     */
    private static Locale getDefaultLocale() {
        // Resolved on every call, so replacing the resolver takes effect immediately.
        return defaultLocaleResolver.resolveDefaultLocale();
    }

    // ###
    // ### Strings
    // ###

    /**
     * Returns a resource string associated with class of the caller code. Beware: to locate
     * resource string file, this function uses caller class information; in execution trace it will
     * be reported as a call to the default no-info logging function for the caller.
     */
    public static String getResourceString(String key) {
        return getResourceString(getCallerResourceOwner(), key);
    }

    /**
     * Returns a resource string associated with class of the caller code. If the resource is absent
     * returns empty string. Beware: to locate resource string file, this function uses caller class
     * information; in execution trace it will be reported as a call to the default no-info logging
     * function for the caller.
     */
    public static String getOptionalResourceString(String key) {
        return getOptionalResourceString(getCallerResourceOwner(), key);
    }

    /**
     * Returns a parameterized resource string associated with class of the caller code. Beware: to
     * locate resource string file, this function uses caller class information; in execution trace
     * it will be reported as a call to the default no-info logging function for the caller.
     *
     * @see String#format(String, Object...)
     */
    public static String getResourceString(String key, Object... params) {
        return getResourceString(getCallerResourceOwner(), key, params);
    }

    /**
     * Returns a parameterized resource string associated with class of the caller code. If the
     * resource is absent returns empty string. Beware: to locate resource string file, this
     * function uses caller class information; in execution trace it will be reported as a call to
     * the default no-info logging function for the caller.
     *
     * @see String#format(String, Object...)
     */
    public static String getOptionalResourceString(String key, Object... params) {
        return getOptionalResourceString(getCallerResourceOwner(), key, params);
    }

    /**
     * Returns a resource string associated with specified resource owner.
     */
    public static String getResourceString(Class owner, String key) {
        return getResourceString(owner, key, true, getResourceLocale());
    }

    /**
     * Returns a resource string associated with specified resource owner. If the resource is absent
     * returns empty string.
     */
    public static String getOptionalResourceString(Class owner, String key) {
        return getResourceString(owner, key, false, getResourceLocale());
    }

    private static String getResourceString(Class owner, String key, boolean absenceOfResourceIsAnError, Locale locale) {

        String callerClassName = owner.getName();

        // The first '$' marks the top-level class, so all nested, inner and anonymous classes
        // share the keys of their outer class. Example: "com.x.Outer$Inner$1" gives key
        // "Outer.message" in bundle "com.x.string".
        int buckIndex = callerClassName.indexOf('$');
        if (buckIndex != -1) {
            // Crawl up from the class to the upper class level
            // (if the class is a nested class somewhere below/inside inner classes):
            callerClassName = callerClassName.substring(0, buckIndex);
        }

        // Extract package name and short name of the caller class:

        int pointIndex = callerClassName.lastIndexOf('.');

        String shortCallerClassName;
        String callerPackageName;

        if (pointIndex == -1) { // no package, e.g. Main
            shortCallerClassName = callerClassName;
            // A class without a package looks up base name "$default$.string", i.e. the resource
            // "$default$/string.properties".
            callerPackageName = "$default$";
        } else {
            shortCallerClassName = callerClassName.substring(pointIndex + 1);
            callerPackageName = callerClassName.substring(0, pointIndex);
        }

        String fullKey = shortCallerClassName + '.' + key;

        try {
            // The bundle is loaded through the owner's class loader, and CONTROL restricts loading
            // to UTF-8 ".properties" files.
            ResourceBundle resources = ResourceBundle.getBundle(
                callerPackageName + ".string",
                locale,
                owner.getClassLoader(),
                CONTROL);

            return resources.getString(fullKey);
        } catch (MissingResourceException e) {
            if (absenceOfResourceIsAnError) {
                ErrorLog.log(e);
            }
            return "";
        }
    }

    /**
     * Returns a parameterized resource string associated with specified resource owner.
     *
     * @see String#format(String, Object...)
     */
    public static String getResourceString(Class owner, String key, Object... params) {
        return getParametrizedResourceString(owner, key, true, params);
    }

    /**
     * Returns a parameterized resource string associated with specified resource owner. If the
     * resource is absent returns empty string.
     *
     * @see String#format(String, Object...)
     */
    public static String getOptionalResourceString(Class owner, String key, Object... params) {
        return getParametrizedResourceString(owner, key, false, params);
    }

    private static String getParametrizedResourceString(
            Class owner, String key, boolean absenceOfResourceIsAnError, Object[] params) {

        // Text is chosen in the resource locale, but parameters are formatted in the default
        // locale; the two can differ.
        return getParametrizedResourceString(owner, key, absenceOfResourceIsAnError, params, getResourceLocale(), getDefaultLocale(), true);
    }

    private static String getParametrizedResourceString(
            Class owner,
            String key,
            boolean absenceOfResourceIsAnError,
            Object[] params,
            Locale stringLocale,
            Locale formattingLocale,
            boolean localized) {

        String string = getResourceString(owner, key, absenceOfResourceIsAnError, stringLocale);

        // Only a parameter that opens the message keeps its capital letter. Example: for "{0}
        // could not be saved: {1}" with two exceptions, parameter 0 gets the plain exception
        // message, and parameter 1 gets a lower-case first letter with no trailing dot.
        int notCauseParameterIndex = getNotCauseParameterIndex(string);

        // Elements of the params array are replaced in place, so an array passed in by the caller
        // afterwards holds "" instead of null and message strings instead of Throwables.
        for (int i = params.length; --i >= 0; ) {
            params[i] = convertParameter(params[i], localized, i != notCauseParameterIndex);
        }

        // Quoted braces are preserved in the formatted result:
        //
        return MessageFormatUtils.formatPreservingQuotes(string, formattingLocale, params);
    }

    // This function looks for a pattern which starts with '{<number>}', i.e. a message starting
    // with a parameter - in this case the index of that parameter is returned, so that it is not
    // converted to a 'cause' string (it keeps its first letter as is); otherwise returns -1:
    //
    private static int getNotCauseParameterIndex(String msg) {
        try {
            Matcher matcher = MESSAGE_BEGINNING_WITH_PARAMETER_PATTERN.matcher(msg);
            // If the digits are not accepted by the parser, -1 is returned, and every Throwable
            // parameter is then converted as a cause.
            return matcher.lookingAt() ? IntegerUtils.parseInt(matcher.group(1)) : -1;
        } catch (FNumberFormatException ex) {
            return -1;
        }
    }

    /**
     * null becomes "" so that no "null" text reaches the formatter. Throwables become their
     * message text; any other object passes through unchanged.
     */
    private static Object convertParameter(Object obj, boolean localized, boolean convertAsCause) {
        if (obj == null) {
            obj = "";
        } else if (obj instanceof Throwable) {
            Throwable ex = (Throwable) obj;
            String message = FException.getExceptionMessage(ex, localized);
            obj = convertAsCause ? toCauseString(message) : message;
        }
        return obj;
    }

    /**
     * Converts a regular string to that to be inserted into a parametrized string, possibly for
     * '&amp;'-containing string like
     * <p/>
     * <pre>
     * Cannot start &amp;IIS Information Signature Remover
     * </pre>
     * <p/>
     * not to be capitalized if it is optionally used inside a larger string like
     * <p/>
     * <pre>
     * Cannot install a plugin: you also need &amp;IIS Information Signature Remover
     * </pre>
     * <p/>
     * The function changes string beginning with just one capital letter to that with a lower case
     * letter, and removes ending '.'.
     */
    public static String toCauseString(String str) {

        // null and "" are returned as they are.
        if (str != null && str.length() > 0) {

            int strLength = str.length();

            StringBuilder causeString = null;

            char firstChar = str.charAt(0);

            // The first letter is lowered only when the word looks like an ordinary word. That
            // means a one-character string, or a second character that is lower case or a space.
            // This keeps acronyms: "IIS failed." becomes "IIS failed", while "File not found."
            // becomes "file not found". "A." stays "A" apart from the dot, because '.' is neither
            // lower case nor a space.
            if (str.length() < 2 ||
                Character.isLowerCase(str.charAt(1)) ||
                Character.isSpaceChar(str.charAt(1))) {

                char firstCharLowerCase = Character.toLowerCase(firstChar);

                if (firstCharLowerCase != firstChar) {
                    causeString = new StringBuilder(str);
                    causeString.setCharAt(0, firstCharLowerCase);
                }
            }

            // Only one trailing dot is removed, so "Wait..." becomes "Wait..". A lone "." becomes
            // "". strLength still fits the builder because setCharAt never changes the length.
            if (str.charAt(strLength - 1) == '.') {
                if (causeString == null) {
                    causeString = new StringBuilder(str);
                }
                causeString.setLength(strLength - 1);
            }

            // The builder is created only when something changes; otherwise the same String
            // instance is returned.
            if (causeString != null) {
                str = causeString.toString();
            }
        }

        return str;

    }

    /**
     * Returns whole string resource associated with class of the caller code, in the form of
     * {@link ResourceBundle}.
     */
    public static ResourceBundle getClassStringsAsResourceBundle() {

        // The owner comes from the caller's stack frame, so this must be called directly by the
        // user's code.
        Class owner = getCallerResourceOwner();

        String className = owner.getName();

        // The owner must be in a named package: with no '.', pointIndex is -1 and substring
        // throws. Unlike getResourceString, a missing bundle throws MissingResourceException here
        // rather than giving "".
        int pointIndex = className.lastIndexOf('.');

        String packageName = className.substring(0, pointIndex);

        return ResourceBundle.getBundle(
                packageName + ".string",
                getResourceLocale(),
                owner.getClassLoader(),
                CONTROL);
    }

    // ###
    // ### Default (unparametrized) strings
    // ###

    /**
     * Returns an unparametrized resource string associated with class of the caller code. Beware:
     * to locate resource string file, this function uses caller class information; in execution
     * trace it will be reported as a call to the default no-info logging function for the caller.
     */
    public static String getDefaultResourceString(String key) {
        return getDefaultResourceString(getCallerResourceOwner(), key);
    }

    /**
     * Returns an unparametrized resource string associated with class of the caller code. If the
     * resource is absent returns empty string. Beware: to locate resource string file, this
     * function uses caller class information; in execution trace it will be reported as a call to
     * the default no-info logging function for the caller.
     */
    public static String getOptionalDefaultResourceString(String key) {
        return getOptionalDefaultResourceString(getCallerResourceOwner(), key);
    }

    /**
     * Returns a parametrized unlocalized string associated with class of the caller code. Beware:
     * to locate resource string file, this function uses caller class information; in execution
     * trace it will be reported as a call to the default no-info logging function for the caller.
     *
     * @see String#format(String, Object...)
     */
    public static String getDefaultResourceString(String key, Object... params) {
        return getDefaultResourceString(getCallerResourceOwner(), key, params);
    }

    /**
     * Returns a parametrized unlocalized string associated with class of the caller code. If the
     * resource is absent returns empty string.Beware: to locate resource string file, this
     * function uses caller class information; in execution trace it will be reported as a call to
     * the default no-info logging function for the caller.
     *
     * @see String#format(String, Object...)
     */
    public static String getOptionalDefaultResourceString(String key, Object[] params) {
        return getOptionalDefaultResourceString(getCallerResourceOwner(), key, params);
    }

    /**
     * Returns an unparametrized (untranslated) resource string associated with specified resource
     * owner.
     */
    public static String getDefaultResourceString(Class owner, String key) {
        // Locale.ROOT requests the base "string.properties" rather than a translated variant.
        return getResourceString(owner, key, true, Locale.ROOT);
    }

    /**
     * Returns a default unparametrized (untranslated) resource string associated with specified
     * resource owner. If the resource is absent returns empty string.
     */
    public static String getOptionalDefaultResourceString(Class owner, String key) {
        return getResourceString(owner, key, false, Locale.ROOT);
    }

    /**
     * Returns a parametrized unlocalized string associated with specified resource owner.
     *
     * @see String#format(String, Object...)
     */
    public static String getDefaultResourceString(Class owner, String key, Object... params) {
        return getParametrizedDefaultResourceString(owner, key, true, params);
    }

    /**
     * Returns a parametrized unlocalized string associated with specified resource owner. If the
     * resource is absent returns empty string.
     *
     * @see String#format(String, Object...)
     */
    public static String getOptionalDefaultResourceString(Class owner, String key, Object... params) {
        return getParametrizedDefaultResourceString(owner, key, false, params);
    }

    private static String getParametrizedDefaultResourceString(Class owner, String key, boolean absenceOfResourceIsAnError, Object[] params) {
        // Locale.ROOT is used for both text and formatting, and localized=false asks FException
        // for the non-localized exception message.
        return getParametrizedResourceString(owner, key, absenceOfResourceIsAnError, params, Locale.ROOT, Locale.ROOT, false);
    }

    // ###
    // ### Cause strings (for a concatenation, rather than standing alone)
    // ###

    /**
     * Returns a 'cause' (i.e. the string with lowercase first letter and without the trailing dot)
     * for a resource string associated with class of the caller code.
     * Beware: to locate resource string file, this function uses caller class information; in
     * execution trace it will be reported as a call to the default no-info logging function for the
     * caller.
     */
    public static String getCauseString(String key) {
        return getCauseString(getCallerResourceOwner(), key);
    }

    /**
     * Returns a 'cause' (i.e. the string with lowercase first letter and without the trailing dot)
     * for a <i>parametrized</i> resource string associated with class of
     * the caller code. Beware: to locate resource string file, this function uses caller class
     * information; in execution trace it will be reported as a call to the default no-info logging
     * function for the caller.
     *
     * @see String#format(String, Object...)
     */
    public static String getCauseString(String key, String param1) {
        return getCauseString(getCallerResourceOwner(), key, param1);
    }

    /**
     * Returns a 'cause' (i.e. the string with lowercase first letter and without the trailing dot)
     * for a resource string associated with specified resource owner.
     */
    public static String getCauseString(Class owner, String key) {
        return toCauseString(getResourceString(owner, key));
    }

    /**
     * Returns a 'cause' (i.e. the string with lowercase first letter and without the trailing dot)
     * for a <i>parametrized</i> resource string associated with specified
     * resource owner.
     *
     * @see String#format(String, Object[])
     */
    public static String getCauseString(Class owner, String key, String param1) {
        return toCauseString(getResourceString(owner, key, param1));
    }

    /**
     * Returns a 'cause' (i.e. the string with lowercase first letter and without the trailing dot)
     * for a non-localized resource string associated with class of the
     * caller code. Beware: to locate resource string file, this function uses caller class
     * information; in execution trace it will be reported as a call to the default no-info logging
     * function for the caller.
     */
    public static String getDefaultCauseString(String key) {
        return getDefaultCauseString(getCallerResourceOwner(), key);
    }

    /**
     * Returns a 'cause' (i.e. the string with lowercase first letter and without the trailing dot)
     * for a non-localized <i>parametrized</i> resource string associated
     * with class of the caller code. Beware: to locate resource string file, this function uses
     * caller class information; in execution trace it will be reported as a call to the default
     * no-info logging function for the caller.
     *
     * @see String#format(String, Object[])
     */
    public static String getDefaultCauseString(String key, String param1) {
        return getDefaultCauseString(getCallerResourceOwner(), key, param1);
    }

    /**
     * Returns a 'cause' (i.e. the string with lowercase first letter and without the trailing dot)
     * for a non-localized resource string associated with specified
     * resource owner.
     */
    public static String getDefaultCauseString(Class owner, String key) {
        return toCauseString(getDefaultResourceString(owner, key));
    }

    /**
     * Returns a 'cause' (i.e. the string with lowercase first letter and without the trailing dot)
     * for a non-localized <i>parametrized</i> resource string associated
     * with specified resource owner.
     *
     * @see String#format(String, Object[])
     */
    public static String getDefaultCauseString(Class owner, String key, String param1) {
        return toCauseString(getDefaultResourceString(owner, key, param1));
    }

    // ###
    // ### General resources and streams
    // ###

    /**
     * Returns an URL of a resource associated with class of the caller code. Beware: to locate
     * resource string file, this function uses caller class information; in execution trace it will
     * be reported as a call to the default no-info logging function for the caller.
     */
    public static URL getResourceUrl(String resourceName) {
        return getResourceUrl(getCallerResourceOwner(), resourceName);
    }

    /**
     * Returns an URL of a resource associated with specified resource owner.
     */
    public static URL getResourceUrl(Class owner, String resourceName) {
        return owner.getResource(resourceName);
    }

    /**
     * Returns an input stream associated with a resource associated with class of the caller code.
     * Beware: to locate resource string file, this function uses caller class information; in
     * execution trace it will be reported as a call to the default no-info logging function for the
     * caller.
     */
    public static InputStream getResourceStream(String resourceName) {
        return getResourceStream(getCallerResourceOwner(), resourceName);
    }

    /**
     * Returns an input stream for a resource associated with specified resource owner.
     */
    public static InputStream getResourceStream(Class owner, String resourceName) {
        return getResourceStream(owner, resourceName, true);
    }

    /**
     * Returns an input stream for a resource associated with specified resource owner.
     */
    public static InputStream getResourceStream(Class owner, String resourceName, boolean absenceOfResourceIsAnError) {
        // Class.getResourceAsStream resolves a name without a leading '/' relative to the owner's
        // package.
        InputStream stream = owner.getResourceAsStream(resourceName);

        if (stream == null) {
            if (absenceOfResourceIsAnError) {
                String className = owner.getName();
                MissingResourceException ex = new MissingResourceException(
                        "Cannot open stream for resource \"" + resourceName + "\" of class " + className,
                        className,
                        resourceName);

                ErrorLog.log(ex);
            }
            // A missing resource gives an empty stream, never null. Readers therefore see zero
            // bytes, and copyResourceToFile writes an empty file.
            return EmptyInputStream.emptyInputStream();
        } else {
            return stream;
        }
    }

    /**
     * Copies content of a resource associated with class of the caller code to a specified file.
     * Beware: to locate resource string file, this function uses caller class information; in
     * execution trace it will be reported as a call to the default no-info logging function for the
     * caller.
     */
    public static void copyResourceToFile(String resourceName, File destFile)
        throws IOException {

        copyResourceToFile(getCallerResourceOwner(), resourceName, destFile);
    }

    /**
     * Copies content of a resource associated with specified resource owner to a file.
     */
    public static void copyResourceToFile(Class owner, String resourceName, File destFile)
        throws IOException {

        OutputStream out = null;
        try {
            // The destination is created or truncated before the resource is opened, so a missing
            // resource still leaves an empty file.
            out = new FileOutputStream(destFile);
            copyResourceToStream(owner, resourceName, out);
            // Closing inside the try lets a failed flush or close surface as IOException. The
            // quiet close in finally covers the paths where an exception was thrown earlier.
            out.close();
        } finally {
            ClosingUtils.closeQuietly(out);
        }
    }

    /**
     * Copies content of a resource associated with class of the caller code to a specified output
     * stream. Beware: to locate resource string file, this function uses caller class information;
     * in execution trace it will be reported as a call to the default no-info logging function for
     * the caller.
     */
    public static void copyResourceToStream(String resourceName, OutputStream out)
        throws IOException {

        copyResourceToStream(getCallerResourceOwner(), resourceName, out);
    }

    /**
     * Copies content of a resource associated with specified resource owner to an output stream.
     */
    public static void copyResourceToStream(Class owner, String resourceName, OutputStream out)
        throws IOException {

        InputStream in = null;

        try {
            in = getResourceStream(owner, resourceName);
            IOUtils.copyStream(in, out, IOUtils.DEFAULT_BUFFER_SIZE);
            // Closed here so that a close failure propagates; the finally block only covers
            // earlier failures.
            in.close();
        } finally {
            ClosingUtils.closeQuietly(in);
        }
    }

    // ###
    // ### Stream reading
    // ###

    /**
     * Returns string value of a text resource associated with a class of the caller code (decoded
     * using ASCII encoding). Beware: to locate resource string file, this function uses caller
     * class information; in execution trace it will be reported as a call to the default no-info
     * logging function for the caller.
     */
    public static String getResourceAsAsciiString(String resourceName) {
        return getResourceAsAsciiString(new ClassPathResource(resourceName, getCallerResourceOwner()));
    }

    /**
     * Returns string value of a text resource associated with a class (decoded using ASCII
     * encoding).
     */
    public static String getResourceAsAsciiString(Resource resource) {
        return getResourceAsByteArray(resource).toAsciiString();
    }

    /**
     * Returns string value of a text resource associated with a class of the caller code (decoded
     * using UTF-8 encoding). Beware: to locate resource string file, this function uses caller
     * class information; in execution trace it will be reported as a call to the default no-info
     * logging function for the caller.
     */
    public static String getResourceAsUtf8String(String resourceName) {
        return getResourceAsUtf8String(new ClassPathResource(resourceName, getCallerResourceOwner()));
    }

    /**
     * Returns string value of a text resource associated with a class (decoded using UTF-8
     * encoding).
     */
    public static String getResourceAsUtf8String(Resource resource) {
        return getResourceAsByteArray(resource).toUtf8String();
    }

    /**
     * Returns a copy of all bytes of a resource associated with a class of the caller code. Beware:
     * to locate resource string file, this function uses caller class information; in execution
     * trace it will be reported as a call to the default no-info logging function for the caller.
     */
    public static byte[] getResourceAsBytes(String resourceName) {
        return getResourceAsBytes(new ClassPathResource(resourceName, getCallerResourceOwner()));
    }

    /**
     * Returns a copy of all bytes of a resource associated with a class.
     */
    public static byte[] getResourceAsBytes(Resource resource) {
        return getResourceAsByteArray(resource).getBytesCopy();
    }

    /**
     * Returns a in-memory stream on top of all bytes of a resource associated with a class of the
     * caller code. Beware: to locate resource string file, this function uses caller class
     * information; in execution trace it will be reported as a call to the default no-info logging
     * function for the caller.
     */
    public static InputStream getResourceInMemoryStream(String resourceName) {
        return getResourceInMemoryStream(new ClassPathResource(resourceName, getCallerResourceOwner()));
    }

    /**
     * Returns a in-memory stream on top of all bytes of a resource associated with a class.
     */
    public static InputStream getResourceInMemoryStream(Resource resource) {
        return getResourceAsByteArray(resource).getInputStream();
    }

    /**
     * Returns byte array of a resource file associated with a class of the caller code. Beware: to
     * locate resource string file, this function uses caller class information; in execution trace
     * it will be reported as a call to the default no-info logging function for the caller.
     */
    public static ByteArray getResourceAsByteArray(String resourceName) {
        return getResourceAsByteArray(new ClassPathResource(resourceName, getCallerResourceOwner()));
    }

    /**
     * Returns byte array of a resource file associated with a class.
     */
    public static ByteArray getResourceAsByteArray(Resource resource) {

        InputStream in = null;

        ByteArray buffer = new ByteArray(1024);

        try {

            in = resource.getInputStream();

            buffer.addAllStreamBytes(in, 1024);

            in.close();

        } catch (IOException e) {
            ErrorLog.log(e);
            buffer.clear();
            return buffer;
        } finally {
            ClosingUtils.closeQuietly(in);
        }

        return buffer;
    }

    // ###
    // ### Misc
    // ###

    /**
     * Reads Java-format string resource for the class from which this function is called. Beware:
     * to locate resource string file, this function uses caller class information; in execution
     * trace it will be reported as a call to the default no-info logging function for the caller.
     */
    public static Properties getPropertiesResource(String resourceName) {
        return getPropertiesResource(getCallerResourceOwner(), resourceName);
    }

    /**
     * Reads Java-format string resource for the specified resource owner.
     */
    public static Properties getPropertiesResource(Class owner, String resourceName) {
        return getPropertiesResource(owner, resourceName, true);
    }

    /**
     * Reads Java-format string resource for the specified resource owner.
     */
    public static Properties getPropertiesResource(Class owner, String resourceName, boolean absenceOfResourceIsAnError) {
        Properties props = new Properties();
        InputStream in = null;
        try {
            in = getResourceStream(owner, resourceName, absenceOfResourceIsAnError);
            // Properties.load(InputStream) reads ISO-8859-1, unlike the string bundles, which are
            // read as UTF-8.
            props.load(in);
            in.close();
        } catch (IOException ignored) {
        } finally {
            ClosingUtils.closeQuietly(in);
        }
        return props;
    }

    /**
     * Reads Java-format string resource for the class from which this function is called. Beware:
     * to locate resource string file, this function uses caller class information; in execution
     * trace it will be reported as a call to the default no-info logging function for the caller.
     */
    public static Map<String, String> getPropertiesResourceAsMap(String resourceName) {
        return getPropertiesResourceAsMap(getCallerResourceOwner(), resourceName);
    }

    /**
     * Reads Java-format string resource for the specified resource owner.
     */
    public static Map<String, String> getPropertiesResourceAsMap(Class owner, String resourceName) {
        return getPropertiesResourceAsMap(owner, resourceName, true);
    }

    /**
     * Reads Java-format string resource for the specified resource owner.
     */
    public static Map<String, String> getPropertiesResourceAsMap(
        Class owner, String resourceName, boolean absenceOfResourceIsAnError) {

        return PropertiesUtils.toMap(
            getPropertiesResource(owner, resourceName, absenceOfResourceIsAnError));
    }

    /**
     * Reads various list format from a resource associated with a class and stores items in the
     * list. Beware: to locate resource string file, this function uses caller class information; in
     * execution trace it will be reported as a call to the default no-info logging function for the
     * caller.
     */
    public static List<String> getResourceAsList(String resourceName) {
        return getResourceAsList(getCallerResourceOwner(), resourceName);
    }

    /**
     * Reads various list format from a resource associated with a class and stores items in the
     * list.
     */
    public static List<String> getResourceAsList(Class owner, String resourceName) {
        InputStream in = null;
        try {
            in = getResourceStream(owner, resourceName);
            List<String> res = ListFileParser.parseAsList(in);
            in.close();
            return res;
        } catch (IOException ex) {
            // A failed read is logged and yields an immutable empty list.
            ErrorLog.log(ex);
            return Collections.emptyList();
        } finally {
            ClosingUtils.closeQuietly(in);
        }
    }

    /**
     * Reads various list format from a resource associated with a class and stores items in the
     * set. Beware: to locate resource string file, this function uses caller class information; in
     * execution trace it will be reported as a call to the default no-info logging function for the
     * caller.
     */
    public static Set<String> getResourceAsSet(String resourceName) {
        return getResourceAsSet(getCallerResourceOwner(), resourceName);
    }

    /**
     * Reads various list format from a resource associated with a class and stores items the set.
     */
    public static Set<String> getResourceAsSet(Class owner, String resourceName) {
        InputStream in = null;
        try {
            in = getResourceStream(owner, resourceName);
            Set<String> set = ListFileParser.parseAsSet(in);
            in.close();
            return set;
        } catch (IOException ex) {
            // A failed read is logged and yields an immutable empty set.
            ErrorLog.log(ex);
            return Collections.emptySet();
        } finally {
            ClosingUtils.closeQuietly(in);
        }
    }

    /**
     * Reads an image resource associated with a class from which this function is called (not using
     * {@link ImageIO}).
     */
    public static Image getResourceImage(String resourceName) {
        return getResourceImage(getCallerResourceOwner(), resourceName);
    }

    /**
     * Reads an image resource associated with a specified resource owner (not using {@link
     * ImageIO}).
     */
    public static Image getResourceImage(Class owner, String resourceName) {
        return getResourceImage(owner, resourceName, true);
    }

    /**
     * Reads an image resource associated with a specified resource owner (not using {@link
     * ImageIO}).
     */
    public static Image getResourceImage(Class owner, String resourceName, boolean absenceOfResourceIsAnError) {

        URL url = owner.getResource(resourceName);

        if (url == null) {
            return handleMissingImageResource(owner, resourceName, absenceOfResourceIsAnError);
        } else {
            // Toolkit.createImage loads the image asynchronously, so its pixels and size may not
            // be available yet when it is returned.
            return Toolkit.getDefaultToolkit().createImage(url);
        }
    }

    /**
     * Reads an image resource associated with class from which this function is called with {@link
     * ImageIO}.
     */
    public static BufferedImage getResourceBufferedImage(String resourceName) {
        return getResourceBufferedImage(getCallerResourceOwner(), resourceName);
    }

    /**
     * Reads an image resource associated with a specified resource owner with {@link ImageIO}.
     */
    public static BufferedImage getResourceBufferedImage(Class owner, String resourceName) {
        return getResourceBufferedImage(owner, resourceName, true);
    }

    /**
     * Reads an image resource associated with a specified resource owner with {@link ImageIO}.
     */
    public static BufferedImage getResourceBufferedImage(Class owner, String resourceName, boolean absenceOfResourceIsAnError) {
        URL url = owner.getResource(resourceName);
        if (url == null) {
            return handleMissingImageResource(owner, resourceName, absenceOfResourceIsAnError);
        } else {
            try {
                // ImageIO.read returns null when no reader handles the format. A read failure
                // gives EMPTY_IMAGE, logged when the image is required.
                return ImageIO.read(url);
            } catch (IOException e) {
                if (absenceOfResourceIsAnError) {
                    ErrorLog.log(e);
                }
                return EMPTY_IMAGE;
            }
        }
    }

    /**
     * A required image that is missing is logged and replaced by EMPTY_IMAGE. An optional one
     * gives null.
     */
    private static BufferedImage handleMissingImageResource(Class owner, String resourceName, boolean absenceOfResourceIsAnError) {
        if (absenceOfResourceIsAnError) {
            String className = owner.getName();
            MissingResourceException ex = new MissingResourceException(
                    "Cannot load image \"" + resourceName + "\" for class " + className,
                    className,
                    resourceName);

            ErrorLog.log(ex);
            return EMPTY_IMAGE;
        } else {
            return null;
        }
    }

    /**
     * Loads {@link ImageIcon} from specified image resource.
     */
    public static ImageIcon getResourceIcon(String resourceName) {
        return getResourceIcon(getCallerResourceOwner(), resourceName);
    }

    /**
     * Loads {@link ImageIcon} from specified image resource.
     */
    public static ImageIcon getResourceIcon(Class owner, String resourceName) {
        return getResourceIcon(owner, resourceName, true);
    }

    /**
     * Loads {@link ImageIcon} from specified image resource.
     */
    public static ImageIcon getResourceIcon(Class owner, String resourceName, boolean absenceOfResourceIsAnError) {
        Image image = getResourceImage(owner, resourceName, absenceOfResourceIsAnError);
        if (image != null) {
            // ImageIcon waits for the image to load, so the icon's size is known once it is
            // constructed.
            return new ImageIcon(image);
        } else {
            // Reached only when the resource is missing and its absence is not an error.
            return null;
        }
    }

    // ###
    // ### Spring
    // ###

    public static ClassPathResource classPathResource(String resourceName) {
        return new ClassPathResource(resourceName, getCallerResourceOwner());
    }

    public static Class getCallerResourceOwner() {
        // The depth argument counts stack frames, so every caller-detecting overload calls this
        // directly in its own body, keeping the same distance to the user's code. Adding an
        // intermediate helper call would change which class is found.
        return getTopOuterClass(CallTracker.getCallerClass(1));
    }

    /**
     * A new resolver is created on each call. The pattern follows Spring's syntax, for example
     * with a "classpath*:" prefix and wildcards.
     */
    public static Resource[] getResources(String pattern) throws IOException {
        return new PathMatchingResourcePatternResolver().getResources(pattern);
    }

    /**
     * Climbs declaring classes until a top-level class is reached. Local and anonymous classes
     * have no declaring class, so a name like "Outer$1" is returned unchanged; getResourceString
     * then cuts such names at '$' itself.
     */
    private static Class getTopOuterClass(Class c) {
        while (c.getDeclaringClass() != null) {
            c = c.getDeclaringClass();
        }
        return c;
    }

    // ###
    // ### Actual resource bundles control
    // ###

    private static final class ResourceBundleControl extends ResourceBundle.Control {

        /**
         * "utf8.properties" is a format name the base Control does not know. Listing only it keeps
         * getBundle from looking for class-based bundles, and makes every load go through
         * newBundle below.
         */
        private static final List<String> UTF8_PROPERTIES_FORMAT = Collections.singletonList("utf8.properties");

        @Override
        public List<String> getFormats(String baseName) {
            AssertUtils.checkParamIsNotNull(baseName);
            return UTF8_PROPERTIES_FORMAT;
        }

        @Override
        public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload) throws IOException {

            // The only format getFormats returns.
            AssertUtils.checkParam(
                    format.equals("utf8.properties"),
                    "Unknown format: " + format);

            String bundleName = toBundleName(baseName, locale);
            // The file extension stays ".properties". Example: base "com.x.string" with locale de
            // gives the resource "com/x/string_de.properties".
            String resourceName = toResourceName(bundleName, "properties");
            InputStream stream = loader.getResourceAsStream(resourceName);
            if (stream != null) {
                // Default properties format is ISO-8859-1, so choosing UTF-8
                // encoding:
                //
                Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                try {
                    ResourceBundle bundle = new PropertyResourceBundle(reader);
                    // Closed inside the try so that a close failure propagates; the finally block
                    // handles a failed parse.
                    reader.close();
                    return bundle;
                } finally {
                    ClosingUtils.closeQuietly(reader);
                }
            } else {
                // null tells getBundle that this locale has no file, so it moves on to the next
                // candidate locale.
                return null;
            }
        }
    }
}
