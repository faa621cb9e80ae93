package com.draviria.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.Xml;
import android.widget.RelativeLayout;

import com.draviria.ads.suppliers.BaseAdSupplier;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Cloneable so clone can return a field-by-field copy of a wrapper.
 */
public class AdWrapper  implements Cloneable{
    
    private static final String TAG = AdWrapper.class.getSimpleName();
    private String name;            // name of the ad.
    private String packageName;     // package name of the game to be promoted.
    private String redirectUrl;     // the url that should be redirected to on click of the ad.
    private String imgUrl;          // the image url to display in the interstitial (Optional).
    private String largeImgUrl;     // landscape
    private String smallImgUrl;     // portrait
    private Bitmap bitmap;          // the cached bitmap to display in the interstitial.
    /**
     * Made from the user id and the current time by setNewAdRequestId; it is also put into
     * redirect URLs by getRedirectUrlWithLatestClickId.
     */
    private long   adRequestId = 0;
    private String message;         // message if any from backend.
    private String impressionPurpose;                  // the reason for calling impression (clicked, dismissed, appeared).
    private int id;                 // the id of the AdWrapper.
    private String location;        // the location from where this ad is requested.
    private String defaultLocation; // in case overridden, the default configured location of this ad.
    private int locationLevel;      // the order/level in configuration list of this location from where this ad is requested.
    private BaseAdSupplier adSupplier = null;
    private int widthDp;            // Expected width on Screen.
    private int heightDp;           // Expected height on Screen.
    private String failureReason;
    private List<BaseAdSupplier> failedAdSupplier; // list of adSuppliers which failed to fetch ad for this AdWrapper object already.
    private int campaignId;         // Id of the campaign
    private int baseCampaignId;     // Id of the base campaign
    private String campaignName;
    private int fetchretry = 0;     // retry count for fetching this ad.
    private int successCount;       // number of times this ad has been fired successfully.

    /**
     * Set by setAdNetRequestedTime. It stays 0 until then, and getTimeTakenFromAdRequested and
     * canExpireRequest measure from it.
     */
    private long adNetRequestedTime;
    private long cacheRequestedTime;
    private int nativeCacheRetryCount;
    private long adNetSuccessfulFetchTime;
    private String htmlResponse;
    private boolean isClosed;
    private boolean isHtmlResponse;
    private boolean isContentViewSupported;
    private String contentUrl;
    private int offerId;
    private String gameTag;
    private String triggerIdentifier;

    private boolean isExpired = false;

    private boolean isForcedAd;
    private boolean isAdAlreadyReceived;
    private boolean isXpromoUnitAd;
    private boolean allAdnetworksTried;
    private int forcedShowAd = 0;

    
    
    /**
     * Splits a location such as "abc#2" into its category "abc" and the rest.
     */
    private final String DELIMITER = "#";
    
    /**
     * Whether this ad has been taxed.
     */
    private boolean isTaxed = false;
    
    /**
     * Whether the ad order is forced for this ad. Updated from preferences
     * when an ad looper supplier fails for this ad.
     */
    private boolean forceAdOrder = false;
    private PriorityAlgoPurpose priorityAlgoState = null;

    /**
     * Starts as the interstitial name and is usually replaced from preferences. It drives
     * isBannerAd, isSquareAd and isInterstitialAd, and through them the size defaults, image
     * choice, caching and expiry.
     */
    private String adUnitType = AdUnitType.INTERSTITIAL.getName();

    /**
     * Set to true if the ad supplier provides its own view for the ad.
     */
    private boolean hasCustomView = false;

    /**
     * Optional container handed in by the five-argument constructor; nothing in this class reads
     * it.
     */
    public RelativeLayout customContainer;

    /**
     * Supplier specific settings passed in at creation.
     */
    public String supplierString;

    /**
     * With a null location the preference lookup is skipped, so adUnitType keeps its interstitial
     * default and isXpromoUnitAd stays false.
     */
    public AdWrapper(String location) {
        this.location = location;
        failureReason = ShowAdErrorType.NO_ERROR.toString();
        failedAdSupplier = new ArrayList<BaseAdSupplier>();
        setNewAdRequestId();
        adSupplierCount = 0;
        if (this.location != null) {
            // split returns the whole string when it has no "#", so "abc" and "abc#2" both give
            // the category "abc".
            String categoryLoc = this.location.split(DELIMITER)[0];
            // The type key is per category, not per full location, so every sub-location of a
            // category shares one ad unit type.
            adUnitType = AdPreferences.getString(AdConfig.getTriggerAdTypeKey(categoryLoc));
            // Only an exact match on the category counts. "xpromoadunit#1" qualifies and
            // "xpromoadunit2" does not.
            isXpromoUnitAd = "xpromoadunit".equals(categoryLoc) ? true : false;
        }
    }

    /**
     * Creates an ad wrapper for the given location category.
     * 
     * @see AdConfig#getTriggerAdTypeKey
     * @param locationCategory - the location category, also used as the location.
     * @param unused - not used.
     * @param level - the location level, 0 if null.
     */
    public AdWrapper(String locationCategory, String unused, Integer level) {
        // The failed-supplier list is made before anything else so addToFailedSuppliers can be
        // used on wrappers built here. The second String argument is ignored, and the stored
        // location is the category itself.
        failedAdSupplier = new ArrayList<BaseAdSupplier>();
        setNewAdRequestId();
        adUnitType = AdPreferences.getString(AdConfig.getTriggerAdTypeKey(locationCategory));
        // Unboxing a null Integer would throw, so null is mapped to level 0 first.
        locationLevel = (level == null) ? 0 : level;
        // The same literal test as in the one-argument constructor, here on the category passed
        // in.
        isXpromoUnitAd = "xpromoadunit".equals(locationCategory) ? true : false;
        location = locationCategory;
        adSupplierCount = 0;
    }

    /**
     * The location argument goes into the three-argument constructor's ignored second parameter,
     * so getLocation returns locationCategory.
     */
    public AdWrapper(String locationCategory, String location, Integer level, String supplierString, RelativeLayout layout) {
        this(locationCategory, location, level);
        this.supplierString = supplierString;
        customContainer = layout;
    }
    
    /**
     * Builds the id as text, the user id modulo 1000 followed by the current milliseconds, then
     * parses it back. With user id 123456 the prefix is 456.
     */
    void setNewAdRequestId() {
        try {
            // Three digits plus a thirteen-digit time stays far below Long.MAX_VALUE. A negative
            // user id gives a negative prefix such as "-456", which still parses.
            adRequestId = Long.parseLong(Long.parseLong(AdConfig.getUserId()) % 1000 + "" + System.currentTimeMillis());
        } catch (Exception e) {
            // Any failure while parsing the user id, such as a null or non-numeric value, falls
            // back to plain current milliseconds.
            adRequestId = System.currentTimeMillis();
        }
    }
    
    /**
     * @return the name of the ad
     */
    public String getAdTitle() {
        return this.name;
    }
    
    /**
     * @return the adRequestId
     */
    public long getAdRequestId() {
        return adRequestId;
    }
    
    /**
     * @param adRequestId the adRequestId to set
     */
    public long setAdRequestId(long adRequestId) {
        this.adRequestId = adRequestId;
        return adRequestId;
    }

    /**
     * Takes the request id as given and does not read preferences, so adUnitType stays
     * interstitial whatever the location is.
     */
    public AdWrapper(long adRequestId, int id, int campaignId, String title, BaseAdSupplier adSupplier,String location) {
        this.adRequestId = adRequestId;
        this.id = id;
        this.campaignId = campaignId;
        this.name = title;
        this.adSupplier = adSupplier;
        this.location = location;
        this.failureReason = ShowAdErrorType.NO_ERROR.toString();
        adSupplierCount = 0;
    }
    
    /**
     * 
     * @param id
     * @param view
     * @param redirectUrl
     * @param title
     * @param adSupplier
     */
    public AdWrapper(int id, Bitmap view, String redirectUrl, String title,BaseAdSupplier adSupplier) {
        this.id = id;
        this.bitmap = view;
        this.redirectUrl = redirectUrl;
        this.name = title;
        this.adSupplier=adSupplier;
        this.failureReason = ShowAdErrorType.NO_ERROR.toString();
        adSupplierCount = 0;
    }

    /**
     * The bitmap size is converted to dp and stored only when no positive size is known yet. For a
     * banner the getters fill in the banner constants first, so the bitmap size is not used for
     * it.
     */
    public void setBitmap(Bitmap bitmap,Context context) {
        if (bitmap != null && (getWidthDp() <= 0 || getHeightDp() <= 0)) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int widthDp = (int) Utility.pxToDp(context, width);
            int heightDp = (int) Utility.pxToDp(context, height);
            setWidthDp(widthDp);
            setHeightDp(heightDp);
        }
        this.bitmap = bitmap;

    }

    public PriorityAlgoPurpose getPriorityAlgoState() {
        return priorityAlgoState;
    }

    public void setPriorityAlgoState(PriorityAlgoPurpose priorityAlgoState) {
        this.priorityAlgoState = priorityAlgoState;
    }

    /**
     *
     * @return String
     */
    public String getImpressionPurpose() {
        return impressionPurpose;
    }

    // only the first purpose set is kept
    public void setImpressionPurpose(String reason) {
        // A null or empty reason does not lock the field, so a later real reason can still be
        // stored.
        if (isNullOrEmpty(impressionPurpose)) {
            impressionPurpose = reason;
        }
    }

    /**
     *
     * @return AdSupplier
     */
    public BaseAdSupplier getAdSupplier() {
        return adSupplier;
    }

    /**
     * Returns an empty string instead of null when there is no supplier or it has no network type,
     * so callers can concatenate it.
     */
    public String getAdNetworkTypeName() {
        return (adSupplier != null && adSupplier.getAdNetworkType() != null) ? adSupplier.getAdNetworkType().getSupplierName() : "";
    }
    /**
     * Cleared by resetVariablesOnAdSupplierChange when the supplier changes.
     */
    private boolean isFetched = false;
    public boolean isFetched(){
        return isFetched;
    }
    
    /**
     * adSupplier must not be null: hasCustomView is called on it, and the debug log in the reset
     * also uses it.
     */
    public void setAdSupplier(BaseAdSupplier adSupplier) {
        this.adSupplier = adSupplier;
        // The reset runs after the field is assigned because its debug log reads the new
        // supplier's name.
        resetVariablesOnAdSupplierChange();
        // Read after the reset because the reset does not touch hasCustomView; this line decides
        // the view type for the new supplier.
        hasCustomView = adSupplier.hasCustomView();
    }

    /**
     * @return the failedAdSuppliers
     */
    public List<BaseAdSupplier> getFailedNetworkList() {
        return this.failedAdSupplier;
    }

    /**
     * Appends a fixed, URL-encoded referrer parameter holding the ad id and the host package name
     * to the stored URL.
     */
    public String getRedirectUrl() {
        String clickIdString = redirectUrl;
        // The %3D and %26 escapes keep the inner key/value pairs inside the single referrer
        // parameter instead of adding new top-level query parameters.
        String senderUrl = "&referrer=utm_source%3Dkiwi_fs_xpromo%26utm_campaign%3D"
                           + getId()
                           + "%26utm_medium%3D" + Aggregator.PACKAGE_NAME + "%26utm_content%3D%26utm_term%3D";
        // A null or empty URL gives "" without the referrer, never a referrer string on its own.
        if (!isNullOrEmpty(clickIdString)) {
            clickIdString = clickIdString + senderUrl;
        } else {
            clickIdString = "";
        }
        return clickIdString;
    }

    public String getRedirectUrlWithoutReferrer() {
        return redirectUrl;
    }

    /**
     * The argument must be non-null, since contains is called on it directly. URLs without the
     * placeholder token come back unchanged.
     */
    public String getRedirectUrlWithLatestClickId(String redirectUrl) {
        String clickIdRep = "DLMTREIIEADREQUESTIDDLMTREIIE";
        // String.replace swaps every copy of the token, not just the first.
        if (redirectUrl.contains(clickIdRep)) {
            // The same delimiters wrap the real request id, so the value stays framed the way the
            // placeholder was.
            String clickIdString = "DLMTREIIE" + adRequestId + "DLMTREIIE";
            if (AdConfig.DEBUG) {
                Log.d("REDIRECT URL", " replacing adrequestid with the realone");
            }
            redirectUrl = redirectUrl.replace(clickIdRep, clickIdString);
        } 
        return redirectUrl;
    }
    
    /**
     * @return the packageName
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * @param packageName the packageName to set
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }
    
    public void setTitle(String title) {
        this.name = title;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * 
     * @param redirectUrl
     */
    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl= redirectUrl;
    }

    /**
     * @return the location
     */
    public String getLocation() {
        return location;
    }

    /**
     * Returns the same category the constructors used for preference lookups, or null when there
     * is no location.
     */
    public String getLocationCategory() {
        return location != null ? location.split(DELIMITER)[0] : null;
    }

    public int getLocationLevel() {
        return locationLevel;
    }

    public void setLocationLevel(int locationLevel) {
        this.locationLevel = locationLevel;
    }

    /**
     *
     * @param adSupplier
     */
    public void addToFailedSuppliers(BaseAdSupplier adSupplier) {
        // contains uses equals, so adding the same supplier twice keeps one entry.
        if (!failedAdSupplier.contains(adSupplier)) {
            failedAdSupplier.add(adSupplier);
        }
        // Only failures of an ad looper supplier change forceAdOrder, and the value comes from a
        // stored preference, not from the failure. The supplier's network type must not be null
        // here.
        if (AdNetworkType.isAdLooperAd(adSupplier.getAdNetworkType().getSupplierName())) {
            setForceAdOrder(AdPreferences.getBoolean("adlooper_post_tax_ordered"));
        }
    }

    /**
     * @param hasCustomView
     */
    public void setViewType(boolean hasCustomView) {
        this.hasCustomView = hasCustomView;
    }

    public boolean hasCustomView() {
        return hasCustomView;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * @return the localFileName
     */
    public String getLocalFileName() {
        return getId() + ".png";
    }

    public String getCachedFileName() {
        // Puts the package name and id in front of ".png.al". Package "com.x" with id 7 gives
        // "com.x7.png.al"; a null package name becomes the text "null".
        return getPackageName() + getId() + ".png" + ".al";
    }

    public void setLocation(String location) {
        this.location = location;
    }
    
    public void setDefaultLocation(String defaultLocation) {
        this.defaultLocation = defaultLocation;
    }

    public String getDefaultLocation() {
        return defaultLocation;
    }

    /**
     * @return the failureReason
     */
    public String getFailureReason() {
        return failureReason;
    }

    /**
     * @param failureReason the failureReason to set
     */
    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }

    /**
     * Reads the trigger id stored for this wrapper's category, defaulting to "-1".
     */
    public int getLocationId() {
        String id = AdPreferences.getString(AdConfig.getTriggerIdKey(getLocationCategory()), "-1");
        // An empty stored value gives -1; a non-numeric one throws NumberFormatException.
        return !isNullOrEmpty(id) ? Integer.parseInt(id) : -1;
    }
    
    /**
     * @return the width
     */
    public int getWidthDp() {
        // A banner with no width yet gets AdConfig.BANNER_WIDTH stored on first read, so later
        // reads and setBitmap see a set value.
        if (widthDp == 0 && isBannerAd()) {
            setWidthDp(AdConfig.BANNER_WIDTH);
        }
        return widthDp;
    }

    /**
     * @param width the width to set
     */
    public void setWidthDp(int width) {
        this.widthDp = width;
    }

    /**
     * @return the height
     */
    public int getHeightDp() {
        // Same lazy default as getWidthDp, using AdConfig.BANNER_HEIGHT.
        if (heightDp == 0 && isBannerAd()) {
            setHeightDp(AdConfig.BANNER_HEIGHT);
        }
        return heightDp;
    }

    /**
     * @param height the height to set
     */
    public void setHeightDp(int height) {
        this.heightDp = height;
    }
    
    /**
     * @return the campaignId
     */
    public int getCampaignId() {
        return campaignId;
    }

    /**
     * @param campaignId
     */
    public void setCampaignId(int campaignId) {
        this.campaignId = campaignId;
    }
    
    /**
     * @param baseCampaignId
     */
    public void setBaseCampaignId(int baseCampaignId) {
        this.baseCampaignId = baseCampaignId;
    }

    public int getBaseCampaignId() {
        return baseCampaignId;
    }

    /**
     * @return the fetchretry
     */
    public int getFetchretry() {
        return fetchretry;
    }
    
    public String getCampaignName() {
        return campaignName;
    }
    
    public void setCampaignName(String campaignName) {
        this.campaignName = campaignName;
    }
    /**
     * @param fetchretry the fetchretry to set
     */
    public void setFetchretry(int fetchretry) {
        this.fetchretry = fetchretry;
    }

    public boolean isXpromoUnitAd() {
        return isXpromoUnitAd;
    }

    /**
     * Counts supplier switches. Only the debug log in setAdNetRequestedTime reads it.
     */
    private int adSupplierCount;

    /**
     * Clears everything that belongs to one supplier's response: URLs, title, package, bitmap,
     * size, ids, campaign and HTML data. Location, request id, failed suppliers, counters and
     * timestamps are kept. widthDp and heightDp go back to 0, so banners get their defaults again.
     */
    public void resetVariablesOnAdSupplierChange () {
        if (AdConfig.DEBUG) {
            Log.d(TAG, "Resetting variables for AdWrapper as Ad Supplier changed to: " + getAdSupplier().getAdNetworkType().getSupplierName());
        }
        // Incremented before the fields are cleared, so the first supplier set on a wrapper is
        // number 1.
        adSupplierCount++;
        redirectUrl = "";
        contentUrl = "";
        name = "";
        packageName = "";
        bitmap = null;
        widthDp = 0;
        heightDp = 0;
        failureReason = ShowAdErrorType.NO_ERROR.toString();
        isFetched = false;
        imgUrl = "";
        setId(0);
        setCampaignId(0);
        setBaseCampaignId(0);
        setCampaignName(null);
        setHtmlResponse(null);
        setIsHtmlResponse(false);
        setIsContentViewSupported(false);
    }

    public void setTaxed(boolean isTaxed) {
        this.isTaxed = isTaxed;
    }

    public boolean isTaxed() {
        return this.isTaxed;
    }

    public boolean forceAdOrder() {
        return this.forceAdOrder;
    }

    public void setForceAdOrder(boolean forceAdOrder) {
        this.forceAdOrder = forceAdOrder;
    }

    /**
     * All three type checks compare names exactly, so an adUnitType that matches none, or a null
     * one, is none of them.
     */
    public boolean isBannerAd() {
        return AdUnitType.BANNER.getName().equals(adUnitType);
    }

    public boolean isSquareAd() {
        return AdUnitType.SQUARE.getName().equals(adUnitType);
    }

    public boolean isInterstitialAd() {
        return AdUnitType.INTERSTITIAL.getName().equals(adUnitType);
    }

    public String getAdUnitType() {
        return adUnitType;
    }

    public String setAdUnitType(String adUnitType) {
        this.adUnitType = adUnitType;
        return adUnitType;
    }

    public void incrementSuccessCount() {
        successCount++;
    }

    public int getSuccessCount() {
        return successCount;
    }

    /**
     * True from the second successful fire onward, so the first success is not a refresh.
     */
    public boolean isRefresh() {
        return successCount > 1;
    }
    /**
     * Wraps getImgUrl with a fallback so callers always get a URL.
     */
    public String getAdUrl() {
        String imgUrl = getImgUrl();
        if (isNullOrEmpty(imgUrl)) {
            // With no image URL at all, the address is built on a fixed asset host from the id,
            // for example id 7 gives ".../7.png".
            imgUrl = "http://d1ghwgbdbg2qxu.cloudfront.net/g24/assets/" + getLocalFileName();
        }
        return imgUrl;
    }

    /**
     * Picks the URL by unit type: a banner wants the small image, and any type other than banner
     * or square wants the large one. If the preferred one is missing and imgUrl is empty, large is
     * tried, then small. A square ad with only largeImgUrl set gets the large URL.
     */
    public String getImgUrl() {
        // A banner whose small URL is empty falls through to the later branches, which may return
        // imgUrl or largeImgUrl.
        if (isBannerAd() && !isNullOrEmpty(smallImgUrl)) {
            return smallImgUrl;
        } else if ((!isBannerAd() && !isSquareAd()) && !isNullOrEmpty(largeImgUrl)) {
            return largeImgUrl;
        } else if (isNullOrEmpty(imgUrl)) {
            // If all three are empty, imgUrl is returned as it is, which may be null or "".
            return !isNullOrEmpty(largeImgUrl) ? largeImgUrl : (!isNullOrEmpty(smallImgUrl) ? smallImgUrl : imgUrl);
        }
        return imgUrl;
    }
    
    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getSmallImgUrl() {
        return this.smallImgUrl;
    }

    public void setSmallImgUrl(String smallImgUrl) {
        this.smallImgUrl = smallImgUrl;
    }

    public String getLargeImgUrl() {
        return this.largeImgUrl;
    }

    public void setLargeImgUrl(String largeImgUrl) {
        this.largeImgUrl = largeImgUrl;
    }
    
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
    
    /**
     * If setAdNetRequestedTime was never called, this measures from 0 and returns the current
     * epoch milliseconds.
     */
    public long getTimeTakenFromAdRequested() {
        long currentTime = System.currentTimeMillis();
        long timeTaken = currentTime - adNetRequestedTime;
        return timeTaken;
    }

    public long getCacheRequestedTime() {
        return cacheRequestedTime;
    }

    public void setCacheRequestedTime() {
        cacheRequestedTime = System.currentTimeMillis();
    }

    public int getNativeCacheRetryCount() {
        return nativeCacheRetryCount;
    }

    public void setNativeCacheRetryCount(int nativeCacheRetryCount) {
        this.nativeCacheRetryCount = nativeCacheRetryCount;
    }

    public void incrementNativeCacheRetryCount() {
        this.nativeCacheRetryCount++;
    }

    /**
     * Measures from cacheRequestedTime, which is 0 until setCacheRequestedTime runs.
     */
    public long getTimeTakenForCacheRequest() {
        long currentTime = System.currentTimeMillis();
        long timeTaken = currentTime - cacheRequestedTime;
        return timeTaken;
    }

    /**
     * Call this only after a supplier is set, because the debug log reads its network type.
     */
    public void setAdNetRequestedTime() {
        if (AdConfig.DEBUG) {
            Log.d(TAG, "Setting adNetRequestedTime for this adWrapper for ad Supplier number: " + adSupplierCount
                    + " which is: " + getAdSupplier().getAdNetworkType().getSupplierName());
        }
        adNetRequestedTime = System.currentTimeMillis();
    }

    public long getAdNetRequestedTime() {
        return adNetRequestedTime;
    }

    /**
     * Object.clone copies the fields one by one, so a clone shares the same failed-supplier list,
     * bitmap, supplier and container objects as the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Like the other elapsed-time getters, this measures from 0 if setAdNetSuccessfulFetchTime was
     * never called.
     */
    public long getTimeTakenFromSuccessfulFetch() {
        return System.currentTimeMillis()
                - adNetSuccessfulFetchTime;
    }

    public void setAdNetSuccessfulFetchTime() {
        adNetSuccessfulFetchTime = System.currentTimeMillis();
    }

    public void setClosed(boolean isClosed) {
        this.isClosed = isClosed;
    }

    public boolean isClosed() {
        return isClosed;
    }

    public void setIsHtmlResponse(boolean isHtmlResponse) {
        this.isHtmlResponse = isHtmlResponse;
    }

    public boolean isHtmlResponse() {
        return isHtmlResponse;
    }
    public boolean isContentViewSupported() {
        return isContentViewSupported;
    }
    public void setIsContentViewSupported(boolean isContentViewSupported) {
        this.isContentViewSupported = isContentViewSupported;
    }

    public void setHtmlResponse(String htmlResponse) {
        this.htmlResponse = htmlResponse;
    }

    public String getHtmlResponseData() {
        return htmlResponse;
    }

    /**
     * Fixed MIME type and encoding to go with getHtmlResponseData when loading HTML content.
     */
    public String getContentType() {
        return "text/html";
    }

    public String getEncoding() {
        return Xml.Encoding.UTF_8.toString();
    }
    
    public int getOfferId() {
        return offerId;
    }
    public void setOfferId(int offerId) {
        this.offerId = offerId;
    }

    /**
     * Only interstitial and xpromo-unit ads can expire; every other type returns false. For those,
     * an expired flag or elapsed time past the preference interval is enough. If the request time
     * was never set, the elapsed time is the whole epoch, so the result is true.
     */
    public boolean canExpireRequest() {
        if (isInterstitialAd() || isXpromoUnitAd()) {
            long timeTakenSinceRequested = getTimeTakenFromAdRequested();
            long responseExpiryInterval = AdPreferences.getInstance().getResponseExpireInterval();
            boolean isExpired = this.isExpired;
            if (AdConfig.DEBUG) {
                Log.d(TAG, "EXPIRY Time taken for Ad request : " + (timeTakenSinceRequested) + ", responseExpiryInterval : "
                        + responseExpiryInterval + ", isExpired : " + isExpired + ", for AdWrapper with adRequestId : " + adRequestId);
            }
            return (timeTakenSinceRequested  > responseExpiryInterval) || this.isExpired;
        }
        return false;
    }
    
    /**
     * Shared null-or-empty check. Whitespace-only strings count as non-empty.
     */
    public static boolean isNullOrEmpty(String val) {
        return (val == null) || "".equals(val);
    }

    public boolean isForcedAd() {
        return isForcedAd;
    }

    public void setForcedAd(boolean isForcedAd) {
        this.isForcedAd = isForcedAd;
    }

    public boolean isAdAlreadyReceived() {
        return isAdAlreadyReceived;
    }

    public void setAdAlreadyReceived(boolean isAdAlreadyReceived) {
        this.isAdAlreadyReceived = isAdAlreadyReceived;
    }

    public boolean isAllAdnetworksTried() {
        return allAdnetworksTried;
    }

    public void setAllAdnetworksTried(boolean allAdnetworksTried) {
        this.allAdnetworksTried = allAdnetworksTried;
    }

    public int getForcedShowAd() {
        return forcedShowAd;
    }

    public void setForcedShowAd(int forcedShowAd) {
        this.forcedShowAd = forcedShowAd;
    }
    
    /**
     * Only interstitials are cacheable, so banners and squares are never cached.
     */
    public boolean isCacheSupported() {
        return isInterstitialAd();
    }

    public boolean isExpired() {
        return isExpired;
    }

    public void setIsExpired(boolean isExpired) {
        this.isExpired = isExpired;
    }

}
