package com.cyrerio.snb;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

/**
 * Singleton bridge to native ShiVa code. Outgoing requests go createRequest, add...Parameter,
 * sendRequest. Incoming ones are assembled in receivedRequests by the static receive...() calls
 * and handed to the listener registered for their namespace.
 */
public class SNB {
	
	// Constants
	public static final String LOG_TAG = "SNB-JAVA"; //$NON-NLS-1$
	private static final boolean DEBUG = false;
	
	// Properties
	public String sDefaultNamespace = "default"; //$NON-NLS-1$
	public int nRequestCounter = 0;

	
    // Singleton
    private static SNB instance = null;
    
    // Constructor
    private SNB() {
    	
	}
    
    // Getter
    public static SNB getInstance() {
        if(instance == null) {
           instance = new SNB();
        }
        return instance;
     }
    
    // ////////////////////////////////////////////////////////
    // Listener handling
    // ////////////////////////////////////////////////////////
    
    protected HashMap<String, SNBListenerInterface> listeners;
    
    /**
     * Add the given listener for the given namespace. Each namespace can only have one listener at a time.
     * @param namespace
     * @param listener
     */
    public void addListener(String namespace, SNBListenerInterface listener) {
    	if (listeners == null) {
    		listeners = new HashMap<String, SNBListenerInterface>();
    	}
    	
    	// Replacing is allowed; only an error is logged.
    	if (listeners.containsKey(namespace)) {
    		logE("Each namespace can only have one listener at the same time. Listerner '" + listeners.get(namespace) + "' will be replaced.");
    	}
    	
    	listeners.put(namespace, listener);
    }
    
    /**
     * Removes the listener for the given namespace.
     * @param namespace
     */
    public void removeListener(String namespace) {
    	if (listeners != null) {
    		listeners.remove(namespace);
    	}
    }
    
    // ////////////////////////////////////////////////////////
    // Outgoing request handling
    // ////////////////////////////////////////////////////////
    
    // ----------------------------
    // Helpers
    // ----------------------------
    
    /**
     * Returns a unique ID for a new request. Each call of this function creates a new unique ID, e.g. 'snb_request_java_1'.
     * @return
     */
    public String getNewRequestId() {
    	// Ids count up per process: 'snb_request_java_1', then '_2'. After Integer.MAX_VALUE calls
    	// the int wraps to negative numbers.
    	nRequestCounter++;
    	return "snb_request_java_" + nRequestCounter;		    	
    }
    
    // ----------------------------
    // Calls to JNI
    // ----------------------------
    
    public native void createRequestCallback(String namespace, String requestId);
    public native void addParameterCallback(String requestId, String name, String type, final String value);
    public native void sendRequestCallback(String requestId);
    
    // ----------------------------
    // Calls from Java to native
    // ----------------------------
    
    /**
     * Creates a new SNBRequest for a given namespace. If the namespace is null the default namespace will be used ("default").
     * This request ID can be used in the following add...() calls.
     * @param namespace
     * @return The request ID.
     */
    public String createRequest(String namespace) {
    	String requestId = getNewRequestId();
    	
    	// sDefaultNamespace is public and can be changed at run time.
    	if (namespace == null) {
    		namespace = sDefaultNamespace;
    	}
    	
    	createRequestCallback(namespace, requestId);
    	return requestId;
    }   
    
    /**
     * Adds a string parameter to a given request.
     * @param requestId
     * @param name
     * @param value
     */
    public void addStringParameter(String requestId, String name, String value) throws Exception {
    	addParameter(requestId, name, SNBRequestParameter.STRING, value);
    }  
    
    /**
     * Adds a boolean parameter to a given request.
     * @param requestId
     * @param name
     * @param value
     */
    public void addBooleanParameter(String requestId, String name, Boolean value) throws Exception {
    	// value is unboxed, so null throws NullPointerException. It is encoded as "1"/"0", the
    	// same as SNBRequestParameter.setValue(boolean).
    	if (value) {
    		addParameter(requestId, name, SNBRequestParameter.BOOLEAN, "1"); 
    	}
    	else {
    		addParameter(requestId, name, SNBRequestParameter.BOOLEAN, "0");
    	}
    	
    }   
    
    /**
     * Adds a number parameter to a given request.
     * @param requestId
     * @param name
     * @param value
     */
    public void addNumberParameter(String requestId, String name, float value) throws Exception {
    	addParameter(requestId, name, SNBRequestParameter.NUMBER, Float.toString(value));
    }  
    
    /**
     * Adds a number parameter to a given request.
     * @param requestId
     * @param name
     * @param value
     */
    public void addNumberParameter(String requestId, String name, int value) throws Exception {
    	addParameter(requestId, name, SNBRequestParameter.NUMBER, Integer.toString(value));
    } 
    
    /**
     * Adds a number parameter to a given request.
     * @param requestId
     * @param name
     * @param value
     */
    public void addNumberParameter(String requestId, String name, double value) throws Exception {
    	// log prints nothing unless DEBUG is true, so this warning is normally silent.
    	log("Warning: ShiVa may not handle double numbers properly due to its number type (float) limitations.");
    	addParameter(requestId, name, SNBRequestParameter.NUMBER, Double.toString(value));
    }   
    
    /**
     * Adds a parameter to a given request.
     * @param requestId
     * @param name
     * @param type
     * @param value
     */
    protected void addParameter(String requestId, String name, String type, String value) throws Exception {
    	
    	// error checks
    	if (requestId == null) {
    		throw new Exception("SNB.addParameter() - 'requestId' is missing.");
    	}
    	if (name == null) {
    		throw new Exception("SNB.addParameter() - 'name' is missing.");
    	}
    	// value is not checked and is passed to native code as given, including null.
    	if (type == null || type.length() == 0) {
    		throw new Exception("SNB.addParameter() - 'type' is missing.");
    	}    	
    	
    	// add the parameter
    	addParameterCallback(requestId, name, type, value);
    }  
    
    /**
     * Sends the request with the given request ID / request params.
     * @param requestId
     */
    public void sendRequest(String requestId) throws Exception {
    	if (requestId == null) {
    		throw new Exception("SNB.sendRequest() - 'requestId' is missing.");
    	}
    	sendRequestCallback(requestId);
    }
    
    /**
     * Sends a given SNBRequest and all its parameters.
     * @param request
     * @throws Exception
     */
    public void sendRequest(SNBRequest request) throws Exception {
    	
    	// Create the request
    	String requestId = createRequest(request.getNamespace());
    	// The generated id replaces any id the request carried, and every following call uses it.
    	request.setRequestId(requestId);
    	
    	// Add the params
    	if (request.getParameters() != null && request.getParameters().size() > 0) {
    		// HashMap order, so parameters reach native code in no defined order.
    		Iterator<Entry<String, SNBRequestParameter>> iterator = request.getParameters().entrySet().iterator();
    		
    		while (iterator.hasNext()) {
    			Entry<String, SNBRequestParameter> pair = iterator.next();
    			SNBRequestParameter param = pair.getValue();
    			
    			// Types other than "s", "n" and "b" are skipped without error. Numbers pass
    			// through getNumberValue, so they are parsed as float here: double precision is
    			// lost, and non-numeric text throws NumberFormatException.
    			if (param.getType().equals(SNBRequestParameter.STRING)) {
    				addStringParameter(request.getRequestId(), param.getName(), param.getStringValue());
    			}
    			if (param.getType().equals(SNBRequestParameter.BOOLEAN)) {
    				addBooleanParameter(request.getRequestId(), param.getName(), param.getBooleanValue());
    			}
    			if (param.getType().equals(SNBRequestParameter.NUMBER)) {
    				addNumberParameter(request.getRequestId(), param.getName(), param.getNumberValue());
    			}
    			
    		}
    	}
    	
    	// Send the request
    	sendRequest(request.getRequestId());
    }
      
    // ////////////////////////////////////////////////////////
    // External Java function calls INCOMING
    // ////////////////////////////////////////////////////////
    
    protected HashMap<String, SNBRequest> receivedRequests;
    
    /**
     * Adds a received request to the receivedRequests map.
     * @param request
     */
    public void addReceivedRequest(SNBRequest request) {
    	if (receivedRequests == null) {
    		receivedRequests = new HashMap <String, SNBRequest>();
    	}
    	// Keyed by request id; a second request with the same id replaces the first.
    	receivedRequests.put(request.getRequestId(), request);
    }
    
    /**
     * Removes the request from the receivedRequests map.
     * @param request
     */
    public void removeReceivedRequest(SNBRequest request) {
    	if (receivedRequests != null) {
    		receivedRequests.remove(request.getRequestId());
    	}
    }
    
    /**
     * This function is called by ShiVa when ShiVa creates a new received request.
     * @param namespace
     * @param requestId
     */
    public static void receiveCreateRequest(String namespace, String requestId) {
    	SNB.getInstance().log("receiveCreateRequest('" + namespace + "','" + requestId + "')");
    	
    	// Incoming requests start with an empty parameter map. Parameters arrive afterwards
    	// through receiveAddParameter under the same id.
    	SNB.getInstance().addReceivedRequest(new SNBRequest(namespace, null, requestId));
    }
 
    /**
     * This function is called by ShiVa when ShiVa adds a parameter to a received request.
     * @param requestId
     * @param name
     * @param type
     * @param value
     * @throws Exception
     */
    public static void receiveAddParameter(String requestId, String name, String type, String value) throws Exception {
    	SNB.getInstance().log("receiveAddParameter('" + requestId + "','" + name + "','" + type + "','" + value + "')");
    	
    	// Requires receiveCreateRequest to have run for this id first; otherwise request, or
    	// receivedRequests itself, is null and this throws NullPointerException.
    	SNBRequest request = SNB.getInstance().receivedRequests.get(requestId);
    	request.addTypedParameter(name, type, value);
    	
    }
    
    /**
     * This function is called by ShiVa when ShiVa sends a received request.
     * @param requestId
     * @throws Exception
     */
    public static void receiveSendRequest(String requestId) throws Exception {
    	SNB.getInstance().log("receiveSendRequest('" + requestId + "')");
    	
    	// An unknown id gives null here, which finishReceivedRequest dereferences.
    	SNBRequest request = SNB.getInstance().receivedRequests.get(requestId);
    	SNB.getInstance().finishReceivedRequest(request);
    }
    
    /**
     * Fires the finished SNB request to all listeners.
     * @param request
     */
    public void finishReceivedRequest(SNBRequest request) {
    	SNB.getInstance().log("finishReceivedRequest('" + request.getRequestId() + "')");
    	
    	if (listeners != null && listeners.size() != 0) {
    		
    		Iterator<Entry<String, SNBListenerInterface>> iterator = listeners.entrySet().iterator();
    		while (iterator.hasNext()) {
    			Entry<String, SNBListenerInterface> pair = iterator.next();
    			// Only the listener whose key equals the request's namespace is called. Since a
    			// namespace holds one listener, a request is delivered at most once, and the
    			// finished check blocks a second delivery.
    			if (pair.getKey().equals(request.getNamespace())) {
    				if (!request.getFinished()) {
    					SNBListenerInterface listener = pair.getValue();
    					listener.receiveSNBRequest(request);
    				}
    			}
    		} 
    	}
    		  		
    	// The request is marked finished and dropped even when no namespace or no listener matched.
    	// A later receiveSendRequest with the same id then finds null.
    	request.setFinished(true);
    	removeReceivedRequest(request);
    }
    
    // ////////////////////////////////////////////////////////
    // Logging
    // ////////////////////////////////////////////////////////
    
	public void log(String msg) {
		if (!DEBUG) {
			return;
		}

		Log.d(LOG_TAG, msg);
	} 
	
	/**
	 * Unlike log, this ignores DEBUG and always writes.
	 */
	public void logE(String msg) {
		Log.e(LOG_TAG, msg);
	} 
    
}
