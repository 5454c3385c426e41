/*
 * Parses an XML string with DOM and returns the text of its first rawtext element. Any failure,
 * such as malformed XML, no rawtext element or an empty element, is caught and yields an empty
 * string.
 */
package com.bradano.game.plugin.mscvoice;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XmlParser {
	public static String parseNluResult(String xml) {
		StringBuffer sb = new StringBuffer();
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
			DocumentBuilder builder = factory.newDocumentBuilder();  
			// getBytes uses the platform default charset to turn the string into bytes for the
			// parser.
			InputStream is= new ByteArrayInputStream(xml.getBytes());  
			Document doc = builder.parse(is);    
			NodeList nodes = doc.getDocumentElement().getElementsByTagName("rawtext");
			Element element = (Element) nodes.item(0);
			sb.append(element.getFirstChild().getNodeValue());
		}catch(Exception e){
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	
}
