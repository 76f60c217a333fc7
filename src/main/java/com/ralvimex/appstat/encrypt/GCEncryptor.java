/*
 * XORs bytes with a repeating key; since XOR undoes itself, encrypt and decrypt share one routine
 * and each reverses the other.
 */
package com.ralvimex.appstat.encrypt;

public class GCEncryptor
{
    private static String GC_ENCRYPTOR_KEY = "ENCRYPTOR_KEY_PLACEHOLDER";

    public static byte[] encrypt(byte[] data) 
    {
        return XOR(data, GC_ENCRYPTOR_KEY);
    }
    
    public static byte[] decrypt(byte[] data)
    {
        return XOR(data, GC_ENCRYPTOR_KEY);
    }
    
    private static byte[] XOR(byte[] value, String key) 
    {
        byte[] retval = value.clone();
        int klen = key.length();
        int vlen = value.length;
        int k = 0;
        for (int v = 0; v < vlen; v++) 
        {
            retval[v] = (byte) (value[v] ^ key.getBytes()[k]);
            // k wraps to 0 at klen, so a 5-byte input with a 2-character key uses key indices
            // 0,1,0,1,0.
            ++k;
            if (k >= klen)
            {
                k = 0;
            }
        }
        
        return retval;
    }
}
