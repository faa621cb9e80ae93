/*
 * Supplies the campaign, refresh-time and ad-count preference keys for the Kiwi direct deal to the
 * inherited Adlooper loading logic. It also fixes the refresh period and flags the supplier as a
 * direct deal.
 */
package com.draviria.ads.suppliers;

import android.app.Activity;

import com.draviria.ads.AdConfig;
import com.draviria.ads.AdNetworkType;
import com.draviria.ads.Eligibility;
import com.draviria.ads.IAdSupplierListener;

import java.util.Set;

public class KiwiAdSupplier extends AdlooperAdSupplier {

	public KiwiAdSupplier(Activity activity, IAdSupplierListener adSupplierListener, AdNetworkType type) {
		super(activity, adSupplierListener, type);
	}
	
	@Override
	protected String getCampaignsKey() {
		return AdConfig.kiwiDirectAdCampaignsKey();
	}

	@Override
	protected String getRefreshTimeKey(String adPlacement) {
		return AdConfig.kiwiDirectRefreshTimeKey(adPlacement);
	}

	@Override
	protected String getAdCountKey(String adPlacement) {
		return AdConfig.kiwiDirectAdCountKey(adPlacement);
	}
	
	@Override
	protected long getRefreshPeriod() {
		// Fixed period handed to the base class in place of any configured value.
		return 1400L;
	}
	
	@Override
	protected boolean isKiwiDirectDeal() {
		return true;
	}
	
	@Override
	public void requestIntegrationStatus() {
		// When any ad category still awaits an eligibility check, only status 4 is reported to the
		// listener; no dummy ad is loaded here.
		Set<AdType> eligibilityCheckPendingAdCategories = Eligibility.checkForEligibility(adNetworkType.getSupplierName()); 
		if(eligibilityCheckPendingAdCategories.size() > 0) {
			adSupplierListener.updateEligibility(this.getAdNetworkType(), 4);
		}
	}
	
}
