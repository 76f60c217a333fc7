/*
 * Holds one event: a type, a name, a list of target strings and a payload of items, each encoded
 * as its decimal byte length, a delimiter, the bytes and another delimiter. toDataByteArray builds
 * that payload. getNextData and the typed getNext methods read it in order through a cursor that
 * resetNextData rewinds, while getData reads any item by index without moving that cursor. The
 * delimiter is one static value shared by every event and by GCEventParser, so it must match the
 * one the payload was written with. Targets are copied at construction and can be consumed
 * front-first with popNextTarget.
 */
package com.ralvimex.appstat.event;

import java.io.UnsupportedEncodingException;

public class GCEvent
{
    public static final int NETWORK_TYPE = 1;
    public static final int GAME_TYPE = 2;

    private final int type;
    private final String name;
    private final byte[] dataSet;

    private final String[] target;

    /**
     * Static, so setDelimiter changes how every event, existing or new, splits its payload.
     */
    private static char delimiter = '\n';
    /**
     * Byte offset of the next length field read by getNextData; it starts at 0.
     */
    private int searchLocation;
    /**
     * Stored as given by the caller and not checked against the items actually in dataSet.
     */
    private int numOfData;

    public GCEvent(int type, String name, byte[][] data, String[] target)
    {
        this(type, name, data.length, toDataByteArray(data), target);
    }

    /**
     * Nulls become empty values: name "", data an empty array, targets an empty array, and each
     * null target "". The targets are copied, so later popNextTarget calls leave the caller's
     * array unchanged.
     */
    public GCEvent(int type, String name, int numOfData, byte[] data, String[] target)
    {
        this.type = type;
        this.name = name == null ? "" : name;
        this.dataSet = data == null ? (new byte[] {  }) : data;
        this.numOfData = numOfData;

        if (target == null)
        {
            this.target = (new String[] {  });
        }
        else
        {
            this.target = new String[target.length];
            for (int i = 0; i < this.target.length; i++)
            {
                if (target[i] != null)
                {
                    this.target[i] = target[i];
                }
                else
                {
                    this.target[i] = "";
                }
            }
        }
    }

    public int getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    public byte[] getDataSet()
    {
        return dataSet;
    }

    public String[] getTargets()
    {
        return target;
    }

    /**
     * Reads the length text up to the next delimiter, then copies that many bytes and steps past
     * the trailing delimiter. For "3\nabc\n" the delimiter is at 1, the size is 3, "abc" is copied
     * from 2, and searchLocation ends at 6, the array length, so the next call returns null. A bad
     * length or a copy past the end also yields null, because the exception is swallowed.
     */
    public byte[] getNextData()
    {
        byte[] returnArray = null;
        int dataSize;
        byte[] sizeArray;

        if (searchLocation != dataSet.length)
        {
            returnArray = null;
            try
            {

                for (int i = searchLocation; i < dataSet.length; i++)
                {
                    if (dataSet[i] == delimiter)
                    {
                        sizeArray = new byte[i - searchLocation];
                        System.arraycopy(dataSet, searchLocation, sizeArray, 0, sizeArray.length);
                        searchLocation += sizeArray.length + 1; // for next location

                        dataSize = Integer.parseInt(new String(sizeArray, "UTF-8"));
                        returnArray = new byte[dataSize];
                        System.arraycopy(dataSet, searchLocation, returnArray, 0, returnArray.length);
                        // The extra 1 skips the delimiter written after the data, leaving the
                        // cursor on the next length field.
                        searchLocation += dataSize + 1;
                        break;
                    }
                }

            }
            catch (Exception e)
            {
            }
        }

        return returnArray;
    }

    /**
     * Walks items from the start on each call and leaves searchLocation alone. For index 1 on
     * "1\nx\n2\nyz\n", the first length is 1, item 0 ("x") is skipped to offset 4, the next length
     * is 2, and "yz" is returned. An index past the last item returns null.
     */
    public byte[] getData(int targetIndex)
    {
        int curIndex = 0;
        byte[] returnArray = null;
        byte[] sizeArray;
        int curLocation = 0;

        try
        {
            for (int i = 0; i < dataSet.length; i++)
            {
                if (dataSet[i] == delimiter)
                {
                    sizeArray = new byte[i - curLocation];
                    System.arraycopy(dataSet, curLocation, sizeArray, 0, sizeArray.length);
                    curLocation += sizeArray.length + 1; // for next location

                    int dataSize = Integer.parseInt(new String(sizeArray, "UTF-8"));
                    
                    if (curIndex == targetIndex)
                    {
                        returnArray = new byte[dataSize];
                        System.arraycopy(dataSet, curLocation, returnArray, 0, returnArray.length);
                        curLocation += dataSize + 1;

                        break;
                    }

                    // skip the data and its trailing delimiter
                    curLocation += dataSize + 1;
                    // Jumping i past the skipped data means a delimiter byte inside that data is
                    // never read as the end of a length field; the loop increment then lands on
                    // the next length field.
                    i = curLocation - 1;

                    curIndex++;
                }
            }
        }
        catch (Exception e)
        {
        }

        return returnArray;
    }

    public int getNumOfData()
    {
        return numOfData;
    }

    public String getNextString()
    {
        String s;
        byte[] data = getNextData();
        try
        {
            // With no item left, data is null, so this throws, and the catch then returns null.
            s = new String(data, "UTF-8");
        }
        catch (Exception e)
        {
            s = data == null ? null : new String(data);
        }

        return s;
    }

    /**
     * Unlike getNextString, this throws when no item remains or the item is not a decimal number.
     */
    public int getNextInt()
    {
        return Integer.parseInt(new String(getNextData()));
    }

    public boolean getNextBoolean()
    {
        // Only an item reading exactly 1 gives true; 0, 2 and any other number give false.
        return getNextInt() == 1;
    }

    public GCEvent getNextEvent()
    {
        // The item is decoded as a whole nested event in GCEventParser's format, using the current
        // shared delimiter.
        return GCEventParser.getEventFromByteArray(getNextData(), delimiter);
    }

    public String getTarget()
    {
        return getTarget(0);
    }

    /**
     * An out-of-range index falls back to the last target, or "" when there are none. Once
     * popNextTarget has run, the trailing slots hold null, so null can be returned.
     */
    public String getTarget(int i)
    {
        if (i >= 0 && i < target.length)
        {
            return target[i];
        }
        else
        {
            return target.length > 0 ? target[target.length - 1] : "";
        }
    }

    public int getTotalTarget()
    {
        return target.length;
    }

    /**
     * Shifts every target left by one, dropping the first; the array keeps its length and its last
     * slot becomes null. ["a","b","c"] becomes ["b","c",null], and getTotalTarget still reports 3.
     */
    public void popNextTarget()
    {
        for (int i = 0; i < target.length - 1; i++)
        {
            target[i] = target[i + 1];
        }

        if (target.length > 0)
        {
            target[target.length - 1] = null;
        }
    }

    public static void setDelimiter(char delimiter)
    {
        GCEvent.delimiter = delimiter;
    }

    public static char getDelimiter()
    {
        return delimiter;
    }

    public void resetNextData()
    {
        searchLocation = 0;
    }

    /**
     * Sizes the array in a first pass so that the second pass fills it exactly. For {"hi"} the
     * size is 1 digit + 2 data bytes + 2 delimiters = 5, giving "2\nhi\n". A null outer array
     * returns null; a null element throws inside the try, so null is returned then too.
     */
    public static byte[] toDataByteArray(byte[][] datas)
    {
        byte[] returnArray = null;
        int nextCopiedPosition = 0;
        int size = 0;

        if (datas == null)
        {
            returnArray = null;
        }
        else
        {
            returnArray = null;
            try
            {
                for (int i = 0; i < datas.length; i++)
                {
                    size += String.valueOf(datas[i].length).getBytes("UTF-8").length;
                    size += datas[i].length + 2; // 1 delimiter after the length, 1 after the data
                }
                returnArray = new byte[size];

                for (int i = 0; i < datas.length; i++)
                {
                    byte[] dataSize = String.valueOf(datas[i].length).getBytes("UTF-8");
                    System.arraycopy(dataSize, 0, returnArray, nextCopiedPosition, dataSize.length);
                    nextCopiedPosition += dataSize.length;

                    // The delimiter char is narrowed to its low 8 bits, which is also how the
                    // readers compare it with bytes.
                    returnArray[nextCopiedPosition] = (byte) delimiter;
                    nextCopiedPosition++;

                    System.arraycopy(datas[i], 0, returnArray, nextCopiedPosition, datas[i].length);
                    nextCopiedPosition += datas[i].length;

                    returnArray[nextCopiedPosition] = (byte) delimiter;
                    nextCopiedPosition++;
                }
            }
            catch (Exception e)
            {
            }
        }

        return returnArray;
    }

    /**
     * Splits on the shared delimiter with no length fields, so a target must not contain the
     * delimiter; each part is decoded as UTF-8.
     */
    public static String[] byteArrayToStringArray(byte[] target)
    {
        byte[][] targets = GCEventParser.splitByteArray(target, GCEvent.getDelimiter());
        String[] targetInStr = new String[targets.length];
        try
        {
            for (int i = 0; i < targets.length; i++)
            {
                targetInStr[i] = new String(targets[i], "UTF-8");
            }
        }
        catch (UnsupportedEncodingException e)
        {
        }

        return targetInStr;
    }

    /**
     * Counts length fields and data fields and halves the total. After an odd (length) field, i
     * jumps over the data, so delimiters inside it are not counted. For "2\nhi\n": the delimiter
     * at 1 gives count 1 and i becomes 3; the loop moves to 4, another delimiter gives count 2,
     * and 2/2 returns 1. A final byte that is not a delimiter also ends a field. A parse failure
     * returns the count reached so far, halved.
     */
    public static int getNumOfData(byte[] data)
    {
        if (data != null)
        {
            int numOfData = 0;
            int curLocation = 0;
            try
            {
                for (int i = 0; i < data.length; i++)
                {
                    if (data[i] == GCEvent.getDelimiter() || i == data.length - 1)
                    {
                        numOfData++;
                        if (numOfData % 2 == 1 && data[i] == GCEvent.getDelimiter())
                        {
                            // skip the data that this size gives, delimiters within it included
                            i += Integer.parseInt(new String(data, curLocation, i - curLocation, "UTF-8"));
                        }
                        curLocation = i + 1;
                    }
                }
            }
            catch (Exception e)
            {
            }

            return numOfData / 2;
        }
        else
        {
            return 0;
        }
    }
}
