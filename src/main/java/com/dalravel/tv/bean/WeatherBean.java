/*
 * Holds a city name, a text description of its weather and two integer values, tem1 and tem2, all
 * set once through the constructor.
 */
package com.dalravel.tv.bean;

public class WeatherBean {

	public String cityName;//天气所在城市名
	public String stateDetailed;//表示天气的文字描述，如雷阵雨
	public int tem1;
	public int tem2;
		
	public WeatherBean(String cityName,String stateDetailed,int tem1,int tem2){
		this.cityName = cityName;
		this.stateDetailed = stateDetailed;
		this.tem1 = tem1;
		this.tem2 = tem2;
	}	
}
