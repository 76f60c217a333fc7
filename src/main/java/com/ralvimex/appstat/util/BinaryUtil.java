/*
 * Static helpers that turn numbers, strings and files into byte arrays, join arrays, and convert
 * dates to and from DATETIME_FORMAT text. Numbers are laid out big-endian and text as UTF-8, so
 * intToByteArray and byteArrayToInt undo each other, as do getBinaryTime and getTimeFromBinary.
 * Several helpers swallow encoding, parse or I/O exceptions and return null.
 * getTimeStampFromBinary instead reads "yyyy-mm-dd hh:mm:ss" text with an optional am/pm marker
 * and falls back to the current time.
 */
package com.ralvimex.appstat.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class BinaryUtil {
    /**
     * HH is hour 0-23, so midnight of 2024-01-01 formats as "20240101000000".
     */
    public static String DATETIME_FORMAT = "yyyyMMddHHmmss";

    /**
     * Most significant byte first: 258 (0x00000102) becomes {0, 0, 1, 2}, each cast keeping the
     * low eight bits of its shifted value.
     */
    public final static byte[] intToByteArray(int value) {
        return new byte[] {
                (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value
        };
    }

    public final static byte[] longToByteArray(long value) {
        return new byte[] {
                (byte) (value >>> 56), (byte) (value >>> 48), (byte) (value >>> 40), (byte) (value >>> 32),
                (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value
        };

    }

    /**
     * Null input gives null; "UTF8" is a charset alias Java accepts for UTF-8, so the empty catch
     * is not expected to run.
     */
    public final static byte[] stringToByteArray(String value) {
        byte[] utf8Bytes = null;
        if (value != null) {
            try {
                utf8Bytes = value.getBytes("UTF8");
            } catch (UnsupportedEncodingException e) {
            }
        }

        return utf8Bytes;

    }

    public final static byte[] fileToByteArray(File file) {
        byte[] bytes = null;
        try (InputStream is = new FileInputStream(file)) {

            long length = file.length();

            // The whole file goes into one int-sized array, so larger files give null.
            if (length > Integer.MAX_VALUE) {
                return null;
            }

            bytes = new byte[(int) length];

            int offset = 0;
            int numRead = 0;

            // One read may fill only part of the buffer, so this loops until the array is full or
            // read returns -1 at end of file; try-with-resources closes the stream on every path.
            while (offset < bytes.length
                    && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += numRead;
            }
        } catch (IOException ex) {
            bytes = null;

        }
        return bytes;
    }

    public final static int byteArrayToInt(byte[] b) {
        // Reads the first four bytes; b[0] needs no mask because shifting by 24 drops its
        // sign-extended bits, e.g. {0,0,1,2} gives 258 and {-1,-1,-1,-2} gives -2.
        return (b[0] << 24) + ((b[1] & 0xFF) << 16) + ((b[2] & 0xFF) << 8) + (b[3] & 0xFF);
    }

    public final static byte[] append(byte[] targetSrc, byte[] fromSrc) {
        // A new array with targetSrc first; neither argument is changed.
        byte[] out = new byte[targetSrc.length + fromSrc.length];

        System.arraycopy(targetSrc, 0, out, 0, targetSrc.length);
        System.arraycopy(fromSrc, 0, out, targetSrc.length, fromSrc.length);

        return out;
    }

    public final static byte[] append(byte[] targetSrc, String fromString) {
        byte[] out = null;
        try {
            byte[] fromSrc = fromString.getBytes("UTF-8");
            out = new byte[targetSrc.length + fromSrc.length];

            System.arraycopy(targetSrc, 0, out, 0, targetSrc.length);
            System.arraycopy(fromSrc, 0, out, targetSrc.length, fromSrc.length);
        } catch (UnsupportedEncodingException ex) {

        }

        return out;
    }

    public final static byte[] append(byte[] targetSrc, int fromInt) {
        // Adds fromInt's four big-endian bytes, e.g. append({9}, 1) gives {9, 0, 0, 0, 1}.
        byte[] fromSrc = intToByteArray(fromInt);

        byte[] out = new byte[targetSrc.length + fromSrc.length];
        System.arraycopy(targetSrc, 0, out, 0, targetSrc.length);
        System.arraycopy(fromSrc, 0, out, targetSrc.length, fromSrc.length);

        return out;
    }

    public final static byte[] getBinaryTime(Date datetime) {
        byte[] bs = null;

        try {
            // A new formatter on each call, as SimpleDateFormat instances are not thread-safe; it
            // uses the default time zone, so 14:07:09 yields bytes ending in "140709".
            SimpleDateFormat dateformat = new SimpleDateFormat(DATETIME_FORMAT);
            bs = dateformat.format(datetime).getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {

        }
        return bs;
    }

    public final static String getStringTime(Date datetime) {
        SimpleDateFormat dateformat = new SimpleDateFormat(DATETIME_FORMAT);

        return dateformat.format(datetime);
    }

    public final static java.sql.Date getTimeFromString(String datetime) {
        java.sql.Date sqlDate = null;
        try {
            SimpleDateFormat dateformat = new SimpleDateFormat(DATETIME_FORMAT);

            // Text that fails the pattern gives null, but a null argument throws
            // NullPointerException, which is not caught.
            sqlDate = new java.sql.Date(dateformat.parse(datetime).getTime());
        } catch (ParseException ex) {

        }

        return sqlDate;
    }

    public final static java.sql.Date getTimeFromBinary(byte[] datetime) {
        java.sql.Date sqlDate = null;
        try {
            SimpleDateFormat dateformat = new SimpleDateFormat(DATETIME_FORMAT);
            // Decodes as UTF-8 and parses like getTimeFromString, so a getBinaryTime round trip
            // keeps whole seconds only.
            sqlDate = new java.sql.Date(dateformat.parse(new String(datetime, "UTF-8")).getTime());
        } catch (ParseException | UnsupportedEncodingException ex) {

        }
        return sqlDate;
    }

    public final static java.sql.Timestamp getTimeStampFromBinary(byte[] dataTime) {
        java.sql.Timestamp timeStamp = null;
        try {
            String timeStr = new String(dataTime, "UTF-8");
            // The marker must follow at least one character, since indexOf > 0 rejects position 0;
            // without a marker the text is read as a 24-hour time.
            if (timeStr.indexOf(" AM") > 0 || timeStr.indexOf(" PM") > 0 || timeStr.indexOf(" am") > 0
                    || timeStr.indexOf(" pm") > 0 || timeStr.indexOf(" a.m") > 0 || timeStr.indexOf(" p.m") > 0
                    || timeStr.indexOf(" A.M") > 0 || timeStr.indexOf(" P.M") > 0) {
                timeStr = timeStr.toLowerCase();
                if (timeStr.indexOf(" am") > 0) {
                    timeStr = timeStr.substring(0, timeStr.indexOf(" am"));
                    // Timestamp.valueOf needs "yyyy-mm-dd hh:mm:ss", and ".0" supplies the
                    // fraction, so input already holding fractional seconds reaches the catch; for
                    // a 12:30:00 am time the hour reads 12 and twelve hours are subtracted, giving
                    // 00:30.
                    timeStamp = java.sql.Timestamp.valueOf(timeStr + ".0");
                    // 12 am is midnight.
                    if (timeStamp.getHours() == 12) {
                        timeStamp.setTime(timeStamp.getTime() - 43200000);
                    }
                } else if (timeStr.indexOf(" a.m") > 0) {
                    timeStr = timeStr.substring(0, timeStr.indexOf(" a.m"));
                    timeStamp = java.sql.Timestamp.valueOf(timeStr + ".0");
                    if (timeStamp.getHours() == 12) {
                        timeStamp.setTime(timeStamp.getTime() - 43200000);
                    }
                } else if (timeStr.indexOf(" pm") > 0) {
                    timeStr = timeStr.substring(0, timeStr.indexOf(" pm"));
                    timeStamp = java.sql.Timestamp.valueOf(timeStr + ".0");
                    // Adds 12 hours (43200000 ms) but to 12 pm, which is noon; e.g.
                    // "2020-01-01 03:00:00 pm" becomes 15:00.
                    if (timeStamp.getHours() != 12) {
                        timeStamp.setTime(timeStamp.getTime() + 43200000);
                    }
                } else if (timeStr.indexOf(" p.m") > 0) {
                    timeStr = timeStr.substring(0, timeStr.indexOf(" p.m"));
                    timeStamp = java.sql.Timestamp.valueOf(timeStr + ".0");
                    if (timeStamp.getHours() != 12) {
                        timeStamp.setTime(timeStamp.getTime() + 43200000);
                    }
                }
            } else {

                timeStamp = java.sql.Timestamp.valueOf(timeStr + ".0");
            }
        } catch (Exception ex) {
            // Any failure, null input included, yields the current time rather than null.
            timeStamp = new java.sql.Timestamp(System.currentTimeMillis());
        }
        return timeStamp;
    }

}
