/*
 * Abstract IAsyncDownload base that stores an ad wrapper plus a request's URL, header map and
 * content object, all set only through its constructors and read back by getters for subclasses to
 * act on.
 */
package com.draviria.ads;

import java.util.Map;

public abstract class AdAsyncDownload implements IAsyncDownload {

	private AdWrapper adWrapper;
	private Map<String, String> requestHeader;
	private Object requestContentObject;
	private String requestURL;

	/**
	 * Leaves every field null, so each getter returns null.
	 */
	public AdAsyncDownload() {

	}

	public AdAsyncDownload(AdWrapper adWrapper) {
		this.adWrapper = adWrapper;
	}

	public AdAsyncDownload(String url, AdWrapper adWrapper,
			Map<String, String> requestHeader, Object requestContentObject) {
		this.adWrapper = adWrapper;
		this.requestHeader = requestHeader;
		this.requestContentObject = requestContentObject;
		this.requestURL = url;
	}

	public AdWrapper getAdWrapper() {
		return adWrapper;
	}

	public Map<String, String> getRequestHeader() {
		return this.requestHeader;
	}

	public Object getContentObject() {
		return requestContentObject;
	}

	public String getRequestUrl() {
		return this.requestURL;
	}

}
