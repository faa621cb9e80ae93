/*
 * Builds a one-off notice popup for users whose numeric id is at most maxUserID, and skips it
 * while GuidedTaskGroup.isFueActive() is true. getInstance creates a fresh popup on each
 * qualifying call and returns whatever update() reports. update passes on to the parent only if no
 * preference is stored under the id "freegold" and the server time has not passed expireDate.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.Config;
import com.draviria.general.GamePreference;
import com.draviria.monstercastle.GuidedTaskGroup;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.user.User;

public class OopsPopup extends CommonLEPopup {
	private static final String DEFAULT_TITLE = "FREE GOLD!";

	private static final String DEFAULT_DESCRIPTION = "We're continuing to fix issues from Hurricane Monstey.  In the meantime, we've credited all users FREE GOLD.";

	private static final String DEFAULT_IMAGE = "salegold.png";

	private static final long expireDate = 1348376749;

	private static final String id = "freegold";

	private static final long maxUserID = 3950457;

	public static boolean getInstance() {
		boolean added = false;
		// Long.parseLong throws NumberFormatException if the user id is not a plain number.
		if (!GuidedTaskGroup.isFueActive() && Long.parseLong(User.getUserId()) <= maxUserID) {
			OopsPopup popup = new OopsPopup();
			added = popup.update();
		}

		return added;
	}

	private OopsPopup() {
		super(id, DEFAULT_TITLE, "layouts/popups/shellMonsters", DEFAULT_DESCRIPTION, DEFAULT_IMAGE);
		Cell cell = getCell("firstDayStack");
		Table table = (Table) cell.getWidget();
		table.padTop(70);
		replaceLabel("buttonText", "OKAY");
	}

	@Override
	protected boolean update() {
		String s = GamePreference.getPreferences().getString(id, "");
		// The difference may be zero, so a server time equal to expireDate still passes.
		if (s.equals("") && (expireDate - GameStage.getServerTime()) >= 0) {
			return super.update();
		} else {
			return false;
		}
	}

	@Override
	protected void setDimensions() {
		pad(0);
		width = Config.CONGRATS_POPUP_WIDTH;
		height = 620;
		resetCoordinates();
	}

	/**
	 * Any button hides the popup.
	 */
	public void click(String buttonName) {
		hide();
	}
}
