/*
 * Builds request bodies for an external ad supplier. A template string is read from AdPreferences
 * by request type and supplier name. Each RequestParam name found in it is replaced with a device,
 * app, session or ad-size value. The constructor also reads the supplier's stored HTTP header JSON
 * to choose the content type. The size helpers turn the active ad wrapper's dp size into width,
 * height and slot-ID values, matching slot sizes loosely against a size-map JSON.
 */
package com.draviria.ads.suppliers;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.draviria.ads.AdConfig;
import com.draviria.ads.AdNetworkType;
import com.draviria.ads.AdPreferences;
import com.draviria.ads.AdWrapper;
import com.draviria.ads.Aggregator;
import com.draviria.ads.Utility;
import com.draviria.ads.events.EventManager;

import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRequestContent {

    public static final RequestType DEFAULT_REQUEST_TYPE = RequestType.GENERAL_AD_REQUEST;
    public static final ContentType DEFAULT_CONTENT_TYPE = ContentType.URL_ENCODED;
    public static final String TAG = AdRequestContent.class.getName();

    private AdNetworkType adNet;
    private RequestType requestType;
    private Context context;
    private ExternalAdSupplier adSupp;
    
    private ContentType contentType;
    private String rawContentString;

    /**
     * Returns the cached template when it is non-empty; otherwise it reads the preference key for
     * the request type, and unknown types fall back to the ad-fetch key. If the stored template is
     * empty, the field stays empty and every call reads preferences again.
     */
    public String getRawContentString() {
    	if(isNullOrEmpty(rawContentString)){
            String str;
    		switch(requestType) {
    			case GENERAL_AD_REQUEST:
                    str = AdPreferences.getString(AdConfig.getAdFetchContentKey(adNet.getSupplierName()));
                    break;
    			case SESSION_REQUEST:
                    str = AdPreferences.getString(AdConfig.getCreateSessionContentKey(adNet.getSupplierName()));
                    break;
    			case SAVE_CLICK_REQUEST:
                    str = AdPreferences.getString(AdConfig.getSaveClickContentKey(adNet.getSupplierName()));
                    break;
    			default:
                    str = AdPreferences.getString(AdConfig.getAdFetchContentKey(adNet.getSupplierName()));
                    break;
    		}
            return str;
    	} else return rawContentString;
    }

	public AdRequestContent(AdNetworkType net, Context ctx, ExternalAdSupplier adSupp) {
        this(net, DEFAULT_REQUEST_TYPE, ctx, adSupp);
	}

	public AdRequestContent(AdNetworkType net, RequestType reqType, Context ctx, ExternalAdSupplier ads) {
        this.adNet = net;
		this.requestType = reqType;
		this.context = ctx;
		this.adSupp = ads;

		String jsonHeader = AdPreferences.getString(AdConfig.getHttpHeaderKey(adNet.getSupplierName()));
		if(!isNullOrEmpty(jsonHeader)){
			try{
				// The header key is tried first as "Content-Type", then in lower case. A missing
				// or unrecognised value falls back to DEFAULT_CONTENT_TYPE.
				JSONObject header = new JSONObject(jsonHeader);
                String contentTypeString = header.optString("Content-Type");
                if(isNullOrEmpty(contentTypeString)){
                    contentTypeString = header.optString("content-type");
                }
	        	if (!isNullOrEmpty(contentTypeString))
                    this.contentType = ContentType.getContentType(contentTypeString);
                if (this.contentType == null) this.contentType = DEFAULT_CONTENT_TYPE;
			}
			catch(JSONException e){
				if(AdConfig.DEBUG) {
                    Log.i(TAG, "Unable to convert Header String to JSONObject for Ad Supplier: " + this.adNet.getSupplierName());
                    e.printStackTrace();
                }
                // A malformed header is logged as non-fatal, and construction continues to load
                // the template.
                EventManager.logExceptionEvent(e, false, 0);
			}
		}
        // This must run after adNet and requestType are assigned, because the preference key is
        // built from both.
        this.rawContentString = getRawContentString();
	}

    public String getReplacedContentString() throws NoSuchAlgorithmException {
        String temp = rawContentString;
        temp = replaceStringUsingRequestParams(temp);
        return temp;
    }

    /**
     * Parameters are handled in RequestParam declaration order, and String.replace substitutes
     * every occurrence of a name. If a value inserted earlier contains a later parameter's name,
     * that text is replaced too. A null value becomes the empty string.
     */
    public String replaceStringUsingRequestParams(String temp) throws NoSuchAlgorithmException {
        for(RequestParam rp :RequestParam.values()) {    // get the raw string of each param
            String target = rp.getName();     // check if the string contains the expression
            if (temp.contains(target)) {
                String replacement = getParam(target);
                if (replacement==null) replacement = "";
                temp = temp.replace(target, replacement);
            }
        }
        return temp;
    }

    /**
     * Works like getReplacedContentString, but each value is passed through Utility.encodeForURL
     * before insertion. The template text around the values is left unencoded.
     */
    public String getReplacedContentStringEncoded() throws NoSuchAlgorithmException {
        String temp = rawContentString;
        for(RequestParam rp :RequestParam.values()) {    // get the raw string of each param
            String target = rp.getName();     // check if the string contains the expression
            if (temp.contains(target)) {
                String replacement = getParam(target);
                if (replacement==null) replacement = "";
                temp = temp.replace(target, Utility.encodeForURL(replacement));
            }
        }
        return temp;
    }

    /**
     * Maps the placeholder name back to its enum and builds the value. ANDROID_ID and DEVICE_ID
     * both give the Google advertising ID, and their SHA1 variants hash it. Unhandled parameters
     * return their own enum text.
     */
    private String getParam(String paramName) throws NoSuchAlgorithmException {
        RequestParam p = RequestParam.getRequestParam(paramName);
        String param = null;
        switch (p) {
            case AD_ID:
                param = adSupp.getCurrentAdId() + "";
                break;
            case AD_TYPE:
                param = adSupp.isAdTypeMappingAvailable() ? getAdTypeFromJson(adSupp.getAdTypeJson()) : "";
                break;
            case ANDROID_ID: // return the Google AdID
                param = AdConfig.getGAID();
                break;
            case ANDROID_ID_SHA1: // return the SHA1 Google Ad Id
                param = Utility.getSHA1(AdConfig.getGAID());
                break;
            case APP_ID:
                param = AdPreferences.getString(AdConfig.getAppIdentifierKey(adNet.getSupplierName()));
                break;
            case BUILD_MODEL:    // return build model
                param = Build.MODEL;
                break;
            case CLIENT_IP:
                param = Aggregator.getPublicIpAdress();
                break;
            case DEVICE_ID: // return GoogleAdId
                param = AdConfig.getGAID();
                break;
            case DEVICE_ID_SHA1: // return the SHA1 Google Ad Id
                param = Utility.getSHA1(AdConfig.getGAID());
                break;
            case HEIGHT: // return actual height of the adWrapper
                param = getHeightFromAdWrapper();
                break;
            case IS_ON_CELLULAR:
                String connDetails = Utility.getConnectionDetails(context);
                // Gives "true" when the connection details contain "mobile" in any letter case.
                param = connDetails.toLowerCase().contains("mobile") ? "true" : "false";
                break;
            case MANUFACTURER:
                param = Utility.getDeviceManufacturerDetails();
                break;
            case OS_VERSION:
                param = Utility.getAndroidSdkVersion() + "";
                break;
            case PACKAGE_NAME:    // returns the current package name of the app
                param = Utility.getCurrentPkgName(context);
                break;
            case PUBLISHER_SDK_VERSION:
                param = "API";
                break;
            case SESSION_ID:    // current session ID mapped to current supplier
                param = adSupp.getSessionId();
                break;
            case SLOT_ID:
                param = adSupp.isAdSizeMappingAvailable() ? getSlotIdFromJson(adSupp.getSizeJson()) : "";
                break;
            case USER_AGENT:    // get the user agent of the supplier
                param = adSupp.getUserAgent();
                break;
            case WIDTH: // return actual width of the adWrapper
                param = getWidthFromAdWrapper();
                break;
            default:    // return the raw string representation of the param provided
                param = p != null ? p.toString() : "";
        }
        return param;
    }

    private static boolean isNullOrEmpty(String s) {
    	return s ==null || "".equals(s);
    }

    /**
     * Returns the dp width only when it lies between 1 and 1999. Otherwise it returns an empty
     * string, which makes getSlotIdFromJson fall back to a fixed dimension string.
     */
    private String getWidthDpFromAdWrapper() {
        if(adSupp.activeAdWrapper != null) {
            int width = adSupp.activeAdWrapper.getWidthDp();
            if(width <= 0 || width >= 2000) {
                return "";
            }
            return width+"";
        } else return "";
    }

    /**
     * An out-of-range dp width is replaced by a default for the ad kind: banner, then square,
     * otherwise interstitial. For example, a banner with width 0 becomes AdConfig.BANNER_WIDTH.
     * The value is converted to whole pixels, truncated, only for suppliers that support pixels.
     */
    private String getWidthFromAdWrapper() {
        AdWrapper activeAdWrap = adSupp.activeAdWrapper;
        if(activeAdWrap != null) {
            int width = activeAdWrap.getWidthDp();
            if(width <= 0 || width >= 2000) {
                if(activeAdWrap.isBannerAd()) width = AdConfig.BANNER_WIDTH;
                else if(activeAdWrap.isSquareAd()) width = AdConfig.SQUARE_WIDTH;
                else width = AdConfig.INTERSTITIAL_WIDTH;
            }
            if(adSupp.supportsPixels()) return (int)Utility.dpToPx(context, width)+"";
            return width+"";
        } else return "";
    }

    /**
     * Same 1 to 1999 dp range rule as getWidthDpFromAdWrapper, applied to height.
     */
    private String getHeightDpFromAdWrapper() {
        if(adSupp.activeAdWrapper != null) {
            int height = adSupp.activeAdWrapper.getHeightDp();
            if(height <= 0 || height >= 2000) {
                return "";
            }
            return height+"";
        } else return "";
    }

    /**
     * Same default and pixel rules as getWidthFromAdWrapper, applied to height.
     */
    private String getHeightFromAdWrapper() {
        AdWrapper activeAdWrap = adSupp.activeAdWrapper;
        if(activeAdWrap != null) {
            int height = activeAdWrap.getHeightDp();
            if(height <= 0 || height >= 2000) {
                if(activeAdWrap.isBannerAd()) height = AdConfig.BANNER_HEIGHT;
                else if(activeAdWrap.isSquareAd()) height = AdConfig.SQUARE_HEIGHT;
                else height = AdConfig.INTERSTITIAL_HEIGHT;
            }
            if(adSupp.supportsPixels()) return (int)Utility.dpToPx(context, height)+"";
            return height+"";
        } else return "";
    }

    /**
     * Forms a "WxH" dp string, or a fixed dimension string for the ad kind when either side is out
     * of range. It then looks that string up among the JSON keys, by exact match or by the
     * tolerance in matches. The result is the key's value as an integer string. It is empty when
     * no key matched or no wrapper is active.
     */
    private String getSlotIdFromJson(JSONObject json) {
        String width = getWidthDpFromAdWrapper();
        String height = getHeightDpFromAdWrapper();
        String dims;
        boolean pixelsOnly = false;
        if(isNullOrEmpty(width) || isNullOrEmpty(height)) {
            if(adSupp.activeAdWrapper == null) return "";
            if(adSupp.activeAdWrapper.isBannerAd()) dims = AdConfig.BANNER_DIMENSION;
            else if(adSupp.activeAdWrapper.isSquareAd()) dims = AdConfig.SQUARE_DIMENSION;
            else dims = AdConfig.INTERSTITIAL_DIMENSION;
        } else {
            dims = width + "x" + height;
        }

        // if asked only for those suppliers which needs size in pixels
        if(pixelsOnly) dims = DpToPxString(dims, context);

        String key, val = "";
        try {
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
				key = it.next();
				if (key.equals(dims)) {
                    // A zero or non-numeric value reads as "0" and does not stop the search. So
                    // the first non-zero match in key order wins, and otherwise the last match's
                    // "0" is kept.
                    val = json.optInt(key) + "";
                    if (!"0".equals(val))
                        break;
				}
				else if(matches(key,dims)) {
                    val = json.optInt(key) + "";
                   if (!"0".equals(val))
                       break;
                }
            }
        } catch (Exception ex) {
			if(AdConfig.DEBUG) {
                if (AdConfig.DEBUG) Log.d(TAG, "Some problem occurred while parsing Ad Size Map Json, returning empty slot ID");
                ex.printStackTrace();
            }
            EventManager.logExceptionEvent(ex,false,0);
        }
        return val;
    }

    /**
     * Looks for the key equal to the active wrapper's ad unit type and returns its string value.
     * Any exception while reading is logged, and the empty string is returned; this includes an
     * absent wrapper when the JSON has keys.
     */
    private String getAdTypeFromJson(JSONObject json) {
        String key, val = "";
        try {
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                key = it.next();
                if (key.equals(adSupp.activeAdWrapper.getAdUnitType())) {
                    val = json.optString(key);
                    if (val != "")
                        break;
                }
            }
        }
        catch(Exception x) {
            if(AdConfig.DEBUG) {
                if (AdConfig.DEBUG) Log.d(TAG, "Some problem occurred while parsing Ad Type Map Json, returning empty ad type");
                x.printStackTrace();
            }
            EventManager.logExceptionEvent(x,false,0);
        }
        return val;
    }

    /**
     * Both strings must split on "x" into exactly two numbers, or false is returned. Non-numeric
     * parts throw, and the exception is caught and returns false.
     */
    public static boolean matches(String pattern, String slotSize) {
        try {
            // first split, then convert to float
            String [] patternValues = pattern.split("x");
            String [] slotSizeValues = slotSize.split("x");

            if(patternValues.length != 2 || slotSizeValues.length != 2)
                return false;

            float patternHorSize = Float.parseFloat(patternValues[0]);
            float patternVertSize = Float.parseFloat(patternValues[1]);
            float slotSizeHorSize = Float.parseFloat(slotSizeValues[0]);
            float slotSizeVertSize = Float.parseFloat(slotSizeValues[1]);

            int matchCount = 0;
            // Tolerance scales with the slot: a width may differ by less than 1/20 and a height by
            // less than 1/15. For slot "320x50" the deltas are 16 and about 3.33. So "310x52"
            // matches, while "300x50" fails because its width differs by 20.
            float horDelta = slotSizeHorSize / 20.0F;
            float verDelta = slotSizeVertSize / 15.0F;
            if(Math.abs(slotSizeHorSize - patternHorSize) < horDelta)
                ++matchCount;
            if(Math.abs(slotSizeVertSize - patternVertSize) < verDelta)
                ++matchCount;

            // we got a match of both horizontal and vertical sizes...
            return matchCount == 2;
        }
        catch(Exception x){
        	if(AdConfig.DEBUG) {
                Log.d(TAG, "Exception Occurred while parsing Size Map JSON.");
            }
            x.printStackTrace();
            EventManager.logExceptionEvent(x,false,0);
        }
        return false;
    }
    
    /**
     * Converts each side of a "WxH" dp string with Utility.dpToPx and floors it. The float fields
     * give text such as "640.0x100.0" when the conversions yield 640 and 100. Input that fails to
     * parse, or has no "x", is returned unchanged.
     */
    public static String DpToPxString( String dimension,Context context){
    
    	try {
    		String[] dimStr = dimension.split("x");

            float horSize = Float.parseFloat(dimStr[0]);
            float verSize = Float.parseFloat(dimStr[1]);

    	    horSize = (int)Math.floor(Utility.dpToPx(context, (int)horSize));
    		verSize = (int)Math.floor(Utility.dpToPx(context, (int)verSize));
    		
    		dimension = horSize + "x" + verSize;
    	    
    	} catch (Exception e) {
    	    e.printStackTrace();
    	}
        return dimension;
    }
}
