/*
 * Holds one name and value pair; NewRequester.logProgress writes each as a qmtask:property
 * element, with the name escaped into an attribute and the value as escaped text.
 */
package com.ibm.rqm.adapter.library.data;

/**
 * A named value reported with a task's progress.
 */
public class CustomProperty {

	private String propertyName;

	private String propertyValue;

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getPropertyValue() {
		return propertyValue;
	}

	public void setPropertyValue(String propertyValue) {
		this.propertyValue = propertyValue;
	}
}
