/*
 * Shows a full-screen popup for a limited-quantity item and counts down its remaining stock with
 * animated digits. Callers go through getInstance, which returns false during the guided first-use
 * flow or a neighbour visit, builds the shared background texture if needed, and then returns
 * updateTable's result. updateTable fills the layout and shows the popup only if the item image
 * resolves and stock remains. Each draw reveals the close controls after three seconds and hides
 * the popup once count falls below one. It also steps the digits down to the latest remaining
 * value, but only after all three animators have reported synced through the ICEAnimation
 * callbacks that share syncedArray.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.GuidedTaskGroup;
import com.draviria.monstercastle.actors.CollectorEditionUIAnimator;
import com.draviria.monstercastle.assets.AssetType;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.DbObjectCache;
import com.draviria.monstercastle.db.user.CollectorEdition;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;

public class CollectorEditionPopup extends Popup implements IClickListener, ICEAnimation{
	Asset collectorEditionAsset;
	CollectorEdition collectorEdition;
	private static final String CLOSE 		 	= "later";
	private static final String LATER 		 	= "later";
	private static final String BUY 		 	= "buy";

	private static final String MOREDEALS 	 	= "moredeals";

	private static final String TITLE 		 	= "title";
	private static final String DESCRIPTION  	= "description";
	private static final String ASSET_IMAGE_CELL= "assetimage";
	private static final String BADGE_IMAGE_CELL= "badgeimage";
	private static final String ANIMATION_CELL = "animations";
	private static final String CLOSE_TEXT = "laterText";
	private static final String ANIMATION_BACKGROUND_CELL = "animationbackground";
	private static final String ANIMATION_BACKGROUND = "ui/NewFixedAsset/cepopupbox.png";

	
	private long lastUpdatedTime;
	private long popupStart = 0;
	private Table closeButton 		= null;
	private Label closeLabel		= null;
	/**
	 * One animator per digit slot, matching the three entries of syncedArray; updateAnimations
	 * drives them from the popup's count.
	 */
	private CollectorEditionUIAnimator [] digitAnimators = new CollectorEditionUIAnimator[3];
	
	/**
	 * The digit animators set and clear these flags through setSynced and clearSynced; draw starts
	 * a new countdown step only when all three are true.
	 */
	private boolean [] syncedArray = new boolean [] {false, false, false};
	private final long waitTime;
	
	/**
	 * Remaining value currently on screen; it lags behind collectorEdition.getRemaining() until
	 * draw animates it down.
	 */
	int count;
	/**
	 * New remaining value during one countdown step; it is passed to the animators with count as
	 * the old value, then copied into count.
	 */
	int tmpCount;
	
	/**
	 * Private, so instances come only from getInstance; count starts at the remaining stock read
	 * at construction.
	 */
	private CollectorEditionPopup (CollectorEdition ce) {
		super (FixedGameAsset.NEW_SKIN, "layouts/popups/collectorEditionPopup", FixedGameAsset.STARTERPACKPOPUP);
		waitTime = 3000;
		setListener (this);
		collectorEditionAsset = DbObjectCache.getInstance(Asset.class, ce.assetid);
		collectorEdition = ce;
		count = collectorEdition.getRemaining();
	}
	
	@Override
	protected void setDimensions() {
		pad (0);
        width = 480;
        height = 800;
        resetCoordinates();
	}

	protected boolean update() {
		return false;
	}
	
	@Override
    protected float getMarginX (){
		return 0f;
	}
	private boolean isImageExisting() {
		return GameAssetManager.assetManager.resolve(getImagePath());
	}
	
	private String getImagePath() {
		return Game.storagePath + "collector_edition/" +  collectorEdition.image;
	}
	
	/**
	 * Returns false without showing anything when the image file under the storage path does not
	 * resolve or no stock remains, and getInstance passes that result to its caller.
	 */
	public boolean updateTable () {
		if (!isImageExisting()) {
			return false;
		}
		if (count <= 0) {
			return false;
		}

		UiHelper.setNonTwoImageToCell(getCell(ANIMATION_BACKGROUND_CELL), ANIMATION_BACKGROUND, 455, 178 - 5);
		Cell assetImageCell = getCell (ASSET_IMAGE_CELL);
		UiHelper.setNonTwoImageToCell(assetImageCell, getImagePath(), 288, 280 - 2);
		UiHelper.setNonTwoImageToCell(getCell (BADGE_IMAGE_CELL), "ui/cebadge.png", 168, 167);
		
 		getCell (ANIMATION_CELL);
 		
		Cell titleCell 			= getCell ("titlefullsizesale");
 		((Image) titleCell.getWidget()).setPatch (new NinePatch (FixedGameAsset.getBabynatorSkin().getPatch ("titlefullsizesale")));
 		
		Button b = (Button) getCell (BUY).getWidget();
		b.setStyle (FixedGameAsset.MONSTERLOG_SKIN.getStyle (MOREDEALS, Button.ButtonStyle.class));
 		Button c = (Button) getCell (CLOSE).getWidget();
 		c.setStyle (FixedGameAsset.MONSTERLOG_SKIN.getStyle (LATER, Button.ButtonStyle.class));

 		replaceLabelAlignCenter(DESCRIPTION, collectorEdition.description);
 		replaceLabelAlignCenter("getit", "Get it now before it's gone forever!");
 		replaceLabelTextResizing(TITLE, "COLLECTOR'S EDITION", "bold_32", FixedGameAsset.NEW_SKIN);
 		GenericTable table = new GenericTable();
 		table.defaults().space (7);

 		replaceLabel("remaining", Integer.valueOf(collectorEdition.getRemaining()));
 		replaceLabel("total", Integer.valueOf(collectorEdition.getAsset().getCollectorEditionQuantity()));
 		
 		// The close button and its label start hidden; draw reveals them. Resetting popupStart to
 		// 0 makes the first visible draw record the start time.
 		closeButton = (Table) getCell (CLOSE).getWidget();
 		closeLabel	= (Label) getCell (CLOSE_TEXT).getWidget();
 		
 		closeButton.visible = false;
 		closeLabel.visible  = false;
 		popupStart = 0;
 		
 		lastUpdatedTime = GameStage.getServerTime();
 		// Sets the digits to the starting count; no previous value is passed, unlike the countdown
 		// call in draw.
 		CollectorEditionUIAnimator.updateAnimations(this, digitAnimators, count, false, this);
 		show ();
 		return true;
	}
	
	@Override
	public void draw (SpriteBatch batch, float parentAlpha) {
		if (isShown && collectorEditionAsset != null) {
			// Zero means "not yet drawn", so the three-second delay for the close button is
			// measured from the first frame, not from construction.
			if (popupStart == 0) {
				popupStart = GameStage.getServerTimeInMillis();
			}
			
			// the close button only appears a few seconds after the popup was first drawn
			if (!closeButton.visible && GameStage.getServerTimeInMillis() > popupStart + 3000) {
				closeButton.visible = true;
				closeLabel.visible	= true;
			}

			// If the countdown has reached zero, the popup closes while the frame is still drawn.
			if (count < 1) {
				hide();
			}
			
			// A countdown step needs more than 2 to have passed on GameStage.getServerTime() since
			// the last step, and all digits to be settled.
			if (GameStage.getServerTime() - lastUpdatedTime > 2 && isCurrentNumberSynced()) {
				// Only decreases are animated; for example, displayed 12 and server remaining 9
				// sets tmpCount 9, clears the flags, animates from 12 to 9 and relabels. A higher
				// remaining value is ignored.
				if (count > collectorEdition.getRemaining()) {
 					tmpCount = collectorEdition.getRemaining();
					clearSyncArray();
					CollectorEditionUIAnimator.updateAnimations(this, digitAnimators, tmpCount, false, false, count, this);
					count = tmpCount;
					replaceLabel("remaining", Integer.valueOf(tmpCount));
					lastUpdatedTime = GameStage.getServerTime();
				}
			}
			super.draw (batch, parentAlpha);
		}
	}

	@Override
	public void click (String buttonName) {
		if (isShown && buttonName != null) {
			if (buttonName.equals (CLOSE)) {
				GameSound.getSound ("TAP").playSound();
				hide();
			}else if (buttonName.equals (BUY)) {
				GameSound.getSound ("TAP").playSound();
				UiStage.marketTable.purchase (collectorEdition.getAsset());
			}
		}
	}

	/**
	 * Returns whether the popup was actually shown; a new instance is built on every call.
	 */
	public static boolean getInstance (CollectorEdition ce) {
		if (GuidedTaskGroup.isFueActive() || Config.VISITING_NEIGHBOR) {
			return false;
		}
		// The background texture is built once and then reused by every later instance.
		if (FixedGameAsset.STARTERPACKPOPUP == null) {
			FixedGameAsset.STARTERPACKPOPUP = new GameAssetManager.TextureAsset (UiHelper.getBackgroundForFullScreenPopups(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(480), Integer.valueOf(800), AssetType.GAMEASSET);
		}
		CollectorEditionPopup popup = new CollectorEditionPopup (ce);
		return popup.updateTable();
	}

	@Override
	public boolean[] getDigitsSynced() {
		return syncedArray;
	}

	@Override
	public void setSynced(int index) {
		syncedArray[index] = true;
	}
	
	@Override
	public void clearSynced(int index) {
		syncedArray[index] = false;
	}

	private void clearSyncArray() {
		syncedArray[0] = false;
		syncedArray[1] = false;
		syncedArray[2] = false;
	}
	private boolean isCurrentNumberSynced () {
		return syncedArray[0] && syncedArray[1] && syncedArray[2];
	}
}
