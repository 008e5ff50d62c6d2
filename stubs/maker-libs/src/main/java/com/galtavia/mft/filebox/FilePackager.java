/*
 * STAND-IN: a small working replacement of the maker's library com.galtavia.mft.filebox, written
 * from its callers (PackBoxTask, JobRunner, SecurityFileServiceImpl) on BouncyCastle's SM2, SM3
 * and SM4. Only the members they call are here.
 */
package com.galtavia.mft.filebox;

import com.galtavia.encdata.SoftEncAndDecMFT;
import com.galtavia.mft.filebox.config.Config;
import com.galtavia.mft.filebox.entity.EsfFileInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Properties;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.io.CipherInputStream;
import org.bouncycastle.crypto.io.CipherOutputStream;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Hex;

/**
 * A .esf box is "ESF1", the length of the header, the header (properties: senderUserId,
 * recvUserId, fileName, encryption, compress, keyByPK, iv, signature) and the payload: the file,
 * deflated when compressed, then SM4-CBC encrypted for the receiver when encrypted (the SM4 key
 * wrapped by the receiver's SM2 public key). The signature is the sender's SM2 signature of the
 * payload's SM3 digest.
 */
public class FilePackager {

    private static final byte[] MAGIC = "ESF1".getBytes(StandardCharsets.US_ASCII);

    private static final byte[] SIGNER_ID = "1234567812345678".getBytes(StandardCharsets.US_ASCII);

    private final Config config;

    public FilePackager(Config config) {
        this.config = config;
    }

    /**
     * Packs inputFile into inputFile + ".esf".
     */
    public void PackageFile(String inputFile, String recvUserId, String recvPublicKey, boolean bEncrypt,
            boolean bCompress) throws Exception {
        File in = new File(inputFile);
        if (!in.isFile()) {
            throw new IOException("file not existed: " + inputFile);
        }
        Properties header = new Properties();
        header.setProperty("senderUserId", config.getUserId());
        header.setProperty("recvUserId", recvUserId == null ? "" : recvUserId);
        header.setProperty("fileName", in.getName());
        header.setProperty("encryption", String.valueOf(bEncrypt));
        header.setProperty("compress", String.valueOf(bCompress));

        File payload = new File(inputFile + ".esf.tmp");
        try {
            OutputStream out = new BufferedOutputStream(new FileOutputStream(payload));
            if (bEncrypt) {
                if (recvPublicKey == null || recvPublicKey.isEmpty()) {
                    out.close();
                    throw new IllegalArgumentException("receiver public key is required to encrypt");
                }
                SecureRandom random = new SecureRandom();
                byte[] key = new byte[16];
                byte[] iv = new byte[16];
                random.nextBytes(key);
                random.nextBytes(iv);
                header.setProperty("keyByPK",
                        Hex.toHexString(SoftEncAndDecMFT.sm2Encrypt(SoftEncAndDecMFT.publicKey(recvPublicKey), key)));
                header.setProperty("iv", Hex.toHexString(iv));
                out = new CipherOutputStream(out, sm4(true, key, iv));
            }
            if (bCompress) {
                out = new DeflaterOutputStream(out);
            }
            try (OutputStream o = out) {
                Files.copy(in.toPath(), o);
            }
            if (config.isSign()) {
                SoftEncAndDecMFT soft = new SoftEncAndDecMFT();
                soft.Init(config.getPrivateKeyPath());
                header.setProperty("signature", soft.sign(digest(payload), SIGNER_ID, config.getUserId()));
            }
            java.io.ByteArrayOutputStream headerBytes = new java.io.ByteArrayOutputStream();
            header.store(headerBytes, null);
            try (DataOutputStream box = new DataOutputStream(
                    new BufferedOutputStream(new FileOutputStream(inputFile + ".esf")))) {
                box.write(MAGIC);
                box.writeInt(headerBytes.size());
                box.write(headerBytes.toByteArray());
                Files.copy(payload.toPath(), box);
            }
        } finally {
            payload.delete();
        }
    }

    /**
     * Unpacks a box into outputDirPath under the file's own name. With signing on and a sender
     * key given, the box must carry a valid signature of that sender.
     */
    public void UnPackageFile(String inputFile, String senderPublicKey, String outputDirPath) throws Exception {
        EsfFileInfo info = getEsfFileInfo(inputFile);
        long offset = MAGIC.length + 4 + headerLength(inputFile);
        if (config.isSign() && senderPublicKey != null) {
            if (info.getSignature().isEmpty()) {
                throw new SecurityException("box is not signed");
            }
            byte[] digest;
            try (InputStream in = payload(inputFile, offset)) {
                digest = digest(in);
            }
            if (!new SoftEncAndDecMFT().verify(senderPublicKey, digest,
                    info.getSignature().getBytes(StandardCharsets.US_ASCII), SIGNER_ID)) {
                throw new SecurityException("invalid signature of sender " + info.getSenderUserId());
            }
        }
        InputStream in = payload(inputFile, offset);
        try {
            if (info.isEncryption()) {
                if (!info.getRecvUserId().equals(config.getUserId())) {
                    throw new SecurityException("box is for " + info.getRecvUserId() + ", not " + config.getUserId());
                }
                SM2Engine engine = new SM2Engine();
                engine.init(false, SoftEncAndDecMFT.privateKey(config.getPrivateKeyPath()));
                byte[] wrapped = Hex.decode(info.getKeyByPK());
                byte[] key = engine.processBlock(wrapped, 0, wrapped.length);
                in = new CipherInputStream(in, sm4(false, key, Hex.decode(info.getIv())));
            }
            if (info.isCompress()) {
                in = new InflaterInputStream(in);
            }
            new File(outputDirPath).mkdirs();
            File out = new File(outputDirPath, new File(info.getFileName()).getName());
            File tmp = new File(out.getPath() + ".tmp");
            Files.copy(in, tmp.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            Files.move(tmp.toPath(), out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } finally {
            in.close();
        }
    }

    public static boolean isEsfFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            byte[] magic = new byte[MAGIC.length];
            return in.read(magic) == MAGIC.length && java.util.Arrays.equals(magic, MAGIC);
        } catch (IOException e) {
            return false;
        }
    }

    public static EsfFileInfo getEsfFileInfo(String path) throws Exception {
        if (!isEsfFile(path)) {
            throw new IOException("not an esf file: " + path);
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
            in.readFully(new byte[MAGIC.length]);
            byte[] header = new byte[in.readInt()];
            in.readFully(header);
            Properties p = new Properties();
            p.load(new ByteArrayInputStream(header));
            return new EsfFileInfo(p);
        }
    }

    private static int headerLength(String path) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            in.readFully(new byte[MAGIC.length]);
            return in.readInt();
        }
    }

    private static InputStream payload(String path, long offset) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(path));
        long skipped = 0;
        while (skipped < offset) {
            skipped += in.skip(offset - skipped);
        }
        return in;
    }

    private static PaddedBufferedBlockCipher sm4(boolean encrypt, byte[] key, byte[] iv) {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SM4Engine()));
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
        return cipher;
    }

    private static byte[] digest(File f) throws IOException {
        try (InputStream in = new FileInputStream(f)) {
            return digest(in);
        }
    }

    private static byte[] digest(InputStream in) throws IOException {
        SM3Digest digest = new SM3Digest();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            digest.update(buf, 0, n);
        }
        byte[] out = new byte[32];
        digest.doFinal(out, 0);
        return out;
    }
}
