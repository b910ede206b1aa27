/*
 * Holds a pair of city name strings; the empty constructor leaves both null.
 */
package com.dalravel.tv.bean;

public class CityBean {
	public String quName; 
	public String pyName;

	public CityBean(String quName, String pyName) {
		this.quName = quName;
		this.pyName = pyName;
	}

	public CityBean() {
	}

}
