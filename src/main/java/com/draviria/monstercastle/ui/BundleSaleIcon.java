/*
 * Countdown icon for a bundle sale, where a tap opens BundleSalePopup for that sale. When draw
 * finds that the end time has passed, it marks the sale ended, opens the popup once more and
 * deactivates the icon. deactive clears the sale reference and the popup's active flag.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.draviria.general.Alignment;
import com.draviria.general.Config;
import com.draviria.general.Direction;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.db.BundleSale;
import com.draviria.monstercastle.db.Collection;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;

public class BundleSaleIcon extends TimerPackIcon implements IClickListener {
	BundleSale bundleSale;

	public BundleSaleIcon(BundleSale bundleSale) {
		// The countdown end time and market id come from the bundle sale.
		super(bundleSale.getPackEndTime(), FixedGameAsset.NEW_SKIN, bundleSale.getPlan().getMarketId(), Direction.RIGHT, Alignment.RIGHT_TOP, "giftboxfin", "mcquesttimerbg");
		this.bundleSale = bundleSale;
		this.setListener(this);
	}

	@Override
	public void click(String buttonName) {
		// Runs the base click handling before opening the sale popup.
		super.click(buttonName);
		BundleSalePopup.getInstance(UiStage.getInstance(), this.bundleSale);
	}

	@Override
	public void deactive() {
		super.deactive();
		// Clears the popup's active flag together with the sale reference.
		BundleSalePopup.bundleSaleActive = false;
		bundleSale = null;
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// Nothing is drawn unless the icon is active and a table, and the game is neither in
		// preview mode nor visiting a neighbour.
		if(active && isTable && !Config.PREVIEW_MODE && !Config.VISITING_NEIGHBOR) {
			// Remaining time is measured against server time, and the sale counts as ended once it
			// reaches zero or less.
			if(endTime - GameStage.getServerTime() <= 0) {
				bundleSale.event = Collection.DAY_EVENT.END;
				BundleSalePopup.getInstance(UiStage.getInstance(), this.bundleSale);
				// deactive runs after the popup opens because it clears bundleSale.
				deactive();
			} else {
				super.draw(batch, parentAlpha);
			}
		}
	}
}
