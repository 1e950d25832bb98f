/*
 * Reads the test resources items.list, data.properties and dot.png by bare name through every
 * ResourceUtils accessor and checks that all forms agree. It also covers list parsing, and the
 * fallbacks for missing resources: empty content, an empty list, and a one-pixel replacement image
 * unless that is turned off.
 */
package com.telteno.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.telteno.common.io.ByteArray;
import com.telteno.common.io.IOUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.core.io.Resource;

public class ResourceUtilsTest {

    /**
     * Expected content of items.list: a comment, a blank line, a padded entry and a repeat, the
     * cases the list readers must skip, trim or keep.
     */
    private static final String LIST = "# greetings\n\n  first \nsecond\nfirst\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsResourceFilesInEveryForm() throws Exception {
        assertNotNull(ResourceUtils.getResourceUrl("items.list"));
        assertEquals(new ByteArray(LIST), new ByteArray(ResourceUtils.getResourceStream("items.list")));
        assertEquals(LIST, ResourceUtils.getResourceAsAsciiString("items.list"));
        assertEquals(LIST, ResourceUtils.getResourceAsUtf8String("items.list"));
        assertArrayEquals(LIST.getBytes("US-ASCII"), ResourceUtils.getResourceAsBytes("items.list"));
        assertEquals(new ByteArray(LIST), ResourceUtils.getResourceAsByteArray("items.list"));
        assertEquals(new ByteArray(LIST), new ByteArray(ResourceUtils.getResourceInMemoryStream("items.list")));
        File copy = new File(tmp.getRoot(), "copy.list");
        ResourceUtils.copyResourceToFile("items.list", copy);
        assertEquals(LIST, IOUtils.getFileBytes(copy).toAsciiString());
        ByteArray out = new ByteArray();
        ResourceUtils.copyResourceToStream("items.list", out);
        assertEquals(LIST, out.toAsciiString());
        assertTrue(ResourceUtils.classPathResource("items.list").exists());
        assertEquals("value", ResourceUtils.getPropertiesResource("data.properties").getProperty("name"));
        assertEquals(Collections.singletonMap("name", "value"), ResourceUtils.getPropertiesResourceAsMap("data.properties"));
        // The classpath*: pattern searches every classpath root, and exactly one list file lives
        // in this package.
        Resource[] found = ResourceUtils.getResources("classpath*:com/telteno/common/util/*.list");
        assertEquals(1, found.length);
        assertEquals("items.list", found[0].getFilename());
    }

    @Test
    public void listFilesSkipCommentsAndBlankLines() {
        // Lines are trimmed, comments and blank lines dropped, and duplicates kept.
        assertEquals(Arrays.asList("first", "second", "first"), ResourceUtils.getResourceAsList("items.list"));
        // The set keeps first-seen order and drops the repeated "first".
        assertEquals(Arrays.asList("first", "second"), new ArrayList<String>(ResourceUtils.getResourceAsSet("items.list")));
    }

    @Test
    public void missingResourceGivesEmptyContent() throws Exception {
        // A missing resource gives an empty stream, not null or an exception.
        assertEquals(-1, ResourceUtils.getResourceStream("missing").read());
        assertEquals(0, ResourceUtils.getResourceAsByteArray("missing").getSize());
        assertEquals(Collections.emptyList(), ResourceUtils.getResourceAsList("missing"));
    }

    @Test
    public void loadsImagesAndReplacesMissingOnes() {
        BufferedImage image = ResourceUtils.getResourceBufferedImage("dot.png");
        assertEquals(2, image.getWidth());
        // Pixel (1,0) must be pure blue once the alpha byte is masked off.
        assertEquals(0x0000ff, image.getRGB(1, 0) & 0xffffff);
        assertEquals(2, ResourceUtils.getResourceIcon("dot.png").getIconWidth());
        // A missing image is replaced by a one-pixel image, and a second lookup returns that same
        // instance.
        BufferedImage empty = ResourceUtils.getResourceBufferedImage("missing.png");
        assertEquals(1, empty.getWidth());
        assertSame(empty, ResourceUtils.getResourceImage("missing.png"));
        // With the final flag false, no replacement is made and null comes back.
        assertNull(ResourceUtils.getResourceImage(ResourceUtilsTest.class, "missing.png", false));
        assertNull(ResourceUtils.getResourceIcon(ResourceUtilsTest.class, "missing.png", false));
    }
}
