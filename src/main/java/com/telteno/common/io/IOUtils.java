package com.telteno.common.io;

import com.telteno.common.util.Converter;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.SimplePattern;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Collection;
import java.util.zip.ZipInputStream;

/**
 * Contains many file and stream operations that are wrapped with several
 * prerequisite and sanity checks.
 *
 */

public abstract class IOUtils {
    /**
     * Buffer length for copyFile, copyStream callers and both consumption buffers.
     */
    public static final int DEFAULT_BUFFER_SIZE = 8192;

    private final static char[] UNACCEPTABLE_CHARS =
            {'\\', '/', ':', '*', '?', '"', '<', '>', '|'};

    public final static Converter<String, File> PATH_TO_FILE_CONVERTER = new PathToFileConverter();


    public static boolean exists(String path) {
        return new File(path).exists();
    }

    public static boolean isDirectory(String path) {
        return new File(path).isDirectory();
    }

    public static boolean isDirectory(File file) {
        return file.isDirectory();
    }

    public static void deleteFile(String path) throws IOException {

        deleteFile(new File(path));
    }

    public static void deleteFile(File file) throws IOException {

        // A missing file is not an error; only a failed delete of an existing file throws.
        if (file.exists() && !file.delete()) {
            throw new FIOException(ResourceUtils.getDefaultResourceString(
                                    "cannotDelete", file.getAbsolutePath()),
                                    ResourceUtils.getResourceString(
                                    "cannotDelete", file.getAbsolutePath()));
        }
    }
    
    /**
     * Tries File.renameTo first; when that fails, a directory is merged into dest entry by entry,
     * and a file is copied and then deleted only when tryToCopy is true, otherwise an FIOException
     * is thrown.
     */
    public static void rename(File source, File dest, boolean tryToCopy) throws IOException {
       
        // try rename first - usually it is the fastest
        if (!source.renameTo(dest)) {
            
            if (source.isDirectory()) {
                
                // first, make sure dest directory is created. 
                // It can be if it has two levels like "dir1/dir2" and "dir1" not exists.
                mkdirs(dest);
                
                // append separators if not exists
                String sourcePath = source.getPath();
                // The separator is needed so that the path plus a child name forms a child path;
                // "a/b" plus "c" would otherwise give "a/bc".
                if (!sourcePath.endsWith(File.separator)) {
                    sourcePath += File.separatorChar; 
                }                
                String destPath = dest.getPath();
                if (!destPath.endsWith(File.separator)) {
                    destPath += File.separatorChar; 
                }                
                
                String[] fileList = source.list();
                if (fileList != null) {
                    // Each child is renamed with the same tryToCopy, so a child that cannot be
                    // moved throws and stops the walk, leaving the children handled so far already
                    // in dest.
                    for (int i = fileList.length - 1; i >= 0; i--) {
                        rename(new File(sourcePath + fileList[i]), 
                                            new File(destPath + fileList[i]), tryToCopy);
                    }
                }
                
                // Don't check if delete was successful, because maybe there are files left
                source.delete();
            }
            // copy content if tryCopy is true
            else {
                if (tryToCopy) {
                    try {
                        // Copy comes before delete, so if the delete fails the data exists in both
                        // places and the error is reported as cannotRenameFile.
                        copyFile(source, dest);
                        deleteFile(source);
                    }
                    catch (IOException ex) {
                        throw new FIOException(ResourceUtils.getDefaultResourceString(
                                "cannotRenameFile", source.getAbsolutePath(), dest.getAbsolutePath()), ex,
                                ResourceUtils.getResourceString(
                                "cannotRenameFile", source.getAbsolutePath(), dest.getAbsolutePath()));
                    }
                }
                else {
                    throw new FIOException(ResourceUtils.getDefaultResourceString(
                        "cannotRename", source.getAbsolutePath(), dest.getAbsolutePath()),
                        ResourceUtils.getResourceString(
                        "cannotRename", source.getAbsolutePath(), dest.getAbsolutePath()));
                }                
            }
        }
    }

    
    public static void rename(String source, String dest, boolean tryToCopy) throws IOException {
        
        rename(new File(source), new File(dest), tryToCopy);
    }    

    public static void deleteDir(String path) throws IOException {
        deleteDir(new File(path));
    }

    /**
     * Depth-first; a nonexistent dir lists as null and the final deleteFile does nothing. A child
     * that cannot be deleted throws, and what was already deleted stays deleted.
     */
    public static void deleteDir(File dir) throws IOException {
        String[] fileList = dir.list();

        if (fileList != null && fileList.length != 0) {

            StringBuilder builder = new StringBuilder(dir.getPath());
            builder.append(File.separatorChar);
            // The builder is cut back to this prefix length for each entry; e.g. "tmp/" has length
            // 4, so each pass yields "tmp/" plus one name.
            int origBuilderLength = builder.length();

            for (int i = fileList.length; --i >= 0;) {
                builder.setLength(origBuilderLength);
                builder.append(fileList[i]);
                File file = new File(builder.toString());

                if (file.isDirectory()) {
                    deleteDir(file);
                } else {
                    deleteFile(file);
                }
            }
        }

        // The directory is deleted last, because File.delete fails on a directory that still has
        // entries.
        deleteFile(dir);
    }

    /**
     * Recursively copies a directory from 'fromDir'  to 'toDir', if toDir doesn't exist tries to create it.
     * It will create all needed parent subfolders using the mkdirs() method.
     *
     * @param fromDir source directory
     * @param toDir destination directory - it will be created if it doesn't exist
     *
     * @throws IOException
     */
    public static void copyDir(File fromDir, File toDir) throws IOException {
        if(! toDir.exists()) {
            if(!toDir.mkdirs()) {
                throw new FIOException(ResourceUtils.getDefaultResourceString(
                "cannotCreateDir", toDir.getAbsolutePath()),
                ResourceUtils.getResourceString("cannotCreateDir", toDir.getAbsolutePath()));
            }
        }
        File[] files = fromDir.listFiles();
        if (files != null) {
            for (File sourceFile : files) {
                if (sourceFile.isDirectory()) {
                    copyDir(sourceFile, new File(toDir, sourceFile.getName()));
                }
                else {
                    if(fromDir.getAbsolutePath().equalsIgnoreCase(toDir.getAbsolutePath())) {
                        return;
                    }
                    File destinationFile = new File(toDir, sourceFile.getName());
                    FileChannel in = null, out = null;
                    try {
                        long sourceFileLength = sourceFile.length();
                        in = new FileInputStream(sourceFile).getChannel();
                        out = new FileOutputStream(destinationFile).getChannel();

                        long position = 0;

                        long lengthToWrite = sourceFileLength;
                        // transferTo may move fewer bytes than asked, so position advances until
                        // the length taken before opening is used up; e.g. a 10 MB file may go as
                        // 8 MB, then 2 MB from position 8 MB.
                        while (lengthToWrite > 0) {
                            long written = in.transferTo(position, lengthToWrite, out);
                            if (written < 0) {
                                throw new RuntimeException("Impossible situation. Can't write data from '"
                                        + sourceFile.getAbsolutePath() + '\'');
                            }
                            lengthToWrite -= written;
                            position += written;
                        }
                        // Explicit close lets a close failure reach the caller; closeQuietly in
                        // finally only covers the path where an exception was already thrown, and
                        // closing twice has no further effect.
                        in.close();
                        out.close();
                    } finally {
                        ClosingUtils.closeQuietly(in);
                        ClosingUtils.closeQuietly(out);
                    }
                }
            }
        }
    }

    /**
     * Copy content from given file to another file.
     * @throws IOException if some error occures during accessing files' data: not enough permissions, etc.
     * @see #copyFile(java.io.File, java.io.File, int)
     */
    public static void copyFile(File from, File to) throws IOException {
        copyFile(from, to, DEFAULT_BUFFER_SIZE);
    }

    /**
     *
     * @param from copy data 'from' this file
     * @param to copy data 'to' this file
     * @param bufferLength buffer's length to use during copying.
     * @throws IOException if some error occures during accessing files' data: not enough permissions, etc.
     * @see #copyFile(java.io.File, java.io.File, byte[])
     */
    public static void copyFile(File from, File to, int bufferLength) throws IOException {
        copyFile(from, to, new byte[bufferLength]);
    }

    /**
     * Copy content from given file with name 'from' to another file with name 'to'.
     * @param from name of the file to copy data from
     * @param to name of the file to copy data to
     * @throws IOException if some error occures during accessing files' data: not enough permissions, etc.
     * @see #copyFile(java.io.File, java.io.File, int)
     */
    public static void copyFile(String from, String to) throws IOException {

        copyFile(new File(from), new File(to), new byte[DEFAULT_BUFFER_SIZE]);
    }

    /**
     * Copies a file from 'from' to the 'to'.
     * @param from copy data 'from' this file
     * @param to copy data 'to' this file
     * @param buffer buffer to use while copying
     * @throws IOException if some error occures during accessing files' data: not enough permissions, etc.
     */
    public static void copyFile(File from, File to, byte[] buffer) throws IOException {
        // Same path, compared ignoring case, returns without copying; opening the FileOutputStream
        // first would otherwise truncate the source to zero bytes before anything is read.
        if(from.getAbsolutePath().equalsIgnoreCase(to.getAbsolutePath())) {
            return;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            copyStream(in, out, buffer);
            // Closed here so a failed flush on close surfaces as an IOException; the quiet closes
            // below handle the failure path.
            in.close();
            out.close();
        } finally {
            ClosingUtils.closeQuietly(in);
            ClosingUtils.closeQuietly(out);
        }
    }

    public static void copyStream(
            InputStream in,
            OutputStream out,
            int bufferSize) throws IOException {
        copyStream(in, out, new byte[bufferSize]);
    }
    /**
     * Copies an input stream to an output stream.
     *
     * @param in      the stream to copy from
     * @param out     the stream to copy to
     * @param buffer  buffer that is used to read and write data
     * @throws IOException  if some error occurs
     */
    public static void copyStream(
            InputStream in, 
            OutputStream out, 
            byte[] buffer) throws IOException {
        copyStream(in, out, buffer, null);
    }

    public static void copyStream(
            InputStream in,
            OutputStream out,
            byte[] buffer,
            ProgressLoadingStreamListener listener) throws IOException {
        int read;
        int progress = 0;
        // progress is the running total, reported after every write; e.g. reads of 8192 then 100
        // bytes report 8192, then 8292.
        while ((read = in.read(buffer))!=-1) {
            out.write(buffer, 0, read);
            progress += read;
            if(listener!=null) {
                listener.uploaded(progress);
            }
        }
    }

   

    /**
     * Reads the content of given stream into the given buffer.
     *
     * Reads data from stream until it calls read method
     * and it returns a negative value or until buffer is filled
     * with given length.
     *
     * @param in stream from which data is read
     * @param buffer buffer to fill with data
     * @throws IOException if data reading from stream fails
     */
    public static void copyStream(InputStream in, byte[] buffer) throws IOException {
        int pos = 0, count;
        int max = buffer.length;
        // Stops when the buffer is full or the stream ends; the count read is not returned, and on
        // a short stream the tail of the buffer keeps its old contents, e.g. 4 bytes into a
        // 10-byte buffer leave indices 4 to 9 unchanged.
        while (pos < max && (count = in.read(buffer, pos, max - pos)) != -1) {
            pos += count;
        }
    }
    
    

    /**
     * Allocated on first use and then reused; the bytes read into it are never looked at.
     */
    private static byte[] streamConsumptionBuffer = null;

    /**
     * Assumes, that stream is not processable anymore, and just reads rest of it's
     * content.<br>
     *
     * Method starts by reading data from stream until it returns negative
     * value.
     *
     * @param in stream to read from
     * @throws IOException if reading from stream fails due to some problem
     */
    public static void consumeStreamContent(InputStream in) throws IOException {
        if(streamConsumptionBuffer == null) {
            streamConsumptionBuffer = new byte[DEFAULT_BUFFER_SIZE];
        }
        while (in.read(streamConsumptionBuffer) != -1);
    }


    private static char[] readerConsumptionBuffer = null;
    /**
     * Assumes, that reader is not processable anymore, and just reads rest of it's
     * content.<br>
     *
     * Method starts by reading data from reader until it returns negative
     * value.
     *
     * @param reader stream to read from
     * @throws IOException if reading from reader fails due to some problem
     */
    public static void consumeReaderContent(Reader reader) throws IOException {
       if(readerConsumptionBuffer == null) {
            readerConsumptionBuffer = new char[DEFAULT_BUFFER_SIZE];
        }
        while (reader.read(readerConsumptionBuffer) != -1);
    }

    /**
     * getNextEntry skips the rest of the current entry, so looping until null reaches the end of
     * the archive without reading entry data.
     */
    public static void consumeZipStreamContent(ZipInputStream in) throws IOException {
        while(in.getNextEntry()!=null);
    }

    public static void mkdirs(String dir) throws IOException {
        mkdirs(new File(dir));
    }

    /**
     * Creates new directory with check on success.
     *
     * If the directory doesn't exist and cannot be created,
     * IOException is thrown.
     *
     * @param dir name of the path to create
     * @throws IOException if operation fails
     */
    public static void mkdirs(File dir) throws IOException {
        // One trailing separator is removed before the checks; e.g. "out/" becomes "out".
        String path = dir.getPath();
        if(path.endsWith(File.separator)) {
            dir = new File(path.substring(0, path.length()-File.separator.length()));
        }
        // An existing path is accepted without error, even when it is a regular file.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new FIOException(ResourceUtils.getDefaultResourceString(
                    "cannotCreateDir", dir.getAbsolutePath()),
                    ResourceUtils.getResourceString("cannotCreateDir", dir.getAbsolutePath()));
        }
    }

    
    public static void deleteFilesAllSubdirs(String dir, String pattern, boolean recursive) throws IOException {

        // dir must not be empty; charAt on an empty string throws StringIndexOutOfBoundsException.
        if(dir.charAt(dir.length() - 1) == File.separatorChar) {
            dir = dir.substring(0, dir.length() - 1);
        }
        deleteFilesAllSubdirs(new File(dir), pattern, recursive);
    }


    /**
     * Only regular files whose bare name matches the pattern are deleted; directories are never
     * removed, even when left empty.
     */
    public static void deleteFilesAllSubdirs(File contents, String pattern, boolean recursive) throws IOException {

        String[] flist = contents.list();

        if (flist != null && flist.length != 0) {

            for (String fileName : flist) {
                File delFile = new File(contents.getPath() + File.separatorChar + fileName);

                if (delFile.isDirectory()) {
                    if (recursive==true) {
                        deleteFilesAllSubdirs(delFile, pattern, recursive);
                    }
                }
                else {
                    if (SimplePattern.stringMatchesSimplePattern(fileName, pattern)) {
                        deleteFile(delFile);
                    }
                }
            }
        }
    }
    /**
     * Compares two files content.
     * @param from first file to compare.
     * @param to second file to compare.
     * @return true, if files have equal content, otherwise false.
     */
    public static boolean isFilesContentEqual(File from, File to) {
        boolean fromEx = from.exists();
        boolean toEx = to.exists();
        if (fromEx && !toEx) {
            return false;
        }
        if (!fromEx && toEx) {
            return false;
        }
        // Differing lengths decide the result without opening either file.
        long fromLen = from.length();
        long toLen = to.length();

        if (fromLen != toLen) {
            return false;
        }

        InputStream inFrom = null;
        InputStream inTo = null;
        try {
            inFrom = new FileInputStream(from);
            inTo = new FileInputStream(to);
            int nChar;
            // Bytes are compared one at a time; the loop ends when both streams return -1 at the
            // same step.
            do {
                nChar = inFrom.read();
                int nChar2 = inTo.read();
                if (nChar != nChar2) {
                    return false;
                }
            } while (nChar != -1);
        } catch (IOException ex) {
            // Any read or open failure counts as unequal; when neither file exists, both lengths
            // are 0 and opening the first stream fails, so the result is false.
            return false;
        } finally {
            ClosingUtils.closeQuietly(inFrom);
            ClosingUtils.closeQuietly(inTo);
        }
        return true;
    }


    /**
    * Replaces unacceptable characters in given name with specified symbol.
    * @param name name to get prepared string.
    * @param replacement this symbol will be used to replace chars in full name.
    * @return modified and simplified name.
    */
    public static String replaceUnacceptableChars(String name, char replacement) {

        // Every listed character becomes the replacement; e.g. "a:b?c" with '_' gives "a_b_c".
        int i = UNACCEPTABLE_CHARS.length;
        while (--i >= 0) {
            name = name.replace(UNACCEPTABLE_CHARS[i], replacement);
        }
        return name;
    }
    
    
    /**
     * Return true if character is not one of the unacceptable file name characters.
     * @param ch character to check 
     * @return true if character is allowed, otherwise false.
     */
    public static boolean isCharAcceptable(char ch) {
    
        int i = UNACCEPTABLE_CHARS.length;
        while (--i >= 0) {
            if (ch == UNACCEPTABLE_CHARS[i]) {
                return false;
            }
        }
        return true;        
    }



    /**
     * Checks if file name contains non-ASCII or unacceptable characters and returns <i>true</i>, if yes.
     * @param file File object which name is checked.
     * @return <i>true</i> if file name contains non-ASCII or unacceptable characters, otherwise <i>false</i>
     */
    public static boolean containsNonAsciiOrUnnacceptableChars(File file) {

        File parent = file.getParentFile();

        // The file's own name and then each parent name are checked; only the components present
        // in the File are seen, which is why callers pass the absolute file.
        if (containsNonASCIIorUnnacceptableChars(file.getName())) { return true; }

        while (parent != null) {

            if(containsNonASCIIorUnnacceptableChars(parent.getName())) {
                return true;
            }

            parent = parent.getParentFile();
        }

        return false;
    }


    /**
     * Check if string contains non-ASCII or unacceptable characters and return <i>true</i>, if yes
     * @param str String which need to be check
     * @return true if string contains non-ASCII or unacceptable characters, otherwise false
     */
    public static boolean containsNonASCIIorUnnacceptableChars(String str) {

        if (str != null) {
            for(int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);

                if(IOUtils.isCharAcceptable(ch) == false) { return true; }

                // Any char at or above 0x80 counts as non-ASCII, so letters such as 'é' make the
                // result true.
                if(ch >= 0x80) { return true; }
            }
        }
        return false;
    }


    /**
     * Tries to open the file for appending to find out if it's writable and
     * closes it again. If the file didn't exist before, it is deleted afterwards.<br>
     * The method doesn't check if there are enough system resources, space, etc.
     *
     * @return <i>true</i>, if file is writable
     *
     * @throws IOException if the specified pathname exists but is not
     * a normal file, or it isn't writable, or some other error occures.
     */
    public static boolean checkFileIsWritable(File file) throws IOException {
        // Opening in append mode keeps existing contents; a file created only by this check is
        // deleted again. The result is never false: it is true or an exception is thrown.
        try {
            boolean existed = file.exists();

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file.getAbsolutePath(), true);
                out.close();
            } finally {
                ClosingUtils.closeQuietly(out);
            }

            if (existed == false) {
                file.delete();
            }
        }
        catch(IOException ex) {
            // When the path has non-ASCII or listed characters, the message names invalid
            // characters as the likely cause.
            if(containsNonAsciiOrUnnacceptableChars(file.getAbsoluteFile())) {
                throw new FIOException(ResourceUtils.getDefaultResourceString(
                    "cannotWriteFile", 
                    file.getAbsolutePath(),
                    ResourceUtils.getDefaultResourceString("invalidChars", ex)),
                                ex, ResourceUtils.getResourceString(
                    "cannotWriteFile", 
                    file.getAbsolutePath(),
                    ResourceUtils.getResourceString("invalidChars", ex)));
            }
            throw new FIOException(ResourceUtils.getDefaultResourceString(
                        "cannotWriteFile", 
                        file.getAbsolutePath(),
                        ex), ex, ResourceUtils.getResourceString(
                            "cannotWriteFile", 
                            file.getAbsolutePath(),
                            ex));
        }
        return true;
    }

    /**
     * Unlike mkdirs, this also fails when the path already exists as something other than a
     * directory, and it names invalid characters as the likely reason for a failed creation.
     */
    public static void mkDir(String aPath) throws IOException {
        File file = new File(aPath);
        if(!file.exists() && !file.mkdirs()) {
            if(containsNonAsciiOrUnnacceptableChars(file.getAbsoluteFile())) {
                throw new FIOException(ResourceUtils.getDefaultResourceString(
                        "cannotCreateDirReason", 
                        file.getAbsolutePath(),
                        ResourceUtils.getDefaultResourceString("invalidChars", "")),
                    ResourceUtils.getResourceString(
                        "cannotCreateDirReason", 
                        file.getAbsolutePath(),
                        ResourceUtils.getResourceString("invalidChars", "")));
            }
            throw new FIOException(ResourceUtils.getDefaultResourceString("cannotCreateDir", file.getAbsolutePath()),
                        ResourceUtils.getResourceString("cannotCreateDir", file.getAbsolutePath()));
        }
        if (!file.isDirectory()) {
            throw new FIOException(ResourceUtils.getDefaultResourceString("cannotCreateDirReason", 
                    file.getAbsolutePath(), ResourceUtils.getDefaultResourceString("fileAlreadyExists")),
                                    ResourceUtils.getResourceString("cannotCreateDirReason", 
                    file.getAbsolutePath(), ResourceUtils.getResourceString("fileAlreadyExists")));
        }
    }

    public static ByteArray serialize(Object o) {
        ByteArray bytes = new ByteArray();
        serialize(o, bytes);
        return bytes;
    }

    public static void serialize(Object o, OutputStream out) {
        try {
            // Closing the ObjectOutputStream also closes out, so out cannot be written to
            // afterwards.
            ObjectOutputStream objOut = new ObjectOutputStream(out);
            objOut.writeObject(o);
            objOut.close();
        } catch (IOException ex) {
            // Checked I/O failures are rethrown unchecked, so callers do not declare IOException.
            throw new RuntimeException(ex);
        }
    }

    public static <T> T deserialize(ByteArray bytes, Class<T> clazz) {
        try {
            ObjectInputStream in = new ObjectInputStream(bytes.getInputStream());
            // A stored object of another type makes cast throw ClassCastException.
            return clazz.cast(in.readObject());
        }
        catch(IOException e) {
            throw new RuntimeException(e);
        }
        catch(ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * This method pass the object through serialization and return the result.
     */
    public static <T> T passThroughSerialization(T obj, Class<T> clazz) {
        // Yields a copy made through serialization; obj and everything it reaches must be
        // Serializable, or the failure arrives as a RuntimeException.
        return deserialize(serialize(obj), clazz);
    }

    public static ByteArray getFileBytes(File file) throws IOException {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArray bytes = new ByteArray(2048);
            bytes.addAllStreamBytes(in);
            in.close();
            return bytes;
        }
        finally {
            ClosingUtils.closeQuietly(in);
        }
    }

    public static void writeToFile(ByteArray bytes, File file) throws IOException {
        writeToFile(bytes.getBytes(), 0, bytes.getSize(), file);
    }

    public static void writeToFile(byte[] bytes, File file) throws IOException {
        writeToFile(bytes, 0, bytes.length, file);
    }

    /**
     * The parent directories are created first; FileOutputStream replaces any existing content of
     * file.
     */
    public static void writeToFile(byte[] bytes, int offset, int length, File file) throws IOException {
        // create parent folders
        mkdirs(file.getAbsoluteFile().getParentFile());

        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(bytes, offset, length);
            out.close();
        }
        finally {
            ClosingUtils.closeQuietly(out);
        }
    }
    
    /**
     * Reads exactly <code>len</code> bytes from the input stream into the buffer.
     *  <p>
     * If the stream ends before <code>len</code> bytes have been read, an
     * <code>EOFException</code> is thrown.
     *
     * @param      in InputStream from which bytes would be read.
     * @param      b        the buffer into which the data is read.
     * @param      off      an int specifying the offset into the data.
     * @param      len      an int specifying the number of bytes to read.
     * @exception  IOException  if an I/O error occurs.
     */
    public static void readFully(InputStream in, byte[] b, int off, int len) throws IOException {
        if (len < 0) {
            throw new IndexOutOfBoundsException();
        }
        int n = 0;
        while (n < len) {
        // read may return fewer bytes than requested, so the loop continues; e.g. len 100 can
        // arrive as 60, then 40.
        int count = in.read(b, off + n, len - n);
        // On end of stream before len bytes, the bytes already read stay in b and EOFException is
        // thrown.
        if (count < 0) {
            throw new EOFException();
        }
        n += count;
        }
      }
    
    /**
     * Directories are walked recursively and only regular file sizes are added; a directory that
     * cannot be listed adds 0.
     */
    public static long getLength(Collection<File> files) {
        long length = 0L;
        for(File file : files) {
            if(file.isDirectory()) {
                File[] children = file.listFiles();
                if(children!=null) {
                    length += getLength(Arrays.asList(children));
                }
            }
            else {
                length += file.length();
            }
        }
        return length;
    }

    /**
     * The check is a string prefix test up to a separator; e.g. base "/a" and file "/a/b/c" give
     * "b/c", base itself gives "", and a file not under base, such as "/ab/c", gives null.
     */
    public static String getRelativePath(File file, File baseFile) {
        String fp = file.getAbsolutePath();
        String bfp = baseFile.getAbsolutePath();
        if(fp.equals(bfp)) return "";
        if(!fp.startsWith(bfp + File.separator)) return null;
        return fp.substring(bfp.length()+1);    // +1 to remove File.separator at the beginning of relative path
    }

    /**
     * If the given file is absolute file system path,
     * then it is only initialized. But if it is relative path,
     * it is used as relative path in regard to given base.
     *
     * It is more useful function than {@link java.io.File#File(java.io.File, String)},
     * where base should always be a directory.
     *
     * @param relativeOrAbsolutePath String presentation of relative or absolute path.
     * @param base The path that should be used if relativeOrAbsolutePath is relative
     * @return File object
     */
    public static File relativeToAbsolute(String relativeOrAbsolutePath, File base) {
        // An absolute path is returned as is; a relative one is resolved against base, e.g. "x/y"
        // with base "/data" gives "/data/x/y".
        File f = new File(relativeOrAbsolutePath);
        if(f.isAbsolute()) {
            return f;
        }
        return new File(base, relativeOrAbsolutePath);
    }

    private static final class PathToFileConverter implements Converter<String, File> {

        @Override
        public File convert(String from) {
            return new File(from);
        }
    }
}
