/*
 * Contract for the platform layer the game runs on, covering ads and cross-promotion, social and
 * leaderboard or achievement updates, network checks, asset downloads and storage paths,
 * preferences, push registration, logging, error display and exiting. Its methods take and return
 * plain values, Object handles or the game's own types rather than Android classes, so shared game
 * code can call it without platform imports.
 */
package com.draviria.general;

import com.draviria.crashreport.ICustomLogger;
import com.draviria.monstercastle.Game;
import com.draviria.social.INativeSocialHandler;
import com.draviria.util.UserPreference;

public interface ApplicationInterface {
    public int getUserLevel();

    public void setUserLevel(int playerLevel);

    public void closeAd();

    /**
     * y is a boxed Integer, so a caller may pass null.
     */
    public void showAd(String adNetwork, String adUnitId, Integer y);

    public INativeSocialHandler getSocialHandler();

    public void executeTask(Runnable runnable);

    /**
     * Returned as Object so callers stay free of platform types; the implementation decides what
     * it holds.
     */
    public Object getContextObject();

    public boolean onKeyDown();

    public void updateLeaderBoard(String boardId, long score, Object troop);

    public void updateAchievement(String achievementId, float progress, Object troop);

    public void showAchievementsOverlay();

    public void showOOMError();

    public void killGame();

    public void downloadAssets(int trimmedSizeInMB, String compressionType, String url, String md5, int size);

    public boolean isNetworkConnected();

    public boolean retryNetworkConnection();

    public void sendInstalledApps();

    public void showFiveStarPopup(int level);

    public String getBuildID();

    public boolean checkApplicationVersion();

    public long getElapsedTime();

    public String getExternalStorage();

    public void initTapjoy();

    public String getRelativePath();

    public long getNativeSize();

    public boolean shouldPlayMusic();

    public UserPreference getPreference();

    public void exitGame();

    public String getGoogleAdId();
    public void registerToC2DM();

    public void initializeGame(Game game);

    public void displayMessage(String msg); 

    public void downloadFbPics(int featuredItemId, String requestUri, String userId, int creditsPack2BuyId);

    public void showError();
    
    public void setLevelLimit(int levelLimit);
    
    public int getLevelLimit();
    
    public void showXpromoAd(int index);
    
    public void hideXpromoAd();

    public void initializeAssetsFolder();

	   public int getProfessorId();
	   
    public void afterInitialize();
	public void initDb();
	public void setCrittercismMetadata(String key, String value,String refreser);
	
	public void launchPackage(String packageName);
	
	public boolean openDefaultEmailinBrowser(String[] to,String[] cc,String[] bcc,String subject,String body);
	public void openURLinBrowser(String urlLink);
	public void showError(String error,String message,boolean kill);
	public ICustomLogger getCustomLogger();
	public void registerToGCM();
}
