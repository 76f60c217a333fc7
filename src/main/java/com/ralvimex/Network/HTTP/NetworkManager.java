/*
 * Sends batches of GCEvent requests to one URL over HTTP from a background thread and hands
 * decoded replies to a delegate. Callers queue requests with addRequest and call start; the worker
 * loop in runNetworkManager takes a snapshot of the queue, encodes it with the default parser,
 * optionally encrypts it, posts it, and retries up to the limit while no reply is accepted. A
 * reply is decrypted if needed and decoded by the parser registered under its first byte. The
 * request, response and signal queues are guarded by the manager's own lock, and stop only queues
 * a signal that the loop reads at the top of its next pass.
 */
package com.ralvimex.Network.HTTP;

import android.util.Log;

import com.ralvimex.appstat.encrypt.GCEncryptor;
import com.ralvimex.appstat.parser.NMBinaryParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

import org.apache.http.protocol.HTTP;

/**
 * Manager for the communication between client and server
 */
public class NetworkManager {
	
	public static final int NETWORK_TIMEOUT = -1001;
	
	/**
	 * Define default value of waiting time before the manager regards the response has error
	 */
	public static final int DEFAULT_NETWORK_RESPONSE_WAITING_INTERVAL = 10;
	
	/**
	 * Default value of waiting interval of two consecutive polling connection (for {@link NetworkManagerMode#NM_MODE_POLLING})
	 */
	public static final float DEFAULT_POLLING_INTERVAL = 0.5f;
	
	public static final int DUMMY_DATA_RESPONSE_LENGTH = 2;
	
	/**
	 * The max retry times before the manager reports a timeout
	 */
	public static final int MAX_RETRY_TIMES = 3;
	
	/**
	 * Network state enum values
	 */
	public enum NetworkManagerState {
		Dispatching,
		Stopped
	};
	
	public enum NetworkManagerMode {
		NM_MODE_ONE_TIMES,
		NM_MODE_POLLING
	};
	
	enum NetworkManagerSignal {
		NM_SIGNAL_STOP,
	}
	
	public enum NetworkManagerTransmissionProtocol {
		NMTP_BINARY,
		NMTP_XML,
		NMTP_OTHER
	};

	/*===============================================================================
	 * Private instance member variable
	 * ==============================================================================*/
	private String m_strConnectionMethod = null;
	private String m_strCURL = null;
	/**
	 * Volatile because start sets it from the caller's thread while the worker loop reads it and
	 * sets it back to Stopped when it exits.
	 */
	private volatile NetworkManagerState m_state;
	private NetworkManagerMode m_mode;
	private Vector<String> m_vecHeaderType = null;
	private Vector<String> m_vecHeaderValue = null;
	private Vector<GCEvent> m_vecRequest = null;
	private Vector<GCEvent> m_vecReceivedData = null;
	private Vector<NetworkManagerSignal> m_vecSignal = null;
	private Thread m_currentNetworkThread = null;
	/**
	 * Set before each send and cleared only by handleIncomingData once a body is accepted; if it
	 * is still set after the last attempt, the batch is reported as timed out.
	 */
	private boolean m_isNeedToRetry = false;
	/**
	 * Set by handleIncomingData after a reply is handled; the wait loop polls it to stop waiting
	 * early.
	 */
	private boolean m_isResponseReceived = false;
	/**
	 * Keyed by the integer from GetIntegerFromNetworkManagerTransmissionProtocol, which is matched
	 * against the first byte of each reply body.
	 */
	private HashMap<Integer, INetworkManagerParser> m_parserDictionary = null;
	private INetworkManagerParser m_defaultParser = null;
	private INetworkControllerEventHandler delegate = null;
	private float m_pollingInterval = 0;
	/**
	 * The loop starts a new batch only while this is null; the retry loop and handleIncomingData
	 * disconnect and clear it after each attempt.
	 */
	private HttpURLConnection m_currentConnection = null;
	/**
	 * Seconds to wait for a reply after each send; the wait loop counts it in 0.1 s steps.
	 */
	int m_retryPeriod;
	int m_maxRetryCount;
	GCEvent m_currentEvent;
	HTTP request;
	/**
	 * Body bytes of the last 200 reply, compared with the declared Content-Length in
	 * m_totalCurrentResponseSize.
	 */
	byte [] m_concatedData;
	long m_totalCurrentResponseSize;
	boolean m_isUsingEncryption;
	
	public int GetMaxRetryCount(){
		return m_maxRetryCount;
	}
	
	public void SetMaxRetryCount(int aMaxRetryCount){
		m_maxRetryCount = aMaxRetryCount;
	}
	
	public boolean IsUsingEncryption(){
		return m_isUsingEncryption;
	}
	
	public void SetUsingEncryption(boolean isUsingEncryption){
		m_isUsingEncryption = isUsingEncryption;
	}
	
	public NetworkManagerMode GetMode(){
		return m_mode;
	}
	
	public void SetMode(NetworkManagerMode aMode){
		m_mode = aMode;
	}
	
	public void SetDelegate(INetworkControllerEventHandler aDelegate){
		delegate = aDelegate;
	}
	
	public NetworkManagerState GetState(){
		return m_state;
	}
	
	public void SetState(NetworkManagerState aState){
		m_state = aState;
	}
	
	public void SetURL(String aUrl){
		m_strCURL = aUrl;
	}
	
	public String GetURL(){
		return m_strCURL;
	}
	
	
	/**
	 * Provide a index value translated from {@link NetworkManagerTransmissionProtocol}
	 * @param aProtocol {@link NetworkManagerTransmissionProtocol}
	 */
	public static int GetIntegerFromNetworkManagerTransmissionProtocol(NetworkManagerTransmissionProtocol aProtocol){
		// No current constant leaves -1 in place; a null argument makes the switch throw
		// NullPointerException.
		int iRetValue_t = -1;
		switch (aProtocol) {
			case NMTP_BINARY: {
				iRetValue_t = 0;
			}
			break;
			case NMTP_XML: {
				iRetValue_t = 1;
			}
			break;
			case NMTP_OTHER: {
				iRetValue_t = 2;
			}
			break;
		}
		
		return iRetValue_t;
	}
	
	public void SetConnectionMethod(String aConnectionMethod){
		m_strConnectionMethod = aConnectionMethod;
	}
	
	/**
	 * The binary parser becomes both the encoder for every send and the decoder for replies whose
	 * first byte is 0, since NMTP_BINARY maps to 0.
	 */
	public NetworkManager(){
		m_vecHeaderType = new Vector<String>();
		m_vecHeaderValue = new Vector<String> ();
		m_vecRequest = new Vector<GCEvent>();
		m_vecReceivedData = new Vector<GCEvent> ();
		m_vecSignal = new Vector<NetworkManager.NetworkManagerSignal>();
		m_state = NetworkManagerState.Stopped;
		m_parserDictionary = new HashMap<Integer, INetworkManagerParser>();
		m_defaultParser = new NMBinaryParser ();
		addParser(m_defaultParser, NetworkManagerTransmissionProtocol.NMTP_BINARY);
		m_pollingInterval = DEFAULT_POLLING_INTERVAL;
		m_mode = NetworkManagerMode.NM_MODE_POLLING;
		m_retryPeriod = DEFAULT_NETWORK_RESPONSE_WAITING_INTERVAL ;
		m_maxRetryCount = MAX_RETRY_TIMES;
		m_totalCurrentResponseSize = 0;
		m_isUsingEncryption = true;
	}
	
	void test(){
		try {
			URL url = new URL("http://www.android.com/");
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
			
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			
			DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
			dos.write((new String("")).getBytes());
			dos.flush();
			dos.close();
			
			m_currentConnection = urlConnection;
			
			int iResponseCode_t = urlConnection.getResponseCode();
			if (iResponseCode_t == 200){
				DataInputStream dis = new DataInputStream(urlConnection.getInputStream());
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				
				while (true){
					byte buffer = dis.readByte();
					if (buffer != -1){
						baos.write(buffer);
					} else break;
				}
				baos.flush();
				
				baos.toByteArray();
				
				return;
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		} 
	}
	
	public void start() {
		Log.i("NetworkManager", "Start");
		// The check and the switch to Dispatching happen under the lock, so two concurrent calls
		// cannot both start a worker thread.
		synchronized(this){
			if (m_state == NetworkManager.NetworkManagerState.Dispatching) return;
			else m_state = NetworkManager.NetworkManagerState.Dispatching;
		}
		
		if (m_currentNetworkThread != null) m_currentNetworkThread = null;
		// The new thread runs runNetworkManager until a stop signal, a one-time exit or a state
		// change ends its loop.
		m_currentNetworkThread = new Thread(){
			@Override
			public void run(){
				runNetworkManager();
			}
		};
		m_currentNetworkThread.start();
	}
	
	void addHeaderField(String field, String value){
		m_vecHeaderType.add(field);
		m_vecHeaderValue.add(value);
	}
	
	/**
	 * The event waits in the queue until the worker's next flushRequests takes it into a batch.
	 */
	public void addRequest(GCEvent eventRequest){
		synchronized(this){
			if (m_currentEvent != null) m_currentEvent = null;
			m_currentEvent = eventRequest;
			m_vecRequest.add(m_currentEvent);
		}
	}
	
	void addDataReceived(GCEvent dataReceived){
		synchronized(this){
			m_vecReceivedData.add(dataReceived);
		}
	}
	
	void addSignal(NetworkManagerSignal signal){
		synchronized(this){
			m_vecSignal.add(signal);
		}
	}
	
	/**
	 * Only queues NM_SIGNAL_STOP; the worker sees it at the top of its next pass, so a stop issued
	 * during a send and its retries takes effect only after they finish.
	 */
	public void stop(){
		addSignal(NetworkManagerSignal.NM_SIGNAL_STOP);
	}
	
	public void addParser(INetworkManagerParser parser, NetworkManagerTransmissionProtocol key){
		m_parserDictionary.put(NetworkManager.GetIntegerFromNetworkManagerTransmissionProtocol(key), parser);
	}
	
	void removeParserWithKey(NetworkManagerTransmissionProtocol key){
		if (key != null){
			m_parserDictionary.remove(NetworkManager.GetIntegerFromNetworkManagerTransmissionProtocol(key));
		}
	}
	
	/**
	 * Copies and clears the queue in one locked step, so requests added during a send stay queued
	 * for the next batch instead of being lost or sent twice.
	 */
	Vector<GCEvent> flushRequests(){
		synchronized(this){
			Vector<GCEvent> currentRequests = new Vector<GCEvent>();
			for (int index=0; index<m_vecRequest.size(); index++){
				currentRequests.add(m_vecRequest.get(index));
			}
			m_vecRequest.removeAllElements();
			
			return currentRequests;
		}
	}
	
	/**
	 * Same snapshot-and-clear pattern for decoded events; used by the loop in polling mode and by
	 * handleIncomingData in one-time mode.
	 */
	Vector<GCEvent> flushResponses(){
		synchronized(this){
			Vector<GCEvent> currentResponds = new Vector<GCEvent>();
			for (int index=0; index<m_vecReceivedData.size(); index++){
				currentResponds.add(m_vecReceivedData.get(index));
			}
			m_vecReceivedData.removeAllElements();
			
			return currentResponds;
		}
	}
	
	Vector<NetworkManagerSignal> flushSignals(){
		synchronized(this){
			Vector<NetworkManagerSignal> currentSignals = new Vector<NetworkManagerSignal>();
			for (int index=0; index<m_vecSignal.size(); index++){
				currentSignals.add(m_vecSignal.get(index));
			}
			m_vecSignal.removeAllElements();
			
			return currentSignals;
		}
	}
	
	void setDebugLog (String log){
		// Requires a delegate set through SetDelegate; with none, this call throws
		// NullPointerException.
		delegate.debugLogChanged("Debug: " + log);
	}
	
	void sendBinaryMessage(Vector<GCEvent> currentRequestList){
		// Every batch is encoded with the default parser, whatever others are registered;
		// encryption is applied after encoding and undone in handleIncomingData before decoding.
		byte []data = m_defaultParser.encodeFrom(currentRequestList);
		if (m_isUsingEncryption) data = GCEncryptor.encrypt(data);
		try{
			URL url = new URL(m_strCURL);
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
			
			urlConnection.setRequestMethod(m_strConnectionMethod);
			urlConnection.setInstanceFollowRedirects(true);
			// Only the connect step is limited to 30 s; no read timeout is set here, and the retry
			// wait starts only after this method returns.
			urlConnection.setConnectTimeout(30000);
			urlConnection.setRequestProperty("User-Agent", "CFNetworkDummy/Android/3.0");
			urlConnection.setRequestProperty("Content-Language", "en-US");
			urlConnection.setRequestProperty("Cache-Control", "no-cache");
			urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			
			urlConnection.connect();
			m_currentConnection = urlConnection;
			
			DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
			dos.write(data);
			dos.flush();
			dos.close();
			
			
			// Any status other than 200 leaves the body unread and m_isNeedToRetry set, so the
			// loop waits its full period and sends again.
			int iResponseCode_t = urlConnection.getResponseCode();
			if (iResponseCode_t == 200){
				DataInputStream dis = new DataInputStream(urlConnection.getInputStream());
				
				m_totalCurrentResponseSize = urlConnection.getContentLength();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try{
					while (true){
						// read() returns -1 only at the end of the stream
						int buffer = dis.read();
						if (buffer != -1){
							baos.write(buffer);
						} else break;
					}
				}
				catch (Exception e) {
					// A body cut short is no answer; the retry loop sends again.
					return;
				}
				baos.flush();
				
				m_concatedData = baos.toByteArray();
				// getContentLength gives -1 when the server sends no length, so any body is
				// handled; with a declared length of 120 and only 100 bytes read, handling is
				// skipped and the batch is retried.
				if (m_concatedData.length >= m_totalCurrentResponseSize) handleIncomingData();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		} 
	}

	// thread run 就是啟動一個循環行為，持續發送request
	void runNetworkManager(){
		Log.i("NetworkManager", "runNetworkManager");
		// Each pass acts on queued signals, delivers buffered replies, sends one batch with
		// retries if no connection is open, then either exits in one-time mode or sleeps the
		// polling interval, 500 ms by default.
		while (m_state == NetworkManager.NetworkManagerState.Dispatching){
			//snippet for signal processing
			Vector<NetworkManagerSignal> tempSignal = flushSignals();
			boolean shouldStop = false;
			synchronized(this){
				for (int index=0; index<tempSignal.size(); ++index){
					NetworkManagerSignal signal = tempSignal.get(index);
					switch (signal){
					case NM_SIGNAL_STOP:
						shouldStop = true;
						break;
					default:
						break;
					}
				}
				if (shouldStop) break;
			}
			
			// In polling mode decoded events wait here until the next pass; one-time mode has
			// already emptied this buffer in handleIncomingData.
			if (m_vecReceivedData.size() > 0){
				Vector<GCEvent> currentResponse = flushResponses();
				delegate.didReceiveResponse(currentResponse);
			}
			
			if (m_currentConnection == null)
			{
				m_isNeedToRetry = true;
				// An empty snapshot is still encoded and posted, so every polling pass makes one
				// request.
				Vector<GCEvent> currentRequestList = flushRequests();
				
				// count runs from 0 to m_maxRetryCount inclusive, so the default of 3 allows up to
				// 4 sends of the same batch.
				for (int count=0; count<=m_maxRetryCount; count++){
					float waitedTime = 0;
					m_isNeedToRetry = true;
					synchronized(this){
						m_isResponseReceived = false;
					}
					sendBinaryMessage(currentRequestList);
					// sendBinaryMessage runs on this thread, so a handled reply has already set
					// the flag and this loop exits at once; otherwise it waits up to
					// m_retryPeriod, about 100 sleeps of 100 ms for the default 10.
					while (!(m_isResponseReceived) && (waitedTime < m_retryPeriod)){
						waitedTime += 0.1;
						try {
							Thread.sleep(100);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
					
					// A cleared m_isNeedToRetry means the batch was answered; otherwise the
					// connection is dropped so the next attempt opens a new one.
					if (!m_isNeedToRetry) break;
					else {
						// release the connection
						if (m_currentConnection != null){
							m_currentConnection.disconnect();
							m_currentConnection = null;
						}
					}
					// Logged after each failed attempt, including the last one before the timeout
					// report.
					setDebugLog("Retry to connect server with url: " + m_strCURL);
				}
				
				// Still set after all attempts means no reply was accepted, so the whole batch
				// goes back to the delegate.
				if (m_isNeedToRetry){
					delegate.timeOutWithoutResponse(currentRequestList);
				}
			}
			
			
			// One-time mode exits once nothing new is queued; requests added during the send keep
			// it running for another pass.
			if ( (m_mode == NetworkManagerMode.NM_MODE_ONE_TIMES) && (m_vecRequest.size() == 0) ) break;
			else{
				try {
					Thread.sleep( (long)(m_pollingInterval*1000) );
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		setDebugLog("Network Thread Exited ");
		// The state returns to Stopped only here, so start can launch a new worker once this loop
		// has left.
		m_state = NetworkManagerState.Stopped;
	}
	
	/**
	 * Called from sendBinaryMessage on the worker thread once a complete body is read; the batch
	 * counts as answered before decoding, so even an unsupported body is not sent again.
	 */
	void handleIncomingData(){
		byte []tmpData = null;
		if (m_concatedData != null){
			m_isNeedToRetry = false;
			if (m_isUsingEncryption){
				tmpData = GCEncryptor.decrypt(m_concatedData);
			} else {
				tmpData = m_concatedData.clone();
			}
			
			// Releasing the connection here leaves m_currentConnection null, so the loop can start
			// its next batch.
			m_currentConnection.disconnect();
			m_currentConnection = null;
			m_totalCurrentResponseSize = 0;
			m_concatedData = null;
			// An empty body gives -1, which matches no parser. The byte is signed, so values above
			// 127 become negative keys that match no parser either.
			int parserKey = tmpData.length > 0 ? tmpData[0] : -1;
			INetworkManagerParser tempParser = m_parserDictionary.get(parserKey);
			
			if (tempParser != null){
				Vector<GCEvent> events = tempParser.decodeFrom(tmpData);
				if (events != null){
					for (int i=0; i<events.size(); i++){
						synchronized(this){
							m_vecReceivedData.add(events.get(i));
						}
					}
				}
				// One-time mode delivers at once through didReceiveData; polling mode leaves
				// events buffered for the loop's didReceiveResponse.
				if (m_mode == NetworkManagerMode.NM_MODE_ONE_TIMES) delegate.didReceiveData(flushResponses());
			} else {
				delegate.handleUnsupportedDataType(tmpData);
			}
			
			synchronized(this){
				m_isResponseReceived = true;
			}
		}
		
	}
}
