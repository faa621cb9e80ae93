// Stand-in for the T-Store in-app purchase library: an item's count and expiry date (bytes).
package com.feelingk.iap.net;

public class ItemAuthInfo {
	public int pCount;
	public byte[] pExpireDate;
}
