/*
 * Turns GCEvents decoded from server replies into AppStat response objects by reading an int from
 * the first data element. AppStatManager uses the event response's code to decide whether to
 * delete cached records, and the device-info response's id to store a new device id.
 */
package com.ralvimex.appstat.parser;

import com.ralvimex.Network.HTTP.GCEvent;
import com.ralvimex.appstat.response.AppStatDeviceInfoResponse;
import com.ralvimex.appstat.response.AppStatEventResponse;
import com.ralvimex.appstat.util.BinaryUtil;
import com.ralvimex.appstat.util.BytesUtil;

import java.util.Vector;

/**
 * AppStatResponseParser is a class to process the decoding from GCEvent to AppStatEve
 *
 */
public class AppStatResponseParser {

	private static AppStatResponseParser	responseParser	= null;
	
	public static AppStatResponseParser getInstance()
	{
		if (responseParser == null) {
			responseParser = new AppStatResponseParser();
		}
		return responseParser;
	}
	
	int getIntFromByteDataArray(Vector<byte[]> aDataArray, int anIndex)
	{	
		// Takes only the first four bytes of the element at anIndex and converts them with
		// BinaryUtil.byteArrayToInt; any later bytes in that element are ignored.
		return BinaryUtil.byteArrayToInt(BytesUtil.GetBytes(aDataArray.get(anIndex), 0, 4));
	}
	
	public AppStatEventResponse createAppStatEventResponseFromGCevent(GCEvent anEvent)
	{
		Vector<byte[]> arrayData = (Vector<byte[]>) anEvent.GetData();
		int responseCode = getIntFromByteDataArray(arrayData, 0);
		
		// set all fields
		AppStatEventResponse response_t = new AppStatEventResponse();
		response_t.setResponseCode(responseCode);		
		
		return response_t;
	}
	
	public AppStatDeviceInfoResponse createAppStatDeviceInfoResponseFromGCevent(GCEvent anEvent)
	{
		Vector<byte[]> arrayData = (Vector<byte[]>) anEvent.GetData();
		int deviceId = getIntFromByteDataArray(arrayData, 0);
		
		// set all fields
		AppStatDeviceInfoResponse response_t = new AppStatDeviceInfoResponse();
		response_t.SetDeviceID(deviceId);
		
		return response_t;
	}	
	
}
