/*
 * Turns a password into an AES key and uses it to encrypt UTF-8 text into Base64, or to reverse
 * that. encrypt and decrypt share one cipher builder, so a round trip needs the same password on
 * both sides.
 */
package obvotix.myapplication.Utilidad;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cifrado del contenido de los códigos QR, igual que Desencripta en AsistenciaCorigoQR:
 * AES/CBC/PKCS5Padding, IV de ceros, clave PBKDF2WithHmacSHA256 (65536 iteraciones, 256 bits)
 * y texto cifrado en Base64.
 */
public class AESHelper
{
    private static final String saltAES = "SALT_PLACEHOLDER";

    /**
     * Derives the key again on every call, running the full PBKDF2 iteration count each time, and
     * pairs it with a fixed all-zero IV. With a fixed salt as well, the same password and text
     * always give the same ciphertext.
     */
    private static Cipher CreaCipher(int modo, String password) throws Exception
    {
        IvParameterSpec ivspec = new IvParameterSpec(new byte[16]);
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        SecretKey tmp = factory.generateSecret(new PBEKeySpec(password.toCharArray(), saltAES.getBytes(), 65536, 256));
        SecretKeySpec secretKey = new SecretKeySpec(tmp.getEncoded(), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(modo, secretKey, ivspec);
        return cipher;
    }

    public static String encrypt(String password, String texto) throws Exception
    {
        return Base64.getEncoder().encodeToString(CreaCipher(Cipher.ENCRYPT_MODE, password).doFinal(texto.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String password, String cifrado) throws Exception
    {
        // A wrong password or altered input typically fails the padding check and throws. Input
        // that is not valid Base64 throws IllegalArgumentException before decryption starts.
        return new String(CreaCipher(Cipher.DECRYPT_MODE, password).doFinal(Base64.getDecoder().decode(cifrado)), StandardCharsets.UTF_8);
    }
}
