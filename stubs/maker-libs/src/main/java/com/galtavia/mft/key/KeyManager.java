/*
 * STAND-IN: a small working replacement of the maker's library com.galtavia.mft.key, written
 * from its caller (SiteServiceImpl.changeKeyPair) on BouncyCastle. Only the called member is here.
 */
package com.galtavia.mft.key;

import com.galtavia.encdata.SoftEncAndDecMFT;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Properties;

import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.encoders.Hex;

/**
 * Makes a user's SM2 key pair: the key file {@code <dstDir>/<userName>.vkkey} (the form that
 * SoftEncAndDecMFT.Init reads) and a PKCS#10 request {@code <dstDir>/<userName>.csr} (PEM, subject
 * CN=userName, signed SM3withSM2, the password as its challengePassword).
 */
public class KeyManager {

    public static void genKeyPairAndCSR(String userName, String password, String dstDir) throws Exception {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BouncyCastleProvider.PROVIDER_NAME);
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        KeyPair keyPair = generator.generateKeyPair();

        new File(dstDir).mkdirs();
        Properties p = new Properties();
        p.setProperty("userId", userName);
        p.setProperty("privateKey", ((ECPrivateKey) keyPair.getPrivate()).getS().toString(16));
        p.setProperty("publicKey", Hex.toHexString(((BCECPublicKey) keyPair.getPublic()).getQ().getEncoded(false)));
        try (OutputStream out = new FileOutputStream(new File(dstDir, userName + ".vkkey"))) {
            p.store(out, "SM2 key of " + userName);
        }

        PKCS10CertificationRequest csr = new JcaPKCS10CertificationRequestBuilder(
                new X500Name("CN=" + userName), keyPair.getPublic())
                .addAttribute(PKCSObjectIdentifiers.pkcs_9_at_challengePassword, new DERPrintableString(password))
                .build(new JcaContentSignerBuilder("SM3withSM2").setProvider(BouncyCastleProvider.PROVIDER_NAME)
                        .build(keyPair.getPrivate()));
        try (JcaPEMWriter writer = new JcaPEMWriter(new FileWriter(new File(dstDir, userName + ".csr")))) {
            writer.writeObject(csr);
        }
        // the key file is read by SoftEncAndDecMFT; this checks that it loads
        new SoftEncAndDecMFT().Init(new File(dstDir, userName + ".vkkey").getPath());
    }
}
