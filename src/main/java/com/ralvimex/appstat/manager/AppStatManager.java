package com.ralvimex.appstat.manager;

import android.content.Context;

import com.ralvimex.Network.HTTP.GCEvent;
import com.ralvimex.Network.HTTP.INetworkControllerEventHandler;
import com.ralvimex.Network.HTTP.NetworkManager;
import com.ralvimex.UserDatabaseController;
import com.ralvimex.appstat.parser.AppStatRequestParser;
import com.ralvimex.appstat.parser.AppStatResponseParser;
import com.ralvimex.appstat.parser.NMBinaryParser;
import com.ralvimex.appstat.request.AppStatBaseRequest;
import com.ralvimex.appstat.request.AppStatDeviceInfoRequest;
import com.ralvimex.appstat.request.AppStatEventRequest;
import com.ralvimex.appstat.response.AppStatDeviceInfoResponse;
import com.ralvimex.appstat.response.AppStatEventResponse;
import com.ralvimex.appstat.response.ResponseType;
import com.ralvimex.appstat.util.BinaryUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

/**
 * AppStatManager is the controller class to control the connection with Appstat Server for both sending and receiving.
 * This class will have an AppStatRequestParser and an AppStatResponseParser to do encoding from AppStatEvent to GCEvent
 * and decoding from GCEvent to AppStatEvent.
 *
 */
public class AppStatManager implements INetworkControllerEventHandler{
	
	static final String STAT_DEV_SERVER = "http://203.0.113.10/appstatserver/takelog";
    static final String STAT_PROD_SERVER = "http://appstat.example/sync";
    static final String GAMEKEY = "iSink U";
    static final int SKU = 620;
    
    public static final String CACHEDDATAPATH = "cachedData";
    static Context context = null;
        
    int deviceID = 0;
    Timestamp lastSyncServerTime = null;
    AppStatManagerMode mode;
    
    // The request parser to create GCEvent from AppStatEvent.
    AppStatRequestParser requestParser = new AppStatRequestParser();
    
    // The response parser to analyze GCEvent to AppStatEvent.
    AppStatResponseParser responseParser = new AppStatResponseParser();
    
    // The network manger to handle networking logic and send request
    NetworkManager manager = new NetworkManager();
    
    Vector<AppStatBaseRequest> durationTypeEventBuffer;
    
    private static String storedPath = "";
    
    /**
     * A retry count of 1 and one-shot mode mean each start() sends only the queued batch.
     */
    public AppStatManager(boolean isEncryption, boolean isDev){
    	if (isDev)
    		setUrl(AppStatManager.STAT_DEV_SERVER);
    	else
    		setUrl(AppStatManager.STAT_PROD_SERVER);
    	    	
    	manager.SetConnectionMethod("POST");
    	manager.SetMaxRetryCount(1);
    	manager.SetUsingEncryption(isEncryption);
    	manager.SetMode(NetworkManager.NetworkManagerMode.NM_MODE_ONE_TIMES);
        NMBinaryParser parser_t = new NMBinaryParser();
        manager.addParser(parser_t, NetworkManager.NetworkManagerTransmissionProtocol.NMTP_BINARY);
        
        manager.SetDelegate(this);       
      
        durationTypeEventBuffer = new Vector<AppStatBaseRequest>();
    
        // reset id to 0
    	deviceID = 0;
    	mode = AppStatManagerMode.CACHE_MODE;
    }
       
    public enum AppStatManagerMode
    {
    	CACHE_MODE,
    	REALTIME_MODE
    }
    
    public static void SetContext(Context aContext){
    	context = aContext;
    }
    
    /**
     * Get the deviceID from a stored file
     * NOTE: IN ANDROID WE SHOULD HAVE CONTEXT AND ACTIVITY FIRST
     */
    public void GetDeviceIDFromFile(){
    	// Only the first read is used, so a stored file must start with the 4-byte device ID. A
    	// short or empty file leaves some of the four bytes at zero.
    	FileInputStream fos;
    	if (context != null){
    		try {
				fos = context.openFileInput(CACHEDDATAPATH);
			} catch (FileNotFoundException e) {
				return; // file is not created yet
			}
    	} else {
    		try {
				fos = new FileInputStream(CACHEDDATAPATH);
			} catch (FileNotFoundException e) {
				return; // file is not created yet
			}
    	}
		try {
			byte[] bytes = new byte[4];
		    fos.read(bytes);
		    deviceID = BinaryUtil.byteArrayToInt(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}    	    	
    }
   
    /**
     * Log event to either the local database, or to the server
     * NOTE: IN ANDROID WE SHOULD HAVE CONTEXT AND ACTIVITY FIRST
     */
    public void logEvent (String aType, String aValue)
    {
    	// CACHE_MODE is set in the constructor and nothing shown here changes it, so events go to
    	// the local database until sendCacheToServer pushes them.
    	if (this.mode == AppStatManagerMode.CACHE_MODE)
    	{
    		// save to query, it will be synced to the server later
    		UserDatabaseController controller = UserDatabaseController.getInstance(context);
    		controller.insertRecord(aType, aValue);
    	} else {
    		AppStatEventRequest request = new AppStatEventRequest(aType, aValue, GAMEKEY, deviceID, SKU);
        	SendRequest(request);
    	}
    	
    }
    
    /**
     * Returns true once the event is queued and the manager started, and false when reachability
     * fails or the request name matches neither event nor device info.
     */
    boolean SendRequest(AppStatBaseRequest request){
    	// check reachibility.
    	if (!CheckReachibility()) return false;
    	
    	// Names are compared with == here, so this only matches when the name is the same String
    	// instance as the literal. With no device ID yet, a device info event is queued ahead of
    	// the request so the server can assign one.
    	if (deviceID == 0 && request.getRequestName()!="DEVICE_INFO_REQUEST"){
    		// save device info first
    		SendDeviceInfoToServer(false);
    	}
    	
    	// send request
    	GCEvent tempEvent = null;
    	if (request.getRequestName() == "EVENT_REQUEST"){
        	tempEvent = requestParser.getEventFromAppStatEventRequest(request);
    	}
    	else if (request.getRequestName() == "DEVICE_INFO_REQUEST"){
    		AppStatDeviceInfoRequest r = (AppStatDeviceInfoRequest) request;
        	tempEvent = requestParser.getEventFromAppStatDeviceInfoRequest(r);
    	}
    	
    	if (tempEvent != null){
    		manager.addRequest(tempEvent);
    		manager.start();
    		return true;
    	}
    	return false;
    }
    
    /**
     * Queues a device info event first, then one event per cached row, and starts the manager only
     * when at least one row exists. A row is read as index 1 timestamp, 2 type and 3 value.
     */
    public void sendCacheToServer(){
    	SendDeviceInfoToServer(false);
    	UserDatabaseController uctl = UserDatabaseController.getInstance(context);
    	Vector<Vector<String>> records = uctl.GetAllRecords();
    	for (int i = 0; i < records.size(); i++){
    		Vector<String> aRecord_t = records.get(i);
    		AppStatEventRequest request_t = new AppStatEventRequest(aRecord_t.get(2),aRecord_t.get(3),GAMEKEY, deviceID, SKU);
    		Timestamp time_t = Timestamp.valueOf(aRecord_t.get(1));
    		request_t.setTimeStamp(time_t);
    		GCEvent event_t = requestParser.getEventFromAppStatEventRequest(request_t);
    		manager.addRequest(event_t);
    	}
    	if (records.size() > 0){
    		// The sync time is taken after queuing, and a success response deletes events up to
    		// it. With no sync time yet, a success response clears every record.
    		lastSyncServerTime = new Timestamp((new Date()).getTime());
    		manager.start();
    	}
    }
    
    /**
     * This function will send device information to server to create a new ID OR to refresh everything
     */
    void SendDeviceInfoToServer(boolean isSendImmediately){
        AppStatDeviceInfoRequest request = new AppStatDeviceInfoRequest(AppStatManager.GAMEKEY, deviceID);
        if (isSendImmediately){
        	SendRequest(request);
        } else {
        	GCEvent tempEvent = requestParser.getEventFromAppStatDeviceInfoRequest(request);
			manager.addRequest(tempEvent);
        }
    }
    
	/**
	 * EVENT_RESPONSE with code 0 clears synced records. DEVICE_INFO_RESPONSE replaces deviceID
	 * even when it is 0, but a zero ID is never written to the file.
	 */
	void handleReceivedEvent(GCEvent evt)
	{
		if (evt.GetName().compareTo("EVENT_RESPONSE") == 0) {
			AppStatEventResponse response = responseParser.createAppStatEventResponseFromGCevent(evt);
			if (response.getResponseCode() == ResponseType.RESPONSE_SUCCESS) {
				if (lastSyncServerTime !=null){
					UserDatabaseController.getInstance(context).deleteEventsByTime(lastSyncServerTime);
				}
				else{
					UserDatabaseController.getInstance(context).deleteAllRecords();
				}
			}
		}
		else if (evt.GetName().compareTo("DEVICE_INFO_RESPONSE") == 0) {
			AppStatDeviceInfoResponse response_t = responseParser.createAppStatDeviceInfoResponseFromGCevent(evt);
			
			// in case we get the zero device id
			if (response_t.GetDeviceID() !=0){
				// store to local storage
				try {
					FileOutputStream fos;
					if (context != null){
						// MODE_PRIVATE overwrites the file, so it only ever holds the latest
						// 4-byte ID.
						fos = context.openFileOutput(CACHEDDATAPATH, Context.MODE_PRIVATE);
					} else {
						fos = new FileOutputStream(CACHEDDATAPATH);
					}
					byte[] bytes = BinaryUtil.intToByteArray(response_t.GetDeviceID());
					fos.write(bytes);
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}
			// set deviceID from the response
			this.deviceID = response_t.GetDeviceID();
		}
	}
    
	void stopConnection()
	{
		if (manager.GetState() != NetworkManager.NetworkManagerState.Stopped)
			manager.stop();
	}
    
	void setUrl(String url)
	{
		// A null URL falls back to the production server and leaves storedPath unchanged.
		if (url == null)
			manager.SetURL(AppStatManager.STAT_PROD_SERVER);
		else {
			storedPath = url;
			manager.SetURL(storedPath);
		}
	}
	
	/**
	 * Repoints the manager for all later requests, then resends the given event to the new URL.
	 */
	void redirectResponseOfUrl(String url, GCEvent eventRequest)
	{
		storedPath = url;
		manager.SetURL(url);
		manager.addRequest(eventRequest);
		manager.start();
	}
	
	private boolean CheckReachibility()
	{
		return true;
	}
	
	/**
	 * Callback from NetworkManager. Each decoded event is handled in order.
	 */
	public void didReceiveData(Vector<GCEvent> receivedDataList)
	{
		if (receivedDataList.size()!=0) {
			for (int i = 0 ; i < receivedDataList.size() ; i++) {
				this.handleReceivedEvent(receivedDataList.get(i));
			}
		}
	}
	
	public void didReceiveResponse(Vector<GCEvent> response)
	{
		
	}
	
	public void timeOutWithoutResponse(Vector<GCEvent> requestList)
	{
		
	}
	
	public void handleUnsupportedDataType(byte[] unsupportedData)
	{
		
	}
	
	public void debugLogChanged(String string)
	{
		
	}
	
	public void redirectResponseOfUrl(String url)
	{
		
	}
	
	
}
