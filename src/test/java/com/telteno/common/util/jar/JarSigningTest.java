/*
 * Builds zip files in memory, signs them with FscJarSignature using a DSA key pair created once
 * for the class, and checks that FscSignedJarVerifier accepts the untouched archive and rejects
 * each kind of tampering with a specific message. Entries are given as "name=content" strings:
 * signature feeds each entry's bytes to the signer and records its name, zip writes the entries
 * followed by the signature files, and failure runs verification expecting a
 * JarVerificationException. One test assembles the manifest, signature file and signature block by
 * hand to cover a name wrapped onto a continuation line.
 */
package com.telteno.common.util.jar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.telteno.common.io.ByteArray;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.security.SecurityUtils;
import com.telteno.common.util.Base64Encoder;
import com.telteno.common.util.zip.FZipOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JarSigningTest {

    /**
     * The signature files appear as META-INF/TEST.sf and META-INF/TEST.dfs, and the verifier must
     * be given the same name to find them.
     */
    private static final String SIGNER = "TEST";
    /**
     * Created once when the class loads and shared by every test; the wrong-key case makes its own
     * second pair.
     */
    private static final KeyPair KEYS = dsaKeys();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static KeyPair dsaKeys() {
        KeyPairGenerator generator = SecurityUtils.getStandardKeyPairGenerator(SecurityUtils.SignatureAlgorithm.DSA);
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    /**
     * Base64 of the SHA-1 digest of the UTF-8 bytes, the form in which manifest digests are
     * compared.
     */
    private static String sha1(String content) throws Exception {
        return Base64Encoder.encodeToBase64(SecurityUtils.getStandardMessageDigest(
                SecurityUtils.DigestAlgorithm.SHA1).digest(content.getBytes("UTF-8")));
    }

    /**
     * Each entry is signed as start, bytes, then end with its name, in that order; everything
     * after the first '=' is content, so a name must not contain '='.
     */
    private static JarSignature signature(String... signedEntries) throws Exception {
        JarSignature signature = new FscJarSignature(KEYS.getPrivate(), SIGNER);
        for (String entry : signedEntries) {
            byte[] bytes = entry.substring(entry.indexOf('=') + 1).getBytes("UTF-8");
            signature.startSigningEntry();
            signature.processEntryBytes(bytes, 0, bytes.length);
            signature.endSigningEntry(entry.substring(0, entry.indexOf('=')));
        }
        return signature;
    }

    /**
     * Writes a zip of the given "name=content" entries, signed by the signature unless it is null.
     */
    private static ByteArray zip(JarSignature signature, String... entries) throws Exception {
        ByteArray bytes = new ByteArray();
        FZipOutputStream zip = new FZipOutputStream(bytes);
        // A directory entry comes first; the first test shows the verifier skips it without
        // needing a manifest section.
        zip.putNextEntry(new ZipEntry("dir/"));
        for (String entry : entries) {
            // The names written here may differ from those signed, which is how tests add, drop or
            // alter entries.
            zip.putNextEntry(new ZipEntry(entry.substring(0, entry.indexOf('='))));
            zip.write(entry.substring(entry.indexOf('=') + 1).getBytes("UTF-8"));
        }
        if (signature != null) {
            // Signature files go last, after every content entry.
            signature.write(zip);
        }
        zip.close();
        return bytes;
    }

    /**
     * Copies the zip, adding the header line to the main section of its manifest.
     */
    private static ByteArray withManifestMainHeader(ByteArray signed, String header) throws Exception {
        ZipInputStream in = new ZipInputStream(signed.getInputStream());
        ByteArray bytes = new ByteArray();
        FZipOutputStream zip = new FZipOutputStream(bytes);
        for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
            ByteArray content = new ByteArray(in);
            if (entry.getName().equals("META-INF/MANIFEST.MF")) {
                // Inserting after the first CRLF, the end of the Manifest-Version line, puts the
                // header in the main section and changes only the main attributes' digest.
                content = new ByteArray(content.toAsciiString().replaceFirst("\r\n", "\r\n" + header + "\r\n"));
            }
            zip.putNextEntry(new ZipEntry(entry.getName()));
            zip.write(content.getBytes(), 0, content.getSize());
        }
        zip.close();
        return bytes;
    }

    private static JarVerifier verifier(ByteArray zip, PublicKey key, boolean allowUnsigned) {
        // allowUnsigned decides whether a zip without signature files yields false instead of an
        // exception, as the unsigned test shows.
        return new FscSignedJarVerifier(zip.getInputStream(), SIGNER, key, allowUnsigned);
    }

    /**
     * Verifies without allowing unsigned jars and returns the exception's message.
     */
    private static String failure(ByteArray zip, PublicKey key) {
        return assertThrows(JarVerificationException.class,
                () -> verifier(zip, key, false).verifySignature()).getMessage();
    }

    @Test
    public void signedZipVerifiesWithItsKey() throws Exception {
        String[] entries = {"a.txt=alpha", "dir/b.txt=beta"};
        // The verifier is read entry by entry before verifySignature; the directory entry is not
        // returned.
        FscSignedJarVerifier verifier = (FscSignedJarVerifier) verifier(zip(signature(entries), entries), KEYS.getPublic(), false);
        assertEquals("a.txt", verifier.getNextEntry().getName());
        assertEquals("alpha", new ByteArray(verifier.getCurrentEntryInputStream()).toAsciiString());
        // The digest of the current entry is available once its stream has been read.
        assertEquals(sha1("alpha"), verifier.getCurrentEntryDigest());
        // verifySignature reads the remaining entries itself, since the digest of dir/b.txt is
        // present afterwards.
        assertTrue(verifier.verifySignature());
        assertEquals(sha1("beta"), verifier.getEntryDigests().get("dir/b.txt"));
        // A verifier can verify only once; a second call is an IllegalStateException.
        assertThrows(IllegalStateException.class, verifier::verifySignature);
    }

    @Test
    public void wrongKeyChangedMissingOrUnlistedEntriesFail() throws Exception {
        // Each case below changes one thing against the same signed entries: the key, a content, a
        // dropped entry, an added entry, or the manifest main section.
        String[] entries = {"a.txt=alpha", "b.txt=beta"};
        assertEquals("signature verification failed", failure(zip(signature(entries), entries), dsaKeys().getPublic()));
        assertEquals("digest in manifest does not match actual digest of jar entry 'a.txt'",
                failure(zip(signature(entries), "a.txt=alphA", "b.txt=beta"), KEYS.getPublic()));
        assertEquals("jar does not contain the following files referred to in manifest: [b.txt]",
                failure(zip(signature(entries), "a.txt=alpha"), KEYS.getPublic()));
        assertEquals("no manifest entry for jar entry 'c.txt'",
                failure(zip(signature(entries), "a.txt=alpha", "b.txt=beta", "c.txt=gamma"), KEYS.getPublic()));
        // Only the main section changes, so the entry digests still match and the signature file's
        // check of the main attributes fails.
        assertEquals("digest in signature file does not match the manifest main attributes",
                failure(withManifestMainHeader(zip(signature(entries), entries), "Main-Class: Other"), KEYS.getPublic()));
    }

    @Test
    public void verifiesManifestNameWrappedOntoContinuationLine() throws Exception {
        String name = "dir/" + StringUtils.nTimes("long", 20) + ".txt";
        // The name is 88 characters (4 + 80 + 4); "Name: " plus the first 66 fills a 72-byte line,
        // the manifest line limit, and the remaining 22 continue after a leading space.
        String section = "Name: " + name.substring(0, 66) + "\r\n " + name.substring(66) + "\r\nSHA1-Digest: "
                + sha1("gamma") + "\r\n\r\n";
        // The signature file digests the manifest section exactly as written, continuation line
        // included, yet names the entry by its full unwrapped name.
        String signatureFile = "Signature-Version: 1.0\r\n\r\nName: " + name + "\r\nSHA1-Digest: " + sha1(section)
                + "\r\n\r\n";
        Signature signer = SecurityUtils.getStandardSignature(SecurityUtils.SignatureAlgorithm.DSA);
        // The signature block is a raw DSA signature over the ASCII bytes of the signature file.
        signer.initSign(KEYS.getPrivate());
        signer.update(StringUtils.getAsciiBytes(signatureFile));
        ByteArray bytes = new ByteArray();
        FZipOutputStream zip = new FZipOutputStream(bytes);
        // Name and content pairs, written in order: the entry, the manifest, then the signature
        // file.
        String[] entries = {name, "gamma", "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\r\n\r\n" + section,
                "META-INF/TEST.sf", signatureFile};
        for (int i = 0; i < entries.length; i += 2) {
            zip.putNextEntry(new ZipEntry(entries[i]));
            zip.write(StringUtils.getAsciiBytes(entries[i + 1]));
        }
        // The signature block goes last, under the signer name with the .dfs extension.
        zip.putNextEntry(new ZipEntry("META-INF/TEST.dfs"));
        zip.write(signer.sign());
        zip.close();
        assertTrue(verifier(bytes, KEYS.getPublic(), false).verifySignature());
    }

    @Test
    public void unsignedZipFailsUnlessAllowed() throws Exception {
        ByteArray unsigned = zip(null, "a.txt=alpha");
        // Without the signature block the verifier throws UnsignedJarException naming the missing
        // file, unless unsigned jars are allowed, when it returns false.
        assertEquals("no META-INF/TEST.dfs file", assertThrows(UnsignedJarException.class,
                () -> verifier(unsigned, KEYS.getPublic(), false).verifySignature()).getMessage());
        assertFalse(verifier(unsigned, KEYS.getPublic(), true).verifySignature());
    }

    @Test
    public void writesSignatureFilesIntoADirectory() throws Exception {
        // Writing to a directory lays the same META-INF files out on disk instead of into a zip.
        signature("a.txt=alpha").write(tmp.getRoot());
        File manifestFile = new File(tmp.getRoot(), "META-INF/MANIFEST.MF");
        Manifest manifest = new Manifest(new FileInputStream(manifestFile));
        // The standard Manifest parser reads the file, so it follows the usual manifest format.
        assertEquals(sha1("alpha"), manifest.getAttributes("a.txt").getValue("SHA1-Digest"));
        assertTrue(new File(tmp.getRoot(), "META-INF/TEST.sf").isFile());
        assertTrue(new File(tmp.getRoot(), "META-INF/TEST.dfs").isFile());
    }
}
