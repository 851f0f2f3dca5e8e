package eu.valriza.tools.myplacegps.tools;

import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;

/**
 * Decodes the values that LocationLoader reads (download level, data version, data date). Nothing
 * in this program writes them, and no key or decoder ships with this build: decrypt always refuses,
 * so LocationLoader.load() returns null.
 */
public class CipherUtil {

    public static SecretKey getSecretKey() {
        return null;
    }

    public static String decrypt(SecretKey key, String text) throws GeneralSecurityException {
        throw new GeneralSecurityException("no decoder in this build");
    }
}
