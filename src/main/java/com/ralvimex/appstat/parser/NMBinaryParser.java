/*
 * Converts between vectors of GCEvent and the newline-delimited binary payload that the
 * NetworkManager sends for the binary protocol. encodeFrom writes a protocol byte and a delimiter,
 * then for each event a decimal byte length, a delimiter and the event bytes built by
 * eventToByteArray; decodeFrom reverses this framing and hands each slice to bytesToEvent. Inside
 * an event, counts and sizes are written as decimal text. Names and targets must not contain the
 * delimiter. Data elements may contain it, because their length is read first and their bytes are
 * copied as a block.
 */
package com.ralvimex.appstat.parser;

import com.ralvimex.Network.HTTP.GCEvent;
import com.ralvimex.Network.HTTP.NetworkManager;
import com.ralvimex.appstat.util.BytesUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * NMBinaryParser is the class for the binary version to parse data from/to GCEvent.
 * This class will use GCEvent as an interface with NetworkManger class
 *
 */
public class NMBinaryParser extends NMParser {
	
	/**
	 * The byte compared against every separator; the constructor sets it to newline, and the
	 * char-to-byte casts keep only its low byte.
	 */
	char delimiter;
	
	public NMBinaryParser(){
		// Written as the first byte of each encoded payload; decodeFrom skips it by starting its
		// scan at index 2.
		parserProtocol = NetworkManager.GetIntegerFromNetworkManagerTransmissionProtocol(NetworkManager.NetworkManagerTransmissionProtocol.NMTP_BINARY);
		
		delimiter = '\n';
	}

	@Override
	public byte[] encodeFrom(Vector<GCEvent> source)
	{
		// build data based on the data type
		try {
			BytesUtil binaryUtil = new BytesUtil();
			binaryUtil.AddByte((byte) parserProtocol);
			binaryUtil.AddByte((byte) delimiter);
			for (int i = 0 ; i < source.size() ; i++) {
				byte[] tempData = eventToByteArray(source.get(i));
				// Example: an event named A with no targets and one two-byte element encodes to 13
				// bytes (five one-character fields, each with its delimiter, then the two data
				// bytes and a final delimiter), so the frame is the text 13, a delimiter, then
				// those 13 bytes.
				binaryUtil.AddByteArray(String.valueOf(tempData.length).getBytes("UTF8"));
				binaryUtil.AddByte((byte) delimiter);
				binaryUtil.AddByteArray(tempData);
			}
			return binaryUtil.Flush();

		} catch (Exception e) {
			// Any failure prints the trace, and the method returns null rather than a partial
			// payload.
			e.printStackTrace();
		}
		return null;
	}

	public byte[] eventToByteArray(GCEvent aEvent) throws IOException
	{
		// add version
		byte[] bytes = String.valueOf(1).getBytes("UTF8");
		// The leading 1 is the event format version, which bytesToEvent skips without checking.
		BytesUtil binaryUtil = new BytesUtil();
		binaryUtil.AddByteArray(bytes);
		binaryUtil.AddByte((byte) delimiter);
		
		// add name
		binaryUtil.AddByteArray(aEvent.GetName().getBytes("UTF-8"));
		binaryUtil.AddByte((byte) delimiter);
		
		// add numbers of targets
		bytes = String.valueOf(aEvent.GetTargets().size()).getBytes("UTF8");
		binaryUtil.AddByteArray(bytes);
		binaryUtil.AddByte((byte) delimiter);
		
		// add targets seperated with \n
		for (int i = 0; i < aEvent.GetTargets().size(); i++){
			binaryUtil.AddByteArray(aEvent.GetTargets().get(i).getBytes("UTF-8"));
			
			binaryUtil.AddByte((byte) delimiter);
		}
		
		// add data section
		// count number of data element
		int numOfElement = ((Vector) aEvent.GetData()).size();		
		
		// GetData must hold a Vector of byte[]; any other type fails these casts with
		// ClassCastException.
		bytes = String.valueOf(numOfElement).getBytes("UTF8");
		binaryUtil.AddByteArray(bytes);
		binaryUtil.AddByte((byte) delimiter);
		for (int i = 0; i < numOfElement; i++){
			// add size of data:
			int dataSize = ((byte[]) ((Vector) aEvent.GetData()).get(i)).length;
			bytes = String.valueOf(dataSize).getBytes("UTF8");
			binaryUtil.AddByteArray(bytes);
			binaryUtil.AddByte((byte) delimiter);
			
			// add the data
			binaryUtil.AddByteArray((byte[]) ((Vector) aEvent.GetData()).get(i));
			// A delimiter also follows each element's bytes; bytesToEvent steps over it when it
			// sets the next offset.
			binaryUtil.AddByte((byte) delimiter);		
		}
		
		return binaryUtil.Flush();
	}
		
	@Override
	public Vector<GCEvent> decodeFrom(byte[] aByteArray) {

		Vector<GCEvent> returnEventArray = new Vector<GCEvent>();

		// Index 0 holds the protocol byte and index 1 a delimiter, so the scan for the first
		// length starts at 2.
		int rangeLocation = 2;
		for (int i = 2; i < aByteArray.length; i++) {
			if (aByteArray[i] == delimiter) {
				int rangeLength = i - rangeLocation;
				byte[] tempByte = BytesUtil.GetBytes(
						aByteArray, rangeLocation, rangeLength);

				String strDataSize = null;
				try {
					strDataSize = new String(tempByte, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				// Moves past the length text and its delimiter to the first byte of the event.
				rangeLocation = rangeLocation + rangeLength + 1;
				tempByte = null;

				try {
					rangeLength = Integer.parseInt(strDataSize);
				} catch (NumberFormatException e2) {
					// Non-numeric length text ends decoding; events already read are still
					// returned.
					break;
				}
				// A negative length, or one that runs past the end of the buffer, also stops
				// decoding instead of copying out of range.
				if (rangeLength < 0 || rangeLength > aByteArray.length - rangeLocation) {
					break;
				}
				tempByte = BytesUtil.GetBytes(aByteArray, rangeLocation, rangeLength);
				
				GCEvent e = bytesToEvent(tempByte);
				returnEventArray.add(e);
				rangeLocation = rangeLocation + rangeLength;
				// The loop's i++ then moves one past the next frame's start; in payloads from
				// encodeFrom that byte is the first digit of the next length, not a delimiter, so
				// the next length field is still found.
				i = rangeLocation;
			}
		}

		return returnEventArray;
	}
	
	GCEvent bytesToEvent(byte[] source)
	{
		// At this step, the source should be a GCEvent construct
		// Skip the version
		int rangeLocation_t = 0;
		int offset = 0;
		String tempName = null;
		Vector<String> targets_t = new Vector<String>();
		Vector<byte[]> dataArray_t = new Vector<byte[]>();
		int numOfTarget = 0;
		int numOfData = 0;
		
		// Skips the version field: offset ends just after the first delimiter.
		for (int i = 0 ; i < source.length ; i++) {
			if (source[i] == delimiter) {
				offset = i + 1;
				break;
			}
		}
		// The name runs from here to the next delimiter; if no delimiter is found, tempName stays
		// null.
		rangeLocation_t = offset;
		// Then get name
		for (int i = offset ; i < source.length ; i++) {
			if (source[i] == delimiter) {
				int rangeLength_t = i-rangeLocation_t;
				byte[] byte_t = BytesUtil.GetBytes(source, rangeLocation_t, rangeLength_t);
				try {
					tempName = new String(byte_t, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				offset = i + 1;
				break;
			}
		}
		// The target count is parsed from the decimal text before the next delimiter, and stays 0
		// if no delimiter is found.
		rangeLocation_t = offset;		

		// Then get the number of targets
		for (int i = offset; i < source.length ; i++) {
			if (source[i] == delimiter) {
				int rangeLength_t = i-rangeLocation_t;
				byte[] byte_t = BytesUtil.GetBytes(source,rangeLocation_t,rangeLength_t);
				try{
					String strNumOfTarget = new String(byte_t,"UTF-8");
					numOfTarget = Integer.parseInt(strNumOfTarget);
				}catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				offset = i + 1;
				break;

			}
		}
		
		// Then get targets
		if (numOfTarget > 0)
			for (int j = 0; j < numOfTarget && offset < source.length; j++)
			{
				// Each target is the text up to the next delimiter; the outer check on offset
				// stops early when the buffer ends before numOfTarget targets are read.
				rangeLocation_t = offset;
				for (int i = offset; i < source.length; i++) {
					if (source[i] == delimiter) {
						int rangeLength_t = i-rangeLocation_t;
						byte[] byte_t = BytesUtil.GetBytes(source,rangeLocation_t,rangeLength_t);
						try{
							String target = new String(byte_t,"UTF-8");
							targets_t.add(target);
						}catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						offset = i + 1;
						break;
					}
				}
			}
		
		
		
		// Get the dataArray
		rangeLocation_t = offset;
		// Get number of data element first
		for (int i = offset; i < source.length; i++) {
			if (source[i] == delimiter) {
				int rangeLength_t = i-rangeLocation_t;
				byte[] byte_t = BytesUtil.GetBytes(source, rangeLocation_t, rangeLength_t);
				try {
					String strNumOfData = new String(byte_t, "UTF-8"); 
					numOfData = Integer.parseInt(strNumOfData);
				}catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				offset = i + 1;
				break;
			}
		}
		
		// Then get data
		if (numOfData > 0)
			for( int j= 0; j < numOfData && offset < source.length; j++){
				rangeLocation_t = offset;
				for (int i = offset; i < source.length; i++) {
					if (source[i] == delimiter) {
						int rangeLength_t = i - rangeLocation_t;
						byte[] byte_t = BytesUtil.GetBytes(source, rangeLocation_t, rangeLength_t);
						String dataSizeString = "";
						try {
							dataSizeString = new String(byte_t, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// Skips the size text and its delimiter; the element bytes begin here.
						rangeLocation_t = rangeLocation_t + rangeLength_t + 1;
						try {
							rangeLength_t = Integer.valueOf(dataSizeString).intValue();
						} catch (NumberFormatException e) {
							rangeLength_t = -1;
						}
						// A size that is non-numeric, negative or past the buffer end sets offset
						// to the buffer length, which ends both loops and drops the remaining
						// elements.
						if (rangeLength_t < 0 || rangeLength_t > source.length - rangeLocation_t) {
							offset = source.length;
							break;
						}
						byte_t = BytesUtil.GetBytes(source, rangeLocation_t, rangeLength_t);
						dataArray_t.add(byte_t);
						// The extra one steps over the delimiter that eventToByteArray writes
						// after each element.
						offset = rangeLocation_t + rangeLength_t + 1;
						break;
					}
				}
			}

		// Only the name, data and targets come from the bytes; the other constructor arguments are
		// fixed values.
		GCEvent eventReturn = new GCEvent(null,true,null,tempName,dataArray_t,targets_t);
		return eventReturn;
	}
	
}
