package com.telteno.commons.java.util.jar;

import com.telteno.common.io.ClosingUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.jar.Manifest;

/*
    Holds methods that help to deal with Jar file's manifest.
 */
public abstract class ManifestUtils {


    /**
     * Fetches the manifest associated with the passed class. One can pass any class belong to
     * the same jar file as the class which manifest is needed.
     *
     * @return the manifest from the jar file of passed class, or null if manifest
     * cannot be read.
     */
    public static Manifest getManifest(Class klass) {

        InputStream in = null;
        try {
            // A nested class's simple name finds no file, so baseUrl is null and new URL throws
            // MalformedURLException, giving null.
            URL baseUrl = klass.getResource(klass.getSimpleName() + ".class");
            // The leading slash resolves from the root of the base URL; for a class inside a jar,
            // that is the jar's root.
            URL manifestUrl = new URL(baseUrl, "/META-INF/MANIFEST.MF");
            in = manifestUrl.openStream();

            return new Manifest(in);

        } catch (NumberFormatException ex) {
            return null;
        } catch (IOException ex) {
            return null;
        } finally {
            ClosingUtils.closeQuietly(in);
        }
    }

}
