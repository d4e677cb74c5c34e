package com.dormelor.tempo.engine.toolbox.model;

/**
 * A property of a toolbox tool or action. The type is STRING, PASSWORD, INT, LIST,
 * "SELECTIVE LIST" or a type with options such as "SELECT:Yes|No".
 */
public class Property {

	String propertyId;
	String propertyType;
	String propertyValue;
	String propertyDescription;

	public String getPropertyId() {
		return propertyId;
	}

	public void setPropertyId(String propertyId) {
		this.propertyId = propertyId;
	}

	public String getPropertyType() {
		return propertyType;
	}

	public void setPropertyType(String propertyType) {
		this.propertyType = propertyType;
	}

	public String getPropertyValue() {
		return propertyValue;
	}

	public void setPropertyValue(String propertyValue) {
		this.propertyValue = propertyValue;
	}

	public String getPropertyDescription() {
		return propertyDescription;
	}

	public void setPropertyDescription(String propertyDescription) {
		this.propertyDescription = propertyDescription;
	}
}
