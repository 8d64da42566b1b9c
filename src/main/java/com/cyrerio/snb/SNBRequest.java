/*
 * Holds one request: a namespace, an id that may be set later, a parameter map keyed by parameter
 * name, and a finished flag. The typed addParameter overloads wrap values in SNBRequestParameter,
 * which keeps each value as a string. The getters read values back by name and throw when the name
 * is absent, while the Optional variants fall back to a default. Because the map is keyed by name,
 * adding a second parameter with the same name replaces the first.
 */
package com.cyrerio.snb;

import java.util.HashMap;

public class SNBRequest {

	// Properties
	protected String namespace;
	protected String requestId;
	protected HashMap<String, SNBRequestParameter> parameters;
	
	protected Boolean finished;
	
	// ////////////////////////////////////////////////////////
	// Constructor
	// ////////////////////////////////////////////////////////
	
	public SNBRequest(String namespace) {
		this(namespace, null, null);
	}	
	
	public SNBRequest(String namespace, HashMap<String, SNBRequestParameter> parameters) {
		this(namespace, parameters, null);
	}
	
	/**
	 * Both shorter constructors end here. A null map is replaced by an empty one so the add and
	 * remove methods have a map to work on. When no id is passed it stays null until setRequestId.
	 */
	public SNBRequest(String namespace, HashMap<String, SNBRequestParameter> parameters, String requestId) {
		if (parameters == null) {
			parameters = new HashMap<String, SNBRequestParameter>();
		}
		
		this.namespace = namespace;
		this.parameters = parameters;
		this.requestId = requestId;
		
		this.finished = false;
	}
	
	// ////////////////////////////////////////////////////////
	// Parameters
	// ////////////////////////////////////////////////////////
	
	public void setParameters(HashMap<String, SNBRequestParameter> parameters) {
		// Stores the map as given rather than copying it, so later adds and removals change the
		// caller's map.
		this.parameters = parameters;
	}

	public void addParameter(SNBRequestParameter parameter) {
		this.parameters.put(parameter.getName(), parameter);
	}	
	
	public void removeParameter(SNBRequestParameter parameter) {
		this.parameters.remove(parameter.getName());
	}
	
	public void removeParameter(String name) {
		this.parameters.remove(name);
	}
	
	/**
	 * Method used by SNB when an incoming request gets a parameter via JNI callback.
	 * @param name
	 * @param type
	 * @param value
	 */
	public void addTypedParameter(String name, String type, String value) {
		// A type code other than the three constants adds nothing. The value string is kept
		// unparsed, since the String constructor leaves the given type in place.
		if (type.equals(SNBRequestParameter.STRING)) {
			addParameter(new SNBRequestParameter(name, SNBRequestParameter.STRING, value));
		}
		if (type.equals(SNBRequestParameter.NUMBER)) {
			addParameter(new SNBRequestParameter(name, SNBRequestParameter.NUMBER, value));
		}
		if (type.equals(SNBRequestParameter.BOOLEAN)) {
			addParameter(new SNBRequestParameter(name, SNBRequestParameter.BOOLEAN, value));
		}
	}
	
	public void addParameter(String name, String value) {
		addParameter(new SNBRequestParameter(name, SNBRequestParameter.STRING, value));
	}
	
	public void addParameter(String name, float value) {
		addParameter(new SNBRequestParameter(name, SNBRequestParameter.NUMBER, value));
	}
	
	public void addParameter(String name, int value) {
		addParameter(new SNBRequestParameter(name, SNBRequestParameter.NUMBER, value));
	}
	
	public void addParameter(String name, double value) throws Exception {
		addParameter(new SNBRequestParameter(name, SNBRequestParameter.NUMBER, value));
	}
	
	/**
	 * The Boolean is unboxed into setValue(boolean) and stored as "1" or "0".
	 */
	public void addParameter(String name, Boolean value) {
		addParameter(new SNBRequestParameter(name, SNBRequestParameter.BOOLEAN, value));
	}
	
	
	/**
	 * Parses the stored string whatever its type code. A boolean stored as "1" returns 1.0, while
	 * a string such as "abc" throws NumberFormatException.
	 */
	public double getNumberParameter(String name) throws Exception {
		if (!parameters.containsKey(name)) {
			throw new Exception("Number parameter '" + name + "' does not exist.");
		}
		SNBRequestParameter param = parameters.get(name);
		return param.getDoubleValue();
	}
	
	/**
	 * Any exception yields the default, whether the name is missing or the value can't be parsed:
	 * "abc" with default 5.0 returns 5.0.
	 */
	public double getNumberParameterOptional(String name, double defaultValue) {
		double returnValue = defaultValue;
		
		try {
			returnValue = getNumberParameter(name);
		} catch (Exception e) {
			
		}
		
		return returnValue;
	}
	
	/**
	 * True only when the stored string is exactly "1"; "true" or "2" give false.
	 */
	public boolean getBooleanParameter(String name) throws Exception {
		if (!parameters.containsKey(name)) {
			throw new Exception("Boolean parameter '" + name + "' does not exist.");
		}
		SNBRequestParameter param = parameters.get(name);
		return param.getBooleanValue();
	}
	
	public boolean getBooleanParameterOptional(String name, boolean defaultValue) {
		boolean returnValue = defaultValue;
		
		try {
			returnValue = getBooleanParameter(name);
		} catch (Exception e) {
			
		}
		
		return returnValue;
	}
	
	public String getStringParameter(String name) throws Exception {
		if (!parameters.containsKey(name)) {
			throw new Exception("String parameter '" + name + "' does not exist.");
		}
		SNBRequestParameter param = parameters.get(name);
		return param.getStringValue();
	}
	
	public String getStringParameterOptional(String name, String defaultValue) {
		String returnValue = defaultValue;
		
		try {
			returnValue = getStringParameter(name);
		} catch (Exception e) {
			
		}
		
		return returnValue;
	}
	
	// ////////////////////////////////////////////////////////
	// Getter & Setter
	// ////////////////////////////////////////////////////////
	
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getRequestId() {
		return requestId;
	}
	
	public HashMap<String, SNBRequestParameter> getParameters() {
		return parameters;
	}
	
	public Boolean getFinished() {
		return finished;
	}
	
	public void setFinished(Boolean finished) {
		this.finished = finished;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}
}
