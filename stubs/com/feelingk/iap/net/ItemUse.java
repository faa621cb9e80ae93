// Stand-in for the T-Store in-app purchase library: an item's use count.
package com.feelingk.iap.net;

public class ItemUse {
	public String pId;
	public String pName;
	public int pCount;
}
