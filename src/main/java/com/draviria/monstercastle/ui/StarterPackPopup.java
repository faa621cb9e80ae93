/*
 * getInstance screens out cases where the offer must not appear, loads the full-screen background
 * synchronously and builds a new popup. Its updateTable fills the layout, stamps the user's pack
 * entry, logs the showing and shows the popup. The pack's event marks a start or an end showing.
 * It picks the LATER text, the event code used in logs and the purchase payload, and whether LATER
 * ends the offer. The static isBeingShown is set by updateTable and cleared by hide or dispose.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.draviria.billing.BaseAppBillingManager;
import com.draviria.events.EventManager;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.GuidedTaskGroup;
import com.draviria.monstercastle.assets.AssetType;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.backend.ServerAction;
import com.draviria.monstercastle.db.Collection;
import com.draviria.monstercastle.db.StarterPack;
import com.draviria.monstercastle.db.UserDataWrapper;
import com.draviria.monstercastle.db.UserStarterPack;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;

/**
 * Full-screen offer of a starter pack: its image, title, text and prices, with BUY and LATER.
 * Showing it records the show time on the user's starter pack entry; BUY starts the purchase with
 * the payload "starterPack,<event>,<first shown time>,<pack id>" that the billing managers read.
 */
public class StarterPackPopup extends Popup implements IClickListener {
	private static final String LAYOUT = "layouts/popups/starterPackPopup";
	private static final String TITLE = "title";
	private static final String DESCRIPTION = "description";
	private static final String PACK_IMAGE = "packimage";
	private static final String SALE_PRICE = "saleprice";
	private static final String OLD_PRICE = "oldprice";
	private static final String BUY = "buy";
	private static final String LATER = "later";
	private static final String CLOSE_TEXT = "laterText";
	/**
	 * Event codes written into the event logs and the purchase payload for start and end showings.
	 */
	private static final String START_EVENT = "1";
	private static final String END_EVENT = "2";

	public static boolean isBeingShown = false;
	private final StarterPack pack;

	private StarterPackPopup(StarterPack pack) {
		super(FixedGameAsset.NEW_SKIN, LAYOUT, FixedGameAsset.STARTERPACKPOPUP);
		setListener(this);
		this.pack = pack;
	}

	public static void dispose() {
		isBeingShown = false;
	}

	/**
	 * Shows the pack; false (nothing shown) during the first-user flow, while visiting a neighbor
	 * or when the pack image is not on storage.
	 */
	public static boolean getInstance(UiStage uiStage, StarterPack pack) {
		if (pack == null || GuidedTaskGroup.isFueActive() || Config.VISITING_NEIGHBOR)
			return false;
		if (!GameAssetManager.assetManager.resolve(pack.getImagePath()))
			return false;
		// The background asset is created once and shared. syncLoad runs on every call because the
		// constructor below loads the layout with this asset.
		if (FixedGameAsset.STARTERPACKPOPUP == null) {
			FixedGameAsset.STARTERPACKPOPUP = new GameAssetManager.TextureAsset(UiHelper.getBackgroundForFullScreenPopups(), 0, 0,
					480, 800, AssetType.GAMEASSET);
		}
		FixedGameAsset.STARTERPACKPOPUP.syncLoad();
		return new StarterPackPopup(pack).updateTable();
	}

	private boolean updateTable() {
		// A pack opened from a tap has no event yet and gets its purchase event here. The icon's
		// expiry sets END before opening the popup.
		if (pack.event == null)
			pack.setPurchaseEvent();
		// The pack image is fitted into a 288 by 278 box.
		UiHelper.setNonTwoImageToCell(getCell(PACK_IMAGE), pack.getImagePath(), 288, 278);
		((Image) getCell("titlefullsizesale").getWidget())
				.setPatch(new NinePatch(FixedGameAsset.getBabynatorSkin().getPatch("titlefullsizesale")));
		replaceLabelTextResizing(TITLE, pack.getTitle(), "bold_32", FixedGameAsset.NEW_SKIN);
		replaceLabelAlignCenter(DESCRIPTION, pack.getDescription());
		replaceLabel(SALE_PRICE, "$" + pack.salePrice);
		replaceLabel(OLD_PRICE, "$" + pack.oldPrice);
		// On the end event the button reads No Thanks, which matches its effect in click.
		replaceLabel(CLOSE_TEXT, isEndEvent() ? "No Thanks" : "LATER");

		// The map is keyed by long, so the int id is widened. Without an entry nothing is stamped
		// or sent.
		UserStarterPack userPack = UserDataWrapper.userStarterPackMap.get((long) pack.id);
		if (userPack != null) {
			long now = GameStage.getServerTime();
			// firstShownTime is set only on the first showing, while lastShownTime moves every
			// time. Showings at 1000 and then 5000 leave first at 1000 and last at 5000.
			if (userPack.firstShownTime == 0)
				userPack.firstShownTime = now;
			userPack.lastShownTime = now;
			// Every showing sends the entry to the server with AVAILABLE status.
			ServerApi.takeAction(ServerAction.UPDATE_USER_STARTER_PACK, userPack, UserStarterPack.AVAILABLE);
		}
		// getFirstShownTime is read after the stamp above, so the very first showing logs the
		// current time rather than 0.
		EventManager.logStarterPackEvent(UserResource.getInt(ResourceType.LEVEL), "starter_pack_popup_shown",
				getEventCode(), getFirstShownTime() + "", pack.id + "");
		isBeingShown = true;
		show();
		return true;
	}

	private boolean isEndEvent() {
		return pack.event == Collection.DAY_EVENT.END;
	}

	private String getEventCode() {
		return isEndEvent() ? END_EVENT : START_EVENT;
	}

	private long getFirstShownTime() {
		UserStarterPack userPack = UserDataWrapper.userStarterPackMap.get((long) pack.id);
		// Returns 0 when the user has no entry for this pack.
		return userPack == null ? 0 : userPack.firstShownTime;
	}

	@Override
	protected void setDimensions() {
		pad(0);
		// 480 by 800 matches the background region that getInstance creates.
		width = 480;
		height = 800;
		resetCoordinates();
	}

	@Override
	protected float getMarginX() {
		return 0;
	}

	@Override
	public void click(String buttonName) {
		if (!isShown || buttonName == null)
			return;
		if (buttonName.equals(LATER)) {
			GameSound.getSound("TAP").playSound();
			// Declining on the last day ends the offer: its icon goes and the entry is rejected.
			if (isEndEvent()) {
				PackIcon.remove(pack.getPlan().getMarketId());
				UserStarterPack userPack = UserDataWrapper.userStarterPackMap.get((long) pack.id);
				if (userPack != null)
					ServerApi.takeAction(ServerAction.UPDATE_USER_STARTER_PACK, userPack, UserStarterPack.REJECTED);
				EventManager.logStarterPackEvent(UserResource.getInt(ResourceType.LEVEL), "starter_pack_popup_declined",
						getEventCode(), getFirstShownTime() + "", pack.id + "");
			}
			hide();
		} else if (buttonName.equals(BUY)) {
			GameSound.getSound("TAP").playSound();
			BaseAppBillingManager billingManager = Game.getBillingManager();
			if (billingManager != null) {
				// For an end event first shown at 1000, pack 7 gives the payload
				// starterPack,2,1000,7. Without a billing manager no purchase starts, but the
				// popup still hides.
				billingManager.requestPurchase(pack.marketid,
						"starterPack," + getEventCode() + "," + getFirstShownTime() + "," + pack.id);
			}
			hide();
		}
	}

	@Override
	public void hide() {
		// The flag is cleared before super.hide, so it already reads false during the closing
		// animation.
		isBeingShown = false;
		super.hide();
	}
}
