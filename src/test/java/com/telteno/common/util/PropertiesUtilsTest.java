/*
 * Round-trips a small map through PropertiesUtils conversions and through readers and writers for
 * files, streams and character streams, and pins the exact sorted output. The map holds a value
 * with a space, a key with a space and a non-ASCII value, the cases that need escaping.
 */
package com.telteno.common.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertiesUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Map<String, String> map() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("b", "2");
        map.put("a", "1 x");
        map.put("c d", "\u00e9");
        return map;
    }

    @Test
    public void roundTripsThroughFilesStreamsAndWriters() throws Exception {
        assertEquals(map(), PropertiesUtils.toMap(PropertiesUtils.toProperties(map())));
        File file = new File(tmp.getRoot(), "p.properties");
        PropertiesUtils.writeProperties(map(), file, "comment");
        assertEquals(map(), PropertiesUtils.readProperties(file));
        StringWriter writer = new StringWriter();
        PropertiesUtils.writeProperties(map(), writer, null);
        assertEquals(map(), PropertiesUtils.readProperties(new StringReader(writer.toString())));
        // The sub directory does not exist yet, so the sorted writer has to create it.
        File sorted = new File(tmp.getRoot(), "sub/sorted.properties");
        PropertiesUtils.writePropertiesSorted(map(), sorted);
        assertEquals(map(), PropertiesUtils.readProperties(sorted));
        // A bare relative name has no parent directory, which the sorted writer must also handle;
        // the file is deleted afterwards.
        File bare = new File("PropertiesUtilsTest.properties");
        try {
            PropertiesUtils.writePropertiesSorted(map(), bare);
            assertEquals(map(), PropertiesUtils.readProperties(bare));
        } finally {
            bare.delete();
        }
    }

    @Test
    public void writesSortedEscapedLinesWithoutComments() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PropertiesUtils.writePropertiesSorted(map(), out);
        String n = System.lineSeparator();
        // Keys come out sorted, no comment or date line is written, the space in the key is
        // escaped, and é becomes a Unicode escape with upper-case hex digits.
        assertEquals("a=1 x" + n + "b=2" + n + "c\\ d=\\u00E9" + n, out.toString("US-ASCII"));
    }
}
