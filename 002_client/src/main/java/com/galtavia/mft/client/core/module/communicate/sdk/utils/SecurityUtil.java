/*
 * Builds and opens the encrypted, signed JSON envelope exchanged with the platform. encryptAndSign
 * zero-pads the payload to a multiple of 16 bytes and encrypts it with the keyByPwd value from
 * GenerateSM4KeyByPK. It then signs the unpadded payload and writes encData, keyByPK and sign as
 * JSON bytes, with uppercase hex for the first two. decryptAndVerifySignature reverses this: it
 * parses the JSON, turns keyByPK back into a key, decrypts, strips trailing zero bytes and
 * verifies the signature with the platform public key. Each call creates its own SoftEncAndDecMFT
 * from the configured key file path, and every failure surfaces as an MFTException.
 */
package com.galtavia.mft.client.core.module.communicate.sdk.utils;

import com.galtavia.encdata.SoftEncAndDecMFT;
import com.galtavia.mft.client.core.module.communicate.sdk.config.MFTConfiguration;
import com.galtavia.mft.client.core.module.communicate.sdk.exception.MFTException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.util.encoders.Hex;

public class SecurityUtil {
    private static final Logger log = LogManager.getLogger(SecurityUtil.class);
    /**
     * Fixed identifier passed to both sign and verify, so both directions use the same bytes.
     */
    private static byte[] USER_ID = "1234567812345678".getBytes(StandardCharsets.UTF_8);
    private static ObjectMapper mapper = new ObjectMapper();

    public static byte[] encryptAndSign(byte[] source, MFTConfiguration mftConfiguration) throws MFTException {
        byte[] resultByte = null;
        byte[] encData = null, keyByPK = null;
        String sign = "";
        Map<String, Object> result = new HashMap<String, Object>();

        SoftEncAndDecMFT softEnc = new SoftEncAndDecMFT();

        try {
            softEnc.Init(mftConfiguration.getVkFilePath());
            byte[] tmp = null;
            // Pads with zeros up to the next multiple of 16. A 20-byte source becomes 32 bytes (20
            // + 16 - 4), ending in 12 zeros. An exact multiple, including an empty array, is used
            // unchanged.
            if (0 == (source.length % 0x10)) {
                tmp = source;
            } else {
                tmp = new byte[source.length + 0x10 - (source.length % 0x10)];
                System.arraycopy(source, 0, tmp, 0, source.length);
            }

            // keyByPK goes into the envelope for the receiver, and keyByPwd encrypts the data
            // locally. Both values come from this one call.
            final HashMap<String, byte[]> map = softEnc.GenerateSM4KeyByPK(mftConfiguration.getPlatPubKey(), mftConfiguration.getUserId());
            keyByPK = map.get("keyByPK");
            byte[] keyByPwd = map.get("keyByPwd");

            encData = softEnc.EncryptData(keyByPwd, 0, null, tmp, 0, mftConfiguration.getUserId());
        } catch (Exception e) {
            throw new MFTException("encryptAndSign", "encrypt failed", e);
        }

        try {            
            // Signs the original unpadded source, so the receiver has to remove the padding before
            // verifying.
            sign = softEnc.sign(source, USER_ID, mftConfiguration.getUserId());
        } catch (Exception e) {
            throw new MFTException("encryptAndSign", "signature failed", e);
        }
        result.put("encData", Hex.toHexString(encData).toUpperCase());
        result.put("keyByPK", Hex.toHexString(keyByPK).toUpperCase());
        result.put("sign", sign);

        try {
            resultByte = mapper.writeValueAsBytes(result);
        } catch (JsonProcessingException e) {
            throw new MFTException("encryptAndSign", "json stringify failed", e);
        }

        return resultByte;
    }

    @SuppressWarnings("unchecked")
    public static byte[] decryptAndVerifySignature(byte[] source, MFTConfiguration mftConfiguration) throws MFTException {
        byte[] decryptData = null;
        Map<String, String> target = null;
        try {
            target = mapper.readValue(source, Map.class);
        } catch (Exception e) {
            throw new MFTException("decryptAndVerifySignature", "json parse failed", e);
        }

        // If sign is missing, it is null and sign.toUpperCase() throws inside the verify block,
        // which reports it as "verify signature failed".
        String encData = target.get("encData"), keyByPK = target.get("keyByPK"), sign = target.get("sign");
        SoftEncAndDecMFT softEnc = new SoftEncAndDecMFT();

        try {
            softEnc.Init(mftConfiguration.getVkFilePath());
            byte[] keyByPwd = softEnc.TranslateKeyByPKToPwd(Hex.decode(keyByPK), mftConfiguration.getUserId());
            byte[] decryptTmpData = softEnc.DecryptData(keyByPwd, 0, null, Hex.decode(encData), 0, mftConfiguration.getUserId());
            int count = 0;

            // Counts zero bytes backwards from the end to undo the padding. 32 decrypted bytes
            // ending in 12 zeros give a 20-byte result, and an all-zero buffer gives an empty
            // array.
            for (int i = decryptTmpData.length - 1; 0 <= i; i--) {
                if (0 == decryptTmpData[i]) {
                    count++;
                } else {
                    break;
                }
            }

            decryptData = new byte[decryptTmpData.length - count];
            System.arraycopy(decryptTmpData, 0, decryptData, 0, decryptData.length);
        } catch (Exception e) {
            throw new MFTException("decryptAndVerifySignature", "decrypt failed", e);
        }

        boolean validSignature;

        try {
            // Verifies the unpadded plaintext, which matches what encryptAndSign signed. The hex
            // signature is uppercased and passed as bytes.
            validSignature = softEnc.verify(mftConfiguration.getPlatPubKey(), decryptData, sign.toUpperCase().getBytes(), USER_ID);
        } catch (Exception e) {
            throw new MFTException("decryptAndVerifySignature", "verify signature failed", e);
        }

        if (!validSignature) {
            throw new MFTException("decryptAndVerifySignature", "invalid signature");
        }

        return decryptData;
    }
}
