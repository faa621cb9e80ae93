/*
 * Shows an expired quest and either offers to reactivate it for gold or simply confirms the
 * expiry. getInstance creates the shared popup once, and setItem refreshes and displays it, making
 * only one of the two layout tables visible. The reactivate button buys through LeActive and hides
 * the popup on success; any other button expires the quest, hides the popup and drops the shared
 * instance.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.draviria.general.Config;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.db.LeActive;
import com.draviria.monstercastle.db.quests.LeActiveQuest;
import com.draviria.monstercastle.db.quests.Quest;
import com.draviria.monstercastle.stage.UiStage;

public class QuestExpiredPopup extends Popup implements IClickListener {
	public static QuestExpiredPopup popup = null;
	private static final String HEADING_TEXT = "heading";
	private UiStage uistage = null;
	private LeActive leActive = null;
	public Quest quest;
	public QuestExpiredPopup(UiStage uistage){
		super(FixedGameAsset.NEW_SKIN, "layouts/popups/questExpired",
				FixedGameAsset.BIG_POPUP);
		setListener(this);
		this.uistage = uistage;
	}
	public static QuestExpiredPopup getInstance(UiStage uistage, Quest quest) {
		if (popup == null) {
			popup = new QuestExpiredPopup(uistage);
		}
		popup.setItem(quest);
		return popup;
	}
	/**
	 * leActive is reset first so that an earlier quest's offer is never reused. It is set only
	 * when canBeReactivated passes and getLeActive returns non-null; in that case the activate
	 * table and its gold cost are shown.
	 */
	public void setItem(Quest quest) {
		this.quest = quest;
		leActive = null;
		if(LeActiveQuest.canBeReactivated(quest)){
			leActive = LeActiveQuest.getLeActive(quest);
		}
		if (leActive != null) {
			 ((Table) getCell("expiredTable").getWidget()).visible = false;
			 ((Table) getCell("activateTable").getWidget()).visible = true;
			 replaceLabelTextResizing("quantity", leActive.goldCost, "bold_24",
					 FixedGameAsset.NEW_SKIN);
		} else {
			((Table) getCell("activateTable").getWidget()).visible = false;
			((Table) getCell("expiredTable").getWidget()).visible = true;
		}
		replaceLabelTextResizing(HEADING_TEXT, quest.name, "bold_24", FixedGameAsset.NEW_SKIN);
		UiHelper.addAnnouncerQuestExpired(this, quest.questannouncer);
		show();
	}
	@Override
	protected void setDimensions() {
		pad(0);
		width = Config.XP_POPUP_WIDTH;
		height = Config.XP_POPUP_HEIGHT;
		resetCoordinates();
	}
	@Override
	public void click(String buttonName) {
		// A failed purchase leaves the popup open with the offer still visible.
		if(buttonName.equals("reactivatebutton")){
			 boolean success = leActive.onPurchase();
			     if (success) {
			     	leActive.onPurchaseSuccess();
			     	hide();
			    }
		}else
		{
		// Clearing popup makes the next getInstance construct a new popup with a fresh layout.
		if(quest != null)
		quest.expire();
		hide();
		popup = null;
	}
	}
	public static void dispose() {
		popup = null;
	}
}
