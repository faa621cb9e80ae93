/*
 * Handles the outcome of Google Play in-app purchases for the game, built on
 * BaseAppBillingManager. A successful purchase is not applied immediately. It is wrapped in a
 * Runnable that Game runs after loading, and that Runnable confirms the plan, marks the user as a
 * payer, handles starter-pack and bundle-sale payloads, and reports the purchase to the server.
 * The developer payload is a comma-separated string expected to hold exactly four fields, and any
 * other shape is replaced by four empty strings. Failures are reported to the server when the
 * product maps to a known Plan, and user-visible progress messages are posted as toasts through
 * the handler.
 */
package com.draviria.monsterpark.billing;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.draviria.backend.ServerAction;
import com.draviria.billing.BaseAppBillingManager;
import com.draviria.crashreport.AndroidCustomLogger;
import com.draviria.crashreport.LogEventType;
import com.draviria.events.EventManager;
import com.draviria.general.Config;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.Plan;
import com.draviria.monstercastle.db.UserDataWrapper;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.BundleSalePopup;
import com.draviria.monstercastle.ui.PackIcon;
import com.draviria.monstercastle.user.User;
import com.draviria.monsterpark.GameActivity;
import com.draviria.util.Utilities;

public class ApplicationBillingManager extends BaseAppBillingManager {

    private Context context;
    private Handler handler;
    private final String TAG = "IAP_V3 - " + ApplicationBillingManager.class.toString();
    /**
     * Lazily created single instance. The context and handler passed to getInstance are used only
     * on the first call, and later calls return the existing instance with its original ones.
     */
    private static ApplicationBillingManager applicationBillingManager;

    public static ApplicationBillingManager getInstance(Context context, Handler handler){
        if (applicationBillingManager == null) {
            applicationBillingManager = new ApplicationBillingManager(context, handler);
        }
        return applicationBillingManager;
    }

    private ApplicationBillingManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onPurchaseFailed(String marketItemId, String orderId, String failureReason) {
        Log.v("AppllicationBillingManager", "----- Plan purchase failed for productId = " + marketItemId + ", orderId="
                + orderId);
        // case when for some reason we are not able to get productId
        if (marketItemId == null)
            marketItemId = "-1";
        // Defaulted to an empty string so that toLowerCase below cannot throw.
        if(failureReason == null){
            failureReason="";
        }
        Plan plan = AssetHelper.getPlanByMarketId(marketItemId);
        if (plan != null) {
            ServerApi.takeAction(ServerAction.PURCHASE_PLAN_FAILURE, plan, orderId, failureReason.toLowerCase());
        }
    }

    @Override
    public void onPurchaseSuccessful(String itemId, String marketId, String devPayload, String packageName, String purchaseToken, String notificationId, long purchaseTime, long referenceId) {
        System.out.println("Alex AppllicationBillingManager-----  Plan purchase successful for productId="+itemId +", orderId="+marketId);
        // The base class handling runs first, even when the user data is not ready and the
        // purchase is not applied here.
        super.onPurchaseSuccessful(itemId, marketId, devPayload, packageName, purchaseToken, notificationId, purchaseTime, referenceId);
        // If user data is not initialized, the purchase is only logged and reported as an
        // IN_APP_PURCHASE exception. No Runnable is queued, so the plan is not confirmed in this
        // call.
        if (!GameActivity.isUserDataInitialized()) {
            Log.e(TAG, "Alex AndroidGame.isUserDataInitialized = false. Return before calling Plan.onPurchaseSuccess.");
            String failureReason = "AndroidGame.isUserDataInitialized=false for productId=" + itemId + ". Return before Plan.onPurchaseSuccess.";
            AndroidCustomLogger.getInstance().log(TAG + failureReason);
            AndroidCustomLogger.getInstance().handleException(null, LogEventType.IN_APP_PURCHASE);
        } else {
            Log.i(TAG, "onPurchaseStateChange() productId: " + itemId + " Success");
            if (devPayload == null) {
                logProductActivity(itemId, "Success");
                devPayload = "";
            } else {
                logProductActivity(itemId, "Success" + "\n\t" + devPayload);
            }
            // The limit of -1 keeps trailing empty fields, so "starterPack,1,,42" yields four
            // fields. Any other count is replaced by four empty strings, which keeps the index
            // accesses in the Runnable in range.
            String devPayloadTemp[] = devPayload.split(",", -1);
            if (devPayloadTemp.length != 4) {
                devPayloadTemp = new String[]{"", "", "", ""};
            }
            final String[] devPayloadTemp2 = devPayloadTemp;
            Runnable runnable = getRunnableForPurchase(itemId, devPayloadTemp2, marketId, packageName, purchaseToken, notificationId, purchaseTime, referenceId);
            // The Runnable is deferred until the game has finished loading, so the plan, UI table
            // and user state it touches are available.
            Game.setRunnableAfterLoading(runnable);
        }

    }

    /**
     * Builds the purchase-completion step shared by the success callback and by requestPurchase
     * when the market is disabled. Nothing happens if the product id does not map to a Plan.
     */
    private Runnable getRunnableForPurchase(final String productId, final String[] devPayloadTemp2, final String marketId, final String packageName, final String purchaseToken, final String notificationId, final long purchaseTime, final long referenceId) {
        Runnable runnable = new Runnable() {
            public void run() {
                Plan plan = AssetHelper.getPlanByMarketId(productId);
                if (plan != null) {
                    plan.confirmPurchase();
                    UiStage.marketTable.updateCurrency();
                    if(Game.analyticsTracker != null)
                        Game.analyticsTracker.trackInappPurchase(marketId, plan.name, plan.cost);
                    // The payer status is read before it is set to 1 below. The payer-flag event
                    // is therefore tracked only on a user's first purchase, when the status is
                    // still 0.
                    int originalPayerFlag = Config.getPayerStatus();
                    if(originalPayerFlag == 0){
                        if(Game.analyticsTracker != null)
                            Game.analyticsTracker.trackPayerFlag();
                    }
                    // The market id is recorded in Game.processedTransactions for this purchase.
                    Game.processedTransactions.add(marketId);
                    User.getUser().prefs.putInteger("mocPayerFlag", 1);
                    Utilities.setIsPayer(User.userPreferences);
                    Config.payerStatus = 1;
                    if(devPayloadTemp2[0].contains("starterPack")) {
                        try {
                            // The fourth payload field is parsed as the starter-pack key. A
                            // non-numeric or empty field throws, and the catch lets the rest of
                            // the handling continue.
                            ServerApi.takeAction(ServerAction.UPDATE_USER_STARTER_PACK, UserDataWrapper.userStarterPackMap.get(Long.valueOf(Long.parseLong(devPayloadTemp2[3]))), "3");
                        } catch (Exception e) {
                        }
                        if(devPayloadTemp2[1].equals("1")){
                        }else if(devPayloadTemp2[1].equals("2")){
                        }

                        // Remove pack icon and the local starter pack entry
                        try {
                            PackIcon.remove(plan.getMarketId());
                            EventManager.logStarterPackEvent(UserResource.getInt(ResourceType.LEVEL), "starter_pack_popup_bought", devPayloadTemp2[1], devPayloadTemp2[2], devPayloadTemp2[3]);
                            // The local starter-pack entry is removed with the same parsed key. A
                            // parse failure skips the removal and the icon and event steps that
                            // share this try.
                            UserDataWrapper.userStarterPackMap.remove(Long.valueOf(Long.parseLong(devPayloadTemp2[3])));
                        } catch(Exception e) {}
                    }
                    if(devPayloadTemp2[0].contains("bundleSale")) {
                        if(devPayloadTemp2[1].equals("1")){

                        }else if(devPayloadTemp2[1].equals("2")){

                        }
                        // The second payload field is passed to BundleSalePopup.onSuccess. The
                        // pack icon is removed in its own try, so a failure there does not stop
                        // the event log.
                        BundleSalePopup.onSuccess(devPayloadTemp2[1]);
                        // Remove pack icon
                        try {
                            PackIcon.remove(plan.getMarketId());
                        } catch (Exception e) {
                        }
                        EventManager.logStarterPackEvent(UserResource.getInt(ResourceType.LEVEL), "bundleSale_popup_bought", devPayloadTemp2[1], devPayloadTemp2[2], devPayloadTemp2[3]);
                    }
                    // Every completed purchase is reported to the server with all four payload
                    // fields and the store details, whatever its payload type.
                    ServerApi.takeAction(ServerAction.PURCHASE_PLAN, plan, devPayloadTemp2[0], devPayloadTemp2[1], devPayloadTemp2[2], devPayloadTemp2[3], marketId, packageName,purchaseToken, notificationId, purchaseTime, referenceId);

                }
            }
        };
        return runnable;
    }

    @Override
    public boolean requestPurchase(String productId, String developerPayload) {
        boolean result = false;
        // The payload is split before the market check, so developerPayload must not be null.
        String devPayloadTemp[] = developerPayload.split(",", -1);
        if(Config.MARKET_ENABLED) {
            if (productId == null) productId = "-1";
            Log.i(TAG, "Product: " + productId + "; devPayload: " + developerPayload);
            try {
                // A NullPointerException from the base request is caught, logged with the user's
                // level and shown as a toast, and the method then returns false.
                result = super.requestPurchase(productId, developerPayload);
            } catch (NullPointerException npe) {
                EventManager.logExceptionEvent(npe, Boolean.FALSE, UserResource.getInt(ResourceType.LEVEL));
                logProductActivity(productId, "Unable to load Android Market. Please check if Market has been activated and try again");
            }
        } else {
            if(devPayloadTemp.length != 4){
                devPayloadTemp = new String[] {"", "", "", ""};
            }
            // When the market is disabled, the purchase is completed at once on the calling thread
            // with empty store strings and 1 for the time and reference id. The method still
            // returns false.
            getRunnableForPurchase(productId, devPayloadTemp, "", "", "", "", 1, 1).run();
        }
        return result;
    }

    /**
     * Shows a short toast with the plan name, or the raw product id if no Plan matches. The toast
     * is posted through the handler, and nothing is shown when the handler is null.
     */
    private void logProductActivity(final String product, final String activity) {
        if(handler!=null){
            handler.post(new Runnable() {
                public void run() {
                    String productDesc = product;
                    Plan plan = AssetHelper.getPlanByMarketId(product);
                    if (plan != null) {
                        productDesc = plan.name;
                    }

                    Toast.makeText(context, productDesc + ": " + activity, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
