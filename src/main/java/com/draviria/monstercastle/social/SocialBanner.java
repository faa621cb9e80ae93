/*
 * Draws the neighbor HUD banner while a neighbor is being visited. It shows either a countdown to
 * the next regenerated gift or a finished state when gifts are ready. The constructor puts the
 * banner image into the serialized layout's banner cell. draw resolves the finished-state table
 * once into a static field shared by all instances, and dispose clears that field.
 */
package com.draviria.monstercastle.social;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.Alignment;
import com.draviria.general.Config;
import com.draviria.general.Direction;
import com.draviria.monstercastle.actors.NeighborGift;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.ui.HidingTable;
import com.draviria.monstercastle.ui.UiHelper;

public class SocialBanner extends HidingTable
{
	private static final String	BANNER_TEXT			= "bannerText";
	private static final String	HOURS_LABEL			= "hr";
	private static final String	MINUTES_LABEL		= "min";
	private static final String	SECONDS_LABEL		= "sec";
	/**
	 * Cached on the first draw and shared by every banner; it keeps pointing at the old layout's
	 * table until dispose resets it.
	 */
	private static Table		finishedTable		= null;
	private static final String BANNER				= "banner";

	public SocialBanner(Skin skin, String serializedUi, Direction direction, Alignment align, String id)
	{
		super(skin, serializedUi, direction, align, id);
		Image image = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource("neighborhudmsg", NinePatch.class));
		Cell cell = getCell(BANNER);
		cell.setWidget(image);
	}
	
	public static void dispose()
	{
		finishedTable = null;
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha)
	{
		// Outside a neighbor visit the banner draws nothing at all.
		if(! Config.VISITING_NEIGHBOR)
			return;
		
		if(finishedTable == null)
		{
			finishedTable = (Table) getCell("finishedState").getWidget();
		}
		
		if(! NeighborGift.hasFinishedGifts())
		{
			finishedTable.visible = false;
			// The first gift's ready time, in server milliseconds; for example,
			// 90,000 ms ahead gives 90 seconds.
			long nextGiftReadyTimeMillis = NeighborGift.getRegeneratingTime();
			// Integer division drops part-seconds, so 999 ms left gives 0.
			long remainingTimeInSec = (nextGiftReadyTimeMillis - GameStage.getServerTimeInMillis()) / 1000;
			// When the time is up, nothing at all is drawn.
			if(remainingTimeInSec > 0)
			{
				String time = UiHelper.convertSecondsToString(remainingTimeInSec);
				// Needs at least three colon-separated integer fields in hours, minutes, seconds
				// order; for 3725 seconds the labels would read 1, 2 and 5.
				String[] splitString = time.split(":");
				int hours = Integer.parseInt(splitString[0]);
				int minutes = Integer.parseInt(splitString[1]);
				int seconds = Integer.parseInt(splitString[2]);

				replaceLabel(HOURS_LABEL, hours);
				replaceLabel(MINUTES_LABEL, minutes);
				replaceLabel(SECONDS_LABEL, seconds);
				super.draw(batch, parentAlpha);
			}	
		}
		else
		{
			// With gifts ready, the countdown labels keep their last values and the finished table
			// is shown instead.
			finishedTable.visible = true;
			super.draw(batch, parentAlpha);
		}
	}
}
