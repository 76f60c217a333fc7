/*
 * Turns AppStat request objects into GCEvent messages whose data is an ordered vector of byte
 * arrays, which NMBinaryParser later frames for the NetworkManager. Both public builders start
 * from the four common fields of getArrayFromBaseRequest, append their own fields in a fixed
 * order, and wrap the vector with getEventDataArray under the request's name. The receiver reads
 * each field by its position alone.
 */
package com.ralvimex.appstat.parser;

import com.ralvimex.Network.HTTP.GCEvent;
import com.ralvimex.appstat.request.AppStatBaseRequest;
import com.ralvimex.appstat.request.AppStatDeviceInfoRequest;
import com.ralvimex.appstat.request.AppStatEventRequest;
import com.ralvimex.appstat.util.BinaryUtil;

import java.sql.Timestamp;
import java.util.Vector;

/**
 * AppStatRequestParser is a class to process the encoding from AppStatEven to GCEvent
 *
 */
public class AppStatRequestParser {

	private static AppStatRequestParser	requestParser	= null;

	/**
	 * Returns one shared parser, creating it on the first call; AppStatManager builds its own
	 * instance with new instead.
	 */
	public static AppStatRequestParser getInstance()
	{
		if (requestParser == null) {
			requestParser = new AppStatRequestParser();
		}
		return requestParser;
	}
	
	public GCEvent getEventDataArray(Vector<byte[]> anArray, String aName)
	{
		// aName becomes the wire name of the event; the targets vector is empty, so the binary
		// encoder writes a target count of 0.
		return new GCEvent("AppStatRequestParser", true, "", aName, anArray, new Vector<String>());
	}
	
	/**
	 * param aRequest should be a AppStatEventRequest
	 */
	public GCEvent getEventFromAppStatEventRequest(AppStatBaseRequest aRequest)
	{
		Vector<byte[]> arrayBaseData = getArrayFromBaseRequest(aRequest);
		
		// The casts throw ClassCastException if aRequest is some other subclass of
		// AppStatBaseRequest.
		byte[] typeData = BinaryUtil.stringToByteArray(((AppStatEventRequest)aRequest).getType());
		byte[] valueData = BinaryUtil.stringToByteArray(((AppStatEventRequest)aRequest).getValue());
		Timestamp currentTime = ((AppStatEventRequest)aRequest).getTimeStamp();
		// Timestamp.toString ends in a fractional-seconds part after a dot; splitting on the
		// escaped dot and keeping element 0 sends only the whole-second text.
		byte[] timeStampData = BinaryUtil.stringToByteArray(currentTime.toString().split("\\.")[0]);
		byte[] skuData = BinaryUtil.intToByteArray(((AppStatEventRequest)aRequest).getSKU());
		
		// Appended after the four base fields, so type is element 4, value 5, time 6 and SKU 7.
		arrayBaseData.add(typeData);
		arrayBaseData.add(valueData);
		arrayBaseData.add(timeStampData);
		arrayBaseData.add(skuData);
		
		return getEventDataArray(arrayBaseData, aRequest.getRequestName());
	}
	
	/**
	 * param aRequest should be a AppStatDeviceInfoRequest
	 */
	public GCEvent getEventFromAppStatDeviceInfoRequest(AppStatDeviceInfoRequest aRequest)
	{
		Vector<byte[]> arrayBaseData = getArrayFromBaseRequest(aRequest);
		
		byte[] deviceModelData = BinaryUtil.stringToByteArray(aRequest.getDeviceModel());
		byte[] firmwareVersionData = BinaryUtil.stringToByteArray(aRequest.getFirmwareVersion());
		byte[] firmwareSubVersionData = BinaryUtil.stringToByteArray(aRequest.getFirmwareSubVersion());
		
		// Device fields become elements 4 to 6, after the four base fields.
		arrayBaseData.add(deviceModelData);
		arrayBaseData.add(firmwareVersionData);
		arrayBaseData.add(firmwareSubVersionData);
		
		return getEventDataArray(arrayBaseData, aRequest.getRequestName());
	}
	
	/**
	 * The method to extract the common value from the base request
	 * 
	 * @param aRequest should be a request extend from AppStatBaseRequest
	 */
	public Vector<byte[]> getArrayFromBaseRequest(AppStatBaseRequest aRequest)
	{
		byte[] gameKeyData = BinaryUtil.stringToByteArray(aRequest.getGameKey());
		byte[] udidData = BinaryUtil.stringToByteArray(aRequest.getUDID());
		byte[] deviceIdData = BinaryUtil.intToByteArray(aRequest.getDeviceID());
		byte[] appVersionData = BinaryUtil.stringToByteArray(aRequest.getAppVersion());
		
		// Fixed order: game key at 0, UDID at 1, device id at 2, app version at 3; both builders
		// append after these.
		Vector<byte[]> arrBytes = new Vector<byte[]>();
		
		arrBytes.add(gameKeyData);
		arrBytes.add(udidData);
		arrBytes.add(deviceIdData);
		arrBytes.add(appVersionData);
		return arrBytes;
	}
	
}
