/*
 * Extends the libGDX flick scroll pane so outside code can ask for a scroll of one fixed step by
 * setting a flag. The next act applies the step and clears the flag, then publishes the scroll
 * position and its limit as ints after the parent's own act has run.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.FlickScrollPane;
import com.draviria.general.Config;

/**
 * A scroll pane that the HUD arrows scroll: setting clickUp or clickDown moves it by
 * Config.QUEST_ICON_SCROLL_DISTANCE_PER_CLICK on the next act, clamped to the pane. amountY and
 * maxY mirror the scroll position and its limit for the arrow states.
 */
public class CustomPane extends FlickScrollPane {
	public boolean clickUp = false;
	public boolean clickDown = false;
	public int amountY = 0;
	public int maxY = 0;

	public CustomPane() {
		super();
	}

	public CustomPane(Actor widget, String name) {
		super(widget, name);
	}

	public void setWidget(GenericTable widget) {
		super.setWidget(widget);
	}

	@Override
	public void act(float delta) {
		// If both flags are set, up wins because the up distance is checked first. Both flags are
		// cleared afterwards, so each set scrolls exactly once.
		if (clickUp || clickDown) {
			float distance = clickUp ? -Config.QUEST_ICON_SCROLL_DISTANCE_PER_CLICK : Config.QUEST_ICON_SCROLL_DISTANCE_PER_CLICK;
			// Clamps the target between 0 and the limit. With a step of 30, scrollY 10 moving up
			// gives -20, which clamps to 0. A negative maxY also clamps to 0.
			float target = Math.min(Math.max(getScrollY() + distance, 0), Math.max(getMaxY(), 0));
			setScrollY(target);
			clickUp = false;
			clickDown = false;
		}
		super.act(delta);
		// These are read after super.act, so they include this frame's fling as well as the step
		// set above.
		amountY = (int) getScrollY();
		maxY = (int) getMaxY();
	}
}
