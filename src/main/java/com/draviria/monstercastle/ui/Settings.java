/*
 * A single shared settings popup with music and effects volume sliders, ON/OFF notification
 * toggles, a Facebook login toggle and buttons that open other popups. The constructor reads the
 * layout, binds both sliders to the current volumes and fills each toggle label from the user's
 * saved settings, then colours it. Slider positions run from 0 to maxVolume and are divided by
 * maxVolume to give a volume between 0 and 1. Clicking a toggle flips its label and passes the new
 * value to User and, for two of them, to the notification manager. hide clears the static
 * instance.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.Config;
import com.draviria.general.GameMusic;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.backend.Utility;
import com.draviria.monstercastle.social.SocialNetwork;
import com.draviria.monstercastle.social.SocialNetworkName;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.user.User;
import com.draviria.notifications.NotificationType;

public class Settings extends Popup implements IClickListener
{
	//Buttons
	public static final String CLOSE_BUTTON = "close";
	/**
	 * Button names, which must match the names in the settings layout.
	 */
	public static final String ABOUT_KIWI = "abtkiwi";
	public static final String MORE_GAMES = "moregame";
	public static final String GAME_UPDATES = "game_updates";
	public static final String SYSTEM_UPDATES = "system_updates";
	public static final String COMMUNITY = "community_updates";
	public static final String INSTALL_BUTTON1="btn1";
	public static final String INSTALL_BUTTON2="btn2";
	
	//For FB
	private static final String FACEBOOK = "facebook_updates";
	
	//Slider
	public static final String MUSIC_SLIDER = "slidersetting1";
	public static final String FX_SLIDER = "slidersetting2";
	public static Slider musicSlider;
	public static Slider fxSlider;
	/**
	 * The top of the slider range. A slider value of 2500 gives a volume of 2500/10000 = 0.25.
	 */
	private static int maxVolume = 10000;
	private static boolean slidersInitialized = false;
	private static Settings popup = null;
	private UiStage uistage = null;

	/**
	 * A static listener that every instance shares. It turns the slider position into a music
	 * volume.
	 */
	private static Slider.ValueChangedListener mSliderListener = new Slider.ValueChangedListener() {
		
		@Override
		public void changed(Slider slider, float value) 
		{
			GameMusic.setVolume(value/maxVolume);
		}
	};
	private static Slider.ValueChangedListener fxSliderListener = new Slider.ValueChangedListener() {
		
		@Override
		public void changed(Slider slider, float value) 
		{
			GameSound.setVolume(value/maxVolume);
		}
	};

	public static void dispose() {
		popup = null;
	}
	/**
	 * The labels get their text before they are coloured, because setColor reads the text that
	 * updateNotifications writes.
	 */
	private Settings(UiStage uistage)
	{
		super(FixedGameAsset.NEW_SKIN,"layouts/popups/settings", FixedGameAsset.BIG_POPUP);
		updateSliderWidget();
		updateNotifications();
		updateColorTogglebutton();
		setListener(this);
		this.uistage = uistage;
		// On this build, the more-games button and its label are hidden and made untouchable, and
		// click also ignores that button name.
		if(Config.isAmazonBuild()) {
			Cell currentCell = getCell(MORE_GAMES);
			Cell labelCell = getCell(MORE_GAMES+"label");
			if(currentCell!=null) {
				Button widget = (Button) currentCell.getWidget();
				if(widget!=null) {
					widget.visible = false;
					widget.touchable = false;
				}
			}
			if(labelCell!=null) {
				Label widget = (Label) labelCell.getWidget();
				if(widget!=null) {
					widget.visible = false;
					widget.touchable = false;
				}
			}
		}
	}
	/**
	 * Returns the current instance without creating one. It is null before the first open and
	 * after hide.
	 */
	public static Settings getInstance()
	{
		return popup;
	}

	/**
	 * Creates the popup if needed and shows it on every call.
	 */
	public static Settings getInstance(UiStage uistage)
	{
		if (popup == null) {
			popup = new Settings(uistage);
		}
		popup.show();
		return popup;
	}

	public static void reInitialize() {
		if (popup != null) {
			popup.setSkin(UiHelper.getSkin("skin/newskin2"));
		}
	}

	@Override
	protected void setDimensions()
	{
		this.pad(0);
		width = Config.SETTINGS_POPUP_WIDTH;
		height = Config.SETTINGS_POPUP_HEIGHT;
		resetCoordinates();
	}

	@Override
	protected float getMarginX() {

		return 6;
	}

	/**
	 * The range is set before the value so the value falls inside it. For example, a current
	 * volume of 0.4 sets the slider to 4000.
	 */
	public void updateSliderWidget()
	{
		//Music
		Cell mCell = getCell(MUSIC_SLIDER);
		musicSlider = (Slider)mCell.getWidget();	
		musicSlider.setRange(0, maxVolume);
		musicSlider.setValueChangedListener(mSliderListener);
		float currVolume = GameMusic.getVolume();
		musicSlider.setValue(currVolume*maxVolume);
		mCell.setWidget(musicSlider);

		//FX
		Cell fxCell = getCell(FX_SLIDER);
		fxSlider = (Slider)fxCell.getWidget();
		fxSlider.setRange(0, maxVolume);
		fxSlider.setValueChangedListener(fxSliderListener);
		currVolume = GameSound.getVolume();
		fxSlider.setValue(currVolume*maxVolume);
		fxCell.setWidget(fxSlider);
		slidersInitialized  = true;
	}

	public void updateColorTogglebutton() {
		setColor("gameupdates");
		setColor("systemupdates");
		setColor("community");
		setColor("facebook");
	}

	/**
	 * A label reading "OFF" turns red and any other text turns green. A missing cell or a widget
	 * that is not a Label is skipped.
	 */
	private void setColor(String labelName)
	{
		Cell cell = getCell(labelName);
		if(cell == null) {
			return;
		}
		Object widget = cell.getWidget();
		if(widget instanceof Label) {

			Label updates = (Label)widget;

			if(updates.getText().equals("OFF"))
			{
				updates.setColor(Color.RED);
			}
			else {
				updates.setColor(Color.GREEN);
			}
		}

	}
	
	public void updateNotifications() {
		setNotification("gameupdates");
		setNotification("systemupdates");
		setNotification("community");
		setNotification("facebook");
	}

	/**
	 * Unlike setColor, this assumes the cell exists and holds a Label. The Facebook label reflects
	 * the live login state rather than a saved value.
	 */
	private void setNotification(String labelName)
	{
		Cell cell = getCell(labelName);				
		Label updates = (Label)cell.getWidget();		
		if(labelName.equals("gameupdates"))
		{			
			updates.setText(User.getUser().getGameUpdates());			
		}
		else if(labelName.equals("systemupdates"))
		{			
			updates.setText(User.getUser().getSystemUpdates());			
		}
		else if(labelName.equals("community"))
		{			 
			updates.setText(User.getUser().getCommunityUpdates());			
		}
		else if(labelName.equals("facebook")) {
			if(SocialNetwork.isLoggedIn(SocialNetworkName.FACEBOOK)){
				updates.setText("ON");
			}
			else {
				updates.setText("OFF");
			}
		}
	}

	@Override
	public void click(String buttonName)
	{
		// Clicks that arrive while the popup is hidden are ignored.
		if(this.isShown == false) return;
		if ( CLOSE_BUTTON.equals(buttonName))
		{
			GameSound.getSound("TAP").playSound();
			hide();
		}
		else if( ABOUT_KIWI.equals(buttonName))
		{
			GameSound.getSound("TAP").playSound();
			UiStage.ShowAboutkiwiPopup();
		}
		else if(!Config.isAmazonBuild() && MORE_GAMES.equals(buttonName))
		{
			GameSound.getSound("TAP").playSound();
			UiStage.ShowMoreGamesPopup();
		}
		else if(GAME_UPDATES.equals(buttonName))
		{
			GameSound.getSound("TAP").playSound();
			// toggleLabel returns the new label text. Utility.boolify turns it into the flag
			// passed to the notification manager.
			String isOn = toggleLabel("gameupdates");
			User.getUser().updateGameUpdates(isOn);
			Game.getNotificationManager().enableNotifications(Utility.boolify(isOn), NotificationType.GAME_PLAY);
		}
		else if(SYSTEM_UPDATES.equals(buttonName))
		{
			GameSound.getSound("TAP").playSound();
			String isOn = toggleLabel("systemupdates");
			User.getUser().updateSystemUpdates(isOn);
			Game.getNotificationManager().enableNotifications(Utility.boolify(isOn), NotificationType.GAME_REMINDER);
		}
		else if(COMMUNITY.equals(buttonName))
		{
			GameSound.getSound("TAP").playSound();
			// Community updates are only saved to User; no notification type is changed.
			String isOn = toggleLabel("community");
			User.getUser().updateCommunityUpdates(isOn);
		}
		else if(FACEBOOK.equals(buttonName)){
			// The Facebook toggle only acts when LevelUpPopup.showShareButton() allows it. It
			// opens the logout popup when logged in and the login popup otherwise.
			if(LevelUpPopup.showShareButton()) {
				if(SocialNetwork.isLoggedIn(SocialNetworkName.FACEBOOK)){
					FbLogoutPopup.getInstance(UiStage.uiStage);
				}
				else {
					FbLoginPopup.getInstance(UiStage.uiStage);
				}
			}
		}
	}

	/**
	 * Any text other than "ON" becomes "ON". Returns null when the cell is missing or does not
	 * hold a Label.
	 */
	private String toggleLabel(String labelName)
	{
		Cell cell = getCell(labelName);
		Object widget = cell != null ? cell.getWidget() : null;
		String isOn = null;
		if(widget instanceof Label) {
			Label updates = (Label)widget;
			if(updates.getText().equals("ON"))
			{
				updates.setText("OFF");
				updates.setColor(Color.RED);
			}
			else
			{
				updates.setText("ON");
				updates.setColor(Color.GREEN);
			}
			isOn = updates.getText().toString();
		}
		
		return isOn;

	}

	@Override
	public void show() {
		GameSound.getSound("MENU_OPEN").playSound();
		super.show();
	}
	
	/**
	 * Plays the close sound and clears the shared reference, so the next getInstance(uistage)
	 * builds a new popup.
	 */
	@Override
	public void hide() {
		GameSound.getSound("MENU_CLOSE").playSound();
		super.hide();
		popup = null;
	}
}
