/*
 * Builds a jar from the files named on the command line (args[0] is the output jar, the rest are
 * inputs), signs every entry with a freshly generated DSA key under the signature name "EXAMPLE",
 * then reopens the jar and checks it with the matching public key. Each file's bytes go both into
 * the zip entry and through the start, process, end sequence, so the signature covers exactly what
 * was written. The signature files are added after all entries and before the stream closes. The
 * verifier then yields per-entry digests and the result.
 */
import com.telteno.common.io.IOUtils;
import com.telteno.common.security.SecurityUtils;
import com.telteno.common.util.jar.FscJarSignature;
import com.telteno.common.util.jar.FscSignedJarVerifier;
import com.telteno.common.util.jar.JarSignature;
import com.telteno.common.util.zip.FZipOutputStream;
import com.telteno.commons.java.util.version.FscVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Map;
import java.util.zip.ZipEntry;

/**
 * Signs the given files into a jar and verifies it: SignJar out.jar file...
 */
public class SignJar {
    public static void main(String[] args) throws Exception {
        KeyPairGenerator generator = SecurityUtils.getStandardKeyPairGenerator(SecurityUtils.SignatureAlgorithm.DSA);
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();

        // The name "EXAMPLE" must match the one given to the verifier below, and the private key
        // must pair with the public key it checks against.
        JarSignature signature = new FscJarSignature(keys.getPrivate(), "EXAMPLE");
        FZipOutputStream out = new FZipOutputStream(new FileOutputStream(args[0]));
        for (int i = 1; i < args.length; i++) {
            File file = new File(args[i]);
            byte[] bytes = IOUtils.getFileBytes(file).getBytesCopy();
            out.putNextEntry(new ZipEntry(file.getName()));
            out.write(bytes);
            // The same array is written and signed, so the recorded digest matches the entry's
            // stored content.
            signature.startSigningEntry();
            signature.processEntryBytes(bytes, 0, bytes.length);
            signature.endSigningEntry(file.getName());
        }
        // Must come after the loop so every entry is covered, and before close so the signature
        // files land inside the jar.
        signature.write(out);
        out.close();

        FscSignedJarVerifier verifier =
                new FscSignedJarVerifier(new FileInputStream(args[0]), "EXAMPLE", keys.getPublic(), false);
        boolean verified = verifier.verifySignature();
        verifier.close();
        // The digest map is filled while verifySignature reads the jar, so it is still usable
        // after the verifier is closed.
        for (Map.Entry<String, String> entry : verifier.getEntryDigests().entrySet()) {
            System.out.println(entry.getKey() + "  SHA-1 " + entry.getValue());
        }
        System.out.println("verified: " + verified);
        System.out.println("library version: " + FscVersion.versionOf(FscVersion.class));
    }
}
