// Stand-in for the T-Store in-app purchase library: the client callbacks the app's observer
// implements. The code makes no purchase call, so nothing here calls them (nothing is ever paid).
package com.feelingk.iap;

import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

public class IAPLib {
	public interface OnClientListener {
		Boolean onItemQueryComplete();

		void onItemPurchaseComplete();

		void onWholeQuery(ItemAuth[] items);

		void onItemUseQuery(ItemUse item);

		void onItemAuthInfo(ItemAuthInfo item);

		void onError(int dt, int errNo);

		void onJoinDialogCancel();

		void onJuminNumberDlgCancel();

		void onDlgError();

		void onDlgPurchaseCancel();

		void onPurchaseDismiss();

		void onDlgAutoPurchaseInfoCancel();
	}
}
