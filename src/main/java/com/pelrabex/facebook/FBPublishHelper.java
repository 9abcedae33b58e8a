/*
 * Builds the form map for a feed post, to be passed to FBBasicPost.
 */
package com.pelrabex.facebook;

import java.util.HashMap;
import java.util.Map;

public class FBPublishHelper {
		
	private FBPublishHelper() {} // private constructor
	
	public static Map<String, String> createFeedData(String message, String picture, String link, String name, String description) {
		HashMap<String, String> data = new HashMap<String, String>();
		// Null arguments stay in the map, and FBBasicPost skips null values when it encodes them.
		data.put("message", message);
		data.put("picture", picture);
		data.put("link", link);
		data.put("name", name);
		data.put("description", description);
		return data;
	}
}
