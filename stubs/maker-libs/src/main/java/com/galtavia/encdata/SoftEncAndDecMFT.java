/*
 * STAND-IN: a small working replacement of the maker's library com.galtavia.encdata, written
 * from its callers (SecurityUtil, FilePackager) on BouncyCastle's SM2, SM3 and SM4. Only the
 * members they call are here.
 */
package com.galtavia.encdata;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Properties;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.encoders.Hex;

/**
 * Soft (no device) SM2/SM4 envelope. A user's key file (".vkkey", written by KeyManager) is a
 * properties file holding userId, privateKey (hex) and publicKey (hex of the uncompressed SM2
 * point), the form in which public keys travel. An SM4 key travels wrapped by the receiver's SM2
 * public key ("keyByPK"); locally it is held wrapped by a key derived from the private key that
 * Init loaded ("keyByPwd"), so only that key's holder can use it.
 */
public class SoftEncAndDecMFT {

    public static final ECDomainParameters SM2;

    static {
        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        SM2 = new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN(), x9.getH());
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private ECPrivateKeyParameters privateKey;

    private byte[] localKey;

    /**
     * Loads the private key from a key file.
     */
    public void Init(String vkFilePath) throws Exception {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(vkFilePath)) {
            p.load(in);
        }
        String d = p.getProperty("privateKey");
        if (d == null) {
            throw new IllegalArgumentException("not a private key file: " + vkFilePath);
        }
        privateKey = new ECPrivateKeyParameters(new BigInteger(d, 16), SM2);
        localKey = sm3(("local:" + d).getBytes(StandardCharsets.UTF_8), 16);
    }

    /** The private key of a key file. */
    public static ECPrivateKeyParameters privateKey(String vkFilePath) throws Exception {
        SoftEncAndDecMFT soft = new SoftEncAndDecMFT();
        soft.Init(vkFilePath);
        return soft.privateKey;
    }

    /**
     * A new SM4 key: "keyByPK" wrapped for the holder of pubKey, "keyByPwd" wrapped for this key.
     */
    public HashMap<String, byte[]> GenerateSM4KeyByPK(String pubKey, String userId) throws Exception {
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        HashMap<String, byte[]> map = new HashMap<>();
        map.put("keyByPK", sm2Encrypt(publicKey(pubKey), key));
        map.put("keyByPwd", sm4(true, local(), key));
        return map;
    }

    /**
     * Unwraps an SM4 key sent to this key's holder and wraps it for local use.
     */
    public byte[] TranslateKeyByPKToPwd(byte[] keyByPK, String userId) throws Exception {
        SM2Engine engine = new SM2Engine();
        engine.init(false, loaded());
        byte[] key = engine.processBlock(keyByPK, 0, keyByPK.length);
        return sm4(true, local(), key);
    }

    /**
     * SM4 in ECB mode (mode 0) without padding: data must be whole 16-byte blocks.
     */
    public byte[] EncryptData(byte[] keyByPwd, int mode, byte[] iv, byte[] data, int padding, String userId) throws Exception {
        return sm4Data(true, keyByPwd, mode, data);
    }

    public byte[] DecryptData(byte[] keyByPwd, int mode, byte[] iv, byte[] data, int padding, String userId) throws Exception {
        return sm4Data(false, keyByPwd, mode, data);
    }

    /**
     * SM2 signature (SM3, signer id) of data with the loaded key, as upper-case hex of its DER form.
     */
    public String sign(byte[] data, byte[] signerId, String userId) throws Exception {
        SM2Signer signer = new SM2Signer();
        signer.init(true, new ParametersWithID(new ParametersWithRandom(loaded(), RANDOM), signerId));
        signer.update(data, 0, data.length);
        return Hex.toHexString(signer.generateSignature()).toUpperCase();
    }

    /**
     * Checks a signature given as the bytes of its hex text.
     */
    public boolean verify(String pubKey, byte[] data, byte[] sign, byte[] signerId) throws Exception {
        SM2Signer signer = new SM2Signer();
        signer.init(false, new ParametersWithID(publicKey(pubKey), signerId));
        signer.update(data, 0, data.length);
        return signer.verifySignature(Hex.decode(new String(sign, StandardCharsets.US_ASCII)));
    }

    private byte[] sm4Data(boolean encrypt, byte[] keyByPwd, int mode, byte[] data) throws Exception {
        if (mode != 0) {
            throw new IllegalArgumentException("unsupported SM4 mode " + mode);
        }
        return sm4(encrypt, sm4(false, local(), keyByPwd), data);
    }

    private ECPrivateKeyParameters loaded() {
        if (privateKey == null) {
            throw new IllegalStateException("Init was not called");
        }
        return privateKey;
    }

    private byte[] local() {
        loaded();
        return localKey;
    }

    /** The public key of a hex SM2 point. */
    public static ECPublicKeyParameters publicKey(String hex) {
        return new ECPublicKeyParameters(SM2.getCurve().decodePoint(Hex.decode(hex)), SM2);
    }

    public static byte[] sm2Encrypt(CipherParameters publicKey, byte[] data) throws Exception {
        SM2Engine engine = new SM2Engine();
        engine.init(true, new ParametersWithRandom(publicKey, RANDOM));
        return engine.processBlock(data, 0, data.length);
    }

    /** SM4 ECB over whole blocks. */
    public static byte[] sm4(boolean encrypt, byte[] key, byte[] data) {
        if (data.length % 16 != 0) {
            throw new IllegalArgumentException("data is not a multiple of 16 bytes");
        }
        SM4Engine engine = new SM4Engine();
        engine.init(encrypt, new KeyParameter(key));
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i += 16) {
            engine.processBlock(data, i, out, i);
        }
        return out;
    }

    /** The first len bytes of the SM3 digest of data. */
    public static byte[] sm3(byte[] data, int len) {
        SM3Digest digest = new SM3Digest();
        digest.update(data, 0, data.length);
        byte[] out = new byte[32];
        digest.doFinal(out, 0);
        byte[] res = new byte[len];
        System.arraycopy(out, 0, res, 0, len);
        return res;
    }
}
