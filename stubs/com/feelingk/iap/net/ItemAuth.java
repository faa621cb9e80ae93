// Stand-in for the T-Store in-app purchase library: a purchased item entry.
package com.feelingk.iap.net;

public class ItemAuth {
	public String pId;
	public String pName;
}
