/*
 * Converts events to bytes and back. An event is written as type, name, target count, each target
 * and the item count, each followed by the delimiter, then the raw payload from GCEvent. A list is
 * one protocol byte, one delimiter byte, then for each event its byte length, a delimiter and its
 * bytes. Every method is static and synchronized, so calls run one at a time across the class.
 * Exceptions are swallowed, so failures show up as null results, default fields or shorter lists
 * rather than thrown errors.
 */
package com.ralvimex.appstat.event;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class GCEventParser
{
    /**
     * Written as the first byte of each encoded event list; the list decoder skips it without
     * checking it.
     */
    public static byte BINARY_PROTOCOL = 0x00;

    public static synchronized byte[] getByteArrayFromEvent(GCEvent event, char delimiter)
    {
        byte[] returnArray = null;

        int type = event.getType();
        String name = event.getName();
        byte[] dataSet = event.getDataSet();
        int numOfData = event.getNumOfData();
        String[] targets = event.getTargets();

        // Equals the length of the targets array, including slots already emptied by
        // popNextTarget.
        int numOfTarget = event.getTotalTarget();

        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(("" + type + delimiter).getBytes("UTF-8"), 0, ("" + type + delimiter).getBytes("UTF-8").length);
            baos.write((name + delimiter).getBytes("UTF-8"), 0, (name + delimiter).getBytes("UTF-8").length);
            baos.write(("" + numOfTarget + delimiter).getBytes("UTF-8"), 0, ("" + numOfTarget + delimiter).getBytes("UTF-8").length);
            for (int i = 0; i < numOfTarget; i++)
            {
                baos.write((targets[i] + delimiter).getBytes("UTF-8"), 0, (targets[i] + delimiter).getBytes("UTF-8").length);
            }
            baos.write(("" + numOfData + delimiter).getBytes("UTF-8"), 0, ("" + numOfData + delimiter).getBytes("UTF-8").length);
            // The payload goes in last with no trailing delimiter or length, so the decoder takes
            // every remaining byte as the payload.
            baos.write(dataSet, 0, dataSet.length);
            returnArray = baos.toByteArray();
            baos.close();
            baos = null;
        }
        catch (Exception e)
        {
        }

        return returnArray;
    }

    /**
     * Reads each header field up to the next delimiter. A field with no delimiter keeps its
     * default (GAME_TYPE, "", zero targets or zero items), and the bytes after the item count
     * become the payload.
     */
    public static synchronized GCEvent getEventFromByteArray(byte[] data, char delimiter)
    {
        byte[] tempData = null;
        String[] tempTargets = null;
        int numOfData = 0;
        int tempType = GCEvent.GAME_TYPE;
        String tempName = "";
 

        try
        {
            int offset = 0;
            
            for (int i = offset; i < data.length; i++)
            {
                if (data[i] == delimiter)
                {
                    tempData = new byte[i - offset];
                    System.arraycopy(data, offset, tempData, 0, tempData.length);
                    tempType = Integer.parseInt(new String(tempData, "UTF-8"));
                    offset += tempData.length + 1; // for next location
                    break;
                }
            }

            for (int i = offset; i < data.length; i++)
            {
                if (data[i] == delimiter)
                {
                    tempData = new byte[i - offset];
                    System.arraycopy(data, offset, tempData, 0, tempData.length);
                    tempName = new String(tempData, "UTF-8");
                    offset += tempData.length + 1; // for next location
                    break;
                }
            }

            int targetNum = 0;

            for (int i = offset; i < data.length; i++)
            {
                if (data[i] == delimiter)
                {
                    tempData = new byte[i - offset];
                    System.arraycopy(data, offset, tempData, 0, tempData.length);
                    targetNum = Integer.parseInt(new String(tempData, "UTF-8"));
                    offset += tempData.length + 1; // for next location
                    break;
                }
            }

            // If the data holds fewer target fields than targetNum, the remaining slots stay null,
            // and the GCEvent constructor turns them into "".
            tempTargets = new String[targetNum];
            int k = 0;
            String target;
            if (targetNum > 0)
            {
                for (int i = offset; i < data.length; i++)
                {
                    if (data[i] == delimiter)
                    {
                        tempData = new byte[i - offset];
                        System.arraycopy(data, offset, tempData, 0, tempData.length);
                        target = new String(tempData, "UTF-8");
                        offset += tempData.length + 1; // for next location

                        tempTargets[k++] = target;
                        if (k == targetNum)
                        {
                            break;
                        }
                    }
                }
            }

            for (int i = offset; i < data.length; i++)
            {
                if (data[i] == delimiter)
                {
                    tempData = new byte[i - offset];
                    System.arraycopy(data, offset, tempData, 0, tempData.length);
                    numOfData = Integer.parseInt(new String(tempData, "UTF-8"));
                    offset += tempData.length + 1; // for next location
                    break;
                }
            }

            // Everything after the item count is the payload, which matches the layout that
            // getByteArrayFromEvent writes.
            tempData = new byte[data.length - offset];
            System.arraycopy(data, offset, tempData, 0, tempData.length);
        }
        catch (Exception e)
        {
        }

        return new GCEvent(tempType, tempName, numOfData, tempData, tempTargets);
    }

    /**
     * Offset 2 skips the protocol byte and the delimiter byte written by
     * getByteArrayFromEventList. Splitting uses GCEvent's current delimiter, not the stored byte.
     * Each event is read as its length text, a delimiter and exactly that many bytes, so
     * delimiters inside an event don't split it. A failure returns the events decoded before it.
     */
    public synchronized static GCEvent[] getEventListFromByteArray(byte[] data)
    {
        int offset = 2;
        byte[] tempData;
        int size;

        Vector<GCEvent> events = new Vector<GCEvent>();

        try
        {
            for (int i = offset; i < data.length; i++)
            {
                if (data[i] == GCEvent.getDelimiter())
                {
                    tempData = new byte[i - offset];
                    System.arraycopy(data, offset, tempData, 0, tempData.length);

                    size = Integer.parseInt(new String(tempData, "UTF-8"));
                    offset += tempData.length + 1;

                    tempData = new byte[size];

                    System.arraycopy(data, offset, tempData, 0, tempData.length);
                    events.add(getEventFromByteArray(tempData, GCEvent.getDelimiter()));
                    offset += tempData.length;

                    // Setting i to offset and letting the loop increment it starts the next scan
                    // one byte into the next length field; that byte is a digit, so no delimiter
                    // is missed.
                    i = offset;
                }
            }
        }
        catch (Exception e)
        {
        }
        GCEvent[] eventsArray = new GCEvent[events.size()];
        for (int i = 0; i < eventsArray.length; i++)
        {
            eventsArray[i] = events.get(i);
        }

        return eventsArray;
    }

    /**
     * Writes the two header bytes and then each event with a byte-length prefix, the counterpart
     * of getEventListFromByteArray. A null array, or a failing event, throws inside the try and
     * yields null.
     */
    public synchronized static byte[] getByteArrayFromEventList(GCEvent[] events)
    {
        byte[] returnArray = null;
        byte[] data;
        char delimiter = GCEvent.getDelimiter();

        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            baos.write(new byte[]
                { BINARY_PROTOCOL }, 0, 1);
            baos.write(new byte[]
                { (byte) delimiter }, 0, 1);
            for (int i = 0; i < events.length; i++)
            {
                data = getByteArrayFromEvent(events[i], delimiter);
                // The prefix counts bytes, not characters, because the event bytes are already
                // encoded.
                baos.write(("" + data.length + delimiter).getBytes("UTF-8"), 0, ("" + data.length + delimiter).getBytes("UTF-8").length);
                baos.write(data, 0, data.length);
            }

            data = null;
            returnArray = baos.toByteArray();
            baos.close();
            baos = null;
        }
        catch (Exception e)
        {
        }

        return returnArray;
    }

    /**
     * With numOfPart <= 0 the number of parts is counted first: each delimiter ends one, and so
     * does a last byte that is not a delimiter. Once one part remains, it takes all the remaining
     * bytes, delimiters included. For "a\nb\nc" with numOfPart 2 the result is "a" and "b\nc";
     * with -1 it is "a", "b" and "c". Empty data gives no parts.
     */
    public synchronized static byte[][] splitByteArray(byte[] data, char delimiter, int numOfPart)
    {
        int numOfData = 0;
        int startIndex = 0;
        int bufferIndex = 0;

        if (numOfPart <= 0)
        {
            for (int i = 0; i < data.length; i++)
            {
                if (data[i] == delimiter || i == data.length - 1)
                {
                    numOfData++;
                }
            }
        }
        else
        {
            numOfData = numOfPart;
        }
        byte[][] returnBuffer = new byte[numOfData][];

        for (int i = 0; i < data.length; i++)
        {
            if (data[i] == delimiter || i == data.length - 1)
            {
                // the last byte belongs to the part when it is not a delimiter
                int end = data[i] == delimiter ? i : i + 1;
                returnBuffer[bufferIndex] = new byte[end - startIndex];
                System.arraycopy(data, startIndex, returnBuffer[bufferIndex], 0, returnBuffer[bufferIndex].length);
                startIndex += returnBuffer[bufferIndex].length + 1;

                bufferIndex++;
                // Taking the rest whole lets the last of numOfPart parts keep its own delimiters.
                if (bufferIndex == numOfData - 1)
                {
                    returnBuffer[bufferIndex] = new byte[data.length - startIndex];
                    System.arraycopy(data, startIndex, returnBuffer[bufferIndex], 0, returnBuffer[bufferIndex].length);
                    startIndex = startIndex + (returnBuffer[bufferIndex].length + 1);
                    bufferIndex++;
                    break;
                }
            }
        }

        return returnBuffer;
    }

    /**
     * A negative count makes the three-argument form split at every delimiter.
     */
    public synchronized static byte[][] splitByteArray(byte[] data, char delimiter)
    {
        return splitByteArray(data, delimiter, -1);
    }
}
