/*
 * Carries one named value as a string plus a one-letter type code. Typed constructors and setters
 * turn numbers into text with toString and booleans into "1" or "0". The getters parse that text
 * back.
 */
package com.cyrerio.snb;

public class SNBRequestParameter {
	public static final String STRING = "s"; //$NON-NLS-1$
	public static final String NUMBER = "n"; //$NON-NLS-1$
	public static final String BOOLEAN = "b"; //$NON-NLS-1$

	protected String name;
	protected String type;
	protected String value; // value is always a string

	public SNBRequestParameter(String name, String type, String value) {
		this.name = name;
		this.type = type;
		this.value = value;
	}

	/**
	 * setValue overwrites the type argument with NUMBER. For the numeric and boolean constructors
	 * the passed type is therefore ignored.
	 */
	public SNBRequestParameter(String name, String type, float value) {
		this.name = name;
		this.type = type;

		setValue(value);
	}

	public SNBRequestParameter(String name, String type, int value) {
		this.name = name;
		this.type = type;

		setValue(value);
	}

	public SNBRequestParameter(String name, String type, double value) {
		this.name = name;
		this.type = type;

		setValue(value);
	}
	
	public SNBRequestParameter(String name, String type, Boolean value) {
		this.name = name;
		this.type = type;

		setValue(value);
	}

	public void setValue(String value) {
		this.type = STRING;
		this.value = value;
	}

	public void setValue(float value) {
		this.type = NUMBER;
		this.value = Float.toString(value);
	}

	public void setValue(int value) {
		this.type = NUMBER;
		this.value = Integer.toString(value);
	}

	public void setValue(double value) {
		this.type = NUMBER;
		this.value = Double.toString(value);
	}
	
	public void setValue(boolean value) {
		this.type = BOOLEAN;
		if (value) {
			this.value = "1"; //$NON-NLS-1$
		}
		else {
			this.value = "0"; //$NON-NLS-1$
		}
	}

	public String getType() {
		return type;
	}

	public String getStringValue() {
		return value;
	}

	/**
	 * Parses as float, so a double stored as "0.1" comes back as 0.1f.
	 */
	public float getNumberValue() {
		return getFloatValue();
	}
	
	public double getDoubleValue() {
		return Double.parseDouble(value);
	}

	public float getFloatValue() {
		return Float.parseFloat(value);
	}

	/**
	 * Fails on values written by the float or double setters: Float.toString(3f) stores "3.0",
	 * which parseInt rejects with NumberFormatException.
	 */
	public int getIntegerValue() {
		return Integer.parseInt(value);
	}

	public boolean getBooleanValue() {
		return value.equals("1"); //$NON-NLS-1$
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}
}
