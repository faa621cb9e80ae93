/*
 * Singleton about-screen popup whose named buttons open support, privacy, terms, home and FAQ
 * pages or compose an email. click dispatches on the button name, and only while the popup is
 * shown. hide clears the static instance, so the next getInstance builds a fresh popup rather than
 * reusing the hidden one. show and hide wrap the base behaviour with open and close sounds.
 */
package com.draviria.monstercastle.ui;

import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.GuidedTaskGroup;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.stage.UiStage;

public class AboutkiwiPopup extends Popup implements IClickListener {
	public static final String CLOSE_BUTTON = "close";
	public static final String HOME_BUTTON = "home";
	public static final String PRIVACY_BUTTON = "privacy";
	public static final String TERMS_BUTTON = "terms";
	public static final String INFO_BUTTON = "info";
	public static final String FAQ_BUTTON = "faq";
	public static final String SUPPORT_BUTTON = "support";
	private UiStage uistage = null;
	
	/**
	 * Shared instance, cleared by both dispose and hide.
	 */
	private static AboutkiwiPopup popup = null;

	public static void dispose() {
		popup = null;
	}
	
	/**
	 * Creates the popup on first use and shows it on every call.
	 */
	public static AboutkiwiPopup getInstance(UiStage uistage) {
		if (popup == null) {
			popup = new AboutkiwiPopup(uistage);
		}
		popup.show();
		return popup;
	}
	
    /**
     * Reapplies the skin only to a live instance; does nothing when none exists.
     */
    public static void reInitialize() {
        if (popup != null) {
            popup.setSkin(UiHelper.getSkin("skin/newskin2"));
        }
    }
	
	private AboutkiwiPopup(UiStage uistage) {
		super(FixedGameAsset.NEW_SKIN, "layouts/popups/aboutkiwiPopup", FixedGameAsset.BIG_POPUP);
		setListener(this);
		this.uistage = uistage;
		// The logo is loaded as a texture asset at a fixed 358 by 174 size.
		UiHelper.addMarketImage(this, UiHelper.getTextureAsset("ui/kiwilogo.png", 358, 174));
	}

	@Override
	protected void setDimensions() {
		// Padding is zeroed before the base class computes the size.
		pad(0);
		super.setDimensions();
	}
	
	/**
	 * The FAQ popup is suppressed while the first-use experience is active; the result tells
	 * whether it opened, though click ignores it.
	 */
	private static boolean handleFaqPopup(){
		if(!GuidedTaskGroup.isFueActive()) {
			return FaqPopup.getInstance();
		}else{
			return false;
		}
	}

	@Override
	public void click(String buttonName) {
		if (isShown) {
			if (SUPPORT_BUTTON.equals(buttonName)) {
				GameSound.getSound("TAP").playSound();
				Game.app.openURLinBrowser(Config.KIWI_SUPPORT);
				// Only the support link closes this popup; the privacy, terms and home links leave
				// it open.
				hide();
			} else if (FAQ_BUTTON.equals(buttonName)) {
				GameSound.getSound("TAP").playSound();
					// Opening the FAQ leaves this popup open underneath.
					handleFaqPopup();
			} else if (INFO_BUTTON.equals(buttonName)) {
				GameSound.getSound("TAP").playSound();

				String[] Tofield = new String[1];
				Tofield[0] = Config.KIWI_INFO;
				String[] CCfield = null;
				String[] BCCfield = null;
				String Subject = "Monsterama Park";
				String Text = "\n\n";
				// If no email client can be opened, an error popup appears and this popup stays
				// open; otherwise it closes.
				if (!Game.app.openDefaultEmailinBrowser(Tofield, CCfield,
						BCCfield, Subject, Text)) {
					UiStage.showEmailExceptionPopup();
				} else {
					hide();
				}

			} else if (PRIVACY_BUTTON.equals(buttonName)) {
				GameSound.getSound("TAP").playSound();
				Game.app.openURLinBrowser(Config.KIWI_PRIVACY_POLICY);
			} else if (TERMS_BUTTON.equals(buttonName)) {
				GameSound.getSound("TAP").playSound();
				Game.app.openURLinBrowser(Config.KIWI_TERMS_SERVICE);
			} else if (HOME_BUTTON.equals(buttonName)) {
				GameSound.getSound("TAP").playSound();
				Game.app.openURLinBrowser(Config.KIWI_HOME_URL);
			} else if (CLOSE_BUTTON.equals(buttonName)) {
				GameSound.getSound("TAP").playSound();
				hide();
			} else {
				// An unrecognised button name closes the popup without the tap sound, though hide
				// still plays the close sound.
				hide();
			}
		}
	}

	@Override
	public void show() {
		GameSound.getSound("MENU_OPEN").playSound();
		super.show();
	}
	
	@Override
	public void hide() {
		GameSound.getSound("MENU_CLOSE").playSound();
		super.hide();
		// Dropping the static reference forces getInstance to rebuild the popup next time.
		popup = null;
	}
}
