/*
 * Fetches ads from an external HTTP ad network whose URLs, request method, headers and field
 * mappings are read from AdPreferences keys built from the supplier name, then turns the text
 * reply into an AdWrapper by running that supplier's regular expressions over it. onCreate loads
 * this configuration, and the request methods read the fields it fills. Ad fetch, save click,
 * session creation and the integration check each build an AdRequestContent of their own
 * RequestType. Each sends it on downloadHelper's async path, as a POST (body plus JSON header) or
 * as a GET (content appended to the URL), and hands the reply to a parser. Parsed ads are either
 * kept in cachedAdMetaData or reported through onAdLoadSuccess or onAdLoadFailed. Session state
 * (sessionId, sessionCreated) is shared by onStart, beforeDataRequest and onStop.
 */
package com.draviria.ads.suppliers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;

import com.draviria.ads.AdAsyncDownload;
import com.draviria.ads.AdConfig;
import com.draviria.ads.AdNetworkType;
import com.draviria.ads.AdPreferences;
import com.draviria.ads.AdValidator;
import com.draviria.ads.AdWrapper;
import com.draviria.ads.BannerView;
import com.draviria.ads.DownloadHelper;
import com.draviria.ads.Eligibility;
import com.draviria.ads.IAdSupplierListener;
import com.draviria.ads.ShowAdErrorType;
import com.draviria.ads.Utility;
import com.draviria.ads.events.EventManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The supplier's behaviour is driven by stored configuration and regex patterns rather than by a
 * network-specific SDK.
 */
public class ExternalAdSupplier extends ServerAds {

	/**
	 * Set in onCreate when a session URL is configured. It gates session creation in
	 * beforeDataRequest and onStart, and it turns off the regex-based check in
	 * requestIntegrationStatus.
	 */
	private boolean isSessionSupported;
	private boolean isContentViewSupported;
	/**
	 * Only the exact string "POST" selects the POST branches; any other value, including null,
	 * sends a GET.
	 */
	private String httpRequestType;
	private boolean isAdSizeMappingAvailable;
	private JSONObject adSizeJson;
	private boolean isAdTypeMappingAvailable;
	private JSONObject adTypeJson;
	private boolean isSaveClickEnabled;
	/**
	 * Read in onCreate, falling back to 3 when the preference holds no value.
	 */
	private int adUnitIdentifier;
	/**
	 * Maps each Regex field kind to this supplier's pattern string. Methods that use it reload it
	 * when it is still null.
	 */
	private Map<Regex, String> availableRegexMap;
	private String sessionId;
	/**
	 * Becomes true only after a session reply yields an id longer than three characters. onStop
	 * and a failed session download clear it, so a later onStart or ad request starts a new
	 * session.
	 */
	private boolean sessionCreated = false;
	private AdNetworkType adnet;
	private String userAgentString;

	public ExternalAdSupplier(Activity context, IAdSupplierListener listener, AdNetworkType adNetworkType) {
		super(context, listener, adNetworkType);
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		// adnet is copied from the inherited adNetworkType after super.onCreate, and every
		// preference key below is derived from its supplier name.
		adnet = adNetworkType;
		httpRequestType = AdPreferences.getString(AdConfig.getHttpRequestTypeKey(adnet.getSupplierName()));
		isSaveClickEnabled = AdPreferences.getBoolean(AdConfig.getSaveClickEnabledKey(adnet.getSupplierName()));
		isContentViewSupported = AdPreferences.getBoolean(AdConfig.getContentViewSupportedKey(adnet.getSupplierName()));
		String adSizeMappingAsString = AdPreferences.getString(AdConfig.getAdSizeMappingKey(adnet.getSupplierName()));
		// The mapping flag is set only when the stored string is non-empty and parses as JSON. A
		// malformed string leaves adSizeJson null and the flag false, because getJsonFromString
		// logs the error and returns null.
		if(!isNullOrEmpty(adSizeMappingAsString)){
			adSizeJson = getJsonFromString(adSizeMappingAsString);
			if(adSizeJson != null){
				isAdSizeMappingAvailable = true;
			}
		} 
		
		// Follows the same rule as the size mapping: adTypeJson is non-null exactly when
		// isAdTypeMappingAvailable is true.
		String adTypeMappingAsString = AdPreferences.getString(AdConfig.getAdTypeMappingKey(adnet.getSupplierName()));
		if(!isNullOrEmpty(adTypeMappingAsString)){
			adTypeJson = getJsonFromString(adTypeMappingAsString);
			if(adTypeJson != null){
				isAdTypeMappingAvailable = true;
			}
		}
		adUnitIdentifier = AdPreferences.getInt(AdConfig.getAdUnitTypeKey(adnet.getSupplierName()), 3);
		availableRegexMap = Regex.getAvailableRegexMap(adnet.getSupplierName());
		// A WebView is built only to read the platform's default user agent, so onCreate must run
		// where Android allows WebView creation.
		userAgentString = new WebView(activity).getSettings().getUserAgentString();
		// The empty-string default means a missing session URL key leaves sessions unsupported.
		if(!isNullOrEmpty(AdPreferences.getString(AdConfig.getSessionUrlKey(adnet.getSupplierName()), ""))) {
			isSessionSupported = true;
		}else{
			isSessionSupported = false;
		}
	}
	
	@Override
	public void beforeDataRequest() {
		// Only queues the session download and does not wait for it to finish, so the ad request
		// that follows is sent independently.
		if (isSessionSupported) {
			createSessionIfNotCreated();
		}
	}
	
	@Override
	protected void initKeys() {
		// isReady is only ever raised here, once an app identifier exists; nothing in this class
		// lowers it again.
		if(isAppIdentifierAvailable()) {
			isReady = true;
		}
	}

	@Override
	protected void getDataFromServer(final AdWrapper adWrapper, final boolean toCache) {
		// Starts a session first for suppliers that use one, then queues the ad fetch.
		beforeDataRequest();
        try {
            AdAsyncDownload adAsyncDownload = new AdAsyncDownload(adWrapper){

                @Override
                public void request() throws Exception {
                    AdRequestContent adRequestContent = new AdRequestContent(adnet,
                            RequestType.GENERAL_AD_REQUEST,
                            applicationContext,
                            ExternalAdSupplier.this);
                    String adMetaData;
                    // The fetch URL is the stored base followed by the optional fetch suffix.
                    String url = AdPreferences.getString(AdConfig.getAdFetchUrlKey(adnet.getSupplierName()));
                    String endFix = AdPreferences.getString(AdConfig.getAdFetchUrlSuffixKey(adnet.getSupplierName()), "");
                    if(endFix!= null && endFix!= ""){
                        url += endFix;
                    }
                    // The POST body is the unencoded content string. The header may be null when
                    // no header template is configured.
                    if("POST".equals(httpRequestType)) {
                        String postContent = adRequestContent.getReplacedContentString();
                        if(AdConfig.DEBUG) {
                            Log.d(getTag(), "Making Post request with the following Content: " + postContent + ", header JSON: " + createPostRequestHeader(adRequestContent));
                        }
                        adMetaData = DownloadHelper.postHttpRequest(url, createPostRequestHeader(adRequestContent), postContent);
                    } else {
                        // The GET query uses the encoded content string. For example, base "B",
                        // suffix "?" and encoded content "a=1&b=2" give the URL "B?a=1&b=2".
                        String postContent = adRequestContent.getReplacedContentStringEncoded();
                        // The URL and suffix are read again, discarding the concatenation done
                        // above so the suffix is appended only once.
                        url = AdPreferences.getString(AdConfig.getAdFetchUrlKey(adnet.getSupplierName()));
                        endFix = AdPreferences.getString(AdConfig.getAdFetchUrlSuffixKey(adnet.getSupplierName()), "");
                        url += endFix;
                        url += postContent;
                        if(AdConfig.DEBUG) {
                            Log.d(getTag(), "Making Get request with the following URL: " + url);
                        }
                        adMetaData = DownloadHelper.readFromUrl(url);
                    }
                    if(AdConfig.DEBUG){
                        Log.d(adnet.getSupplierName().toUpperCase(), "Dimensions: Response obtained: " +adMetaData);
                        Log.d(adnet.getSupplierName().toUpperCase(), "\n\nUpdating AdWrapper with this response");
                    }
                    // The raw reply, which may be null, is parsed into the download's wrapper with
                    // the same toCache flag the caller passed.
                    updateAdWrapper(adMetaData, getAdWrapper(), toCache);
                }

                @Override
                public void onFailure() {
                    // A failed download is reported with toCache, so the base class can tell a
                    // caching fetch from a display fetch.
                    onAdLoadFailed(toCache, AdValidator.getFetchFailed(adnet));
                }
            };
            downloadHelper.asyncDownload(adAsyncDownload);
        } catch (Exception e) {
            e.printStackTrace();
            onAdLoadFailed(toCache, AdValidator.getFetchFailed(adnet));
        }
	}
	

	@Override
	public void saveClickOnServer(final AdWrapper adWrapper) {
		try {
            AdAsyncDownload adAsyncDownload = new AdAsyncDownload(adWrapper) {

                @Override
                public void request() throws Exception {
                    // Uses the SAVE_CLICK_REQUEST content, and posts to the fetch URL followed by
                    // the save-click suffix.
                    AdRequestContent adRequestContent = new AdRequestContent(adnet, RequestType.SAVE_CLICK_REQUEST, applicationContext, ExternalAdSupplier.this);
                    String adMetaData;
                    String postContent = adRequestContent.getReplacedContentString();
                    String url = AdPreferences.getString(AdConfig.getAdFetchUrlKey(adnet.getSupplierName()));
                    String endFix = AdPreferences.getString(AdConfig.getSaveClickUrlSuffixKey(adnet.getSupplierName()));
                    if("POST".equals(httpRequestType)) {
                        if(AdConfig.DEBUG) {
                            Log.d(getTag(), "Making Post request with the following Content: " + postContent + ", header JSON: " + createPostRequestHeader(adRequestContent));
                        }
                        adMetaData = DownloadHelper.postHttpRequest(url+endFix, createPostRequestHeader(adRequestContent), postContent);
                    } else {
                        // In the GET branch the content is appended unencoded, unlike the GET ad
                        // fetch in getDataFromServer.
                        String adRedirectRequest = url + endFix + postContent;
                        adMetaData = DownloadHelper.readFromUrl(adRedirectRequest);
                    }
                    // From the save-click reply, only the redirect URL is used.
                    updateAdWrapperForSaveClick(adMetaData, getAdWrapper());
                }

                @Override
                public void onFailure() {

                }
            };
            downloadHelper.asyncDownload(adAsyncDownload);
        } catch (Exception e) {
            if(AdConfig.DEBUG) {
                e.printStackTrace();
            }
			EventManager.logExceptionEvent(e, false, 0);
		}
	}


    /**
     * Checks for integration status from adNetwork
     */
    protected boolean checkIntegrationStatusFromAdResponse(String adMetaData) {
        // Returns true at the first field that looks like a real ad: a valid image or redirect
        // URL, a positive offer id, a non-empty title, or any HTML match. The scan order follows
        // the map's keySet order.
        if(availableRegexMap == null) {
            availableRegexMap = Regex.getAvailableRegexMap(adnet.getSupplierName());
        }
        boolean isSuccessful = false;
        for (Regex regex  : availableRegexMap.keySet()){
            // A null reply makes the matcher throw a NullPointerException, which leaves request()
            // with that exception.
            String data = extractPatternUsingRegex(availableRegexMap.get(regex), adMetaData);
            if(data == null){
                continue;
            }
            switch (regex){
                case IMG_URL :
                    data = fixURL(data);
                    if(isValidUrl(data)) {
                        isSuccessful = true;
                        return isSuccessful;
                    }
                    break;
                case OFFER_ID :
                    // A non-numeric offer id makes parseInt throw, which also leaves request().
                    int offerIdObtained = Integer.parseInt(data);
                    if(offerIdObtained > 0){
                        isSuccessful = true;
                        return isSuccessful;
                    }
                    break;
                case LARGE_IMG_URL :
                    break;
                case MESSAGE :
                    break;
                case SMALL_IMG_URL :
                    break;
                case TITLE:
                    if(!isNullOrEmpty(data)){
                        isSuccessful = true;
                        return isSuccessful;
                    }
                    break;
                case REDIRECT_URL:
                    data = fixURL(data);
                    if(isValidUrl(data)){
                        isSuccessful = true;
                        return isSuccessful;
                    }
                    break;
                case AD_WIDTH:
                    break;
                case AD_HEIGHT:
                    break;
                case HTML_RESPONSE:
                    isSuccessful = true;
                    return isSuccessful;
                default:
                    break;
            }
        }
        if(AdConfig.DEBUG) {
            Log.d("RequestIntegrationStatus", "Did not get a valid Ad Response from: " + adnet.getSupplierName().toUpperCase() +", Hence not updating IntegrationStatus");
        }
        return isSuccessful;
    }
	
	@Override
	protected void updateAdWrapper(String adMetaData, AdWrapper adWrapper, boolean toCache){
		// Reloads the pattern map when it has not been loaded yet.
		if(availableRegexMap == null) {
			availableRegexMap = Regex.getAvailableRegexMap(adnet.getSupplierName());
		}
		// For non-HTML ads, this flag alone decides whether the reply counts as a usable ad.
		boolean isImgUrlAvailable = false;
		if(adMetaData != null) {
			// Each mapped field is tried once. A missing match is logged and skipped, and a bad
			// value (such as a non-numeric offer id) is caught for that field only, so the other
			// fields are still applied.
			for (Regex regex  : availableRegexMap.keySet()){
				String data = extractPatternUsingRegex(availableRegexMap.get(regex), adMetaData);
				if (data == null) {
					Log.d(getTag(), "Match Not Found for: " +regex.name() +" in the response obtained from Ad Supplier: " + adnet.getSupplierName());
					continue;
				}
				try {
					switch (regex){
						case IMG_URL :
							data = fixURL(data);
							adWrapper.setImgUrl(data);
							isImgUrlAvailable = true;
							break;
						case LARGE_IMG_URL :
							data = fixURL(data);
							adWrapper.setLargeImgUrl(data);
							break;
						case MESSAGE :
							adWrapper.setMessage(data);
							break;
						case SMALL_IMG_URL :
							data = fixURL(data);
							adWrapper.setSmallImgUrl(data);
							break;
						case TITLE:
							adWrapper.setTitle(data);
							break;
						case OFFER_ID :
							int offerId = Integer.parseInt(data);
							adWrapper.setOfferId(offerId);
							break;
						case REDIRECT_URL:
							data = fixURL(data);
							adWrapper.setRedirectUrl(data);
							break;
						case AD_WIDTH:
							// The width is parsed as an int and converted from px to dp only when
							// supportsPixels is true. That method returns false here, so "320" is
							// stored as 320 dp.
							int adWidthObtained = Integer.parseInt(data);
							if(supportsPixels()){
								adWidthObtained = (int) Utility.pxToDp(applicationContext, adWidthObtained);
							} 
							adWrapper.setWidthDp(adWidthObtained);
							break;
						case AD_HEIGHT:
							int adHeightObtained = Integer.parseInt(data);
							if(supportsPixels()){
								adHeightObtained = (int) Utility.pxToDp(applicationContext, adHeightObtained);
							}
							adWrapper.setHeightDp(adHeightObtained);
							break;
						// An HTML match marks the wrapper as HTML and stores the matched markup,
						// which selects the HTML branch below.
						case HTML_RESPONSE:
							adWrapper.setIsHtmlResponse(true);
							adWrapper.setHtmlResponse(data);
							break;
						default:
							break;
					}
				} catch (Exception ex) {
					if(AdConfig.DEBUG) {
						Log.d(getTag(), "Exception occurred while extracting Regex form Ad Response from Ad Supplier: " + adnet.getSupplierName().toUpperCase());
						ex.printStackTrace();
					}
					EventManager.logExceptionEvent(ex, false, 0);
				}
			}
		}
		// HTML ads skip the image handling. A caching fetch with a reply stores the raw text in
		// cachedAdMetaData and makes no callback. Otherwise success is reported with a null
		// bitmap, in CACHE_PASSED or CACHE_FAILED mode depending on isAdCached.
		if (adWrapper.isHtmlResponse()){
			if(toCache && adMetaData != null) {
				if(AdConfig.DEBUG) {
					Log.d(getTag(), "Content fetched for caching, storing it in cachedMetaData, ad will not be displayed");
				}
				cachedAdMetaData = adMetaData;
			} else {
				if (AdConfig.DEBUG) {
					Log.d(getTag(), "HtmlContent fetched from " + adnet.getSupplierName() + ": "+ adWrapper.getHtmlResponseData());
				}
				adWrapper.setViewType(hasCustomView());
				if(isAdCached(adWrapper.getLocationCategory())){
					onAdLoadSuccess(adWrapper, null, BaseSupplierDelegate.CachingMode.CACHE_PASSED);
				} else {
					onAdLoadSuccess(adWrapper, null, BaseSupplierDelegate.CachingMode.CACHE_FAILED);
				}
			}
		} else {
			
			//TODO: DUMMY AD For Native X testing
			if(adnet.getSupplierName().contains("nativex") && AdConfig.DEBUG ){
				if(AdConfig.DEBUG && adWrapper.getAdTitle().contains("Not Available") && !isImgUrlAvailable){
					adWrapper.setImgUrl("http://cdn.appia.com//pictures//3545600//campaign//ICON_20130603101538983.png");
					adWrapper.setTitle(AdConfig.DUMMY_NATIVEX_AD_TITLE);
					adWrapper.setMessage("This is a Dummy Ad, it occurs when NativeX fails to provide an offer");
					adWrapper.setRedirectUrl(fixURL("http://ads.appia.com/v2/clickAd.jsp?siteId=3198&deviceId=7265&spotId=172&sessionId=8113868&campaignId=876&creativeId=2367&packageName=com.teamlava.dragon&fulfillmentTypeId=1&campaignDisplayOrder=3&enc=true&cv1n=W3iDeviceId&cv1v=127606952&cv2n=OfferActionId&cv2v=375234271121580032"));
					isImgUrlAvailable = true;
				}
			}
			
			// A non-HTML reply without an image URL fails only for display fetches; a caching
			// fetch ends without any callback.
			if(!isImgUrlAvailable) {
				if(!toCache) {
					onAdLoadFailed(toCache, AdValidator.getInvalidAdResponseError(adnet));		
				}

			} else {
			adWrapper.setIsContentViewSupported(isContentViewSupported());
			// For a caching fetch, the raw reply is kept in cachedAdMetaData before the image is
			// loaded.
			if(toCache && adMetaData != null) {
				cachedAdMetaData = adMetaData;
			}
			// The local file is used only for display fetches when the ad is cached, the file
			// exists and caching is enabled. isCachingEnabled returns false in this class, so here
			// the image is always loaded through setBitMapFromUrl.
			if (!toCache && isAdCached(adWrapper.getLocationCategory()) && 
					fileExists(getLocalCahcedFileName(adWrapper)) && isCachingEnabled(adWrapper.getLocationCategory())) {
				Bitmap bm = Utility.getBitMapFromFile(getLocalCahcedFileName(adWrapper));
				onAdLoadSuccess(adWrapper, bm, BaseSupplierDelegate.CachingMode.CACHE_PASSED);
			} else {
					setBitMapFromUrl(adWrapper, toCache);
				}
			}
		}
	}

    private String fixURL(String data) {
        if(data.contains("\\/")){
            data = data.replace("\\/", "/");
        }
        if(data.contains("&amp;")){
            data = data.replace("&amp;", "&");
        }
        if(data.contains("\n")) {
            data = data.replace("\n", "");
        }
        return data;
    }

    protected void updateAdWrapperForSaveClick(String adMetaData,  AdWrapper adWrapper){
		if (AdConfig.DEBUG) {
			Log.d(getTag(), "Response obtained for SaveClick request for Ad Supplier " + adnet.getSupplierName() + "is : "+ adMetaData);
		}
		if(availableRegexMap == null) {
			availableRegexMap = Regex.getAvailableRegexMap(adnet.getSupplierName());
		}
		//Just update redirect URL from Save Click data
		String redirectRegex = availableRegexMap.get(Regex.REDIRECT_URL);
		String data = extractPatternUsingRegex(redirectRegex, adMetaData);
		if (data != null) {
			data = fixURL(data);
			adWrapper.setRedirectUrl(data);
			// Banner and square ads run their post-click handling as soon as the new redirect URL
			// is known; other formats only keep the updated URL.
			if (adWrapper.isBannerAd() || adWrapper.isSquareAd()) {
				BannerView.afterClickHandling(context, adSupplierListener, adWrapper);	
			}
		} else {
			if(AdConfig.DEBUG) {
				Log.d(getTag(), "Match Not Found for Redirect URL regex in the response of Save Click Request obtained from Ad Supplier: " + adnet.getSupplierName());
			}
		}
	}
	
	/**
	 * DOTALL lets "." match across newlines, and MULTILINE makes ^ and $ match at line breaks.
	 * Only the first match is used. For example, the pattern "\"title\":\"(.*?)\"" on
	 * {"title":"Hi"} returns "Hi".
	 */
	private String extractPatternUsingRegex(String regex, String srcData){
		Pattern pattern = Pattern.compile(regex, Pattern.DOTALL|Pattern.MULTILINE);
		Matcher matcher = pattern.matcher(srcData);
		boolean found = matcher.find();
		if(found) {
			// With capture groups present, group 1 is returned, which can be null if that group
			// did not take part in the match. Without groups, the whole match is returned.
			int groups = matcher.groupCount();
			if (groups > 0) {
				return matcher.group(1);
			} 
			return matcher.group();
		}
		return null;
	}

	@Override
	public void onStart() {
		// Also requires an app identifier, because the session request is built from the app's
		// request parameters.
		if(isSessionSupported && isAppIdentifierAvailable()){
			createSessionIfNotCreated();
		}
	}
	
	private void createSessionIfNotCreated() {
		// The flag is set only inside the async request, after a valid id arrives.
		if (!sessionCreated) {
            try {
                AdAsyncDownload adAsyncDownload = new AdAsyncDownload() {
                    @Override
                    public void onFailure() {
                        // A network failure clears the flag so the next onStart or ad request
                        // tries again.
                        Log.i(ExternalAdSupplier.class.getSimpleName(), "Unable to create session for AdSupplier: " + adnet.getSupplierName() + ", Server not responding");
                        adSupplierListener.updateEligibility(adnet, 3);
                        sessionCreated = false;
                    }

                    @Override
                    public void request() throws Exception {
                        AdRequestContent adRequestContent = new AdRequestContent(adnet, RequestType.SESSION_REQUEST, applicationContext, ExternalAdSupplier.this);
                        String sessionResponse;
                        String postContent = adRequestContent.getReplacedContentString();
                        String url = AdPreferences.getString(AdConfig.getSessionUrlKey(adnet.getSupplierName()));
                        if ("POST".equals(httpRequestType)) {
                            if (AdConfig.DEBUG) {
                                Log.d(getTag(), "Making Post request with the following Content: " + postContent + ", header JSON: " + createPostRequestHeader(adRequestContent));
                            }
                            sessionResponse = DownloadHelper.postHttpRequest(url, createPostRequestHeader(adRequestContent), postContent);
                        } else {
                            // The session GET appends the unencoded content string to the session
                            // URL.
                            String sessionUrl = url + postContent;
                            sessionResponse = DownloadHelper.readFromUrl(sessionUrl);
                        }
                        // The id comes from the SESSION_ID pattern, and getSessionId exposes it
                        // afterwards.
                        sessionId = extractPatternUsingRegex(availableRegexMap.get(Regex.SESSION_ID), sessionResponse);
                        // Session ids of up to three characters are not accepted as valid
                        if (!isNullOrEmpty(sessionId) && sessionId.length() > 3) {
                            sessionCreated = true;
                            adSupplierListener.updateEligibility(adnet, 4);
                        } else {
                            adSupplierListener.updateEligibility(adnet, 3);
                        }
                    }
                };
                downloadHelper.asyncDownload(adAsyncDownload);
            } catch (Exception e) {
                if (AdConfig.DEBUG) {
                    Log.d(getTag(), "Problem ocurred while creating session for Ad Supplier: " + adnet.getSupplierName());
                    e.printStackTrace();
                }
                EventManager.logExceptionEvent(e, false, 0);
            }
		}
	}

	
	@Override
	public String getLocalCahcedFileName(AdWrapper wrapper){
		// When a package name exists, the superclass naming is used. Otherwise the title is
		// stripped to letters, digits and dots, or the request id is used when the title is empty,
		// and ".png.al" is appended. For example, "Super Game! 2" becomes "SuperGame2.png.al", and
		// request id 17 with no title becomes "17.png.al".
		String imgName = wrapper.getPackageName();
		if(isNullOrEmpty(imgName)){
			if(isNullOrEmpty(wrapper.getAdTitle())){
				imgName = wrapper.getAdRequestId() + "";	
			} else {
				imgName = wrapper.getAdTitle();
				imgName = imgName.replaceAll("[^a-zA-Z0-9.]+", "");
			}
			imgName += ".png";
			imgName += ".al";
		} else {
			imgName = super.getLocalCahcedFileName(wrapper);
		}
		return imgName;
	}

	@Override
	public boolean onBackPressed() {
		return true;
	}


	@Override
	public void onStop() {
		super.onStop();
		// Clearing the flag makes the next onStart request a fresh session; the previous sessionId
		// stays until a new reply replaces it.
		sessionCreated = false;
	}

	@Override
	public void requestIntegrationStatus() {
		// The ad-reply check runs only for suppliers without sessions; suppliers with sessions get
		// their eligibility from the session result instead.
		if (!isSessionSupported && isAppIdentifierAvailable()) {
			Set<AdType> eligibilityCheckNeededSet = Eligibility.checkForEligibility(adNetworkType.getSupplierName());
			if (AdConfig.DEBUG) {
				Log.d(getTag() + "  NEW_READY", "adsupplier: " + adnet.getSupplierName()
						+ "  eligibilityCheckNeededSet: "
						+ eligibilityCheckNeededSet);
			}

			// A request is sent only when Eligibility reports at least one ad type that still
			// needs checking.
			if (eligibilityCheckNeededSet.size() > 0) {
				// The placeholder wrapper replaces activeAdWrapper, which handleBannerClick,
				// refreshAd and getCurrentAdId read.
				activeAdWrapper = new AdWrapper("default");
				try {
                    AdAsyncDownload adAsyncDownload = new AdAsyncDownload() {
                        @Override
                        public void onFailure() {
                            Log.d(getTag(), "Problem ocurred while making network call for fetching content to update Integration Status for Ad Supplier: " + adnet.getSupplierName());
                        }

                        @Override
                        public void request() throws Exception {
                            AdRequestContent adRequestContent = new AdRequestContent(adnet,
                                    RequestType.GENERAL_AD_REQUEST, applicationContext,
                                    ExternalAdSupplier.this);
                            String postContent;
                            String adMetaData;
                            String url = AdPreferences.getString(AdConfig
                                    .getAdFetchUrlKey(adnet.getSupplierName()));
                            String endFix = AdPreferences.getString(AdConfig
                                    .getAdFetchUrlSuffixKey(adnet.getSupplierName()), "");
                            // The URL and body are built exactly as in getDataFromServer, so the
                            // check exercises the same request the live ad fetch sends.
                            if (endFix != null && endFix != "") {
                                url += endFix;
                            }
                            if ("POST".equals(httpRequestType)) {
                                postContent = adRequestContent
                                        .getReplacedContentString();
                                if (AdConfig.DEBUG) {
                                    Log.d(getTag(), "Making Post request with the following Content: "
                                            + postContent + ", header JSON: "
                                            + createPostRequestHeader(adRequestContent));
                                }
                                adMetaData = DownloadHelper.postHttpRequest(url,
                                        createPostRequestHeader(adRequestContent),
                                        postContent);
                            } else {
                                postContent = adRequestContent.getReplacedContentStringEncoded();
                                url = AdPreferences.getString(AdConfig
                                        .getAdFetchUrlKey(adnet.getSupplierName()));
                                endFix = AdPreferences.getString(AdConfig
                                        .getAdFetchUrlSuffixKey(adnet.getSupplierName()), "");
                                url += endFix;
                                url += postContent;
                                adMetaData = DownloadHelper.readFromUrl(url);
                            }

                            if (AdConfig.DEBUG) {
                                Log.d(adnet.getSupplierName().toUpperCase(),
                                        "Response obtained for Integration Status Request: \n" + adMetaData);
                            }

                            // The outcome is reported through updateEligibility, using one value
                            // when the reply parsed as a usable ad and another when it did not.
                            if (checkIntegrationStatusFromAdResponse(adMetaData)) {
                                adSupplierListener.updateEligibility(adnet, 4);
                            } else {
                                adSupplierListener.updateEligibility(adnet, 3);
                            }
                        }
                    };
                    downloadHelper.asyncDownload(adAsyncDownload);
                } catch (Exception ex) {
					if (AdConfig.DEBUG) {
						Log.d(getTag(),
								"Problem ocurred while fetching content for updating Integration Status for Ad Supplier: "
										+ adnet.getSupplierName());
						ex.printStackTrace();
					}
					EventManager.logExceptionEvent(ex, false, 0);
				}
			}
		} else {
			// Without an app identifier, the supplier is reported with eligibility 0. A
			// session-supported supplier that has an identifier gets no update here.
			if(!isAppIdentifierAvailable()) {
				adSupplierListener.updateEligibility(adnet, 0);
			}
		}
	}
	
	@Override
	public void enqueueAd(String variantId,boolean isTemplateVariantId, AdWrapper wrapper) {
		// Preloading is not supported, so every enqueue is reported as failed for that variant at
		// once.
		adSupplierListener.preloadAdFailed(variantId);
	}

	@Override
	public void displayAd(String location, BaseSupplierDelegate.CachingMode cachingMode) {

	}

	@Override
	public void onAdClosed(AdWrapper adWrapper) {

	}
	
	@Override
	public void closeBannerAd() {
		
	}

	@Override
	public boolean handleBannerClick() {
		// Banner clicks are taken over here only when the active ad is HTML.
		return activeAdWrapper != null ? activeAdWrapper.isHtmlResponse() : false;
	}

	@Override
	public void refreshAd(AdWrapper adWrapper) {
		// Refreshing fetches and shows a new ad through getAndShowAd; the adWrapper argument is
		// not used.
		if(activeAdWrapper != null) {
			getAndShowAd();	
		} else {
			onAdLoadFailed(false, ShowAdErrorType.ADWRAPPER_MISSING.toString());
		}
	}
	
	@Override
	public boolean isNativeAdNetwork() {
		return false;
	}
	
	/**
	 * Reads the header template, substitutes the request parameters and parses the result as JSON.
	 * It returns null when the template is blank or when substitution or parsing fails; failures
	 * are logged as events. Debug logging calls it a second time for each POST.
	 */
	private JSONObject createPostRequestHeader(AdRequestContent adRequestContent) {
		JSONObject headerJson = null;
		try {
			String httpHeaderJson = AdPreferences.getString(AdConfig.getHttpHeaderKey(adnet.getSupplierName()));
			if(httpHeaderJson != null && !httpHeaderJson.trim().equals("")) {
				httpHeaderJson = adRequestContent.replaceStringUsingRequestParams(httpHeaderJson);
				headerJson = new JSONObject(httpHeaderJson);
			}
		} catch (Exception e) {
			if(AdConfig.DEBUG) {
				e.printStackTrace();
			}
			EventManager.logExceptionEvent(e, false, 0);
		}
		return headerJson;
	}
	
	private String getSessionUrl() {
		// Returns "" before onCreate has set adnet.
		return (adnet !=null ? AdPreferences.getString(AdConfig.getSessionUrlKey(adnet.getSupplierName())) : "" );
	}

	public boolean supportsSession() {
		return isSessionSupported;
	}
	
	public String getSessionId() {
		return sessionId;
	}
	
	public int getCurrentAdId() {
		// Requires an active wrapper; a null activeAdWrapper throws a NullPointerException here.
		return activeAdWrapper.getOfferId();
	}
	
	@Override
	public boolean isCachingEnabled(String locationCategory) {
		// Disables local image caching for every location category, which affects the file check
		// in updateAdWrapper.
		return false;
	}

	@Override
	public boolean isSaveClickEnabled() {
		return isSaveClickEnabled;
	}

	@Override
	public boolean isContentViewSupported() {
		return isContentViewSupported;
	}
	

	@Override
	public void closeSquareAd() {
		
	}

	public String getUserAgent() {
		return userAgentString;
	}
	
	@Override
	public boolean hasCustomView() {
		return false;
	}
	
	/**
	 * Null unless isAdSizeMappingAvailable is true.
	 */
	public JSONObject getSizeJson(){
		return adSizeJson;
	}
	
	/**
	 * Null unless isAdTypeMappingAvailable is true.
	 */
	public JSONObject getAdTypeJson(){
		return adTypeJson;
	}
	
	
	
	/**
	 * Returns null for a null, blank or unparseable string, and logs an exception event for the
	 * unparseable case.
	 */
	private JSONObject getJsonFromString(String jsonString){
		JSONObject json = null;
		try {
			if(jsonString != null && !jsonString.trim().equals("")) {
				json = new JSONObject(jsonString);
			}
		} catch (Exception e) {
		    if(AdConfig.DEBUG) {
		    	Log.d(getTag(), "Size Mapping string could not be converted into JSON for "+ adnet.getSupplierName().toUpperCase());
		        e.printStackTrace();
		    }
		    EventManager.logExceptionEvent(e, false, 0);
		}
		return json;
	}

	public boolean isAdSizeMappingAvailable() {
		return isAdSizeMappingAvailable;
	}
	public boolean isAdTypeMappingAvailable() {
		return isAdTypeMappingAvailable;
	}
	
	/**
	 * A string of only spaces counts as non-empty here, unlike the trimmed check in
	 * getJsonFromString.
	 */
	private static boolean isNullOrEmpty(String s) {
		return s == null || "".equals(s);
    }
	
	public static boolean isValidUrl(String urlString) {
		boolean validUrl = false;
	    try {
	        new URL(urlString);
	        validUrl = true;
	    } catch (MalformedURLException mex) {
	    	if(AdConfig.DEBUG) {
	    		mex.printStackTrace();
	    	}
			EventManager.logExceptionEvent(mex, false, 0);
	    }
	    return validUrl;
	}
	

	/**
	 * Returning false means ad width and height from replies are taken as dp without conversion.
	 */
	public boolean supportsPixels() {
		return false;
	}

}
