/*
 * Builds and shows a popup that offers, for gold, to re-activate or pre-activate an LeActive pack.
 * getInstance refuses while a guided task is active or while visiting a neighbor, creates the
 * shared background texture from the pack's bgimage if it does not exist yet, then constructs the
 * popup and calls updateTable. updateTable fills the layout cells and shows the popup only when
 * the pack and both required images are present. Each frame, draw either refreshes a countdown or
 * hides the timer. click sends "buy" to the market's monsters tab and "close" to hide.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.Config;
import com.draviria.general.GamePreference;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.GuidedTaskGroup;
import com.draviria.monstercastle.assets.AssetType;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.LeActive;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;

import java.util.Locale;

public class LeReactivatePopup extends Popup implements IClickListener {

	private static final String BUY = "buy";
	private static final String DAY_LABEL = "day";
	private static final String HOURS_LABEL = "hr";
	private static final String MINUTES_LABEL = "min";
	private static final String SECONDS_LABEL = "sec";

	private static final String CLOSE = "close";
	private static final String IMAGE = "mainimage";

	private static final String CLOSE_TEXT = "laterText";

	private static final String BG_IMAGE = "ui/NewFixedAsset/bgcontents.png";
	private static final String BG_NEW = "bgnew";
	private static final String BG_NEW_IMAGE = "ui/NewFixedAsset/bgcontents_newfeature.png";
	private static final String MOREDEALS = "moredeals";
	private static final String LATER = "later";
	private static String BUNDLESALE_PATH = "bundlesale/";
	private static final int BG_NEW_HEIGHT = 208;
	private static final int BG_NEW_WIDTH = 460;
	private static final int IMAGE_HEIGHT = 320;
	private static final int IMAGE_WIDTH = 470;
	private static final int waitTime = 3000;
	LeActive pack;
	/**
	 * Static, so shared by every instance; draw hides them whenever they are set, and hide resets
	 * both to null.
	 */
	private static Table closeButton = null;
	private static Label closeLabel = null;

	public static void dispose() {
	}

	@Override
	protected void setDimensions() {
		pad(0);
		// Matches the 480x800 background texture created in getInstance.
		width = 480f;
		height = 800f;
		resetCoordinates();
	}

	protected boolean update() {
		return false;
	}

	protected float getMarginX() {
		return 0;
	}

	/**
	 * Checks the copy of the new-feature background under the game's storage path, not the bundled
	 * path used in updateTable.
	 */
	public boolean isImageExisting() {

		return GameAssetManager.assetManager.resolve(getImagePath());

	}

	public String getImagePath() {

		return Game.storagePath + BG_NEW_IMAGE;
	}

	public String getActivationMode() {
		// An ispreactive of 0 means re-activation; any other value means pre-activation. The same
		// test picks the preference key and whether a countdown appears.
		return pack.ispreactive == 0 ? "Re-activation" : "Pre-activation";
	}

	public String getActivationModeVerb() {
		return pack.ispreactive == 0 ? "Re-activate" : "Pre-activate";
	}

	public String getCollectionMode() {
		return pack.iscollection == 0 ? "" : "collection";
	}

	/**
	 * Returns false and shows nothing if the pack is null or either image cannot be resolved, so
	 * the last-shown preference is written only for popups actually shown.
	 */
	public boolean updateTable() {
		if (pack == null) {
			return false;
		}
		if (!isImageExisting()) {
			return false;
		}
		if (!GameAssetManager.assetManager.resolve(pack.getImagePath())) {
			return false;
		}

			// Each mode has its own key, so re-activation and pre-activation last-shown times are
			// tracked separately.
			if (pack.ispreactive == 0) {
				GamePreference.getPreferences().putLong("lereactiveshown",
						GameStage.getServerTime());
			} else {
				GamePreference.getPreferences().putLong("lepreactiveshown",
						GameStage.getServerTime());
			}
		    replaceLabelAlignCenter("title", getActivationMode());
		    getCell(IMAGE);
			
			UiHelper.setNonTwoImageToCell(getCell(IMAGE),pack.getPopupImagePath(),388,585);
				
			Cell cellTitleSale = getCell("titlefullsizesale");
			((Image) cellTitleSale.getWidget())
					.setPatch(new NinePatch(FixedGameAsset
							.getBabynatorSkin().getPatch("titlefullsizesale")));
			UiHelper.setNonTwoImageToCell(getCell(BG_NEW), BG_NEW_IMAGE,
					BG_NEW_WIDTH, BG_NEW_HEIGHT);
			replaceLabelTextResizing("lenamesubtitle", getActivationModeVerb() + " "
					+ pack.getName() + getCollectionMode() + "!", "bold_24",FixedGameAsset.NEW_SKIN);
			// With goldCost 50 and re-activation this reads "Now you can RE-ACTIVATE old
			// collections and monsters!  For just 50 gold, ...". The English locale keeps the
			// upper-casing independent of the device language.
			String textdetail = "Now you can "+getActivationModeVerb().toUpperCase(Locale.ENGLISH)+" old collections and monsters!  For just "+pack.goldCost+" gold, you will have the ability to breed or buy the "
					+ pack.getName()
					+ getCollectionMode() + " again FOREVER!";
			replaceLabelAlignCenter("text", textdetail);

			// The buy and close cells keep their actions but take the "moredeals" and "later"
			// button looks.
			Button b = (Button) getCell(BUY).getWidget();
			b.setStyle(FixedGameAsset.MONSTERLOG_SKIN.getStyle(MOREDEALS,
					Button.ButtonStyle.class));

			Button b1 = (Button) getCell(CLOSE).getWidget();
			b1.setStyle(FixedGameAsset.MONSTERLOG_SKIN.getStyle(LATER,
					Button.ButtonStyle.class));
			show();
		
		return true;
	}

	/**
	 * Runs every frame while on stage; nothing is drawn until the popup is shown with a pack.
	 */
	public void draw(SpriteBatch batch, float parentAlpha) {
		if (!isShown || pack == null) {
			return;
		}
		if (isShown) {
			if (FixedGameAsset.BABYNATOR_SKIN != null) {
				// Refreshes BabynatorMenu.lastShownTime on every frame the popup is visible, but
				// only once that skin has been loaded.
				BabynatorMenu.lastShownTime = System.currentTimeMillis();
			}

		}
		if (FixedGameAsset.BABYNATOR_SKIN == null) {
			FixedGameAsset.BABYNATOR_SKIN = FixedGameAsset.getBabynatorSkin();
		}
		if (closeButton != null
		) {
			closeButton.visible = false;
		}
		if (closeLabel != null
		) {
			closeLabel.visible = false;

		}
		
		// The first colon-separated field of the converted remaining time is parsed as total hours
		// and split into days. For example, 50 hours gives day 2 and hour 2; minutes and seconds
		// are copied as they are.
		if(pack.ispreactive==0&&pack.getEndTime() != 0){
			long timeRemaining = pack.getEndTime()
					- GameStage.getServerTime();
			String[] str = UiHelper.convertSecondsToString(timeRemaining).split(":");
			int hours = Integer.parseInt(str[0]);
			int day=hours/24;
			int hour=hours%24;
			replaceLabel(DAY_LABEL, day);
			replaceLabel(HOURS_LABEL, hour);
			replaceLabel(MINUTES_LABEL, str[1]);
			replaceLabel(SECONDS_LABEL, str[2]);
		}
		else{
			// Pre-activation packs, and packs with no end time, hide the timer and pull the next
			// cell up by 50. Because this runs every frame, it sets the same value each time.
			Actor timer = (Actor) getCell("timer").getWidget();
			timer.visible=false;
			getCell("ispreactive").padTop(-50);
			
		}
		super.draw(batch, parentAlpha);
	}

	@Override
	public void click(String buttonName) {
		if (!isShown || buttonName == null) {
			return;
		}
		if (buttonName.equals(CLOSE)) {
			GameSound.getSound("TAP").playSound();
			hide();
		} else if (buttonName.equals(BUY)) {
			GameSound.getSound("TAP").playSound();
			UiStage.marketTable.changeTab("monsters");
			UiStage.marketTable.show();
			// Collections scroll to their collection entry; otherwise the pack's monster asset is
			// looked up, and if no asset is found the market stays on the monsters tab without
			// scrolling.
			if(pack.isCollection()){
				UiStage.marketTable.scrollMarketTabToLeCollection(pack);
			}
			else{
			Asset asset = AssetHelper.getAsset(pack.monsterid);
			if (asset != null) {
				MonsterItem qualified = new MonsterItem(asset);
				if (qualified != null) {
					UiStage.marketTable.scrollMarketTab(qualified.asset);
				}
			}
			}
			// The popup closes after the market opens, whatever the scroll outcome.
			hide();
		}

	}



	/**
	 * Returns the full storage path only if the asset manager can resolve it; otherwise returns
	 * null, which makes getInstance give up.
	 */
	public static String getBackgroundForPopups(String imagepath) {
		String backgroundPath = Game.storagePath +"ui/NewFixedAsset/"+imagepath;
		if (!GameAssetManager.assetManager.resolve(backgroundPath)) {
			return null;
		}
		return backgroundPath;
	}

	public static boolean getInstance(UiStage uiStage, LeActive pack) {

		if (GuidedTaskGroup.isFueActive() || Config.VISITING_NEIGHBOR) {
			return false;
		}

				// Built once and kept in FixedGameAsset, so later popups reuse the same texture
				// whatever their pack's bgimage is.
				if (FixedGameAsset.LEREACTIVATEPOPUP == null) {
					String imagepath=getBackgroundForPopups(pack.bgimage);
					if(imagepath==null){
						return false;
					}
					FixedGameAsset.LEREACTIVATEPOPUP =
							new GameAssetManager.TextureAsset(imagepath, 0,
									0, 480, 800,
									AssetType.GAMEASSET);
				}

			LeReactivatePopup popup = new LeReactivatePopup(pack);
			// The caller learns from this result whether the popup was actually shown.
			return popup.updateTable();
	
	}

	private LeReactivatePopup(LeActive pack) {
		super(FixedGameAsset.NEW_SKIN,
				"layouts/popups/leReactivatePopup",
				FixedGameAsset.LEREACTIVATEPOPUP);
		setListener(this);
		this.pack = pack;

	}
	

	@Override
	public void hide() {
		// Clears the shared static references before the base class hides the popup.
		closeButton = null;
		closeLabel = null;
		super.hide();
	}

}
