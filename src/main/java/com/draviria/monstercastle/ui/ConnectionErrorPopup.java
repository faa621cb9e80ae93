/*
 * Shows one shared popup when the backend connection fails, with text chosen by the error type and
 * two buttons, retry and exit. getInstance builds the instance lazily, re-enables retry, refreshes
 * the text and shows the popup when UiStage.uiStage is set and it is not already the current
 * popup. The last error type is kept in a static field so that a retry click can decide whether a
 * failed reconnect should make retry usable again. dispose only drops the static reference.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.backend.ConnectionErrorType;
import com.draviria.general.Config;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.stage.UiStage;

public class ConnectionErrorPopup extends Popup implements IClickListener
{
	private static final String RETRY_BUTTON = "retry";
	private static final String EXIT_BUTTON = "exit";
	
	public static ConnectionErrorPopup popup = null;
	
	private static UiStage uiStage = null;
	private static ConnectionErrorType errorType = ConnectionErrorType.NO_ERROR;
		
	public static void dispose()
	{
		popup = null;
	}
	
	public static ConnectionErrorPopup getInstance(final UiStage uistage, final ConnectionErrorType type)
	{
		// The instance is built once and reused; after dispose() the next call builds a new one.
		if (popup == null) 
		{
			popup = new ConnectionErrorPopup(uistage);
		}
		// Retry is re-enabled on every request, because an earlier retry click may have left it
		// disabled.
		popup.enableRetryButton();
		popup.setText(type);
		
		// When this popup is already the current one it is not shown again, so a repeated error
		// only updates the text.
		if(popup != (getCurrentPopup()) && UiStage.uiStage != null)
		{
			popup.show();
		}
		return popup;
	}
	
	public static void reInitialize()
	{
		if (popup != null)
		{
			popup.setSkin(UiHelper.getSkin("skin/newskin2"));
		}
	}

	@Override
	protected void setDimensions()
	{
		this.pad(0);
		this.width = Config.XP_POPUP_WIDTH;
		this.height = Config.XP_POPUP_HEIGHT;
		resetCoordinates();
	}
	
	private ConnectionErrorPopup(UiStage uiStage)
	{
		super(FixedGameAsset.NEW_SKIN, "layouts/popups/connectionErrorPopup", FixedGameAsset.QUEST_INTRO_POPUP);
		setListener(this);
		ConnectionErrorPopup.uiStage = uiStage;
	}
	
	public void setText(final ConnectionErrorType type)
	{
		// NO_ERROR is stored, but the labels keep whatever text they last had.
		errorType = type;
		if(type == ConnectionErrorType.NETWORK)
		{
			replaceLabel("heading", "MONSTERS ARE LOST!");
            replaceLabel("desc", "Oh no, we've lost you! Please confirm that you have Internet connection and try again.");
		}
		else if(type != ConnectionErrorType.NO_ERROR)
		{
			replaceLabel("heading", "MONSTER MAYHEM");
            replaceLabel("desc", "Monsters have gotten loose in our server room! Please reload in a little while - we'll be back.");
		}
	}
	
	public void enableRetryButton()
	{
		// Disabled means untouchable and checked; disableRetryButton sets both and
		// enableRetryButton clears both.
		Cell cell = getCell(RETRY_BUTTON);
		Button b = (Button)cell.getWidget();
		b.touchable = true;
		b.setChecked(false);
	}
	
	public void disableRetryButton()
	{
		Cell cell = getCell(RETRY_BUTTON);
		Button b = (Button)cell.getWidget();
		b.touchable = false;
		b.setChecked(true);
	}
	
	@Override
	public void deactivateButtons() {}
	
	@Override
	public void click(final String buttonName)
	{
		if (isShown)
		{
			if (RETRY_BUTTON.equals(buttonName))
			{
				GameSound.getSound("TAP").playSound();
				// Retry stays disabled after the attempt unless the reconnect reports failure for
				// a NETWORK error.
				disableRetryButton();
				// For example, NETWORK with a failed reconnect re-enables retry, while a
				// successful reconnect or any other error type resumes server sync with true.
				if(!(Game.app.retryNetworkConnection()) && errorType == ConnectionErrorType.NETWORK)
				{
					enableRetryButton();
				}
                else
                {
                    Game.serverSyncManager.resume(true); 
                }
			}
			else if (EXIT_BUTTON.equals(buttonName)) 
			{
				GameSound.getSound("TAP").playSound();
                hide();
                // Exit hides the popup, resumes sync with false and then leaves the game.
                Game.serverSyncManager.resume(false);
                Game.app.exitGame();
			}
		}
	}
	
	@Override
	public void hidePopup()
	{
		// The sound and base hide only happen while the instance and the UI stage both exist.
		if (popup != null && UiStage.uiStage != null)
		{
			GameSound.getSound("MENU_CLOSE").playSound();
			super.hidePopup();
		}	
	}
	
	@Override
    public void hide()
	{
		if (popup != null)
		{
			GameSound.getSound("MENU_CLOSE").playSound();
			super.hide();
		}
	}

    @Override
    public void show()
    {
        GameSound.getSound("MENU_OPEN").playSound();
        super.show();
    }
}
