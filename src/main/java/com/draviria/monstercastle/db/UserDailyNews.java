/*
 * Holds a daily-news flag and opens the daily news popup through UiStage.
 */
package com.draviria.monstercastle.db;

import com.draviria.monstercastle.stage.UiStage;

public class UserDailyNews {

	public boolean show_news = false;
	
	public void showDailyNews()
	{
		UiStage.showDailyNewsPopup(true);
	}
}
