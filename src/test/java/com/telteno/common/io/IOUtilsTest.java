/*
 * Tests IOUtils file and stream helpers inside a JUnit temporary folder: copying, renaming,
 * comparing and deleting files and directories, converting between relative and absolute paths,
 * checking and replacing unacceptable name characters, deleting files by wildcard with or without
 * recursion, the exact FIOException texts on failure, and helpers that copy, read, drain, write
 * and serialize data.
 */
package com.telteno.common.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IOUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes UTF-8 text under the temporary root; paths such as "src/a.txt" and
     * "deep/more/two.txt" are passed without creating their folders first.
     */
    private File file(String path, String content) throws Exception {
        File file = new File(tmp.getRoot(), path);
        IOUtils.writeToFile(content.getBytes("UTF-8"), file);
        return file;
    }

    @Test
    public void copiesRenamesComparesAndDeletesFiles() throws Exception {
        File root = tmp.getRoot();
        File a = file("src/a.txt", "alpha");
        File copy = new File(root, "copy.txt");
        IOUtils.copyFile(a, copy);
        assertTrue(IOUtils.isFilesContentEqual(a, copy));
        // Neither "dst" nor "dst/deep" exists beforehand; the copied file must then match the
        // source.
        IOUtils.copyDir(new File(root, "src"), new File(root, "dst/deep"));
        assertTrue(IOUtils.isFilesContentEqual(a, new File(root, "dst/deep/a.txt")));
        // The files differ only in the case of the last letter, so the comparison is by exact
        // bytes.
        assertFalse(IOUtils.isFilesContentEqual(a, file("other.txt", "alphA")));
        IOUtils.rename(copy, new File(root, "moved.txt"), false);
        assertFalse(copy.exists());
        assertTrue(IOUtils.isFilesContentEqual(a, new File(root, "moved.txt")));
        IOUtils.deleteDir(new File(root, "dst"));
        assertFalse(new File(root, "dst").exists());
        IOUtils.deleteFile(a.getPath());
        assertFalse(a.exists());
        IOUtils.mkDir(new File(root, "made/here").getPath());
        assertTrue(IOUtils.isDirectory(new File(root, "made/here").getPath()));
        // Expects true for a file that does not exist yet, and the next check expects the probe to
        // leave no file behind.
        assertTrue(IOUtils.checkFileIsWritable(new File(root, "new.txt")));
        assertFalse(new File(root, "new.txt").exists());

        // The relative path uses the platform separator.
        assertEquals("src" + File.separator + "a.txt", IOUtils.getRelativePath(a, root));
        assertNull(IOUtils.getRelativePath(root, a));
        // "<root>x" starts with the root's text but is not inside it, so the expected result is
        // null, not a string-prefix match.
        assertNull(IOUtils.getRelativePath(new File(root + "x", "a.txt"), root));
        // A directory relative to itself gives the empty string.
        assertEquals("", IOUtils.getRelativePath(root, root));
        assertEquals(new File(root, "x/y"), IOUtils.relativeToAbsolute("x/y", root));
        // An absolute path is returned as it is, ignoring the base.
        assertEquals(a, IOUtils.relativeToAbsolute(a.getAbsolutePath(), new File("elsewhere")));
        assertEquals(new File("a/b"), IOUtils.PATH_TO_FILE_CONVERTER.convert("a/b"));
        assertEquals("a_b_c", IOUtils.replaceUnacceptableChars("a:b?c", '_'));
        assertTrue(IOUtils.containsNonASCIIorUnnacceptableChars("caf\u00e9"));
        // The '|' in the directory part is enough to flag the whole path.
        assertTrue(IOUtils.containsNonAsciiOrUnnacceptableChars(new File("a|b/c.txt")));
        assertFalse(IOUtils.containsNonAsciiOrUnnacceptableChars(new File("ok/c.txt")));
    }

    @Test
    public void deletesFilesMatchingPatternRecursivelyOnlyWhenAsked() throws Exception {
        File root = tmp.getRoot();
        String[] names = {"x.tmp", "x.tmp.bak", "xtmp", "abc.txt", "abcd.txt", "sub/y.tmp", "sub/axc.txt"};
        for (String name : names) {
            file(name, name);
        }
        // Trace: "*.tmp" without recursion deletes only x.tmp in the root; x.tmp.bak does not end
        // in ".tmp", xtmp has no dot, and sub/y.tmp is skipped. The recursive "a?c.txt" call,
        // given a root with a trailing separator, deletes abc.txt and sub/axc.txt but not
        // abcd.txt, since '?' takes exactly one character.
        IOUtils.deleteFilesAllSubdirs(root, "*.tmp", false);
        IOUtils.deleteFilesAllSubdirs(root.getPath() + File.separator, "a?c.txt", true);
        List<String> left = new ArrayList<String>();
        for (String name : names) {
            if (new File(root, name).exists()) {
                left.add(name);
            }
        }
        // Survivors are listed in the order of the names array.
        assertEquals(Arrays.asList("x.tmp.bak", "xtmp", "abcd.txt", "sub/y.tmp"), left);
    }

    @Test
    public void failedStepsThrowFIOExceptionWithResourceText() throws Exception {
        File plain = file("plain", "x");
        File under = new File(plain, "dir");
        // mkdirs under a regular file fails with "Cannot create directory <path>."; the localized
        // message is expected to equal it.
        FIOException e = assertThrows(FIOException.class, () -> IOUtils.mkdirs(under));
        assertEquals("Cannot create directory " + under.getAbsolutePath() + ".", e.getMessage());
        assertEquals(e.getMessage(), e.getLocalizedMessage());
        assertEquals("Cannot create directory " + plain.getAbsolutePath() + ": a file of that name already exists.",
                assertThrows(FIOException.class, () -> IOUtils.mkDir(plain.getPath())).getMessage());
        // The invalid-character message wins even though the parent is a plain file; note the
        // space before the final period in the expected text.
        assertEquals("Cannot create directory " + new File(plain, "a?b").getAbsolutePath()
                + ": the path has non-ASCII or invalid characters .",
                assertThrows(FIOException.class, () -> IOUtils.mkDir(new File(plain, "a?b").getPath())).getMessage());

        File missing = new File(tmp.getRoot(), "missing");
        File dest = new File(tmp.getRoot(), "dest");
        assertEquals("Cannot rename " + missing.getAbsolutePath() + " to " + dest.getAbsolutePath() + ".",
                assertThrows(FIOException.class, () -> IOUtils.rename(missing, dest, false)).getMessage());
        // With the flag true the failure is a FileNotFoundException cause and the text says
        // "rename file"; with false there is no such wording.
        e = assertThrows(FIOException.class, () -> IOUtils.rename(missing, dest, true));
        assertTrue(e.getCause() instanceof FileNotFoundException);
        assertEquals("Cannot rename file " + missing.getAbsolutePath() + " to " + dest.getAbsolutePath() + ".",
                e.getMessage());

        File dir = tmp.newFolder("dir");
        // The expected text embeds the underlying error for opening a directory for writing, "(Is
        // a directory)", the wording Unix-like systems report.
        assertEquals("Cannot write file " + dir.getAbsolutePath() + ": " + dir.getAbsolutePath() + " (Is a directory).",
                assertThrows(FIOException.class, () -> IOUtils.checkFileIsWritable(dir)).getMessage());
    }

    @Test
    public void copiesReadsAndConsumesStreams() throws Exception {
        byte[] data = new byte[20000];
        // A fixed seed keeps the 20000 random bytes the same on each run.
        new java.util.Random(1).nextBytes(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        final List<Integer> progress = new ArrayList<Integer>();
        IOUtils.copyStream(new ByteArrayInputStream(data), out, new byte[8192], progress::add);
        assertArrayEquals(data, out.toByteArray());
        // Progress is cumulative per filled buffer: 8192, 16384, then 20000 once the last 3616
        // bytes are copied.
        assertEquals(Arrays.asList(8192, 16384, 20000), progress);

        byte[] part = new byte[5];
        // Offset 1, length 3 puts the first three bytes into part[1..3] and leaves both ends zero.
        IOUtils.readFully(new ByteArrayInputStream(data), part, 1, 3);
        assertArrayEquals(new byte[] {0, data[0], data[1], data[2], 0}, part);

        InputStream in = new ByteArrayInputStream(data);
        IOUtils.consumeStreamContent(in);
        assertEquals(-1, in.read());
        StringReader reader = new StringReader("text");
        IOUtils.consumeReaderContent(reader);
        assertEquals(-1, reader.read());
        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(zipBytes);
        zip.putNextEntry(new ZipEntry("a"));
        zip.write(data);
        zip.close();
        ZipInputStream zipIn = new ZipInputStream(new ByteArrayInputStream(zipBytes.toByteArray()));
        // Draining the zip stream leaves no further entry.
        IOUtils.consumeZipStreamContent(zipIn);
        assertNull(zipIn.getNextEntry());

        File file = new File(tmp.getRoot(), "deep/data.bin");
        IOUtils.writeToFile(new ByteArray(data), file);
        assertArrayEquals(data, IOUtils.getFileBytes(file).getBytesCopy());
        // A bare relative name with no parent directory; it is deleted in finally so the working
        // directory is left as it was.
        File bare = new File("IOUtilsTest.tmp");
        try {
            IOUtils.writeToFile(data, bare);
            assertEquals(data.length, bare.length());
        } finally {
            bare.delete();
        }
        file("deep/more/two.txt", "12");
        // The length is summed over the whole tree: data.bin's 20000 bytes plus two.txt's 2.
        assertEquals(20002, IOUtils.getLength(Arrays.asList(new File(tmp.getRoot(), "deep"))));

        ArrayList<String> list = new ArrayList<String>(Arrays.asList("a", "b"));
        assertEquals(list, IOUtils.deserialize(IOUtils.serialize(list), ArrayList.class));
    }

    @Test
    public void readFullyThrowsEOFExceptionOnShortStream() {
        // Two bytes are available but five are needed, so readFully throws EOFException instead of
        // returning short.
        assertThrows(EOFException.class, () -> IOUtils.readFully(new ByteArrayInputStream(new byte[2]), new byte[5], 0, 5));
    }
}
