/*
 * A pack icon that counts down to its endTime and deactivates once that time passes. The
 * constructor loads the layout, fills the icon and time-label cells with nine-patches from the
 * monster-log skin, and routes clicks from the table and both images to this object. Each draw
 * compares endTime with the server time, splits the remaining seconds into hours, minutes and
 * seconds, writes them into the three labels, and only then draws the base table.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.Alignment;
import com.draviria.general.Config;
import com.draviria.general.Direction;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.stage.GameStage;

public class TimerPackIcon extends PackIcon implements Comparable, IClickListener {
	private static final String HOURS_LABEL = "hr";
	private static final String SECONDS_LABEL = "sec";
	private static final String MINUTES_LABEL = "min";
	private static final String LAYOUT = "";
	public long endTime;
	private static final String ICON = "icon";
	private static final String TIME_LABEL = "timelabel";
	
	public TimerPackIcon(long endTime, Skin packIconSkin, String backgroundImage, Direction direction, 
			Alignment alignment, String icon, String timeLabelImage){
		super(packIconSkin, "layouts/hud/packicon",backgroundImage, direction, alignment);
		this.endTime = endTime;
		setClickListener(this);
		Cell cell = getCell(ICON);
		Image iconWidget = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource(icon, NinePatch.class));
		cell.setWidget(iconWidget);
		iconWidget.setClickListener(this);
		
		cell = getCell(TIME_LABEL);
		Image timeLabelWidget = new Image(FixedGameAsset.MONSTERLOG_SKIN.getResource(timeLabelImage, NinePatch.class));
		cell.setWidget(timeLabelWidget);
		timeLabelWidget.setClickListener(this);
		
	}
	
	public void draw(SpriteBatch spriteBatch, float parentAlpha) {
		// Nothing is drawn at all, the base table included, unless the icon is active, is a table
		// and preview mode is off.
		if(active && isTable && !Config.PREVIEW_MODE) {
			// endTime and the server time must use the same unit, because the difference is
			// formatted as a count of seconds.
			long timeLeft = endTime - GameStage.getServerTime();
			// Once the end time is reached, this frame calls deactive() instead of drawing.
			if(timeLeft<=0)
				deactive();
			else {
				// For example, 3725 left gives "01:02:05", which parses to 1, 2 and 5 and is
				// re-padded to "01", "02" and "05" for the labels.
				String time = UiHelper.convertSecondsToString(timeLeft);
				String[] parts = time.split(":");
				int hrs = Integer.parseInt(parts[0]); 
				int min = Integer.parseInt(parts[1]); 
				int sec = Integer.parseInt(parts[2]);
				String hours = hrs < 10 ? "0"+hrs : ""+hrs;
				String minutes = min < 10 ? "0"+min : ""+min;
				String seconds = sec < 10 ? "0"+sec : ""+sec;
				replaceLabel(HOURS_LABEL, hours);
				replaceLabel(MINUTES_LABEL, minutes);
				replaceLabel(SECONDS_LABEL, seconds);
				super.draw(spriteBatch, parentAlpha);
			}
		}
	}
	
	public void click(String buttonName) {
		System.out.println("");
	}
	
	

}
