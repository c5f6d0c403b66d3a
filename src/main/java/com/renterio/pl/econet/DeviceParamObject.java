/*
 * Holds one device parameter under up to three keys (current, current set and editable), with a
 * numeric value for each. It also holds the editable param's type, limits, position, section,
 * multiplier and unit. Each constructor fills a different subset and the setters fill in the rest
 * later, so unset numbers stay -1 and unset keys stay empty. Each value getter returns a value
 * only when its key is set.
 */
package com.renterio.pl.econet;

public class DeviceParamObject {
	
	private String currentKey = "";
	private String currentSetKey = "";
	private String editableKey = "";
	
	private byte type = 0;
	private boolean edit = false;
	
	private int minv = -1;
	private int maxv = -1;
	private int pos = -1;
	private int sec = -1;
	private int mult = -1;
	private int unit = -1;
	
	private double currentValue = -1;
	private double currentSetValue = -1;
	private double editableValue = -1;
	
	/**
	 * Editable-only param: the current and current-set keys stay empty, so their value getters
	 * return an empty string.
	 */
	public DeviceParamObject(String editKey, byte type, int min, int max, int pos, int sec, int mult, int unit, double editVal){
		this.editableKey = editKey;
		this.type = type;
		this.minv = min;
		this.maxv = max;
		this.pos = pos;
		this.sec = sec;
		this.mult = mult;
		this.unit = unit;
		this.editableValue = editVal;
	}
	
	/**
	 * Current value with an editable key; the limits and editable value stay -1 until
	 * setEditableParamValues is called.
	 */
	public DeviceParamObject(String currKey, String editKey, byte type, double currVal){
		this.currentKey = currKey;
		this.editableKey = editKey;
		this.type = type;
		this.currentValue = currVal;
	}
	
	/**
	 * Keys only; every value stays -1 until a setter is called.
	 */
	public DeviceParamObject(String currKey, String currSetKey, String editKey){
		this.currentKey = currKey;
		this.currentSetKey = currSetKey;
		this.editableKey = editKey;
	}
	
	public void setEditableParamValues(int min, int max, int pos, int sec, int mult, int unit, double editVal){
		this.minv = min;
		this.maxv = max;
		this.pos = pos;
		this.sec = sec;
		this.mult = mult;
		this.unit = unit;
		this.editableValue = editVal;
	}
	
	public void setCurrentParamValue(double currVal){
		this.currentValue = currVal;
	}
	
	public void setCurrentSetParamValue(double currVal){
		this.currentSetValue = currVal;
	}
	
	public void setEditableParamValue(double editVal){
		this.editableValue = editVal;
	}

	/**
	 * Joins all three keys with slashes, empty ones included; for example, keys a, empty and c
	 * give a//c.
	 */
	public String getParamKey() {
		return currentKey + "/" + currentSetKey + "/" + editableKey;
	}

	
	public String getParamCurrentKey() {
		return currentKey;
	}

	/**
	 * @return the paramCurrentSetKey
	 */
	public String getParamCurrentSetKey() {
		return currentSetKey;
	}

	/**
	 * @return the paramEditableKey
	 */
	public String getParamEditableKey() {
		return editableKey;
	}

	/**
	 * @return the paramCurrentValue
	 */
	public String getParamCurrentValue() {
		// The double is cast to int, which drops the fraction toward zero: 21.7 gives 21 and -1.5
		// gives -1. An empty key gives an empty string whatever the value.
		return (!currentKey.equals("")) ? String.valueOf((int)currentValue) : "";
	}

	/**
	 * @return the paramSetCurrentValue
	 */
	public String getParamSetCurrentValue() {
		// Same rule as the current value, applied to the current-set key and value.
		return (!currentSetKey.equals("")) ? String.valueOf((int)currentSetValue) : "";
	}

	/**
	 * @return the paramEditableValue
	 */
	public String getParamEditableValue() {
		// Same rule, applied to the editable key and value.
		return (!editableKey.equals("")) ? String.valueOf((int)editableValue) : "";
	}

	
}
