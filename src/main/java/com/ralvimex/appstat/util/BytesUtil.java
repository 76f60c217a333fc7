/*
 * Collects bytes in a stream created on the first Add and returns them as one array on Flush;
 * GetBytes separately copies a slice of an array.
 */
package com.ralvimex.appstat.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BytesUtil {

    private ByteArrayOutputStream streamByte = null;

    public void AddByte(byte aByte) throws IOException {
        if (streamByte == null)
            streamByte = new ByteArrayOutputStream();
        streamByte.write(aByte);
    }

    public void AddByteArray(byte[] aByteArray) throws IOException {
        if (streamByte == null)
            streamByte = new ByteArrayOutputStream();
        streamByte.write(aByteArray);
    }

    /**
     * Drops the stream so the next Add starts empty; Flush before any Add hits a null stream.
     */
    public byte[] Flush() throws IOException {
        byte[] outArr = streamByte.toByteArray();
        streamByte.close();
        streamByte = null;

        return outArr;
    }

    public static byte[] GetBytes(byte[] aBytes, int aStartIndex, int aLength) {
        byte[] outBytes = new byte[aLength];
        // For example, GetBytes({1,2,3,4}, 1, 2) gives {2, 3}.
        for (int i = aStartIndex; i < (aStartIndex + aLength); i++) {
            outBytes[i - aStartIndex] = aBytes[i];
        }

        return outBytes;
    }

}
