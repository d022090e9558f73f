package com.dalvivia.web;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.simpleframework.xml.Element;

public class PostData {

	/**
	 * Returns null if building the form or executing the request throws.
	 */
	public HttpResponse postData(String action, Object object, Class<?> classType) {

		// Create a new HttpClient and Post Header
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(action);

		HttpResponse response = null;

		try {
			// Add your data
			List<NameValuePair> nvp = getNameValuePairs(object, classType);

			httppost.setEntity(new UrlEncodedFormEntity(nvp, "UTF-8"));

			// Execute HTTP Post Request

			response = httpclient.execute(httppost);

		} catch (Exception e) {

			e.printStackTrace();

		} finally {
			// Callers read only the status line, so the connection can go at once.
			httpclient.getConnectionManager().shutdown();
		}

		return response;

	}

	// Builds form pairs from @Element-annotated fields, reading values through their getters
	private List<NameValuePair> getNameValuePairs(Object object, Class<?> classType) {

		// Only fields declared on classType itself are read; inherited fields are not.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

		for (Field field : classType.getDeclaredFields()) {

			try {

				Element elementAnn = field.getAnnotation(Element.class);

				// A field without @Element throws here, and the catch skips it.
				String name = elementAnn.name();

				String property = field.getName();

				// A field named "userName" is read through the public method getUserName().
				property = property.substring(0, 1).toUpperCase() + property.substring(1);

				Method getter = classType.getMethod("get" + property);
				Object elementValue = getter.invoke(object);

				// A null value is sent as the text "null".
				nameValuePairs.add(new BasicNameValuePair(name, String.valueOf(elementValue)));

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return nameValuePairs;

	}

}
