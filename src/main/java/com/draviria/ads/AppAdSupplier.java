/*
 * Holds one ad supplier's settings as public fields and writes them to AdPreferences under keys
 * that AdConfig derives from the supplier name, then registers that name with AdPreferences. The
 * constructors fill only part of the fields; the rest keep Java defaults (0 or null) unless they
 * are set directly before update is called. Static helpers read a cached supplier id back from the
 * same preferences by name.
 */
package com.draviria.ads;

import android.util.Log;

import com.draviria.ads.suppliers.AdlooperAdSupplier;
import com.draviria.ads.suppliers.ExternalAdSupplier;

public class AppAdSupplier{
	
	public int id;
	public int retryLimit;
	public String networkId;
	public String networkKey;
	public int limit;
	public int period;
	public int lifetimeLimit;
	public int lifetimePeriod;
	public int version;
	public int eligible;
	public String name;
	public int isServerAd;
	public String adFetchUrl;
	public String sessionUrl;
	public String httpHeader;
	public String clickRegex;
	public String imgRegex;
	public String sessionIdRegex;
	public String largeImgRegex;
	public String smallImgRegex;
	public String offerIdRegex;
	public String titleRegex;
	public String responseDataType;
	public String networkKeyAux;
	public String createSessionContent;
	public String adFetchContent;
	public String saveClickContent;
	public String htmlResponseRegex;
	public int isKiwiAdNetwork;
	public int supplierType;
	public String redirectRegex;
	public String adFetchUrlSuffix;
	public String saveClickUrlSuffix;
	public String messageRegex;
	public int saveClickEnabled;
	public String httpRequestType;
	public int adUnitType;
	public String adWidthRegex;
	public String adHeightRegex;
	public String adSizeMapping;
	public String adTypeMapping;
	public int contentViewSupported;
	
	public AppAdSupplier(){
		
	}
	
	/**
	 * Sets the twelve core fields only; supplierType, adUnitType and every URL, regex and mapping
	 * field stay 0 or null, and update still caches those values.
	 */
	public AppAdSupplier(int id, int retryLimit, String networkId, String networkKey, int limit, int period, int lifeTimeLimit
			, int lifeTimePeriod, int version, int eligible, String name, int isServerAd){
		this.id=id;
		this.retryLimit=retryLimit;
		this.networkId=networkId;
		this.networkKey=networkKey;
		this.limit=limit;
		this.period=period;
		this.lifetimeLimit=lifeTimeLimit;
		this.lifetimePeriod=lifeTimePeriod;
		this.version=version;
		this.eligible=eligible;
		this.name=name;
		this.isServerAd = isServerAd;
	}
	
	/**
	 * Adds supplierType and the fetch, session, header, regex and response-type fields to the core
	 * set; networkKeyAux, the request content strings, URL suffixes, size and type mappings and
	 * the int flags saveClickEnabled, adUnitType and contentViewSupported keep their defaults.
	 */
	public AppAdSupplier(int id, int supplierType, int retryLimit, String networkId, String networkKey, int limit, int period, int lifetimeLimit
			, int lifetimePeriod, int version, int eligible, String name, int isServerAd, String adFetchUrl
			, String sessionUrl, String httpHeader, String clickRegex, String imgRegex, String sessionIdRegex, String largeImgRegex, String smallImgRegex, String offerIdRegex, String titleRegex, String responseDataType){
		this.id=id;
		this.supplierType=supplierType;
		this.retryLimit=retryLimit;
		this.networkId=networkId;
		this.networkKey=networkKey;
		this.limit=limit;
		this.period=period;
		this.lifetimeLimit=lifetimeLimit;
		this.lifetimePeriod=lifetimePeriod;
		this.version=version;
		this.eligible=eligible;
		this.name=name;
		this.isServerAd = isServerAd;
		this.adFetchUrl = adFetchUrl;
		this.sessionUrl = sessionUrl;
		this.httpHeader = httpHeader;
		this.clickRegex = clickRegex;
		this.imgRegex = imgRegex;
		this.sessionIdRegex = sessionIdRegex;
		this.largeImgRegex = largeImgRegex;
		this.smallImgRegex = smallImgRegex;
		this.offerIdRegex = offerIdRegex;
		this.titleRegex = titleRegex;
		this.responseDataType = responseDataType;
	}
	
	/**
	 * Save in Preferences.
	 */
	public void update(){
		// name must be non-null, since it is lower-cased here and used to build every preference
		// key below; these two checks only log.
		if(name.toLowerCase().contains("native")) {
			Log.d("NativeX", "Updating NativeX Supplier");
		}
		if(name.toLowerCase().contains("mopub") && AdConfig.DEBUG) {
			Log.d("Mopub","Updating MoPub Supplier");
		}
		if(AdConfig.DEBUG) Log.d("AppAdSupplier", "CommonParam - adding app ad supplier: " + name);
		// Numeric limits and periods are stored as text through string concatenation, so a period
		// of 30 is cached as "30".
		AdPreferences.getInstance().cache(AdConfig.getLifetimePeriodKey(name),lifetimePeriod+"");
		AdPreferences.getInstance().cache(AdConfig.getPeriodKey(name),period+"");

		String strName = name.toLowerCase();
		if(strName.contains("native") || strName.contains("inmobi") || strName.contains("millennial") || strName.contains("admob") || strName.contains("mdotm")) {
		}
		AdPreferences.getInstance().cache(AdConfig.getLimitPerPeriodKey(name), limit+"");
		
		AdPreferences.getInstance().cache(AdConfig.getLifetimeLimitKey(name),lifetimeLimit+"");
		AdPreferences.getInstance().cache(AdConfig.getAppIdentifierKey(name),networkId);
		AdPreferences.getInstance().cache(AdConfig.getAdFetchUrlKey(name),adFetchUrl);
		AdPreferences.getInstance().cache(AdConfig.getHtmlResponseRegexKey(name),htmlResponseRegex);
		AdPreferences.getInstance().cache(AdConfig.getAppSignatureKey(name),networkKey);
		AdPreferences.getInstance().cache(AdConfig.getAppNetworkKeyAuxKey(name),networkKeyAux);
		AdPreferences.getInstance().cache(AdConfig.getFetchRetryKey(name),retryLimit+"");
		// The id is converted with Integer.toString, so getSupplierId later reads it back as text.
		AdPreferences.getInstance().cache(AdConfig.getSupplierIdKey(name), Integer.toString(id));
		// eligible is passed as an int rather than as text, unlike the numeric fields cached
		// above.
		AdPreferences.getInstance().cache(AdConfig.getAdEligibleKey(name), eligible);
		// Stores the class name built by getClientClassName, so server ads and local suppliers map
		// to different classes.
		AdPreferences.getInstance().cache(AdConfig.getAppClassNameKey(name), getClientClassName());
		AdPreferences.getInstance().cache(AdConfig.getSessionUrlKey(name), sessionUrl);
		AdPreferences.getInstance().cache(AdConfig.getHttpHeaderKey(name), httpHeader);
		AdPreferences.getInstance().cache(AdConfig.getCreateSessionContentKey(name), createSessionContent);
		AdPreferences.getInstance().cache(AdConfig.getAdFetchContentKey(name), adFetchContent);
		AdPreferences.getInstance().cache(AdConfig.getSaveClickContentKey(name), saveClickContent);
		AdPreferences.getInstance().cache(AdConfig.getClickRegexKey(name), clickRegex);
		AdPreferences.getInstance().cache(AdConfig.getImgRegexKey(name), imgRegex);
		AdPreferences.getInstance().cache(AdConfig.getSessionIdRegexKey(name), sessionIdRegex);
		AdPreferences.getInstance().cache(AdConfig.getLargeImgRegexKey(name), largeImgRegex);
		AdPreferences.getInstance().cache(AdConfig.getSmallImgRegexKey(name), smallImgRegex);
		AdPreferences.getInstance().cache(AdConfig.getOfferIdRegexKey(name), offerIdRegex);
		AdPreferences.getInstance().cache(AdConfig.getTitleRegexKey(name), titleRegex);
		AdPreferences.getInstance().cache(AdConfig.getHttpResponseDataTypeKey(name), responseDataType);
		AdPreferences.getInstance().cache(AdConfig.getRedirectRegexKey(name), redirectRegex);
		AdPreferences.getInstance().cache(AdConfig.getHttpRequestTypeKey(name), httpRequestType);
		AdPreferences.getInstance().cache(AdConfig.getAdFetchUrlSuffixKey(name), adFetchUrlSuffix);
		AdPreferences.getInstance().cache(AdConfig.getSaveClickUrlSuffixKey(name), saveClickUrlSuffix);
		AdPreferences.getInstance().cache(AdConfig.getMessageRegexKey(name), messageRegex);
		// The int flags become booleans: only the value 1 counts as true, so 2 or -1 are stored as
		// false.
		AdPreferences.getInstance().cache(AdConfig.getSaveClickEnabledKey(name), saveClickEnabled == 1 ? true : false);
		AdPreferences.getInstance().cache(AdConfig.getAdUnitTypeKey(name), adUnitType);
		AdPreferences.getInstance().cache(AdConfig.getAdWidthRegexKey(name), adWidthRegex);
		AdPreferences.getInstance().cache(AdConfig.getAdHeightRegexKey(name), adHeightRegex);
		AdPreferences.getInstance().cache(AdConfig.getAdSizeMappingKey(name), adSizeMapping);
		AdPreferences.getInstance().cache(AdConfig.getAdTypeMappingKey(name), adTypeMapping);
		AdPreferences.getInstance().cache(AdConfig.getContentViewSupportedKey(name), contentViewSupported == 1 ? true: false);
		// This entry is the constant 1, not the isKiwiAdNetwork field.
		AdPreferences.getInstance().cache(AdConfig.getIsKiwiAdNetworkKey(name), 1);

		// Registers the name only after every key for it has been written.
		AdPreferences.addSupplier(name);
	}
	
	/**
	 * When isServerAd is 1, the supplier maps to ExternalAdSupplier; otherwise the name is
	 * capitalized and suffixed, so "admob" becomes com.draviria.ads.suppliers.AdmobAdSupplier,
	 * with the package taken from AdlooperAdSupplier. An empty name would make substring throw in
	 * that branch.
	 */
	private String getClientClassName(){
		String clazzname;
		if (isServerAd == 1){
			clazzname = ExternalAdSupplier.class.getName();
		} else {
			clazzname = name.substring(0,1).toUpperCase() + name.substring(1) + "AdSupplier";
			clazzname = AdlooperAdSupplier.class.getPackage().getName() + "."+clazzname;
		}
		return clazzname;
	}

	/**
	 * Joins the cached supplier id for appName and the cached trigger id for location with a hash,
	 * so ids 7 and 3 give "7#3".
	 */
	public static String getSupplierId(String appName, String location) {
		String supplierId = AdPreferences.getString(AdConfig.getSupplierIdKey(appName));
		String triggerId = AdPreferences.getString(AdConfig.getTriggerIdKey(location));
		return supplierId + "#" + triggerId;
	}
	
	/**
	 * Returns only the supplier id part, with no trigger suffix.
	 */
	public static String getSupplierId(String appName) {
		String supplierId = AdPreferences.getString(AdConfig.getSupplierIdKey(appName));
		return supplierId;
	}
}
