package com.dalravel.tv.utils;

import com.dalravel.tv.bean.CityBean;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the weather feed's province list (china.xml): one CityBean per element that
 * carries a quName attribute, with its pyName, in document order.
 */
public class XMLContentHandler extends DefaultHandler {
	private List<CityBean> cities = null;

	/**
	 * Returns null on any parse or I/O failure; the stream is closed only on success.
	 */
	public static List<CityBean> readXML(InputStream inStream) {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser saxParser = spf.newSAXParser();
			XMLContentHandler handler = new XMLContentHandler();
			saxParser.parse(inStream, handler);
			inStream.close();
			return handler.cities;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void startDocument() throws SAXException {
		cities = new ArrayList<CityBean>();
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		String quName = atts.getValue("quName");
		if (quName != null) {
			cities.add(new CityBean(quName, atts.getValue("pyName")));
		}
	}
}
