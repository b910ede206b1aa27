/*
 * Turns a weather XML stream into a list of WeatherBean objects using SAX. readXML parses with a
 * new handler. startDocument creates the list, and each city start tag builds a bean from its
 * attributes. Text inside child elements named cityname, stateDetailed, tem1 or tem2 overwrites
 * the matching field, and the city end tag appends the bean. Any exception makes readXML return
 * null.
 */
package com.dalravel.tv.utils;

import com.dalravel.tv.bean.WeatherBean;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WeatherXMLContentHandler extends DefaultHandler {
	private List<WeatherBean> cities = null;
	private WeatherBean currentCity;
	private String tagName = null;

	public static List<WeatherBean> readXML(InputStream inStream) {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance(); // 创建SAXParserFactory对象
			SAXParser saxParser = spf.newSAXParser(); // 创建SAXParser对象.
			WeatherXMLContentHandler handler = new WeatherXMLContentHandler();
			saxParser.parse(inStream, handler);
			inStream.close();
			return handler.getCitys();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public List<WeatherBean> getCitys() {
		return cities;
	}

	@Override
	public void startDocument() throws SAXException {
		cities = new ArrayList<WeatherBean>();
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// tagName is cleared at every end tag, so text between elements is ignored. These child
		// elements must sit inside a city element, the only place where currentCity is set.
		if (this.tagName != null) {
			String data = new String(ch, start, length);
			if (this.tagName.equals("cityname"))
				this.currentCity.cityName = data;
			else if (this.tagName.equals("stateDetailed"))
				this.currentCity.stateDetailed = data;
			else if (this.tagName.equals("tem1"))
				this.currentCity.tem1 = Integer.parseInt(data);
			else if (this.tagName.equals("tem2"))
				this.currentCity.tem2 = Integer.parseInt(data);
		}
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		if (localName.equals("city")) {

			// The tem1 and tem2 attributes must be integers; a missing or non-numeric value throws
			// NumberFormatException, which ends the parse and makes readXML return null.
			this.currentCity = new WeatherBean(atts.getValue("cityname"),
					atts.getValue("stateDetailed"),
					Integer.parseInt(atts.getValue("tem1")),
					Integer.parseInt(atts.getValue("tem2")));

		}
		this.tagName = localName;
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if (localName.equals("city")) {
			cities.add(currentCity);
			this.currentCity = null;
		}
		this.tagName = null;
	}
}
