/*
 * Contract for setting, clearing and reading a per-digit synced flag, indexed by digit.
 */
package com.draviria.monstercastle.ui;

public interface ICEAnimation
{
	public void setSynced(int digit);
	public void clearSynced(int digit);
	public boolean[] getDigitsSynced();
}
