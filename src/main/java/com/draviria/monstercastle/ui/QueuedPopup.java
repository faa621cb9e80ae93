/*
 * Lets popups come up one after another instead of stacking. Each instance adds items to a shared
 * map ordered by popup, and a static pump takes one item and shows its owner. hidePopup frees the
 * slot for the next one. show adds the overlay and content group to the UI stage directly, so a
 * queued popup never counts as an ordinary open popup.
 */
package com.draviria.monstercastle.ui;

import com.draviria.monstercastle.stage.UiStage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A popup that shows queued items one at a time, one queued popup at a time. addItem queues an
 * item (a level, a quest, ...); showPendingPopups, which UiStage runs while no Popup is open,
 * brings up the popup queued first with its first item, and the next one comes up when it
 * closes. Queued popups form a second stack beside Popup.openedPopups: while one is up,
 * popupShown is true and getCurrentPopup() returns it.
 */
public abstract class QueuedPopup<T> extends Popup {
	/** The items waiting per popup, in the order the popups were first queued. */
	public static Map<QueuedPopup<?>, List<Object>> queuedPopups = new LinkedHashMap<QueuedPopup<?>, List<Object>>();
	/**
	 * True while at least one queued popup is up. showPendingPopups sets it, and hidePopup
	 * recomputes it.
	 */
	public static boolean popupShown = false;
	/**
	 * The queued popups now on screen, most recent last.
	 */
	private static List<QueuedPopup<?>> shownPopups = new ArrayList<QueuedPopup<?>>();
	/**
	 * False until initialize and again after dispose. While false, addItem still queues items but
	 * showPendingPopups shows nothing.
	 */
	private static boolean initialized = false;

	/**
	 * The item being shown, taken from the queue just before beforeShow runs.
	 */
	protected T item;

	public QueuedPopup() {
		super();
	}

	/**
	 * Queued popups start coming up once the user data is loaded.
	 */
	public static void initialize() {
		initialized = true;
	}

	public static void dispose() {
		queuedPopups.clear();
		shownPopups.clear();
		popupShown = false;
		initialized = false;
	}

	public static QueuedPopup<?> getCurrentPopup() {
		int size = shownPopups.size();
		return size > 0 ? shownPopups.get(size - 1) : null;
	}

	/**
	 * Shows the next queued item unless a queued popup is already up.
	 */
	@SuppressWarnings("unchecked")
	public static void showPendingPopups() {
		if (!initialized || popupShown)
			return;
		// The map keeps the order in which popups were first queued, so an earlier popup's items
		// all come before a later popup's. For example, queueing A, then B, then A again shows A,
		// A, then B.
		for (Map.Entry<QueuedPopup<?>, List<Object>> entry : queuedPopups.entrySet()) {
			List<Object> items = entry.getValue();
			if (!items.isEmpty()) {
				QueuedPopup<Object> popup = (QueuedPopup<Object>) entry.getKey();
				// The item leaves the queue when it is shown. The popup keeps its map entry even
				// after its list is empty.
				popup.item = items.remove(0);
				popupShown = true;
				shownPopups.add(popup);
				// beforeShow runs after item is set, so a subclass fills the popup from the
				// current item.
				popup.beforeShow();
				popup.show();
				return;
			}
		}
	}

	public void addItem(T item) {
		// The first addItem puts this popup at the end of the order. Later calls only append to
		// its list.
		List<Object> items = queuedPopups.get(this);
		if (items == null) {
			items = new ArrayList<Object>();
			queuedPopups.put(this, items);
		}
		items.add(item);
	}

	public T getItem() {
		return item;
	}

	/**
	 * Fills the popup for the current item, just before it is shown.
	 */
	protected void beforeShow() {
	}

	/**
	 * Like Popup.show, but the popup stays out of Popup.openedPopups.
	 */
	@Override
	public void show() {
		alignmentChanged = true;
		UiStage.getInstance().addActor(overlayActor);
		UiStage.getInstance().addActor(showGroup);
		startShowAnimation();
	}

	@Override
	public void hidePopup() {
		// popupShown turns false only once no queued popup is left on screen.
		shownPopups.remove(this);
		popupShown = !shownPopups.isEmpty();
		super.hidePopup();
	}
}
