/*
 * Reads a zip stream much like JarInputStream while collecting what is needed to check a signature
 * made by FscJarSignature. Each getNextEntry closes the previous entry, which drains it and
 * records the base64 SHA-1 of its content, then wraps the next non-directory entry in a
 * DigestInputStream. The manifest and the signer's .sf and .dfs entries are buffered as they pass.
 * The manifest is parsed and its sections re-digested, the .sf bytes are fed to the DSA verifier,
 * and the .dfs bytes are kept as the signature. verifySignature reads what remains, then checks
 * entry digests against the manifest, manifest section digests against the .sf file, and the .sf
 * bytes against the signature.
 */
package com.telteno.common.util.jar;

import com.telteno.common.io.ByteArray;
import com.telteno.common.io.ClosingUtils;
import com.telteno.common.io.IOUtils;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.security.SecurityUtils;
import com.telteno.common.util.Base64Encoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.DigestInputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Facilities provided are similar to {@link java.util.jar.JarInputStream}.<br>
 * In order to be verified jar signatures have to take a full pass through the jar input stream before closing the
 * stream.<br>
 */
public class FscSignedJarVerifier extends ZipInputStream implements JarVerifier {
    private final String signer;
    /**
     * State of the open entry; closeEntry clears all three.
     */
    private ZipEntry currentEntry = null;
    private DigestInputStream currentEntryInputStream = null;
    private String currentEntryDigest = null;
    /**
     * closeEntry fills this for every non-directory entry read, including the three signature
     * entries.
     */
    private final Map<String, String> entryDigests = new HashMap<String, String>(); // entry name, base64 encoded
                                                                                   // SHA-1
    private final Map<String, String> manifestEntryDigests = new HashMap<String, String>(); // entry name, base64
                                                                                           // encoded SHA-1 of the
                                                                                           // manifest section
    private final Set<String> skippedEntries = new HashSet<String>();
    /**
     * Set once, at the first blank line outside a section; after that, lines outside sections are
     * no longer collected.
     */
    private String manifestMainAttributesDigest = null; // base64 encoded SHA-1 of the manifest main section

    /**
     * Receives the .sf bytes while that entry is read; checkSignature sets it to null, which
     * assertVerifyingFirstTime then treats as already verified.
     */
    private Signature signatureVerifier;

    /**
     * Each stays null until its entry is read, and isSigned needs all three.
     */
    private Manifest manifest = null;
    private Manifest signatureFile = null;
    private ByteArray signature = null;
    private final boolean allowUnsigned;

    /**
     * Creates new verifier.
     * 
     * @param in input stream
     * @param signer signer (used for signature file and signature entry name)
     * @param publicKey public key for signature verification
     * @param allowUnsigned indicates whether to report a signature absence as exception (false) or simply indicate it
     *            in {@link #verifySignature()} return value (true)
     */
    public FscSignedJarVerifier(InputStream in, String signer, PublicKey publicKey, boolean allowUnsigned) {
        super(in);

        AssertUtils.checkParamIsNotNull(signer);
        AssertUtils.checkParamIsNotNull(publicKey);

        this.signer = signer;
        this.signatureVerifier = createSignatureVerifier(publicKey);
        this.allowUnsigned = allowUnsigned;
    }

    private Signature createSignatureVerifier(PublicKey publicKey) {
        try {
            Signature signatureVerifier = SecurityUtils.getStandardSignature(SecurityUtils.SignatureAlgorithm.DSA);
            signatureVerifier.initVerify(publicKey);

            return signatureVerifier;
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public ZipEntry getNextEntry() throws IOException {
        // Closing first drains the previous entry so that its digest covers the full content and
        // gets recorded.
        closeEntry();

        this.currentEntry = getNextFileEntry();

        if (currentEntry != null) {
            String entryName = currentEntry.getName();
            InputStream contentStream = getContentStream(entryName);
            // Every entry, signature entries included, is read through a fresh SHA-1 stream so its
            // digest can be taken at closeEntry.
            currentEntryInputStream = new DigestInputStream(contentStream,
                    SecurityUtils.getStandardMessageDigest(SecurityUtils.DigestAlgorithm.SHA1));
        }

        return currentEntry;
    }

    private ZipEntry getNextFileEntry() throws IOException {
        ZipEntry entry = super.getNextEntry();
        // Directories are skipped, so they never get a digest and never reach checkManifest.
        while (entry != null && entry.isDirectory()) {
            entry = super.getNextEntry();
        }

        return entry;
    }

    /**
     * The three signature entries are matched case-insensitively and buffered here; all other
     * entries stream straight from this ZipInputStream.
     */
    private InputStream getContentStream(String entryName) throws IOException {
        final InputStream contentStream;
        if (entryName.equalsIgnoreCase("META-INF/MANIFEST.MF")) {
            contentStream = processManifest();
        } else if (entryName.equalsIgnoreCase("META-INF/" + signer + ".sf")) {
            contentStream = processSignatureFile();
        } else if (entryName.equalsIgnoreCase("META-INF/" + signer + ".dfs")) {
            contentStream = processDfs();
        } else {
            contentStream = this;
        }

        return contentStream;
    }

    private InputStream processManifest() throws IOException {
        // The entry is buffered once and read three times: by the Manifest parser, by the section
        // digester and by the caller.
        ByteArray content = new ByteArray(this);

        manifest = new Manifest(content.getInputStream());
        readManifestEntryDigests(content.getInputStream());

        return content.getInputStream();
    }

    /**
     * Rebuilds the manifest text line by line, rejoined with CRLF whatever ending the input used,
     * and digests pieces of it. A line starting with "name:" in any case opens a section, and
     * following lines starting with a space extend the name. The blank line closing a section is
     * included before its SHA-1 is stored under the name. For "Name: a.txt", "SHA1-Digest: X" and
     * a blank line, the digested text is "Name: a.txt\r\nSHA1-Digest: X\r\n\r\n", which is exactly
     * what FscJarSignature.createEntry writes. A section with no blank line before the end of
     * input gets no digest.
     */
    private void readManifestEntryDigests(InputStream in) throws IOException {
        final MessageDigest digest = SecurityUtils.getStandardMessageDigest(SecurityUtils.DigestAlgorithm.SHA1);

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(in, "US-ASCII"));

            StringBuilder mainSectionBuilder = new StringBuilder();
            StringBuilder currentEntryBuilder = null;
            String entryName = null;
            boolean inSection = false;
            boolean inEntryName = false;

            String line;
            while ((line = reader.readLine()) != null) {
                if (!StringUtils.isNullOrEmpty(line)) {
                    if (!inSection) {
                        if (StringUtils.toLowerCase(line.trim()).startsWith("name:")) {
                            currentEntryBuilder = new StringBuilder(line).append(FscJarSignature.NEW_LINE);
                            entryName = line.substring(5).trim();
                            inSection = true;
                            inEntryName = true;
                        } else if (manifestMainAttributesDigest == null) {
                            mainSectionBuilder.append(line).append(FscJarSignature.NEW_LINE);
                        }
                    } else {
                        // A long name goes on in continuation lines, which start with a space.
                        inEntryName = inEntryName && line.startsWith(" ");
                        if (inEntryName) {
                            entryName += line.substring(1);
                        }
                        currentEntryBuilder.append(line).append(FscJarSignature.NEW_LINE);
                    }
                } else {
                    if (inSection) {
                        currentEntryBuilder.append(FscJarSignature.NEW_LINE);

                        manifestEntryDigests.put(entryName, Base64Encoder.encodeToBase64(
                                digest.digest(StringUtils.getAsciiBytes(currentEntryBuilder.toString()))));

                        inSection = false;
                    } else if (manifestMainAttributesDigest == null) {
                        mainSectionBuilder.append(FscJarSignature.NEW_LINE);
                        // Main-section text plus its closing blank line, for example
                        // "Manifest-Version: 1.0\r\n\r\n", matching what FscJarSignature digests
                        // for SHA1-Digest-Manifest-Main-Attributes.
                        manifestMainAttributesDigest = Base64Encoder.encodeToBase64(
                                digest.digest(StringUtils.getAsciiBytes(mainSectionBuilder.toString())));
                    }
                }
            }

            reader.close();
        } finally {
            ClosingUtils.closeQuietly(reader);
        }
    }

    private InputStream processSignatureFile() throws IOException {
        ByteArray content = new ByteArray(this);

        try {
            // The verifier gets the .sf bytes exactly as stored, before parsing; verify itself
            // runs later in checkSignature.
            signatureVerifier.update(content.getBytes(), 0, content.getSize());
        } catch (SignatureException e) {
            throw new RuntimeException(e);
        }

        // The signature file uses manifest syntax, so Manifest yields its main attributes and
        // per-name sections.
        signatureFile = new Manifest(content.getInputStream());

        return content.getInputStream();
    }

    private InputStream processDfs() throws IOException {
        signature = new ByteArray(this);

        return signature.getInputStream();
    }

    @Override
    public InputStream getCurrentEntryInputStream() {
        return currentEntryInputStream;
    }

    @Override
    public void closeEntry() throws IOException {
        // Reading the rest of the stream completes the digest even when the caller stopped reading
        // early.
        if (currentEntryInputStream != null) {
            IOUtils.consumeStreamContent(currentEntryInputStream);
        }

        super.closeEntry();

        // Recorded under the entry name, so a repeated name overwrites the earlier digest.
        if (currentEntry != null) {
            entryDigests.put(currentEntry.getName(), getCurrentEntryDigest());
        }

        currentEntry = null;
        currentEntryInputStream = null;
        currentEntryDigest = null;
    }

    @Override
    public String getCurrentEntryDigest() throws IllegalStateException {
        if (currentEntryInputStream == null) {
            throw new IllegalStateException("No entry is opened");
        }

        try {
            // DigestInputStream passes available() through to the wrapped stream, and
            // ZipInputStream reports 0 only once the entry's data is exhausted.
            if (currentEntryInputStream.available() > 0) {
                throw new IllegalStateException("Entry has not been read to the end yet");
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // Cached because MessageDigest.digest() resets the digest, so a second call would return
        // the hash of no data.
        if (currentEntryDigest == null) {
            currentEntryDigest = Base64Encoder.encodeToBase64(currentEntryInputStream.getMessageDigest().digest());
        }

        return currentEntryDigest;
    }

    @Override
    public Map<String, String> getEntryDigests() {
        // Returns the field itself, which keeps growing while entries are read.
        return entryDigests;
    }

    @Override
    public boolean verifySignature() throws JarVerificationException, UnsignedJarException, IOException,
            IllegalStateException {
        // signatureVerifier is set to null only in checkSignature, so the repeat guard applies
        // only after a run that reached it. An unsigned jar accepted with allowUnsigned can be
        // verified again.
        assertVerifyingFirstTime();

        // The checks need every entry's digest and all three signature parts, so the rest of the
        // archive is read first.
        IOUtils.consumeZipStreamContent(this);

        if (!allowUnsigned) {
            checkIfJarIsSigned();
        }

        // Checks run in order: entry contents against the manifest, manifest sections against the
        // .sf file, then the .sf bytes against the signature.
        if (isSigned()) {
            checkManifest();
            checkSignatureFile();
            checkSignature();
            return true;
        }

        return false;
    }

    private void assertVerifyingFirstTime() {
        if (signatureVerifier == null) {
            throw new IllegalStateException("Cannot verify signature twice");
        }
    }

    /**
     * Checked in the order .dfs, .sf, manifest, so the first missing part is the one named.
     */
    private void checkIfJarIsSigned() throws UnsignedJarException {
        if (signature == null) {
            throw new UnsignedJarException("no META-INF/" + signer + ".dfs file");
        }

        if (signatureFile == null) {
            throw new UnsignedJarException("no META-INF/" + signer + ".sf file");
        }

        if (manifest == null) {
            throw new UnsignedJarException("no META-INF/MANIFEST.MF file");
        }
    }

    private boolean isSigned() {
        return signature != null && signatureFile != null && manifest != null;
    }

    private void checkManifest() throws JarVerificationException {
        // Starts from every manifest section name and strikes off each name seen in the jar; what
        // remains names files absent from the jar. Sections naming directories would remain, since
        // directories are never recorded.
        Set<String> missingEntries = new HashSet<String>(manifest.getEntries().keySet());

        for (Map.Entry<String, String> entry : entryDigests.entrySet()) {
            String entryName = entry.getKey();
            // Signature entries have no manifest section of their own and are only struck off.
            if (!isPartOfSignature(entryName)) {
                String entryDigest = entry.getValue();

                // Lookup is by exact name, unlike the case-insensitive match used for signature
                // entries.
                Attributes attributes = manifest.getAttributes(entryName);
                if (attributes == null) {
                    throw new JarVerificationException("no manifest entry for jar entry '" + entryName + "'");
                }

                String manifestDigest = getManifestDigest(attributes);
                if (manifestDigest == null) {
                    throw new JarVerificationException(
                            "no SHA-1 digest in manifest for jar entry '" + entryName + "'");
                }

                if (!entryDigest.equals(manifestDigest)) {
                    throw new JarVerificationException(
                            "digest in manifest does not match actual digest of jar entry '" + entryName + "'");
                }
            }

            missingEntries.remove(entryName);
        }

        if (!missingEntries.isEmpty()) {
            throw new JarVerificationException(
                    "jar does not contain the following files referred to in manifest: " + missingEntries);
        }
    }

    private boolean isPartOfSignature(String entryName) {
        return entryName.equalsIgnoreCase("META-INF/MANIFEST.MF")
                || entryName.equalsIgnoreCase("META-INF/" + signer + ".sf")
                || entryName.equalsIgnoreCase("META-INF/" + signer + ".dfs");
    }

    private void checkSignatureFile() throws JarVerificationException {
        String mainAttributesDigest =
                signatureFile.getMainAttributes().getValue("SHA1-Digest-Manifest-Main-Attributes");
        // The main-attributes digest is compared only when the .sf file carries one.
        if (mainAttributesDigest != null && !mainAttributesDigest.equals(manifestMainAttributesDigest)) {
            throw new JarVerificationException("digest in signature file does not match the manifest main attributes");
        }

        // Each section digest from readManifestEntryDigests needs a matching .sf section, and each
        // .sf section needs a manifest section.
        Set<String> missingEntries = new HashSet<String>(signatureFile.getEntries().keySet());

        for (Map.Entry<String, String> entry : manifestEntryDigests.entrySet()) {
            String entryName = entry.getKey();
            String entryDigest = entry.getValue();

            Attributes attributes = signatureFile.getAttributes(entryName);
            if (attributes == null) {
                throw new JarVerificationException("no signature file entry for manifest entry '" + entryName + "'");
            }

            String manifestDigest = getManifestDigest(attributes);
            if (manifestDigest == null) {
                throw new JarVerificationException(
                        "no SHA-1 digest in signature file for manifest entry '" + entryName + "'");
            }

            if (!entryDigest.equals(manifestDigest)) {
                throw new JarVerificationException(
                        "digest in signature file does not match manifest entry digest for '" + entryName + "'");
            }

            missingEntries.remove(entryName);
        }

        if (!missingEntries.isEmpty()) {
            throw new JarVerificationException(
                    "manifest does not contain the following files referred to in signature file: " + missingEntries);
        }
    }

    /**
     * SHA-Digest is tried first, then SHA1-Digest, which is the name FscJarSignature writes.
     */
    private String getManifestDigest(Attributes attributes) {
        String manifestDigest = attributes.getValue("SHA-Digest");
        if (manifestDigest == null) {
            manifestDigest = attributes.getValue("SHA1-Digest");
        }
        return manifestDigest;
    }

    private void checkSignature() throws JarVerificationException {
        try {
            // The .sf bytes were already fed in processSignatureFile, so this checks the .dfs
            // bytes as a DSA signature over exactly those bytes.
            if (!signatureVerifier.verify(signature.getBytes(), 0, signature.getSize())) {
                throw new JarVerificationException("signature verification failed");
            }
        } catch (SignatureException e) {
            throw new JarVerificationException(e);
        } finally {
            signatureVerifier = null;
        }
    }
}
