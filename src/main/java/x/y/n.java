package x.y;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class n {
    private static final String PUBLIC_KEY_DER = "MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEAvb3CAN58ytMzwIeWZ/mQHKAUpALW/dJmze3yDB/Q7BVEY2QQRlgeo3mRiyPlir/3AAL7U7YZsNHYZSh2cXoA1gx9OKQwTs4dfECtm+SRFMWBG3nRhaGcWSrqJw51hAv/wLIm+N2SgF9T1qEj2r39VbzwKm14l8Oczr1MPYWO+KMCDGyWNhb5xyYYEukU+jijbcHEFIIRq0YV9YYdP7MlRmOLv36d4EWW86Rw3eakWkYF7GAp6guXdDgI5jzPLufNAmI3r4Jl1hRxsUEtyoea01SJ7/DgKGqMcS6zsgak2A3tDnbwf0RvMYgKSh6Yc/9Qz4atsYNIBopCS/fg1iwZZGN7cNAjbCTHC1AeXf22pZdq1bE/91nEdueVmxDa2csxcGo04E9myHrThnprAou0Fus5Uk1V+XiYaB05oX5Ek3Yh+LCT2GRzD/QcPlFf8Du5JHnjssb9TCuNnO6UMSj5RaNzdJkIPIEfb3UxNaLADN6g7wQHxKV259lnm2+Itv7vAgMBAAE=";
    private static final SecureRandom RANDOM = new SecureRandom();

    private n() {
    }

    static LicenseState verifyToken(String token, String product, String fingerprint) throws Exception {
        String[] chunks = token == null ? new String[0] : token.split(x_2.d("", -1383883305), -1);
        if (chunks.length != 2) {
            throw new SecurityException(x_2.d("", -318038617));
        }
        byte[] payloadBytes = Base64.getUrlDecoder().decode(chunks[0]);
        byte[] signatureBytes = Base64.getUrlDecoder().decode(chunks[1]);
        PublicKey publicKey = KeyFactory.getInstance(x_2.d("", -1378742731))
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder()
                .decode(x_2.d("",
                1755465372))));
        Signature signature = Signature.getInstance(x_2.d("", 1522075254));
        signature.initVerify(publicKey);
        signature.update(payloadBytes);
        if (!signature.verify(signatureBytes)) {
            throw new SecurityException(x_2.d("", -146433408));
        }
        Map<String, Object> payload = w.object(new String(payloadBytes, StandardCharsets.UTF_8));
        LicenseState license = LicenseState.fromPayload(payload);
        if (!product.equals(license.product())) {
            throw new SecurityException(x_2.d("", 482893274));
        }
        if (!fingerprint.equals(license.fingerprint())) {
            throw new SecurityException(x_2.d("", 1798521403));
        }
        return license;
    }

    static String encryptLocal(String plainText, String secret) throws Exception {
        if (plainText == null || plainText.isBlank()) {
            return "";
        }
        byte[] iv = new byte[12];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(x_2.d("", 2086741351));
        cipher.init(Cipher.ENCRYPT_MODE, localKey(secret), new GCMParameterSpec(128, iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        // Layout: IV followed by ciphertext with tag
        byte[] packed = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, packed, 0, iv.length);
        System.arraycopy(encrypted, 0, packed, iv.length, encrypted.length);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(packed);
    }

    static String decryptLocal(String encoded, String secret) throws Exception {
        if (encoded == null || encoded.isBlank()) {
            return "";
        }
        byte[] packed = Base64.getUrlDecoder().decode(encoded);
        if (packed.length < 29) {
            throw new SecurityException(x_2.d("", -1411157596));
        }
        byte[] iv = Arrays.copyOfRange(packed, 0, 12);
        byte[] encrypted = Arrays.copyOfRange(packed, 12, packed.length);
        Cipher cipher = Cipher.getInstance(x_2.d("", 130697541));
        cipher.init(Cipher.DECRYPT_MODE, localKey(secret), new GCMParameterSpec(128, iv));
        byte[] decrypted = cipher.doFinal(encrypted);
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private static SecretKeySpec localKey(String secret) throws Exception {
        byte[] digest = MessageDigest.getInstance(x_2.d("", -1456769238))
                .digest(("AETHER-LOCAL-V1|" + secret).getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, x_2.d("", -125106459));
    }
}
