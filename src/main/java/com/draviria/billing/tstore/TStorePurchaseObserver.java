/*
 * Receives the T store in-app purchase library's callbacks by implementing
 * IAPLib.OnClientListener, and keeps the settings a purchase session is set up with: an Android
 * Context, an app ID, a process ID, and a server IP and port. Each value is set and read only
 * through its setter and getter. onItemQueryComplete answers true to every call.
 */
package com.draviria.billing.tstore;

import android.content.Context;

import com.feelingk.iap.IAPLib;
import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

public class TStorePurchaseObserver implements IAPLib.OnClientListener {

	/**
	 * Leaves the context null, so setContext must be called before getContext returns a usable
	 * Context.
	 */
	public TStorePurchaseObserver() {
		this.mContext = null;
		this.appID = "";
		this.processID = "";
		this.serverIP = null;
		this.serverPort = 0;
	}

	public TStorePurchaseObserver(Context mContext) {
		this.mContext = mContext;
		this.appID = "";
		this.processID = "";
		this.serverIP = null;
		this.serverPort = 0;
	}

	/**
	 * Always returns true, whatever item query has finished.
	 */
	@Override
	public Boolean onItemQueryComplete() {
		return true;
	}

	@Override
	public void onItemPurchaseComplete() {
	}

	@Override
	public void onWholeQuery(ItemAuth[] item) {
		String strOut = "";
		int iSize = item.length;

		for (int i = 0; i < iSize; i++) {
			strOut += item[i].pId + " : " + item[i].pName + "\n";
		}
	}

	@Override
	public void onItemUseQuery(ItemUse item) {
		String strOut = "";

		strOut += item.pId + " : " + item.pName + " : " + item.pCount;
	}

	@Override
	public void onItemAuthInfo(ItemAuthInfo item) {
		String strOut = "";

		strOut += processID + " : " + item.pCount + " : "
				+ (new String(item.pExpireDate));

	}

	@Override
	public void onError(int dt, int errNo) {
		// With only a default branch, every dt and errNo pair takes the same path and no action is
		// taken.
		switch (dt) {
		default:
			break;
		}
	}

	@Override
	public void onJoinDialogCancel() {

	}

	@Override
	public void onJuminNumberDlgCancel() {

	}

	@Override
	public void onDlgError() {

	}

	@Override
	public void onDlgPurchaseCancel() {

	}

	@Override
	public void onPurchaseDismiss() {

	}

	@Override
	public void onDlgAutoPurchaseInfoCancel() {

	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}

	public Context getContext() {
		return mContext;
	}

	public String getAppID() {
		return this.appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getProcessID() {
		return this.processID;
	}

	public void setProcessID(String processID) {
		this.processID = processID;
	}

	public String getServerIP() {
		return this.serverIP;
	}

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	public int getServerPort() {
		return this.serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	/**
	 * Field initializers run before either constructor body, which then assigns the same starting
	 * values again.
	 */
	private Context mContext = null;
	private String appID = "";
	private String processID = "";
	/**
	 * Stays null, with serverPort at 0, until setServerIP and setServerPort are called.
	 */
	private String serverIP;
	private int serverPort;
}
