/*
 * A HUD icon table kept in a static set, in which each name is registered at most once. A new icon
 * adds itself to packIcons and asks the HUD to repopulate its icons; remove(name) deactivates the
 * matching icons and repopulates again. An icon is drawn only while it is active, built as a
 * table, and Config.PREVIEW_MODE is off.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.draviria.general.Alignment;
import com.draviria.general.Config;
import com.draviria.general.Direction;
import com.draviria.monstercastle.stage.UiStage;

import java.util.HashSet;
import java.util.Set;

public class PackIcon extends HidingTable implements Comparable, IClickListener {
	private static final String LAYOUT = "";
	public static Set<PackIcon> packIcons = null;
	protected boolean active = false;
	protected boolean isTable = false;
	private String name;

	public PackIcon(Skin skin, String layOut, String name, Direction direction, Alignment alignment) {
		super(skin, layOut, direction, alignment, name);
		if (packIcons == null) {
			packIcons = new HashSet<PackIcon>();
		}
		// If an icon with this name already exists, the constructor returns early: this instance
		// keeps a null name, stays inactive, and is neither added to the set nor drawn.
		for (PackIcon pIcon : packIcons) {
			if (pIcon.name.equals(name))
				return;
		}
		this.name = name;
		setClickListener(this);
		isTable = true;
		active = true;
		packIcons.add(this);
		// getInstance is called before UiStage.hud is used, and its result is discarded.
		UiStage.getInstance();
		UiStage.hud.populatePackIcons();
	}

	public void deactive() {
		super.deactivate();
		remove();
		invalidateHierarchy();
		// Deactivated icons stay in packIcons; only dispose empties the set.
		active = false;
		hide();
	}

	@Override
	public void activate() {
		super.activate();
		active = true;
	}

	public void click(String buttonName) {
	}

	public boolean isActive() {
		return active;
	}

	public int compareTo(Object icon) {
		return 0;
	}

	public void draw(SpriteBatch spriteBatch, float parentAlpha) {
		if (active && isTable && !Config.PREVIEW_MODE) {
			super.draw(spriteBatch, parentAlpha);
		}
	}

	public static void remove(String name) {
		for (PackIcon pIcon : packIcons) {
			if (pIcon.name.equals(name))
				pIcon.deactive();
		}
		UiStage.hud.populatePackIcons();
	}

	public static void dispose() {
		if (packIcons != null)
			packIcons.clear();
		packIcons = null;
	}
}
