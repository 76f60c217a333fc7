/*
 * Base for NetworkManager parsers. It holds the protocol code, which stays -1 until a subclass
 * such as NMBinaryParser sets it, and returns null from both encodeFrom and decodeFrom unless they
 * are overridden.
 */
package com.ralvimex.appstat.parser;

import com.ralvimex.Network.HTTP.GCEvent;
import com.ralvimex.Network.HTTP.INetworkManagerParser;

import java.util.Vector;

/**
 * NMParser is the base class for
 * parser implementation included in AppStat Server.
 *
 */
public class NMParser implements INetworkManagerParser{
	
	int parserProtocol = -1;	

	Byte[] splitNSData(byte[] data, char delimiter)
	{
		 Vector<Integer> delimiterPos = new Vector<Integer>();
		 Vector<Byte> returnNSData = new Vector<Byte>();
				
		 // find the delimiter byte
		 delimiterPos.add(-1);
		 // The -1 sentinel added first lets each pair of neighbouring positions bound one segment,
		 // so the first segment starts at index 0. For ab\ncd\ne the result is a, b, c, d:
		 // delimiters and any bytes after the last delimiter are dropped.
		 for (int i = 0 ; i < data.length ; i++){
			 if (data[i] == delimiter){
				 delimiterPos.add(i);
			 }
		 }
		
		 for (int i = 1 ; i < delimiterPos.size() ; i++){
			 int location = delimiterPos.get(i-1)+1;
			 int length = delimiterPos.get(i) - delimiterPos.get(i-1) - 1;
			 for (int k = location ; k < location+length ; k++){
				 returnNSData.add(data[k]);
			 }
		 }
		return returnNSData.toArray(new Byte[0]);
	}

	@Override
	public Vector<GCEvent> decodeFrom(byte[] source) {
		return null;
	}

	@Override
	public byte[] encodeFrom(Vector<GCEvent> source) {
		return null;
	}

}
