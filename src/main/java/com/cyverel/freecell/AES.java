/*
 * Builds AES keys from the app name resource, a caller's password and fixed bytes, then uses them
 * to encrypt text to Base64 and back. getRawKey(String) builds 16-byte keys for encrypt and
 * decrypt, and getRawKey2 builds 32-byte keys from a file name and a 9-character password for
 * encrypt2 and decrypt2. Each public method rebuilds its key on every call, so a round trip needs
 * the same inputs in both directions. Cipher failures are printed and give an empty string rather
 * than an exception.
 */
package com.cyverel.freecell;

import android.content.Context;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AES {
    static final String LOG_TAG = "javamaze";
    /**
     * The key builders read the app name through this, so it must be non-null before any encrypt
     * or decrypt call.
     */
    Context context = null;

    public AES(Context pContext) {
        context = pContext;
    }

    @Deprecated
    private byte[] getRawKey() throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");

        // Fixed seed
        sr.setSeed("freecell".getBytes());
        kgen.init(128, sr);
        SecretKey skey = kgen.generateKey();

        byte[] raw = skey.getEncoded();
        return raw;
    }

    @Deprecated
    private byte[] getStaticRawKey() throws Exception {
        byte[] raw = new byte[16];
        // Same layout as getRawKey(String), but with no password bytes mixed in.
        String key = context.getString(R.string.app_name);

        // Generate the AES key
        for (int i = key.length() - 1, cnt=0; i>=0 && cnt < raw.length; i--, cnt++) {
            raw[cnt] = (byte) key.charAt(i);
        }

        // Insert the static sequence
        raw[3] = 'J';
        raw[6] = 'M';
        raw[9] = '(';
        return raw;
    }

    private byte[] getRawKey(String key) throws Exception {
        byte[] raw = new byte[16];

        String app = context.getString(R.string.app_name);

        // Generate the AES key base
        for (int i = app.length() - 1, cnt=0; i>=0 && cnt < raw.length; i--, cnt++) {
            // Copies the name backwards, one char truncated to a byte per slot, and stops after
            // 16; a name "abc" gives c, b, a followed by zeros.
            raw[cnt] = (byte) app.charAt(i);
        }

        // Insert the user's password
        byte[] k = key.getBytes();
        // Only the first two bytes of the password's default-charset encoding are used. A shorter
        // password throws ArrayIndexOutOfBoundsException out of encrypt or decrypt, because key
        // building runs outside their try.
        raw[1] = k[0];
        raw[4] = k[1];

        // Insert the static sequence
        raw[3] = 'J';
        raw[6] = 'M';
        raw[9] = '(';
        return raw;
    }

    public String encrypt(String key, String src) throws Exception {
        byte[] raw = getRawKey(key);
        String dst = "";

        // Null or empty input skips the cipher and returns an empty string, but a key-building
        // error still throws.
        if (src != null && src.length() > 0) {
            try {
                SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
                byte[] encrypted = cipher.doFinal(src.getBytes("UTF-8"));
                // These flags give a single line with no trailing '=' characters, and decrypt must
                // decode with the same flags.
                dst = Base64.encodeToString(encrypted, Base64.NO_PADDING | Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dst;
    }

    public String decrypt(String key, String src) throws Exception {
        byte[] raw = getRawKey(key);
        String doc = "";

        if (src != null && src.length() > 0) {
            try {
                SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, skeySpec);
                byte[] encrypted = Base64.decode(src, Base64.NO_PADDING | Base64.NO_WRAP);
                // Any failure here, such as bad Base64 or doFinal throwing, is printed and leaves
                // the empty string as the result.
                byte[] decrypted = cipher.doFinal(encrypted);
                doc = new String(decrypted, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return doc;
    }

    // -------------------------------------------------------------------
    // AES key generation based on the file name
    private byte[] getRawKey2(String fileName, String key) throws Exception {
        byte[] raw = new byte[32];

        // AES-256, Generate the AES key base
        String name = new String(fileName);
        // Fills up to 32 slots for an AES-256 key; characters beyond the 32nd from the end of the
        // name are ignored.
        for (int i = name.length()-1, cnt=0; i>=0 && cnt < raw.length; i--, cnt++) {
            raw[cnt] = (byte) name.charAt(i);
        }

        // Only a password of exactly 9 characters is used, and any other length, including empty,
        // falls back to the fixed 9-byte array. Its bytes 0-2 and 5-8 overwrite slots 1, 6, 11,
        // 16, 21, 22 and 23.
        byte[] k = key.length() == 9 ? key.getBytes() : new byte[] { 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D' };
        raw[1] = k[0];
        raw[6] = k[1];
        raw[11] = k[2];
        raw[16] = k[5];
        raw[21] = k[6];
        raw[22] = k[7];
        raw[23] = k[8];

        // Insert the static sequence
        raw[26] = 38;
        raw[31] = 35;
        return raw;
    }

    public String encrypt2(String fileName, String inKey, String inDoc) throws Exception {
        byte[] key = getRawKey2(fileName, inKey);
        String outKey = "";

        // Same flow as encrypt, but keyed by getRawKey2, so decrypt2 needs the same file name and
        // password.
        if (inDoc != null && inDoc.length() > 0) {
            try {
                SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
                byte[] encrypted = cipher.doFinal(inDoc.getBytes("UTF-8"));
                outKey = Base64.encodeToString(encrypted, Base64.NO_PADDING | Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outKey;
    }

    public String decrypt2(String fileName, String inKey, String inDoc) throws Exception {
        byte[] key = getRawKey2(fileName, inKey);
        String doc = "";

        if (inDoc != null && inDoc.length() > 0) {
            try {
                SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, skeySpec);
                byte[] encrypted = Base64.decode(inDoc, Base64.NO_PADDING | Base64.NO_WRAP);
                byte[] decrypted = cipher.doFinal(encrypted);
                doc = new String(decrypted, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return doc;
    }
}
// end of file
