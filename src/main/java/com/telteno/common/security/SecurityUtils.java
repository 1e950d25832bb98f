package com.telteno.common.security;

import com.telteno.common.io.ByteArray;
import com.telteno.common.io.ClosingUtils;
import com.telteno.common.util.ResourceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Random;

/**
 * Standard definitions and utilities for message digests and
 * digital signatures.
 */
public abstract class SecurityUtils
{
    /**
     * Signature, key factory and key pair generator lookups all use this name, so DSA is the only
     * algorithm those helpers can produce.
     */
    public static enum SignatureAlgorithm
    {
        DSA("DSA");

        private final String algorithmName;

        SignatureAlgorithm(String algorithmName)
        {
            this.algorithmName = algorithmName;
        }

        /**
         * Returns the algorithm name this instance represents.
         */
        String getAlgorithmName()
        {
            return algorithmName;
        }
    }

    public static enum DigestAlgorithm
    {
        /**
         * Each constant carries its standard Java digest name, so MessageDigest.getInstance
         * accepts it unchanged.
         */
        MD5("MD5"),
        SHA1("SHA-1"),
        SHA256("SHA-256"),
        SHA384("SHA-384"),
        SHA512("SHA-512");
        
        private final String algorithmName;

        DigestAlgorithm(String algorithmName)
        {
            this.algorithmName = algorithmName;
        }
        
        /**
         * Returns the algorithm name this instance represents.
         */
        String getAlgorithmName()
        {
            return algorithmName;
        }
    }

    /*
     * operations
     */

    /**
     * Returns a digest implementation of the given standard algorithm.
     * This method never returns null; a missing implementation is
     * reported as a RuntimeException.
     *
     * @param alg  one of standard digest algorithms
     *
     * @return  a digest implementation instance
     */
    public static MessageDigest getStandardMessageDigest(DigestAlgorithm alg)
    {
        try {
            // Each call returns a new digest instance, so callers can use it without sharing its
            // state.
            return MessageDigest.getInstance(alg.getAlgorithmName());
        }
        catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(alg.getAlgorithmName() +
                    " digest implementation must be available in JRE", ex);
        }
    }

    /**
     * Returns a digital signature implementation of the given standard
     * algorithm.
     * This method never returns null; a missing implementation is
     * reported as a RuntimeException.
     *
     * @param alg  one of standard digital signature algorithms
     *
     * @return  a digital signature implementation instance
     */
    public static Signature getStandardSignature(SignatureAlgorithm alg)
    {
        try {
            return Signature.getInstance(alg.getAlgorithmName());
        }
        catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(alg.getAlgorithmName() +
                    " signature implementation must be available in JRE", ex);
        }        
    }

    /**
     * Returns a digital signature implementation of the named algorithm.
     * This method never returns null; a missing implementation is
     * reported as a RuntimeException.
     *
     * @param algName  name of a digital signature algorithm
     *
     * @return  a digital signature implementation instance
     */
    public static Signature getStandardSignature(String algName)
    {
        try {
            return Signature.getInstance(algName);
        }
        catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(algName +
                    " signature implementation must be available in JRE", ex);
        }
    }

    /**
     * Decode canonical raw encoding of public key and instantiate it as
     * a proper key object of given algorithm.
     *
     * @throws InvalidKeySpecException if the given key specification is
     * inappropriate for a provider's key factory to convert the key spec
     * into a <code>PublicKey</code> object.
     */
    public static PublicKey decodePublicKey(SignatureAlgorithm alg, byte[] encodedKey)
            throws InvalidKeySpecException
    {
        // Unlike loadPublicKey, this passes InvalidKeySpecException through as is instead of
        // wrapping it in KeyLoadingException.
        KeyFactory keyFactory = getStandardKeyFactory(alg);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encodedKey);
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * Returns the key factory implementation of the given algorithm.
     */
    public static KeyFactory getStandardKeyFactory(SignatureAlgorithm alg)
    {
        String algorithmName = alg.getAlgorithmName();
        try {
            return KeyFactory.getInstance(algorithmName);
        }
        catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(algorithmName +
                    " signature implementation must be available in JRE", ex);
        }
    }

    /**
     * Returns the key pair generator for the given signature algorithm.
     */
    public static KeyPairGenerator getStandardKeyPairGenerator(SignatureAlgorithm alg)
    {
        String algorithmName = alg.getAlgorithmName();
        try {
            return KeyPairGenerator.getInstance(algorithmName);
        }
        catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(algorithmName +
                    " signature implementation must be available in JRE", ex);
        }
    }

    /**
     * Determines if the given raw keys match.
     * Decides matching by signing a pseudorandom 20-byte packet with the
     * private key and verifying it with the public key, using DSA.
     *
     * @throws RuntimeException if the signature implementation
     *                          does not support given keys
     */
    public static boolean keysMatch(PublicKey publicKey, PrivateKey privateKey)
    {
        try {
            // Only the round trip matters, so the probe's content is irrelevant.
            byte[] probe = new byte[20];
            new Random().nextBytes(probe);
            Signature sign = getStandardSignature(SignatureAlgorithm.DSA);
            // The same Signature object is reused for signing and then verifying. initVerify
            // resets its state, so the probe must be fed again before verify. Keys that are not
            // DSA fail in initSign or initVerify and are rethrown as RuntimeException. A DSA pair
            // that does not match returns false.
            sign.initSign(privateKey);
            sign.update(probe);
            byte[] signature = sign.sign();
            sign.initVerify(publicKey);
            sign.update(probe);
            return sign.verify(signature);
        }
        catch (InvalidKeyException ex) {
            throw new RuntimeException(ex);
        }
        catch (SignatureException ex) {
            throw new RuntimeException(ex);
        }
    }

    /*
     * utilities
     */

    /**
     * Overwrites the given char sequence to contain NUL characters only.
     * Does nothing if null is given.
     * <p>
     * This method can be used to minimize the possibility of leaving
     * passphrase in memory, for example
     * when storing a passphrase in an array instead of a String.
     */
    public static void cleanPassphrase(char[] passphrase)
    {
        if (passphrase != null)
            Arrays.fill(passphrase, (char)0);
    }

    /**
     * Loads a public key from the given file, reporting I/O errors
     * as KeyLoadingException.
     */
    public static PublicKey loadPublicKey(SignatureAlgorithm alg, File file)
            throws KeyLoadingException
    {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            PublicKey publicKey = loadPublicKey(alg ,in);
            // Closing inside the try means a failed close is reported as KeyLoadingException. The
            // finally block only matters when an earlier step threw.
            in.close();
            return publicKey;
        }
        catch (IOException ex) {
           throw createKeyLoadingException (ex);
        }
        finally {
            ClosingUtils.closeQuietly(in);
        }
    }

    /**
     * Leaves close() for the input stream to the caller.
     */
    public static PublicKey loadPublicKey(SignatureAlgorithm alg, InputStream in)
            throws KeyLoadingException
    {
        try {
            ByteArray bytes = new ByteArray();
            bytes.addAllStreamBytes(in, 2048);
            return loadPublicKey(alg, bytes);
        }
        catch (IOException ex) {
            throw createKeyLoadingException (ex);
        }
    }

    /**
     * Loads from public key from bytes in canonical format.
     *
     * @throws KeyLoadingException
     * @throws NullPointerException  if bytes is null
     */
    public static PublicKey loadPublicKey(SignatureAlgorithm alg, ByteArray bytes)
            throws KeyLoadingException
    {
        try {
            // The key factory receives a copy of the bytes, so later changes to the ByteArray do
            // not affect the key.
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(bytes.getBytesCopy());
            KeyFactory keyFactory = SecurityUtils.getStandardKeyFactory(alg);
            return keyFactory.generatePublic(keySpec);
        }
        catch (InvalidKeySpecException ex) {
            throw createKeyLoadingException(ex);
        }
    }

    public static KeyLoadingException createKeyLoadingException(Throwable ex)
    {
        // Builds two messages from the "cannotLoadKey" resource: one from the default resource
        // string and one localized.
        return new KeyLoadingException(
                ResourceUtils.getDefaultResourceString("cannotLoadKey", ex),
                ex,
                ResourceUtils.getResourceString("cannotLoadKey", ex));
    }

    /**
     * Stores the given public key into the given file in canonical format.
     */
    public static void storePublicKey(PublicKey publicKey, File file)
            throws IOException
    {
        OutputStream out = null;
        try {
            // Opening the stream creates or truncates the file before any key bytes are written.
            // Errors from opening, writing or closing propagate as IOException.
            out = new FileOutputStream(file);
            storePublicKey(publicKey, out);
            out.close();
        }
        finally {
            ClosingUtils.closeQuietly(out);
        }
    }

    /**
     * Returns the given public key in canonical format.
     */
    public static ByteArray getPublicKeyBytes(PublicKey publicKey)
    {
        ByteArray bytes = new ByteArray();
        storePublicKey(publicKey, bytes);
        return bytes;
    }

    /**
     * @throws NullPointerException  if bytes is null
     */
    public static void storePublicKey(PublicKey publicKey, ByteArray bytes)
    {
        try {
            // This cast works because ByteArray is an OutputStream. The IOException is wrapped so
            // callers of this overload need not declare it.
            storePublicKey(publicKey, (OutputStream)bytes);
        }
        catch (IOException ex) { 
            throw new RuntimeException(ex);
        }
    }

    /**
     * Leaves out stream open.
     */
    public static void storePublicKey(PublicKey publicKey, OutputStream out)
            throws IOException
    {
        out.write(getEncoded(publicKey));
    }

    /**
     * Returns the encoded form of the key; DSA public keys are converted
     * to the old public key format.
     */
    public static byte[] getEncoded(Key key)
    {
        // Private keys and non-DSA public keys are returned exactly as the provider encodes them.
        // The algorithm name is compared ignoring case.
        byte[] encoded = key.getEncoded();
        if (key instanceof PublicKey) {
            if ("DSA".equalsIgnoreCase(key.getAlgorithm()))
                encoded = convertToOldPublicKeyFormat(encoded);
        }
        return encoded;
    }

    // Replaces the algorithm identifier OID of an encoded DSA public key
    // with the old one and adjusts the enclosing sequence lengths.
    private static byte[] convertToOldPublicKeyFormat(byte[] encodedPublicKey)
    {
        final byte[] publicKeyBegin11 = new byte[] {
                (byte)48,(byte)-126,(byte)1,(byte)-74,  // outer seq
                (byte)48,(byte)-126,(byte)1,(byte)42,   // algorithm id seq
                (byte)6, (byte)5,   (byte)43,(byte)14,  // oid
                (byte)3, (byte)2,   (byte)12
        };
        // Offsets into the encoding: the outer two-byte length sits at 2-3, the inner two-byte
        // length at 6-7, the tag at 8 and its one-byte length at 9.
        int seqOfSeqLenCnt = 2, seqLenCnt = 6, seq = 8, seqlen = seq+1;
        // With a 15-byte template this is 15 - 9 - 1 = 5, the content length the template gives
        // the element at offset 8.
        final int fixedSeqLen = publicKeyBegin11.length - seqlen - 1;
        // Only bytes from offset 8 on are compared. If they already equal the template, the input
        // is returned unchanged, so converting an already-converted key returns the same array.
        for (int i = seq; i < publicKeyBegin11.length; i++) {
            if (encodedPublicKey[i] != publicKeyBegin11[i]) {
                // This assumes a one-byte length at offset 9 and two-byte lengths at offsets 2 and
                // 6, as the template has.
                int oldSeqLen = encodedPublicKey[seqlen];
                // Example: if the element's content is 7 bytes long, the difference is 7 - 5 = 2.
                // The result is then 2 bytes shorter, and each two-byte length below is reduced by
                // 2.
                int seqLenDiff = oldSeqLen - fixedSeqLen;
                byte[]  newEncoded = 
                        new byte[encodedPublicKey.length - seqLenDiff];
                System.arraycopy(publicKeyBegin11, 0, newEncoded, 0,
                        publicKeyBegin11.length);
                // Everything after the replaced element is copied unchanged, so it lands right
                // after the 15 template bytes.
                System.arraycopy(encodedPublicKey, seqlen + oldSeqLen + 1,
                        newEncoded, seqlen + fixedSeqLen + 1,
                        encodedPublicKey.length - (seqlen + oldSeqLen + 1));
                byte dsaParamsLen1 = encodedPublicKey[seqOfSeqLenCnt];
                byte dsaParamsLen2 = encodedPublicKey[seqOfSeqLenCnt+1];
                // Recomputes the outer length that the template copy overwrote. It is kept
                // big-endian in two bytes.
                int dsaParamsLen = 
                        ((dsaParamsLen1 & 0xFF) << 8 | (dsaParamsLen2 & 0xFF)) -
                        seqLenDiff;
                dsaParamsLen1 = (byte)((dsaParamsLen & 0xFF00) >>> 8);
                dsaParamsLen2 = (byte)(dsaParamsLen & 0xFF);
                newEncoded[seqOfSeqLenCnt] = dsaParamsLen1;
                newEncoded[seqOfSeqLenCnt+1] = dsaParamsLen2;
                dsaParamsLen1 = encodedPublicKey[seqLenCnt];
                dsaParamsLen2 = encodedPublicKey[seqLenCnt + 1];
                // The inner length at offsets 6-7 gets the same correction.
                dsaParamsLen =
                        ((dsaParamsLen1 & 0xFF) << 8 | (dsaParamsLen2 & 0xFF)) -
                        seqLenDiff;
                dsaParamsLen1 = (byte)((dsaParamsLen & 0xFF00) >>> 8);
                dsaParamsLen2 = (byte)(dsaParamsLen & 0xFF);
                newEncoded[seqLenCnt] = dsaParamsLen1;
                newEncoded[seqLenCnt + 1] = dsaParamsLen2;
                return newEncoded;
            }
        }
        return encodedPublicKey;
    }
}
