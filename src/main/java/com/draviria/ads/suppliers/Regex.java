/*
 * Holds the kinds of fields that can be pulled from an ad supplier's responses, and builds for one
 * supplier a map from each field to the pattern string stored in preferences for it.
 * getAvailableRegexMap visits every constant in declaration order. For each one it forms that
 * supplier's preference key through AdConfig, reads the value through AdPreferences and keeps it
 * only if it holds text.
 */
package com.draviria.ads.suppliers;

import com.draviria.ads.AdConfig;
import com.draviria.ads.AdPreferences;

import java.util.HashMap;
import java.util.Map;

public enum Regex {

	IMG_URL,
	SESSION_ID, 
	SMALL_IMG_URL,
	LARGE_IMG_URL,
	OFFER_ID,
	TITLE,
	REDIRECT_URL,
	MESSAGE,
	AD_WIDTH,
	AD_HEIGHT,
	HTML_RESPONSE;
    /**
     * Returns a new HashMap on each call. A field whose stored value is null or empty has no
     * entry, so callers must handle get returning null, and a supplier with nothing configured
     * gets an empty map.
     */
    public static Map<Regex, String> getAvailableRegexMap (String supplierName) {
		Map<Regex, String> returnMap = new HashMap<Regex, String>();
		for (Regex r:values()){
			switch (r) {
			case IMG_URL :

				// For IMG_URL, the key comes from getImgRegexKey(supplierName), so two suppliers
				// read separate stored values for the same field.
				String img = AdPreferences.getString(AdConfig.getImgRegexKey(supplierName)); 
				if(img != null && !img.isEmpty())
					returnMap.put(IMG_URL, img);
				break;

			case SESSION_ID:
				String session = AdPreferences.getString(AdConfig.getSessionIdRegexKey(supplierName)); 
				if(session != null && !session.isEmpty())
					returnMap.put(SESSION_ID, session);
				break;
				
			case SMALL_IMG_URL:
				String small = AdPreferences.getString(AdConfig.getSmallImgRegexKey(supplierName)); 
				if(small != null && !small.isEmpty())
					returnMap.put(SMALL_IMG_URL, small);
				break;

			case LARGE_IMG_URL:
				String large = AdPreferences.getString(AdConfig.getLargeImgRegexKey(supplierName)); 
				if(large != null && !large.isEmpty())
					returnMap.put(LARGE_IMG_URL, large);
				break;

			case OFFER_ID:
				String offerId = AdPreferences.getString(AdConfig.getOfferIdRegexKey(supplierName)); 
				if(offerId != null && !offerId.isEmpty())
					returnMap.put(OFFER_ID, offerId);
				break;

			case TITLE:
				String title = AdPreferences.getString(AdConfig.getTitleRegexKey(supplierName)); 
				if(title != null && !title.isEmpty())
					returnMap.put(TITLE, title);
				break;

			case REDIRECT_URL:
				String redirectUrl = AdPreferences.getString(AdConfig.getRedirectRegexKey(supplierName)); 
				if(redirectUrl != null && !redirectUrl.isEmpty())
					returnMap.put(REDIRECT_URL, redirectUrl);
				break;

			case MESSAGE:
				String message = AdPreferences.getString(AdConfig.getMessageRegexKey(supplierName)); 
				if(message != null && !message.isEmpty())
					returnMap.put(MESSAGE, message);
				break;
				
			case AD_WIDTH:
				String widthRegex = AdPreferences.getString(AdConfig.getAdWidthRegexKey(supplierName)); 
				if(widthRegex != null && !widthRegex.isEmpty())
					returnMap.put(AD_WIDTH, widthRegex);
				break;
				
			case AD_HEIGHT:
				String heightRegex = AdPreferences.getString(AdConfig.getAdHeightRegexKey(supplierName)); 
				if(heightRegex != null && !heightRegex.isEmpty())
					returnMap.put(AD_HEIGHT, heightRegex);
				break;
			case HTML_RESPONSE:
				String htmlResponseRegex = AdPreferences.getString(AdConfig.getHtmlResponseRegexKey(supplierName)); 
				if(htmlResponseRegex != null && !htmlResponseRegex.isEmpty())
					returnMap.put(HTML_RESPONSE, htmlResponseRegex);
				break;
				
			// Every constant has its own case, so this branch is not reached today, but a new
			// constant added without a case would be left out of the map without any error.
			default:
				break;
			}
		}
		return returnMap;
	}
}
