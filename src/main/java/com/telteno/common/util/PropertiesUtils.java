/*
 * Converts between Properties and string maps, and reads and writes them in the Properties text
 * format through streams, readers or files. The sorted writers first let Properties.store write
 * the map into an in-memory buffer so keys and values come out escaped. They then parse those
 * lines back, order them by key and write them out without the comment lines store adds. File
 * variants open and close their own streams, while stream and writer variants leave closing to the
 * caller.
 */
package com.telteno.common.util;

import com.telteno.common.io.ByteArray;
import com.telteno.common.io.ClosingUtils;
import com.telteno.common.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public abstract class PropertiesUtils
{
    public static Map<String, String> toMap(Properties properties)
    {
        int size = properties.size();
        // This capacity keeps the entry count under HashMap's 0.75 load factor, so filling it
        // needs no resize. For example, 9 properties give 13, rounded to a table of 16 that holds
        // 12 entries.
        Map<String, String> map = new HashMap<String, String>(size + size/3 + 1);

        // stringPropertyNames also takes in default properties and skips entries whose key or
        // value is not a String.
        for (String propName : properties.stringPropertyNames()) {
            map.put(propName, properties.getProperty(propName));
        }

        return map;
    }

    public static Properties toProperties(Map<String, String> propertiesMap)
    {
        Properties properties = new Properties();
        properties.putAll(propertiesMap);
        return properties;
    }

    public static Map<String, String> readProperties(InputStream in)
        throws IOException
    {
        Properties properties = new Properties();
        properties.load(in);
        return toMap(properties);
    }

    public static Map<String, String> readProperties(Reader in)
        throws IOException
    {
        Properties properties = new Properties();
        properties.load(in);
        return toMap(properties);
    }

    public static Map<String, String> readProperties(File file)
        throws IOException
    {
        InputStream in = null;

        try
        {
            in = new BufferedInputStream(new FileInputStream(file), IOUtils.DEFAULT_BUFFER_SIZE);

            Map<String, String> properties = readProperties(in);

            // Closing inside the try lets a close failure surface as an IOException; the quiet
            // close in finally covers the path where reading threw.
            in.close();

            return properties;
        }
        finally
        {
            ClosingUtils.closeQuietly(in);
        }
    }

    public static void writeProperties(Map<String, String> propertiesMap, File file, String comments)
        throws IOException
    {
        OutputStream out = null;

        try
        {
            out = new BufferedOutputStream(new FileOutputStream(file));

            toProperties(propertiesMap).store(out, comments);

            out.close();
        }
        finally
        {
            ClosingUtils.closeQuietly(out);
        }
    }

    public static void writeProperties(Map<String, String> propertiesMap, OutputStream out, String comments)
        throws IOException
    {
        toProperties(propertiesMap).store(out, comments);
    }

    public static void writeProperties(Map<String, String> propertiesMap, Writer out, String comments)
        throws IOException
    {
        toProperties(propertiesMap).store(out, comments);
    }

    public static void writePropertiesSorted(Map<String, String> map, OutputStream out)
        throws IOException
    {
        // store output goes into this in-memory buffer and is read back from it, so the text is
        // produced by Properties' own escaping rules.
        ByteArray buffer = new ByteArray(32768);
        // Even with an empty comment, store writes "#" lines for the comment and a timestamp;
        // readAndSort drops them.
        writeProperties(map, buffer, "");
        Map<String, String> sortedMap = readAndSort(buffer.getInputStream());
        writeToStream(sortedMap, out);
    }

    public static void writePropertiesSorted(Map<String, String> map, File file)
        throws IOException
    {
        // The parent directories are created first so that opening the FileOutputStream does not
        // fail on a missing directory.
        IOUtils.mkdirs(file.getAbsoluteFile().getParentFile());

        OutputStream out = null;

        try
        {
            out = new BufferedOutputStream(new FileOutputStream(file), IOUtils.DEFAULT_BUFFER_SIZE);
            writePropertiesSorted(map, out);
            out.close();
        }
        finally
        {
            ClosingUtils.closeQuietly(out);
        }
    }

    private static Map<String, String> readAndSort(InputStream in)
        throws IOException
    {
        BufferedReader memIn = new BufferedReader(new InputStreamReader(in, "US-ASCII"));
        // TreeMap orders the entries by the natural String order of the key text as escaped by
        // store.
        Map<String, String> sortedMap = new TreeMap<String, String>();

        String line;
        while ((line = memIn.readLine()) != null)
        {
            if (!line.startsWith("#"))
            {
                // Lines without '=' are dropped; the text on each side of the first '=' is kept in
                // its escaped form.
                int eqSignIndex = line.indexOf('=');
                if (eqSignIndex != -1)
                    sortedMap.put(line.substring(0, eqSignIndex), line.substring(eqSignIndex + 1));
            }
        }

        return sortedMap;
    }

    private static void writeToStream(Map<String, String> sortedMap, OutputStream out)
        throws IOException
    {
        DataOutputStream dataOut = new DataOutputStream(new BufferedOutputStream(out));
        // Each entry ends with the platform's line separator rather than the one store used.
        String lineSeparator = System.getProperty("line.separator");

        for (Map.Entry<String, String> entry : sortedMap.entrySet())
        {
            String key = entry.getKey();
            String value = entry.getValue();
            // writeBytes keeps only the low byte of each char, which is lossless since the text is
            // ASCII.
            dataOut.writeBytes(key);
            dataOut.writeByte('=');
            dataOut.writeBytes(value);
            dataOut.writeBytes(lineSeparator);
        }

        // Only flushed: closing would also close the underlying stream
        dataOut.flush();
    }
}
