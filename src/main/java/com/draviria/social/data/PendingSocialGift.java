/*
 * Keeps the gifts awaiting an answer in one static list that init replaces wholesale; the caller
 * sets a gift's status, and complete drops the gift from the list.
 */
package com.draviria.social.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A gift (quantity of a named item) sent by a neighbor, waiting to be accepted. Its status tells the
 * server whether it is accepted only, or accepted and sent back.
 */
public class PendingSocialGift implements PendingSocialRequest {
	public enum PendingSocialGiftStatus {
		PENDING, ACCEPTED, REINITIATED
	}

	/**
	 * Shared by every caller and not synchronized; init clears it first, and a null array leaves
	 * it empty.
	 */
	public static List<PendingSocialGift> all = new ArrayList<PendingSocialGift>();

	private long fromUserId;
	private String name;
	private int quantity;
	private boolean canSendGiftBack;
	private PendingSocialGiftStatus status = PendingSocialGiftStatus.PENDING;

	public static void init(PendingSocialGift[] pendingGifts) {
		all.clear();
		if (pendingGifts != null) {
			for (PendingSocialGift gift : pendingGifts) {
				all.add(gift);
			}
		}
	}

	public long getFromUserId() {
		return fromUserId;
	}

	public String getName() {
		return name;
	}

	public int getQuantity() {
		return quantity;
	}

	public boolean isCanSendGiftBack() {
		return canSendGiftBack;
	}

	public PendingSocialGiftStatus getStatus() {
		return status;
	}

	public void setStatus(PendingSocialGiftStatus status) {
		this.status = status;
	}

	/**
	 * Removes by identity, since equals is not overridden, whatever the value of accepted.
	 */
	@Override
	public void complete(boolean accepted) {
		all.remove(this);
	}
}
