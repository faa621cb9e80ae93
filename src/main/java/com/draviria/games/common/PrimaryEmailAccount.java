/*
 * Scans the device accounts twice. The first pass looks for a Google account whose name matches
 * Android's e-mail pattern; the second takes any account that matches. A Google address therefore
 * wins even when another account is listed before it. Any exception while reading the accounts
 * gives null.
 */
package com.draviria.games.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

/**
 * The device owner's main e-mail address: the first Google account that looks like an address,
 * else the first account of any kind that does; null when there is none.
 */
public class PrimaryEmailAccount {

	public static String getPrimaryEmailAccount(Context context) {
		try {
			Account[] accounts = AccountManager.get(context).getAccounts();
			for (Account account : accounts) {
				if ("com.google".equals(account.type) && Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
					return account.name;
				}
			}
			for (Account account : accounts) {
				if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
					return account.name;
				}
			}
		} catch (Exception e) {
			// no permission to read the accounts
		}
		return null;
	}
}
