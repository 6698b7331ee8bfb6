package com.struct;

import org.w3c.dom.Document;

/**
 * One XML answer as it reaches a handler (msg.what 4660): the parsed document and its label path,
 * as XmlDevice.getXmlLabel gives it, for example {"Root", "Pat", "Login"}. The last label names the
 * request the answer belongs to.
 */
public class StructDocument {
	private Document m_document;
	private String[] m_arrayLabels;
	
	public Document getDocument() {
		return m_document;
	}
	
	public void setDocument(Document document) {
		m_document = document;
	}
	
	public String[] getArrayLabels() {
		return m_arrayLabels;
	}
	
	public void setArrayLabels(String[] arrayLabels) {
		m_arrayLabels = arrayLabels;
	}
}
