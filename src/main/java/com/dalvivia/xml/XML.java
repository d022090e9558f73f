package com.dalvivia.xml;

import android.util.Log;

import java.io.ByteArrayOutputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Xml class uses Simple serializition framework
 */

public class XML<T> {

	/**
	 * Data class type
	 */
	private Class<T> dataClass;

	/**
	 * Constructor 
	 * @param dataClass
	 */
	public XML(Class<T> dataClass) {
		this.dataClass = dataClass;
	}

	/**
	 * Gets Object from Xml string
	 * @param xml
	 * @return object
	 */
	public T getObject(String xml) {
		// Returns null when parsing fails for any reason; the cause is only logged under the tag
		// "xml".
		T obj = null;
		try {
			// A new Persister is created per call, so an instance holds no state beyond dataClass.
			Serializer serializer = new Persister();
			obj = serializer.read(dataClass, xml);
		} catch (Exception ex) {
			Log.d("xml", ex.toString());
		}
		return obj;
	}

	/**
	 * Get xml string from object
	 * @param obj
	 * @return Xml string
	 */
	public String getXml(T obj) {
		// Returns an empty string when serialization fails.
		String xmlString = "";
		try {
			Serializer serializer = new Persister();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			serializer.write(obj, output);
			// The bytes are decoded with the platform default charset.
			xmlString = new String(output.toByteArray());
		} catch (Exception ex) {
			Log.d("xml", ex.toString());
		}
		return xmlString;
	}
}
