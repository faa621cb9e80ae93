/*
 * Pairs two HTTP content types with a numeric code and a MIME string. getContentType does a
 * reverse lookup from the MIME string through a map that is built on first use.
 */
package com.draviria.ads.suppliers;

import java.util.HashMap;
import java.util.Map;

public enum ContentType {
	JSON (0,"application/json"),
	URL_ENCODED (1,"application/x-www-form-urlencoded");
	
	private int code;
	private String value;
	private static Map<String,ContentType> mapping;
	
	private ContentType(int code,String value)
	{
		this.code = code;
		this.value = value;
	}
	
	public int getCode()
	{
		return code;
	}
	
	public String getValue()
	{
		return value;
	}
	
	public static ContentType getContentType(String val)
	{
		if(mapping == null) initMapping();
		// Only exact, case-sensitive matches are found: a value with parameters such as ";
		// charset=utf-8", or null, gives null.
		return mapping.get(val);
	}
	
	private static void initMapping()
	{
		mapping = new HashMap<String, ContentType>();

		for(ContentType ct : values())
		{
			mapping.put(ct.value, ct);
		}
	}
}
