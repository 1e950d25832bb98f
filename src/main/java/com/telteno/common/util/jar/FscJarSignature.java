/*
 * Builds the signing files for a jar: a manifest, a signature file and a DSA signature block, the
 * last two named after the signer. For each entry the caller calls startSigningEntry, feeds the
 * content through processEntryBytes and finishes with endSigningEntry. That records a manifest
 * section with the entry's base64 SHA-1 and a signature file section holding the SHA-1 of that
 * manifest section. One MessageDigest is shared by these calls and by write, so entries must be
 * signed one after another and write called after the last endSigningEntry. write assembles both
 * files from the stored sections, signs the signature file bytes and stores all three under
 * META-INF/ in a directory or a zip stream.
 */
package com.telteno.common.util.jar;

import com.telteno.common.io.ByteArray;
import com.telteno.common.io.IOUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.security.SecurityUtils;
import com.telteno.common.util.Base64Encoder;
import com.telteno.common.util.zip.FZipOutputStream;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;

public final class FscJarSignature implements JarSignature {

    /**
     * Every generated line ends with this; FscSignedJarVerifier rejoins manifest lines with the
     * same value before digesting them.
     */
    public static final String NEW_LINE = "\r\n";

    private static final String MANIFEST_FILE = "META-INF/MANIFEST.MF";
    private static final byte[] MANIFEST_VERSION = StringUtils.getAsciiBytes("Manifest-Version: 1.0");
    private static final byte[] SIGNATURE_FILE_VERSION = StringUtils.getAsciiBytes("Signature-Version: 1.0");
    private static final byte[] FILE_NAME = StringUtils.getAsciiBytes("Name: ");
    private static final byte[] SHA_DIGEST = StringUtils.getAsciiBytes("SHA1-Digest: ");
    private static final byte[] MAIN_ATTRIBUTES_DIGEST = StringUtils.getAsciiBytes(
            "SHA1-Digest-Manifest-Main-Attributes: ");
    private static final byte[] NEW_LINE_BYTES = StringUtils.getAsciiBytes(NEW_LINE);

    private final String signer;
    private final PrivateKey privateKey;
    /**
     * Sections are keyed by entry name, so signing a name twice keeps only the last section. Both
     * maps are written in HashMap iteration order, not signing order.
     */
    private final Map<String, ByteArray> manifestEntries = new HashMap<String, ByteArray>();
    private final Map<String, ByteArray> signatureEntries = new HashMap<String, ByteArray>();
    private final MessageDigest digest = SecurityUtils.getStandardMessageDigest(SecurityUtils.DigestAlgorithm.SHA1);

    public FscJarSignature(PrivateKey privateKey, String signer) {
        this.privateKey = privateKey;
        this.signer = signer;
    }

    @Override
    public void startSigningEntry() {
        digest.reset();
    }

    @Override
    public void processEntryBytes(byte[] entryBytes, int offset, int length) {
        digest.update(entryBytes, offset, length);
    }

    @Override
    public void endSigningEntry(String entryName) {
        // digest() both finishes the entry hash and resets the digest, so the next call hashes
        // only the manifest section bytes.
        ByteArray manifestEntry = createEntry(entryName, Base64Encoder.encodeToBase64(digest.digest()));
        manifestEntries.put(entryName, manifestEntry);

        // The signature file section carries the SHA-1 of the whole manifest section, trailing
        // blank line included, which is the text the verifier re-digests.
        ByteArray signatureEntry = createEntry(entryName,
                Base64Encoder.encodeToBase64(digest.digest(manifestEntry.getBytesCopy())));
        signatureEntries.put(entryName, signatureEntry);
    }

    /**
     * Produces "Name: <path>\r\nSHA1-Digest: <digest>\r\n\r\n"; the blank line closes the section.
     */
    private ByteArray createEntry(String filePath, String digest) {
        ByteArray bytes = new ByteArray();

        bytes.addBytes(FILE_NAME);
        bytes.addBytes(StringUtils.getAsciiBytes(filePath));
        bytes.addBytes(NEW_LINE_BYTES);

        bytes.addBytes(SHA_DIGEST);
        bytes.addBytes(StringUtils.getAsciiBytes(digest));
        bytes.addBytes(NEW_LINE_BYTES);

        bytes.addBytes(NEW_LINE_BYTES);

        return bytes;
    }

    @Override
    public void write(File path) throws IOException {
        writeEntryToFile(path, MANIFEST_FILE, generateEntries(MANIFEST_VERSION, manifestEntries));

        // The same ByteArray is stored and then signed, so the stored .sf bytes are exactly the
        // bytes the signature covers.
        ByteArray signatureFileContent = generateEntries(createSignatureFileHeader(), signatureEntries);
        writeEntryToFile(path, getSignatureFileEntryName(), signatureFileContent);

        writeEntryToFile(path, getSignatureEntryName(), sign(signatureFileContent));
    }

    private void writeEntryToFile(File path, String entryName, ByteArray bytes) throws IOException {
        // Entry names begin with "META-INF/", so the files land in that subfolder of path.
        IOUtils.writeToFile(bytes, new File(path.getAbsolutePath() + "/" + entryName));
    }

    @Override
    public void write(FZipOutputStream out) throws IOException {
        writeEntryToZip(out, MANIFEST_FILE, generateEntries(MANIFEST_VERSION, manifestEntries));

        ByteArray signatureFileContent = generateEntries(createSignatureFileHeader(), signatureEntries);
        writeEntryToZip(out, getSignatureFileEntryName(), signatureFileContent);

        writeEntryToZip(out, getSignatureEntryName(), sign(signatureFileContent));
    }

    /**
     * The signature file header also holds the digest of the manifest main section, which is the
     * manifest header with no entries.
     */
    private byte[] createSignatureFileHeader() throws IOException {
        // The main section is the manifest header plus its blank line, "Manifest-Version:
        // 1.0\r\n\r\n", which is the same text the manifest written by write starts with.
        ByteArray mainSection = generateEntries(MANIFEST_VERSION, new HashMap<String, ByteArray>());

        ByteArray header = new ByteArray();
        header.addBytes(SIGNATURE_FILE_VERSION);
        header.addBytes(NEW_LINE_BYTES);
        header.addBytes(MAIN_ATTRIBUTES_DIGEST);
        header.addBytes(StringUtils.getAsciiBytes(
                Base64Encoder.encodeToBase64(digest.digest(mainSection.getBytesCopy()))));

        return header.getBytesCopy();
    }

    private ByteArray generateEntries(byte[] header, Map<String, ByteArray> entries) throws IOException {
        ByteArray out = new ByteArray();

        // The header's last line gets its CRLF here, and the second CRLF is the blank line that
        // ends the main section.
        out.write(header);
        out.write(NEW_LINE_BYTES);
        out.write(NEW_LINE_BYTES);

        for (ByteArray entry : entries.values()) {
            out.write(entry.getBytes(), 0, entry.getSize());
        }

        return out;
    }

    private void writeEntryToZip(FZipOutputStream out, String entryName, ByteArray bytes) throws IOException {
        out.putNextEntry(new ZipEntry(entryName));
        out.write(bytes.getBytes(), 0, bytes.getSize());
    }

    private ByteArray sign(ByteArray data) {
        try {
            // initSign rejects a key unsuited to DSA with InvalidKeyException, which is rethrown
            // unchecked like a signing failure.
            Signature signature = SecurityUtils.getStandardSignature(SecurityUtils.SignatureAlgorithm.DSA);
            signature.initSign(privateKey);
            signature.update(data.getBytes(), 0, data.getSize());

            return new ByteArray(signature.sign());
        } catch (SignatureException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException ex) {
            throw new RuntimeException(ex);
        }
    }

    private String getSignatureFileEntryName() {
        return "META-INF/" + signer + ".sf";
    }

    private String getSignatureEntryName() {
        return "META-INF/" + signer + ".dfs";
    }

}
