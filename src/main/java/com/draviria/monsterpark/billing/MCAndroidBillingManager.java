/*
 * Older billing callback handler for the game, keyed on BillingConfig purchase states and response
 * codes. Purchase-state changes are shown as toasts and then deferred through
 * Game.setRunnableAfterLoading. Once the game has loaded, a purchased plan is confirmed and the
 * user is marked as a payer, while any other state is reported to the server as a purchase
 * failure. Request responses that are not RESULT_OK are also reported as failures. The purchase
 * request and support check here always return false.
 */
package com.draviria.monsterpark.billing;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.draviria.backend.ServerAction;
import com.draviria.billing.android.BillingConfig;
import com.draviria.billing.android.BillingService;
import com.draviria.events.EventManager;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.Plan;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.PackIcon;
import com.draviria.monstercastle.user.User;
import com.draviria.util.Utilities;

public class MCAndroidBillingManager {

    private static final String TAG = MCAndroidBillingManager.class.toString();
    /**
     * Cached instance returned by getInstance. Because the constructor is public, other instances
     * can still be created separately.
     */
    private static MCAndroidBillingManager billingManager;
    private Context context;
    private Handler handler;
    public static MCAndroidBillingManager getInstance(Context context, Handler handler){
        if (billingManager == null) {
            billingManager = new MCAndroidBillingManager(context, handler);
        }
        return billingManager;
    }

    public MCAndroidBillingManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Always returns false in this class.
     */
    public boolean checkBillingSupported() {
        return false;
    }

    /**
     * Always returns false and starts no purchase.
     */
    public boolean requestPurchase(String productId, String developerPayload) {
        return false;
    }

	public void onBillingSupported(boolean supported) {
	}

    public void onPurchaseStateChange(Context context, final BillingConfig.PurchaseState purchaseState, final String itemId, final String transactionId, int quantity, long purchaseTime, String devPayload) {
        Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " "
                + purchaseState);
		if(devPayload == null){
			logProductActivity(itemId, purchaseState.toString());
			devPayload = "";
		}
		else{
			logProductActivity(itemId, purchaseState + "\n\t" + devPayload);
		}

        // Keeps trailing empty fields and falls back to four empty strings unless there are
        // exactly four fields, so indexes 0 to 3 are always valid inside the Runnable.
        String splitPayload[] = devPayload.split(",", -1);
        if(splitPayload.length != 4){
            splitPayload = new String[] {"", "", "", ""};
        }
        final String[] devPayloadTemp = splitPayload;
		Runnable runnable = new Runnable() {
			public void run() {
                Plan plan = AssetHelper.getPlanByMarketId(itemId);
                if (plan != null) {
                    // Only the PURCHASED state applies the plan. Every other state is sent to the
                    // server as a failure, with the lower-cased state name as the reason.
                    if (purchaseState == BillingConfig.PurchaseState.PURCHASED) {
                        plan.confirmPurchase();
                        UiStage.marketTable.updateCurrency();
                        User.getUser().prefs.putInteger("mocPayerFlag", 1);
                        Utilities.setIsPayer(User.userPreferences);
                        if (devPayloadTemp[0].contains("starterPack")) {
                            PackIcon.remove(plan.getMarketId());
                        }
                        // This starter-pack event is logged for every purchased plan, including
                        // those whose payload does not mention a starter pack.
                        EventManager.logStarterPackEvent(UserResource.getInt(ResourceType.LEVEL), "starter_pack_popup_bought", devPayloadTemp[1], devPayloadTemp[2], devPayloadTemp[3]);
                    } else {
                        // case when payment not done successfully
                        ServerApi.takeAction(ServerAction.PURCHASE_PLAN_FAILURE, plan, transactionId, purchaseState.toString().toLowerCase());
					}
				}
			}
		};
		Game.setRunnableAfterLoading(runnable);
	}

    public void onRequestPurchaseResponse(BillingService.RequestPurchase request, BillingConfig.ResponseCode responseCode) {
        Log.d(TAG, request.mProductId + ": " + responseCode);
		if (responseCode == BillingConfig.ResponseCode.RESULT_OK) {
			Log.i(TAG, "purchase was successfully sent to server");
			logProductActivity(request.mProductId, "sending purchase request");
		} else if (responseCode == BillingConfig.ResponseCode.RESULT_USER_CANCELED) {
			Log.i(TAG, "user canceled purchase");
			logProductActivity(request.mProductId, "dismissed purchase dialog");
		} else {
			Log.i(TAG, "purchase failed");
			logProductActivity(request.mProductId,
					"request purchase returned " + responseCode);
		}
        // Every response other than RESULT_OK is reported as a failure with an empty order id,
        // provided the product maps to a Plan.
        if (responseCode != BillingConfig.ResponseCode.RESULT_OK) {
            Plan plan = AssetHelper.getPlanByMarketId(request.mProductId);
            if (plan != null) {
                ServerApi.takeAction(ServerAction.PURCHASE_PLAN_FAILURE, plan, "", responseCode.toString().toLowerCase());
            }
        }
	}

    public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, BillingConfig.ResponseCode responseCode) {
    }

    public static void onActivityStart() {
	}

    public static void onActivityStop() {
	}

    public static void onActivityDestroy() {
	}

    /**
     * Unlike the other billing manager, this toast shows the raw product id rather than the plan
     * name. Nothing is shown when the handler is null.
     */
    private void logProductActivity(final String product, final String activity) {
        if(handler!=null){
            handler.post(new Runnable() {
                public void run() {
                    Toast.makeText(context, product + ": " + activity,  Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void showAlertDialog(String context, String message) {
        UiStage.showAlertPopup(context, message);
    }
}
