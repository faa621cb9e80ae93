/*
 * Adds a starter pack to the timer pack icon. The parent counts down to the pack's end time and
 * handles the tap, then this class opens the pack's popup. While the icon is active, draw checks
 * the time every frame. At or past the end it marks the pack's event as END, opens the popup and
 * deactivates, which clears pack.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.draviria.general.Alignment;
import com.draviria.general.Config;
import com.draviria.general.Direction;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.db.Collection;
import com.draviria.monstercastle.db.StarterPack;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;

/**
 * HUD icon counting down a starter pack's own offer time; a tap opens the pack's popup. When the
 * time runs out the pack's last-day popup is shown once and the icon goes.
 */
public class StarterPackIcon extends TimerPackIcon implements IClickListener {
	StarterPack pack;

	public StarterPackIcon(StarterPack pack) {
		super(pack.getPackEndTime(), FixedGameAsset.NEW_SKIN, pack.getPlan().getMarketId(), Direction.RIGHT, Alignment.RIGHT_TOP,
				"giftboxfin", "mcquesttimerbg");
		this.pack = pack;
		this.setListener(this);
	}

	@Override
	public void click(String buttonName) {
		super.click(buttonName);
		// pack is null after deactive, so a late tap opens nothing.
		if (pack != null)
			StarterPackPopup.getInstance(UiStage.getInstance(), pack);
	}

	@Override
	public void deactive() {
		super.deactive();
		pack = null;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// The expiry check runs inside this condition, so it is skipped, along with drawing, for a
		// non-table icon, in preview mode and during neighbor visits.
		if (active && isTable && !Config.PREVIEW_MODE && !Config.VISITING_NEIGHBOR) {
			// A remaining time of exactly 0 already counts as expired.
			if (endTime - GameStage.getServerTime() <= 0) {
				pack.event = Collection.DAY_EVENT.END;
				StarterPackPopup.getInstance(UiStage.getInstance(), pack);
				// Deactivation comes after the popup is opened because deactive nulls pack.
				deactive();
			} else {
				super.draw(batch, parentAlpha);
			}
		}
	}
}
