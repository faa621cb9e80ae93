/*
 * Base class for the selection strategies: it holds the network supplier and a shared Random, and
 * subclasses choose the supplier.
 */
package com.draviria.ads;

import com.draviria.ads.suppliers.BaseAdSupplier;

import java.util.Map;
import java.util.Random;

/**
 * Picks the supplier that serves an ad request among the suppliers active for its placement.
 */
public abstract class BaseSelector {

	/**
	 * Static, so every selector instance draws from one generator.
	 */
	protected static Random random = new Random();

	/**
	 * getClass gives the runtime type, so the tag is the concrete subclass's name.
	 */
	protected String tag = getClass().getSimpleName();
	protected AdNetworkSupplier networkSupplier;

	public BaseSelector(Map<AdNetworkType, BaseAdSupplier> adSupplierList, AdNetworkSupplier networkSupplier) {
		this.networkSupplier = networkSupplier;
	}

	/**
	 * Returns null when no supplier can serve the request.
	 */
	public abstract BaseAdSupplier getAdSupplier(AdWrapper adWrapper);
}
