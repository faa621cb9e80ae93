/*
 * Runs the libGDX application lifecycle for the game. create sets up the splash assets and input.
 * render steps through a frame-by-frame loading sequence and then draws the game and UI stages.
 * pause, resume and dispose save state, log session events and tear things down. Loading is split
 * between the render thread, which polls flags such as firstRender, secondRender,
 * progressBarLoaded, assetsLoaded and gameInitialized, and a background thread that updates the
 * market database and fills dbLoader. Most collaborators live in static fields shared with the
 * rest of the program, and server responses are queued as Runnables that run one per drawn frame.
 */
package com.draviria.monstercastle;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Logger;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.draviria.Log.LOG_LEVEL;
import com.draviria.Log.Log;
import com.draviria.adnetwork.IAnalyticsTracker;
import com.draviria.backend.ConnectionErrorType;
import com.draviria.backend.GameResponse;
import com.draviria.backend.GameServerNotifier;
import com.draviria.backend.NetworkMonitor;
import com.draviria.backend.ServerAction;
import com.draviria.backend.ServerSyncManager;
import com.draviria.billing.BaseAppBillingManager;
import com.draviria.crashreport.DiffDataSender;
import com.draviria.db.PendingDownload;
import com.draviria.db.PlanPurchaseTransaction;
import com.draviria.events.EventManager;
import com.draviria.general.ApplicationInterface;
import com.draviria.general.Config;
import com.draviria.general.GameMusic;
import com.draviria.general.GamePreference;
import com.draviria.general.GameSound;
import com.draviria.general.GameSoundviaMediaPlayer;
import com.draviria.general.LoadingAnimator;
import com.draviria.monstercastle.actors.AtlasAnimator;
import com.draviria.monstercastle.actors.GameRoom;
import com.draviria.monstercastle.actors.Gift;
import com.draviria.monstercastle.actors.NeighborGift;
import com.draviria.monstercastle.actors.ParticleEffectAnimator;
import com.draviria.monstercastle.assets.AssetType;
import com.draviria.monstercastle.assets.AtlasAnimationAsset;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.assets.GameAssetManager.TextureAsset;
import com.draviria.monstercastle.backend.MCNetworkMonitor;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.backend.ServerConfig;
import com.draviria.monstercastle.backend.Utility;
import com.draviria.monstercastle.db.Asset;
import com.draviria.monstercastle.db.AssetCategory;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.DatabaseLoader;
import com.draviria.monstercastle.db.DbObjectCache;
import com.draviria.monstercastle.db.DiscountedPlan;
import com.draviria.monstercastle.db.GameParameter;
import com.draviria.monstercastle.db.GenericDbHelper;
import com.draviria.monstercastle.db.IAnimation;
import com.draviria.monstercastle.db.SaleItem;
import com.draviria.monstercastle.db.UserAsset;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserDownloads;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.gamecircle.GameAchievement;
import com.draviria.monstercastle.notifications.IGameNotificationManager;
import com.draviria.monstercastle.slots.SpinnerParameter;
import com.draviria.monstercastle.social.SocialNetwork;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.tapjoy.ITapjoyTasks;
import com.draviria.monstercastle.themes.ThemeAsset;
import com.draviria.monstercastle.ui.BabynatorMenu;
import com.draviria.monstercastle.ui.ConnectionErrorPopup;
import com.draviria.monstercastle.ui.MarketTable;
import com.draviria.monstercastle.ui.MonsterLog;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.ui.QueuedPopup;
import com.draviria.monstercastle.ui.SocialWaitingPopup;
import com.draviria.monstercastle.user.User;
import com.draviria.services.CommonStorageManager;
import com.draviria.util.Constants;
import com.draviria.util.CrossPromoGame;
import com.draviria.util.ServerResponseData;
import com.draviria.util.UserPreference;
import com.draviria.util.Utilities;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Future;

public class Game implements ApplicationListener, InputProcessor,GameServerNotifier {
    private static final String TAG = Game.class.getSimpleName();
    public Logger logger = new Logger(Game.class.getName());
    private SpriteBatch loadingBatch;
    private BitmapFont loadingFont , loadingNeighborFont;

    /**
     * Particle effect drawn on the loading screens while touchAnimatorEnabled is set; touches made
     * before input is enabled move it to the finger.
     */
    private ParticleEffectAnimator backgroundAnimator;
    /**
     * Walking monster drawn on the neighbor loading screen; initializeMonsterAnimation builds it
     * once and reuses it on later visits.
     */
    private AtlasAnimator monsterAnimator;
    private final String MONSTER = "Mixos";
    private final String MONSTER_ANIMATOR_NAME = "animations/" +MONSTER+ "/celebrateWalkMixosAdult";
    /**
     * Set by touchDown and cleared by touchUp while input is disabled, so the loading particle
     * effect shows only while a finger is down.
     */
    private boolean touchAnimatorEnabled;
    
    /**
     * Splash image, loaded synchronously in initializeGame so the first frame can draw it;
     * gameLoadingAsset replaces it once the progress bar is set up and that image has loaded.
     */
    private TextureAsset kiwilogoTextureAsset;
    private TextureAsset gameLoadingAsset;
    /**
     * Created by initializeLoadingBar when the progress bar skin is requested; render waits for
     * its isDrawingComplete before it initializes the game.
     */
    private LoadingAnimator loadingBar;
    
    /**
     * Both stages get input and are drawn in drawStages; dispose nulls both, and uiStage stays
     * null until loading finishes, which the touch handlers check.
     */
    GameStage gameStage = null;
    UiStage uiStage = null;
    /**
     * firstRender and secondRender mark the first two frames after create or resume.
     * firstRenderAfterStart is set only by initializeGame(), so a resume does not repeat the
     * cross-promo ad call.
     */
    private boolean assetsLoaded = false, firstRender = true, firstRenderAfterStart=true, secondRender = false;
    /**
     * Blended loading progress from 0 to 100, recomputed by the loading screen each frame.
     */
    private int percentageLoaded=0;
    /**
     * Set once the stages and user data are ready; keyDown and pause check it, and
     * friendlyDispose, dispose and refresh clear it so render runs the loading sequence again.
     */
    public boolean gameInitialized = false;
    /**
     * Set on every drawn frame and cleared by pause and friendlyDispose; while it is false,
     * touches drive the loading particle effect instead of the stages.
     */
    public boolean enableInput = false;
    /**
     * musicPaused starts true so the first drawn frame can start music; loggedStartEvent guards
     * the one-time app-start block in drawStages.
     */
    private boolean musicPaused = true, loggedStartEvent = false;
    public static ApplicationInterface app;
    public User user = null;
    /**
     * initMarketDb starts its thread only while both flags are false; pause clears just
     * dbThreadInitialized, so a resume after loading does not start the thread again.
     */
    public boolean dbThreadInitialized = false, userDataLoaded = false;
    /**
     * Filled by the DB thread; render waits for its userData to become non-null, and loadUserData
     * applies that data and then drops it.
     */
    public DatabaseLoader dbLoader = null; 
    
    private static BaseAppBillingManager billingManager;
    private static IGameNotificationManager gameNotificationManager;
    private Thread dbThread = null;
    /**
     * Makes FixedGameAsset.loadSkins run once per load; initializeGame resets it.
     */
    private boolean skinsLoaded = false;
    /**
     * render loads skins only when progressBarLoaded and renderedLoadingBar are both true; until
     * then each frame just draws the loading screen.
     */
    private boolean progressBarLoaded = false;
    private boolean renderedLoadingBar;

    /**
     * While this is null, pause skips notifications, flushPreferences does nothing and resume
     * skips the pending plans.
     */
    private ConnectionSource connectionSource;

    /**
     * Makes sure app.initializeGame(this) is called only once per instance; resume, refresh and
     * dispose never reset it.
     */
    private boolean gameStarted =  false;
    /**
     * Set on every first render; render stops waiting for textures 30000 ms after it.
     */
    private long assetLoadStartTime = 0;

    public static IAnalyticsTracker analyticsTracker;
    
    /**
     * loadNeighborTime holds the visitNeighbor timestamp until the neighbor's park is initialized,
     * then elapsed seconds.
     */
    public static long loadTime = 0, loadNeighborTime = 0;
    public static long timeToAdjust = 0;
    /**
     * Set on the first drawn frame after the start events are logged; dispose clears it.
     */
    public static boolean gameStagesInited = false;
    public static ServerSyncManager serverSyncManager = null;
    public static NetworkMonitor networkMonitor = null;
    public static ITapjoyTasks tapjoyInstance = null;
    /**
     * Incremented by drawStages once per drawn frame and logged on each first render.
     */
    public static long frameNumber = 0; 
    /**
     * resume checks it: any value other than NO_ERROR, once user data is loaded, hides the
     * connection error popup and resumes server sync.
     */
    public static ConnectionErrorType connectionError = ConnectionErrorType.NO_ERROR;
    
    /**
     * Set whenever keyDown handles Back or Escape; dispose clears it.
     */
    public static boolean backButtonPressed = false;
    private static final Random rand = new Random();
    /**
     * Seconds since the epoch. create, resume and the first drawn frame reset it, and the session
     * length sums are measured from it.
     */
    private static long sessionStartTime = System.currentTimeMillis()/1000;
    /**
     * Set by logSessionStartIfTrue; pause and dispose log lastPauseTime minus this as the
     * primitive session length.
     */
    private long sessionPrimitiveStartTime;
    private static long sessionPauseTime;
    /**
     * Sum of foreground intervals in seconds, logged on EXIT; resume zeroes it after a break
     * longer than the resume threshold.
     */
    private static int sessionLengthCumulative = 0;
    /**
     * Created lazily by setRunnableAfterLoading; drawStages runs the oldest entry each drawn
     * frame, so queued work waits until the game is on screen.
     */
    public static List<Runnable> runnable = null;
    public static boolean gamePaused = false;
    public static boolean gameExiting = false;
    /**
     * Polled by checkForXPromoTask on loading and drawn frames of the player's own park, then
     * cleared once done.
     */
    public static Future<CrossPromoGame> xPromoTask = null;
    /**
     * Starts as the app's external storage and is replaced by the download directory in
     * afterInitialization; file paths are built by appending names to it.
     */
    public static String storagePath;
    public static String status = "";
    public static List<String> processedTransactions = new ArrayList<String>();
    public static Exception sqlException;

    /**
     * Leaves every collaborator and static field unset; connectionSource stays null until
     * setConnectionSource.
     */
    public Game() {
    	super();
    }

    /**
     * Delegates with null for every other collaborator, so app, and therefore storagePath, end up
     * null.
     */
    public Game(ConnectionSource connectionSource){
        this(connectionSource,null,null,null,null,null,null,null);
    }
    /**
     * Stores the collaborators, most of them in static fields, so building a second Game replaces
     * them for all code that reads Game statics. A new network monitor and database loader are
     * also created.
     */
    public Game(ConnectionSource connectionSource, User user,ApplicationInterface _app,BaseAppBillingManager billingManager,
    		IGameNotificationManager gameNotificationManager,ServerSyncManager serverSyncManager,ITapjoyTasks _tapjoyInstance, IAnalyticsTracker _analyticsTracker){
        super();
        this.connectionSource = connectionSource;
        this.user = user;
        Game.app = _app;
        Game.billingManager = billingManager;
        Game.gameNotificationManager = gameNotificationManager;
        ServerApi.setSyncManager(serverSyncManager);
        Game.serverSyncManager = serverSyncManager;
        Game.tapjoyInstance = _tapjoyInstance;
        Game.analyticsTracker = _analyticsTracker;
        Game.storagePath = Game.app != null ? Game.app.getExternalStorage() : null;
        Game.networkMonitor = new MCNetworkMonitor();
        dbLoader = new DatabaseLoader();
        // Reads the static networkMonitor, so it has to run after the monitor is assigned above.
        initNetworkConfig();
    }
    
    /**
     * Must be set before create when a constructor without a connection source was used, because
     * initializeGame builds the download DAO from it.
     */
    public void setConnectionSource(ConnectionSource connectionSource){
        this.connectionSource = connectionSource;
    }
    
    /**
     * Back or Escape, when the app does not consume it and the game is ready, hides the top popup,
     * the top queued popup, or shows the exit popup when none is open. In debug builds R, V, T and
     * volume-up trigger refresh, a neighbor visit, a revert and an ad. Other keys go to the game
     * stage. Every path returns false.
     */
    @Override
    public boolean keyDown(int keycode) {
    	if (keycode == Keys.BACK || keycode == Keys.ESCAPE) {
    		if (!app.onKeyDown() && enableInput && gameInitialized) {
    			if (Popup.getCurrentPopup() == null) {
    				if(QueuedPopup.getCurrentPopup() == null)
    					UiStage.showExitGamePopup(); // This is for show the Exit popup when all the popups are closed.(Mostly on first screen of game)
    				else
   						QueuedPopup.getCurrentPopup().hide();
   				} else {
   					//dont allow connection error popup to be closed by back button
   					if(!(Popup.getCurrentPopup() instanceof ConnectionErrorPopup))
   						Popup.getCurrentPopup().hideClose();
   				}
    			// Set even when a connection error popup stays open.
    			Game.backButtonPressed = true;	
    		}
    	} else {
    		if (Config.DEBUG && keycode == Keys.R) {
    			refresh();
    		} else if (Config.DEBUG && keycode == Keys.V) {
    			visitNeighbor("531");
   			} else if (Config.DEBUG && keycode == Keys.T) {
   				revertback();
    		} else if (Config.DEBUG && keycode == Keys.VOLUME_UP) {
    			app.showAd("default", "10", 10);
    		} else {
    			gameStage.keyDown(keycode);
    		}
    	}
        return false;
    }
    
    @Override
    public boolean keyUp(int keycode) {
        return false;
    }
    
    @Override
    public boolean keyTyped(char character) {
            return false;
    }

	@Override
	public boolean touchMoved(int x, int y) {
		gameStage.touchMoved(x,y);
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		gameStage.scrolled(amount);
		return false;
	}
	
    /**
     * Rebuilds the game in place: both stages are cleared, pause and dispose save and tear down,
     * and create restarts the loading sequence from the first frame. dispose nulls the billing
     * manager and User.user, so both are kept and restored before create.
     */
    private void refresh() {
        BaseAppBillingManager billing = billingManager;
        uiStage.clear();
        gameStage.clear();
        pause();
        dispose();
        User.user = user; // create() loads this user's park again
        billingManager = billing; // and buys through the same billing manager
        loggedStartEvent = false; // the reload's first drawn frame starts a session again
        gameInitialized = false;
        create();
    }
    /**
     * Switches to a neighbor's park without a full dispose. friendlyDispose must run first because
     * it clears gifts by the current user's id. The neighbor flags then route loading through the
     * neighbor screen, and render reloads the market and user data on the following frames.
     */
    public void visitNeighbor(String neighborID) {
		// Start timestamp; render turns it into elapsed seconds once the neighbor's park is
		// initialized.
		loadNeighborTime = System.currentTimeMillis();
        friendlyDispose();
        this.user = new User(neighborID);
        Config.VISITING_NEIGHBOR = true;
        Config.USE_NEIGHBOR_URL = true;
        initializeMonsterAnimation();
        dePrioritizeAllMissingDownloads();
    }
    /**
     * Returns to the signed-in user's park the same way; NeighborGift.alreadyShown is reset so
     * neighbor gifts can show on a later visit.
     */
    public void revertback(){
        friendlyDispose();
        this.user = User.user; // set the user back to the authenticated user;
        Config.VISITING_NEIGHBOR = false;
        NeighborGift.alreadyShown = false;
        initializeMonsterAnimation();
        dePrioritizeAllMissingDownloads();
    }
    /**
     * Deletes every pending download row whose minLevel is Integer.MIN_VALUE, using the cached
     * DAO. An SQL exception ends the loop early and is only printed.
     */
    private void dePrioritizeAllMissingDownloads(){
        try {
            Dao<PendingDownload,Integer> pendingDownloadDao = DbObjectCache.getDao(PendingDownload.class,1);
            List<PendingDownload> pendingDownloads = pendingDownloadDao.queryForAll();
            for(PendingDownload pd:pendingDownloads){
                if(pd.minLevel == Integer.MIN_VALUE) pendingDownloadDao.delete(pd);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the animator once and reuses it. Every call, including each neighbor loading frame,
     * asks for the animation asset, which loads it synchronously. The start x is
     * (VIEWPORT_WIDTH-256)/2, for example 112 for a width of 480; the y is
     * (2*VIEWPORT_HEIGHT-256)/4, for example 336 for a height of 800.
     */
    private void initializeMonsterAnimation(){
        if(monsterAnimator == null){
        	monsterAnimator = new AtlasAnimator("walkingMixos",(Config.VIEWPORT_WIDTH-256)/2 ,(2*Config.VIEWPORT_HEIGHT-256)/4,-128,Config.VIEWPORT_WIDTH-128);

	       monsterAnimator.setCurrentAnimation(new IAnimation(){
		       @Override
		       public int getFPS() { return 12; }
		       @Override
               public int getTotalFrames() {
            	   return 12; //range of frames for walking
              }
              @Override
              public String getName() {
                  return "walkMixosAdult";
              }
              @Override
              public boolean isWalkable() {
                  return true;
              }
              @Override
              public float getStepSize() {
                  return 0f;
           }
              @Override
              public AtlasAnimationAsset getAnimationAsset() {
            	  // Same path as MONSTER_ANIMATOR_NAME with ".txt" added.
            	  String key = "animations/"+"Mixos"+"/celebrateWalkMixosAdult"+ ".txt";
              AtlasAnimationAsset fps30Asset = AtlasAnimationAsset.getAnimationAsset(key, AssetType.MONSTERANIMATION);
              // Blocks until the atlas is loaded, so the caller always gets a usable asset.
              fps30Asset.syncLoad();

              return fps30Asset;
              }
           });
        }
        // load the walking animation's asset
        monsterAnimator.currentAnimation.getAnimationAsset();
    }

    
    
	@Override
	public void create() {
        initializeGame();
        gameStage = GameStage.getInstance();
        Gdx.input.setInputProcessor(this);
        // Catch the back key so keyDown handles it.
        Gdx.input.setCatchBackKey(true); 
        loadingBatch = new SpriteBatch();
        loadTime = System.currentTimeMillis();
        loadingStartTime = System.currentTimeMillis();
        // Milliseconds divided by 1000 gives seconds.
        sessionStartTime = loadingStartTime/1000;
	}

    /**
     * Resets per-load state and prepares the splash. The logo is loaded synchronously and marked
     * to always reload; the loading image is only constructed here and is loaded later by
     * renderLoadingScreen.
     */
    private void initializeGame(){
        try{
        	// A failure here is printed and setup continues without the download DAO.
        	AssetHelper.downloadDao = DaoManager.createDao(connectionSource, PendingDownload.class);
            PendingDownload.initialize(AssetHelper.downloadDao);
        }catch (Exception e) {
            e.printStackTrace();
        }
        ThemeAsset.setCurrentTheme(ThemeAsset.defaultTheme);
        Group.debug = false;
        skinsLoaded = false;
        Config.initialize();
        assetsLoaded = false;
        firstRender = true;
        firstRenderAfterStart = true;
        kiwilogoTextureAsset = new TextureAsset("kiwilogo.cim",0,0,480,800,Pixmap.Format.RGB888, AssetType.DEFAULT);
        kiwilogoTextureAsset.syncLoad();
        kiwilogoTextureAsset.setAlwaysReload(true);

        gameLoadingAsset = new TextureAsset("loadingGame.cim",0,0,480,800,Pixmap.Format.RGB888, AssetType.DEFAULT);
        Config.make16bitForShittyDevices();
        Config.make16bitForLargeVideoMemory();
        
        /**
         * We want to initialize the FixedGameAsset after setting the format.
         * */
        FixedGameAsset.initialize();
        // Particle effect centered on the viewport until a touch moves it.
        backgroundAnimator = new ParticleEffectAnimator("particleEffects/loadingmonsters",Config.VIEWPORT_WIDTH/2,Config.VIEWPORT_HEIGHT/2);
    }
    /**
     * Makes sure the plan purchase table exists, then hands its DAO to PlanPurchaseTransaction. A
     * failed table creation is printed and initialization still runs. resume calls this for the
     * player's own park when a connection source is set.
     */
    public static void processPendingPlans(){
        try {
            TableUtils.createTableIfNotExists(AssetHelper.getConnectionSource(), PlanPurchaseTransaction.class);
        }catch (SQLException e){
            e.printStackTrace();
        }
        PlanPurchaseTransaction.initializeWithDao(AssetHelper.getPlanPurchaseTransacionDao());
    }
    /**
     * Called on every loading frame; the flags limit it to one thread per load. The connection
     * source and DAO caches are reset on the render thread before the thread starts.
     */
    private void initMarketDb(){
    	if(!dbThreadInitialized && ! userDataLoaded){
    		dbThreadInitialized = true;
    		AssetHelper.setConnectionSource(connectionSource);
    		AssetHelper.dispose();
    		DbObjectCache.clear();
    		dbThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Own-park loads first call initTapjoy, copy the database, flush and resume
                    // server sync and update the schema. Neighbor loads go straight to the market
                    // update.
                    if(!Config.USE_NEIGHBOR_URL){
                        Game.app.initTapjoy();
                        try {
                        	// A failed copy is ignored and loading goes on.
                        	Utility.copyDataBaseDBToSDCard();
                        }catch (Exception e){
                            ;
                        }
                        Game.serverSyncManager.flushPendingActions();
                        Game.serverSyncManager.resume(true);
                        if(!ServerConfig.REPLACE_LOCAL_DB){
                            try {
                                // Skipped when the local database is to be replaced.
                                GenericDbHelper.updateSchema(connectionSource);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                        // Fills dbLoader, whose userData and progress render polls on the
                        // following frames.
                        dbLoader.updateMarket(user);
                        Thread.yield();
                }
            }, "DB-Thread");
            dbThread.start();
    	}
    }
    
    /**
     * Chooses the sound backend after Config can disable sound: SoundPool when SOUND_VIA_SOUNDPOOL
     * is set, otherwise MediaPlayer. pause stops sounds through the same choice.
     */
    private void updateMusicInfo(){
        GameMusic.init();
        Config.disableSoundForUnsupportedDevices();
        Gdx.app.log(TAG,"Playing sound via soundpool:"+ Config.SOUND_VIA_SOUNDPOOL);
        if(Config.SOUND_VIA_SOUNDPOOL) GameSound.init();
        else GameSoundviaMediaPlayer.init();
    }
    
    private void loadUserData(){
        loadUserData(Config.USE_NEIGHBOR_URL);
    }
    /**
     * Applies the loaded user data, then drops dbLoader's reference, so render's wait on
     * dbLoader.userData can succeed only once per load.
     */
    private void loadUserData(boolean isNeighbour){
        dbLoader.userData.updateUserData(isNeighbour);
        dbLoader.userData = null;
        userDataLoaded = true;
    }
	@Override
	public void resize(int width, int height) {
		
	}
	/**
	 * Stamped in create and copied, in seconds, into sessionStartTime.
	 */
	private long loadingStartTime;


	@Override
    public void render() {
	    // Advances asynchronous asset loading before anything checks whether textures are ready.
	    GameAssetManager.assetManager.update();
	    Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	    Gdx.gl.glClearColor(Config.BACKGROUND_COLOR.r, Config.BACKGROUND_COLOR.g, Config.BACKGROUND_COLOR.b, Config.BACKGROUND_COLOR.a);
	    checkXPromo:
	    {	
    	    if(firstRender)
            {
                Gdx.app.log("Game.java","reloading game"+Game.frameNumber);
                TextureAsset.isAllLoaded();
                renderLoadingScreen();
                // Starts the 30-second limit on waiting for textures.
                assetLoadStartTime = System.currentTimeMillis();
                firstRender = false;
                secondRender = true;
                // The cross-promo ad is shown only on the first render after start, not after a resume.
                if(app!=null && firstRenderAfterStart){
                    int currentLevel = 0;
                    try
                    {
                	// If reading the level fails, the ad call goes out with level 0.
                	currentLevel = UserResource.getInt(ResourceType.LEVEL);
                	Gdx.app.log(TAG, "currentLevel obtained for showXpromoAd call is: "+currentLevel);
                    }catch(Exception e){
                	Gdx.app.log(TAG,"Exception occurred while getting currentLevel for showXpromoAd call");
                	e.printStackTrace();
                    }
                    
                    Gdx.app.log(TAG, "Calling showXpromoAd with Level as: "+currentLevel);
                    app.showXpromoAd(currentLevel);
                    firstRenderAfterStart = false;
                }else{
                    Gdx.app.log("Game.java", "Game resumed after pause hence not making showXpromoAd call");
                }
                // The first frame ends here, so the second-frame work always runs on a later
                // frame.
                break checkXPromo;
            }
            
            if(secondRender){
                if(!gameStarted){
                    // make sure initializeGame() is called only once
                    app.initializeGame(this);
                    gameStarted = true;
                }
                // Neighbor visits ask for no resource diff.
                if (!Config.VISITING_NEIGHBOR) {
        			getResourcesDiff();
        		}
                secondRender=false;
            }
            
            initMarketDb();// is asynchronous call
            
            if(!Config.USE_NEIGHBOR_URL){
                checkForXPromoTask();
            }

            // Until the progress bar is set up and has been drawn once, each frame draws only the
            // loading screen and ends.
            if(progressBarLoaded && renderedLoadingBar){
                if(!skinsLoaded){
                   FixedGameAsset.loadSkins();
                   skinsLoaded = true;
                }
            }else{
                renderLoadingScreen();
                break checkXPromo;
            }

            if(assetsLoaded){
                    if(!gameInitialized){

                            renderLoadingScreen();
                            // Setup waits until, on the same frame, the DB thread has produced
                            // userData, the app version check passes and the loading bar has
                            // finished drawing.
                            if(dbLoader.userData != null && app.checkApplicationVersion() && loadingBar.isDrawingComplete == true){
                                    // Music, storage paths and folders are set up only for the
                                    // player's own park.
                                    if(!Config.USE_NEIGHBOR_URL)afterInitialization();

                                    // The game stage is initialized before the user data is
                                    // applied, and the UI stage after it.
                                    GameStage.getInstance().initialize();
                                    loadUserData();
                                    uiStage = UiStage.getInstance();
                                    uiStage.initialize();
                                    if (!Config.VISITING_NEIGHBOR) {
                                            getResourcesDiff();
                                    }
                                    gameInitialized = true;
                                    // loadTime holds a start timestamp up to this point and then
                                    // becomes elapsed seconds. It is set to a timestamp in
                                    // create, so only the load that logs the start event measures it.
                                    if (!loggedStartEvent) loadTime = (System.currentTimeMillis() - loadTime)/1000;
                                    // Logs the neighbor load time in seconds, e.g. 4500 ms elapsed
                                    // gives 4.
                                    if(Config.VISITING_NEIGHBOR) {
                                            loadNeighborTime = (System.currentTimeMillis() - loadNeighborTime)/1000;
                                            Log.d("BI EVENT", "logging app_metrics event for neighbor load time; load time: "+loadNeighborTime);
                                            EventManager.logMetricsEvent(Gdx.graphics.getFramesPerSecond(), new ServerResponseData(), -1, -1, -1, (int)loadNeighborTime, -1);
                                    }
                                    if(!Config.USE_NEIGHBOR_URL){
                                        // Pending downloads start only when the game parameter
                                        // enables them.
                                        if(GameParameter.enablePendingDownloads()){
                                            UserDownloads.initPendingDownloads();
                                        }
                                        UserResource.processXPromoCampaign(UserResource.getInt(ResourceType.LEVEL));
                                        SocialNetwork.initialize(new SocialWaitingPopup());

                                        if(ServerConfig.SAVE_DIFF_DATA_LOCAL){
                                            DiffDataSender.saveDiffDataLocal(User.getUserId(), User.jsonDiffData);
                                        }
                                        app.sendInstalledApps();
                                        app.afterInitialize();
                                        // Stamps the primitive session start and may log a session
                                        // start event.
                                        logSessionStartIfTrue();
                                    }
                            }
                    }else{
                            // Starts music on the first drawn frame after create or pause, if the
                            // app allows it.
                            if(musicPaused && app.shouldPlayMusic()){
                                    GameMusic.start();
                                    musicPaused = false;
                            }
                            // Runs every drawn frame: own-park gifts for the signed-in user,
                            // neighbor gifts while visiting.
                            if (user != null && !Config.VISITING_NEIGHBOR)
                                    Gift.generateGifts();
                            else if (Config.VISITING_NEIGHBOR) { // visiting neighborroom
                                    NeighborGift.showNeighborGifts(user.id);
                            }
                            drawStages();
                    }
            } else {
                // Textures are ready once the asset manager reports all loaded, or the timeout
                // below is hit.
                if(TextureAsset.isAllLoaded()){
                    assetsLoaded = true;
                }
                // stop waiting for assets after 30 seconds
                if(System.currentTimeMillis() - assetLoadStartTime > 30000){
                    assetsLoaded = true;
                }
                renderLoadingScreen();
            }
        }
    }
    
    /**
     * Builds a MonsterItem for each asset of the monsters category on its own thread.
     */
    private void initializeMonsterItems(){
        Thread t = new Thread(new Runnable(){
            @Override
            public void run(){
                AssetCategory monstersAssetCategory = DbObjectCache.getInstance(AssetCategory.class, "monsters");
                for(Asset monster : monstersAssetCategory.assets){
                    MonsterItem.getInstance(monster);
                }
               }
        },"MonsterItems");
        t.start();
    }
    
    /**
     * Stamps the primitive session start in seconds and logs a session start only when the time
     * since lastPauseTime is over the resume threshold. With a threshold of 600, a pause at 5000
     * and a reload at 5300 gives 300, so nothing is logged. With lastPauseTime 0, as in a new
     * instance or after dispose, the gap is the whole epoch-seconds value.
     */
    private void logSessionStartIfTrue(){
        sessionPrimitiveStartTime = System.currentTimeMillis()/1000;
        if(sessionPrimitiveStartTime - lastPauseTime > AssetHelper.getResumeSessionThreshold()){
            EventManager.logSessionStartEvent(User.userPreferences,null);
        }
    }
    
    /**
     * A non-blocking poll: get is called only after isDone, and the task is cleared even when get
     * throws, so each result is handled once.
     */
    private void checkForXPromoTask(){
        if(xPromoTask != null && xPromoTask.isDone()){
            try {
                CrossPromoGame thisGame = xPromoTask.get();
                if(thisGame != null)
                    UiStage.showXPromoPopup(thisGame);
            } catch (Exception e) {
                e.printStackTrace();
            }
            xPromoTask = null;
        }
    }
    /**
     * Own-park setup after loading: sound backend, making sure the assets folder exists (first
     * start or empty download_path preference), the root and download directories from
     * preferences, storagePath and the download manager pointed at them, a launch event when
     * opened from a notification, and deletion of three leftover files under storagePath.
     */
    private void afterInitialization() {
            updateMusicInfo();
            
            if (Config.FIRST_TIME_APP_START) { // if it's the first time the user accessed the app
                    app.initializeAssetsFolder();
            }
            if(GamePreference.getPreferences().getString("download_path","").equals("")){ //we already downloaded the assets, but a pending preference needs to be set
                    app.initializeAssetsFolder();
            }
            
            Config.APP_ROOT_DIR = GamePreference.getPreferences().getString("app_root_path","");
            Config.APP_DOWNLOAD_DIR = GamePreference.getPreferences().getString("download_path","");
            Game.storagePath = Config.APP_DOWNLOAD_DIR;
            Utilities.initDownloadManagerConfig(2000,2);
            Utilities.setupStoragePath(ImageResolver.updateNonPow2String(Config.APP_ROOT_DIR),ImageResolver.updateNonPow2String(Config.APP_DOWNLOAD_DIR));
            
            if (Config.fromNotification)
                    EventManager.logNotificationLaunchEvent(Config.notificationTitle, Config.notificationMessage,
                                    Config.notificationId, UserResource.getInt(ResourceType.LEVEL));
            CommonStorageManager.deleteExistingFile(Game.storagePath + "bundlesale");
            CommonStorageManager.deleteExistingFile(Game.storagePath + "xpromo");
            CommonStorageManager.deleteExistingFile(Game.storagePath + "NewFixedAsset");
    }
    /**
     * Runs every frame once the game is initialized: at most one queued runnable, then both stages
     * act and draw, resources are sent and unused textures are disposed.
     */
    private void drawStages() {
    	frameNumber++;
    	if(runnable!=null && runnable.size()> 0){
    	    Gdx.app.log("Game.java", "GotHere in runnable");
    	    // Oldest first and one per frame, so five queued items take five drawn frames.
    	    Runnable r = runnable.remove(0);
    		r.run();
    	}
        // Forced batch mode is on while the stages act and draw. Afterwards it is switched off
        // only when nextInt(5) returns 4, about one frame in five.
        serverSyncManager.setForcedBatchMode(true);
        gameStage.act(Gdx.graphics.getDeltaTime());
        gameStage.draw();
        uiStage.act(Gdx.graphics.getDeltaTime());
        uiStage.draw();
        ServerApi.sendAbsResourcesToServer();
        if(rand.nextInt(5) > 3)
            serverSyncManager.setForcedBatchMode(false);
        GameAssetManager.TextureAsset.disposeUnusedAssets();
        // VISITING_NEIGHBOR is recomputed every frame from whether the current user is the
        // signed-in User.user.
        Config.VISITING_PARK = false;
        if(user == User.user){
            Config.VISITING_NEIGHBOR = false;
        } else {
            Config.VISITING_NEIGHBOR = true;
        }
        // The app-start, metrics and balance events are logged once, on the first drawn frame.
        // Later frames skip this block until a new Game instance or a reload resets the flag.
        if(!loggedStartEvent){
            // Resets the session start to the first drawn frame, so session length counts from
            // when the game is visible.
            sessionStartTime = System.currentTimeMillis()/1000;
            Log.d("BI EVENT", "Logging app-start, app_metrics events; fps: "+Gdx.graphics.getFramesPerSecond()+"  load time: "+loadTime);
			EventManager.logAppStartEvent(User.userPreferences,(int)loadTime,UserResource.getInt(ResourceType.LEVEL),(int)sessionStartTime);
            GameAchievement.notify(GameAchievement.GameAchievementType.GAMEPLAY);
            EventManager.logMetricsEvent(Gdx.graphics.getFramesPerSecond(), new ServerResponseData(), -1, (int)loadTime, -1, -1, -1);
            EventManager.logBalanceSheetEvent(UserResource.getInt(ResourceType.LEVEL), UserResource.getInt(ResourceType.GOLD), 
                    UserResource.getInt(ResourceType.SILVER), UserResource.getInt(ResourceType.LP), UserResource.getInt(ResourceType.XP), 
                    UserResource.getInt(ResourceType.POPULARITY), 0, "");
			loggedStartEvent = true;
			Log.d("EVENT-MANAGER", "Logged app-start event");
			gameStagesInited=true;
		}
        // Input is enabled only once a frame has been drawn.
        enableInput=true;
        gamePaused=false;
    }
    /**
     * Neighbor loads, unless paused, use the neighbor screen. Otherwise the DB progress counts
     * three times as much as texture progress: textures at 40 and DB at 80 give (40+240)/4 = 70,
     * and integer division drops any fraction.
     */
    private void renderLoadingScreen(){
        if(Config.USE_NEIGHBOR_URL && !gamePaused){
            renderNeighborLoadingScreen();
        }else{
            percentageLoaded = (TextureAsset.getLoadingPercentage() + (3 * dbLoader.getProgress()))/4; // splash screen 
            loadingBatch.begin();
            TextureAsset loadingAsset = kiwilogoTextureAsset;
            // Nothing is drawn until the splash logo has loaded.
            if(loadingAsset.isLoaded()){
                if(progressBarLoaded){
                    if(gameLoadingAsset.isLoaded && gameLoadingAsset.isLoaded()){
                        loadingAsset = gameLoadingAsset; // the splash screen renders till the loading image lands
                    }
                    // Once set, together with progressBarLoaded, render moves past the
                    // loading-only frames.
                    renderedLoadingBar = true;
                }
                loadingBatch.draw(loadingAsset.getTextureRegion(), 0, 0,Config.VIEWPORT_WIDTH,Config.VIEWPORT_HEIGHT);
                if(touchAnimatorEnabled){
                        backgroundAnimator.draw(loadingBatch, 1);
                }
                if(progressBarLoaded){
                    if(loadingFont == null) {
                        loadingFont = new BitmapFont();
                        loadingFont.setColor(Color.BLACK);
                    }

                    // 70 percent becomes 0.7.
                    loadingBar.loadedPercentage = (float) percentageLoaded/100;
                    // The bar and text appear only after the progress bar texture is in the asset
                    // manager.
                    if(GameAssetManager.assetManager.isLoaded("progressBar/progressskin.png")){ //has the skin path loaded in the asset manager
                            loadingBar.draw(loadingBatch,1); //draw the loading bar
                            loadingFont.draw(loadingBatch, "LOADING...", Config.VIEWPORT_WIDTH/2-30, 50);
                    }
                }

                // The bar is set up on the first call after the first frame has finished, and the
                // loading image is loaded synchronously at that point.
                if(!firstRender && !progressBarLoaded){
                    FixedGameAsset.loadProgressBarSkin();
                    initializeLoadingBar();
                    gameLoadingAsset.syncLoad();
                    progressBarLoaded = true;
                }
            }
            loadingBatch.end();
        }

    }
    	/**
    	 * Neighbor loading screen with no splash image: texture and DB progress count equally,
    	 * e.g. 40 and 80 give 60. It draws the particle effect, the walking monster and a message
    	 * that depends on whether a neighbor or the player's own park is loading.
    	 */
    	private void renderNeighborLoadingScreen(){
        percentageLoaded = (TextureAsset.getLoadingPercentage() + dbLoader.getProgress())/2;
        loadingBatch.begin();
            // set early to avoid flickering, as the loading bar check happens before it gets initialised
            renderedLoadingBar = true;
            if(touchAnimatorEnabled){
                backgroundAnimator.draw(loadingBatch, 1);
            }
            initializeMonsterAnimation();
            monsterAnimator.draw(loadingBatch, 1);

            if(progressBarLoaded){
                    if(loadingFont == null) {
                            loadingFont = new BitmapFont();
                            loadingFont.setColor(Color.BLACK);
                    }
                    if(loadingNeighborFont == null){
                            loadingNeighborFont = FixedGameAsset.NEW_SKIN.getFont("bold_18");
                            loadingNeighborFont.setColor(Color.BLACK);
                    }
                    loadingBar.loadedPercentage = (float) percentageLoaded/100;

                    if(GameAssetManager.assetManager.isLoaded("progressBar/progressskin.png")){
                            loadingBar.draw(loadingBatch,1);
                            loadingFont.draw(loadingBatch, "LOADING...", Config.VIEWPORT_WIDTH/2-30, 50);
                            if(Config.VISITING_NEIGHBOR){
                                    loadingNeighborFont.draw(loadingBatch, "Loading Neighbor's Park", Config.VIEWPORT_WIDTH/2-120, Config.VIEWPORT_HEIGHT/4);
                            }else{
                                    loadingNeighborFont.draw(loadingBatch, "Loading Your Park", Config.VIEWPORT_WIDTH/2-100, Config.VIEWPORT_HEIGHT/4);
                            }
                    }
            }

            // Same one-time bar setup as the main loading screen, without loading the loading
            // image.
            if(!firstRender && !progressBarLoaded){
                    FixedGameAsset.loadProgressBarSkin();
                    initializeLoadingBar();
                    progressBarLoaded = true;
            }

        loadingBatch.end();
    }
    
    /**
     * The bar is 50 less than the viewport wide and 20 high, for example 430 for a width of 480.
     */
    private void initializeLoadingBar(){
        loadingBar  = new LoadingAnimator("loading",0,Long.MAX_VALUE, Config.VIEWPORT_WIDTH, 0,new Vector2(-4,37));
        loadingBar.setDimensions(Config.VIEWPORT_WIDTH-50f, 20);
        loadingBar.percentageLoader = true;
    }
    private void initNetworkConfig() {
        Utilities.initNetworkConfig(networkMonitor, 3000, 10,ServerConfig.BATCHING_ENABLED,ServerConfig.BATCH_REQUESTS_URL);
    }
    /**
     * Touch y is measured from the top, drawing y from the bottom, so the effect position is flipped.
     */
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
	    boolean result = false; // initially assume that the intercepter doesnt fire
            if(!enableInput || uiStage == null){
                backgroundAnimator.effect.setPosition(x, Config.VIEWPORT_HEIGHT - y);
                touchAnimatorEnabled = true;
            }else{
                result = uiStage.touchDown(x, y, pointer, button);
                if(result == false){
                    result = gameStage.touchDown(x, y, pointer, button);
                }
            }

            return result;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
	    boolean result = false;
            if(!enableInput || uiStage == null){
                    touchAnimatorEnabled = false;
            }else{
                    result = uiStage.touchUp(x, y, pointer, button);
                if(result == false){
                    result = gameStage.touchUp(x, y, pointer, button);
                }
            }
            return result;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
            boolean result = false; // initially assume that the intercepter doesnt fire
            if(!enableInput || uiStage == null){
                backgroundAnimator.effect.setPosition(x, Config.VIEWPORT_HEIGHT - y);
            }else{
                result = uiStage.touchDragged(x, y, pointer);
                // the UI stage gets the event first and passes it on to the game stage if unused
                if(result == false){
                    result = gameStage.touchDragged(x, y, pointer);
                }
            }
            return result;
	}

	@Override
	public void pause() {
		Log.v(TAG, "pause was called!");
		serverSyncManager.setForcedBatchMode(false);
		serverSyncManager.forceSync();
		// Notifications, music and sounds are handled only after the game has been initialized.
		if(gameInitialized){
            if(gameNotificationManager != null && connectionSource != null){
                gameNotificationManager.saveGameplayNotifications();
                gameNotificationManager.scheduleGameReminderAlarm();
            }
            GameMusic.pause();
            musicPaused = true;
            if(Config.SOUND_VIA_SOUNDPOOL) GameSound.stopAllSounds();
            else GameSoundviaMediaPlayer.stopAllSounds();
		}
		MarketTable.pause();
		updateSessionStats();
		flushPreferences();
		TextureAsset.reloadAll();
		// Lets initMarketDb start again, but only for a load where userDataLoaded is also false.
		dbThreadInitialized = false;
		enableInput = false;
                gamePaused=true;
                sendSessionLengthEvent(Constants.GAME_CLOSE_MODE.PAUSE);
                lastPauseTime = System.currentTimeMillis()/1000;
                // Nothing is logged while exiting, on a neighbor load, or without a connection
                // source.
                if(!gameExiting && !Config.USE_NEIGHBOR_URL && connectionSource != null){
                    EventManager.logSessionPrimitiveLengthEvent(User.userPreferences, (int) (lastPauseTime - sessionPrimitiveStartTime), 
                            UserResource.getInt(ResourceType.LEVEL),Constants.GAME_CLOSE_MODE.PAUSE.toString(),null);
                }


	}
    /**
     * Adds the foreground interval to the running total; a start at 1000 and a pause at 1300 add
     * 300.
     */
    private void updateSessionStats() {
        sessionPauseTime = System.currentTimeMillis()/1000;
        if(sessionStartTime != 0)
                sessionLengthCumulative += (sessionPauseTime - sessionStartTime);
    }
    
    /**
     * Saves preferences only for the player's own park and only with a connection source.
     */
    private void flushPreferences() {
        if(user != null && !Config.VISITING_NEIGHBOR && connectionSource != null){
            user.updatePrefs();
            GamePreference.getPreferences().flush();  
        }
    }
    
    /**
     * PAUSE logs the last foreground interval unless the game is exiting; EXIT logs the running
     * total. Any other mode logs nothing.
     */
    public static void sendSessionLengthEvent(Constants.GAME_CLOSE_MODE mode){
        if(mode == Constants.GAME_CLOSE_MODE.PAUSE && !gameExiting){
            EventManager.logSessionLengthEvent(sessionPauseTime - sessionStartTime, mode.toString(), UserResource.getInt(ResourceType.LEVEL));
        }else if(mode == Constants.GAME_CLOSE_MODE.EXIT){
            EventManager.logSessionLengthEvent(sessionLengthCumulative, mode.toString(), UserResource.getInt(ResourceType.LEVEL));
        }
    }
    /**
     * Seconds since the epoch, stamped by pause; dispose resets it to 0.
     */
    public long lastPauseTime=0;
    
    @Override
	public void resume() {
		Log.v(TAG, "resume was called!");
		
		assetsLoaded = false;
		firstRender = true;
		long curTime = System.currentTimeMillis()/1000;
        // After a break longer than the resume threshold, the running total and the event manager
        // start fresh; with 600, a pause at 1000 and a resume at 1700 qualifies.
        if(userDataLoaded && curTime - sessionPauseTime > AssetHelper.getResumeSessionThreshold()){
            sessionLengthCumulative = 0;
            EventManager.reset();
        }
		
		if (gameNotificationManager!=null){
		    gameNotificationManager.clearNotifications();
		}
		
		if(!ConnectionErrorType.NO_ERROR.equals(connectionError) && userDataLoaded){
		    networkMonitor.hideConnectionErrorPopup();
		    serverSyncManager.resume(true);
		}
		sessionStartTime = curTime;
        if (FixedGameAsset.BABYNATOR_SKIN != null) BabynatorMenu.lastShownTime = System.currentTimeMillis();
        // Own-park resumes with a connection source re-run the pending plan setup.
        if(!Config.USE_NEIGHBOR_URL && connectionSource != null) Game.processPendingPlans();
			
        // Clears the game stage's finger count on every resume.
        gameStage.resetNumberOfFingers();
	}

    /**
     * Partial teardown used when switching parks: input and loading flags are cleared so render
     * reloads, the current user's neighbor gifts are removed by id, and the game stage and monster
     * log are released. The loading batch, fonts and collaborators are kept, unlike in dispose.
     */
    public void friendlyDispose(){
        enableInput = false;
        dbThreadInitialized = false;
        userDataLoaded = false;
        NeighborGift.clearGiftsFromGameStage(user.id);
        gameInitialized = false;
        GameStage.gameStage.friendlyDispose();
        MonsterLog.dispose();
        UserAsset.nextAssetId = null;
        UserAsset.maxAssetId = null;
        UserAsset.minAssetId = null;
    }
    @Override
	public void dispose() {
        if(!Config.USE_NEIGHBOR_URL) EventManager.logSessionPrimitiveLengthEvent(User.userPreferences, (int) (lastPauseTime - sessionPrimitiveStartTime), UserResource.getInt(ResourceType.LEVEL),Constants.GAME_CLOSE_MODE.EXIT.toString(),null);
        if(MarketTable.loaderThread != null && MarketTable.loaderThread.isAlive()){
            try {
                // Waits at most two seconds; a thread still running after that is left running.
                MarketTable.loaderThread.join(2000);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        gameStagesInited = false;
        UiStage.uiStage=null;
        if(dbThread != null && dbThread.isAlive()){
            try {
                dbThread.join(2000);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        Game.sqlException = null;
        Game.status = "";

		Config.MONSTER_32_BIT = true;
        GameStage.gameStage.dispose();
        ServerApi.disposeOnFinish();
        // Logs the running total, since the mode is EXIT.
        sendSessionLengthEvent(Constants.GAME_CLOSE_MODE.EXIT);
        UiStage.disposeStage();
        SaleItem.dispose();
        GameRoom.events.clear();
        SpinnerParameter.dispose();
        DiscountedPlan.dispose();
        Config.START_RECORDING_VISITS = false;
        // Both are disposed and nulled. create builds a new batch and the font is recreated
        // lazily.
        if(loadingFont != null){
            loadingFont.dispose();
            loadingFont = null;
        }
        if(loadingBatch != null){
            loadingBatch.dispose();
            loadingBatch = null;
        }
        dbLoader.userData = null;
        dbLoader.mWrapper = null;
        Game.processedTransactions.clear();
        // Runs before VISITING_NEIGHBOR is reset below, so a neighbor visit still skips the flush.
        flushPreferences();
        gameInitialized = false;
        dbThreadInitialized = false;
        userDataLoaded = false;
        dbThread = null;
        Game.billingManager = null;
        
        gameStage = null;
        uiStage = null;
        // refresh puts this back before calling create.
        User.user = null;
        Game.backButtonPressed = false;
        Game.gameExiting = false;
        Game.gamePaused = false;
        Game.serverSyncManager.notifyGameExit();
        Config.VISITING_NEIGHBOR = false;
        Config.USE_NEIGHBOR_URL = false;
        lastPauseTime = 0;
    }
    
    /**
     * Null after dispose until a constructor or initializeGame sets it again.
     */
    public static BaseAppBillingManager getBillingManager(){
        return billingManager;
    }
    
    public static IGameNotificationManager getNotificationManager() {
        return gameNotificationManager;
    }
    
    public void setUser(User user){
        this.user = user;
    }

    /**
     * Maps the game parameter log level 1, 2 or 3 to its LOG_LEVEL; any other value keeps
     * LOG_LVL1. It needs User.userPreferences and Game.app to be set.
     */
    public static void initializeKiwiLibrary(){
        // Initialize Kiwi events library
        GameParameter.getFileLoggingFlag();
        int logLevel = GameParameter.getLogLevel();

        LOG_LEVEL level = LOG_LEVEL.LOG_LVL1;
        switch (logLevel) {
            case 1:
                level = LOG_LEVEL.LOG_LVL1;
                break;
            case 2:
                level = LOG_LEVEL.LOG_LVL2;
                break;
            case 3:
                level = LOG_LEVEL.LOG_LVL3;
                break;
        }
        UserPreference pref = User.userPreferences;
        System.out.println("devlog:: user preferences===> "+pref);
        Utilities.initializeKiwiLibrary(ServerConfig.EVENTS_SERVER_URL, User.getUserId(), 
                                pref.getAppVersion(),pref.getPackageName() , false, 
                                level, new Integer(Config.getPayerStatus()).toString(), true, pref,Game.app.getContextObject());
    }
    /**
     * File names containing romanceroom1 to romanceroom4 are skipped; all others are passed to the
     * app downloader with their id and priority.
     */
    public static void downloadGameAssets(String subFolderName,String finalFileName,String urlTail, int priority, int downloadId){
        if(!finalFileName.contains("romanceroom1") && 
                !finalFileName.contains("romanceroom2") && 
                !finalFileName.contains("romanceroom3") && 
                !finalFileName.contains("romanceroom4")){
        Gdx.app.log(Game.class.getName(), "Downloading : "+urlTail+ " Into Folder : "+subFolderName);
        Game.app.downloadAssets(downloadId,subFolderName,finalFileName,urlTail,priority);
        }
    }
    
    /**
     * Queued work runs on the render thread, one item per drawn frame, in the order added.
     */
    public static void setRunnableAfterLoading(Runnable run){
    	if(Game.runnable==null){	
    		Game.runnable = new ArrayList<Runnable>();
    	}
    	runnable.add(run);
    }


    /**
     * Asks only when there is a non-empty user id; this Game is passed as the notifier, so the
     * reply arrives in onGameServerResponse.
     */
    public void updateResources(boolean newSession){
    	String userId = User.getUserId();
		if(userId != null && !"".equals(userId))
            ServerApi.takeAction(ServerAction.RESOURCES_DIFF, this, newSession,true);
	}
    
    /**
     * Skipped while the UI stage is missing. It is a new session when a pause was recorded and the
     * gap reaches the threshold: with 600, a pause at 1000 and a call at 1600 give true.
     */
    public void getResourcesDiff(){
        if(UiStage.uiStage!=null){ //there is a chance that on pause UiStage is disposed
        	long currentTime = System.currentTimeMillis()/1000;
        	boolean newSession=false;
        	if(sessionPauseTime != 0 && (currentTime - sessionPauseTime >= 
        			AssetHelper.getResumeSessionThreshold())){
        		newSession=true;
        	}
            updateResources(newSession);
        }
    }
    
    @Override
    public void onGameServerRequestFailure() {
        networkMonitor.blockOnConnectionError(ConnectionErrorType.SERVER_IMPROPER_RESPONSE);
    }
    @Override
    public void onGameServerResponse(final GameResponse response) {
        if(Config.DEBUG) System.out.println("Action Successful:: Response - " + response);
        setRunnableAfterLoading(new Runnable(){
            @Override
            public void run() {
                if(response != null && response.action != null && response.action.equals(ServerAction.RESOURCES_DIFF)){
                       Game.timeToAdjust = 0;
                    response.getRewards();//apply rewards
                    // Stores the resource differences for later use after the rewards are applied.
                    UserResource.pendingDiff = UserResource.getDiffResources();

                    if(response.sourceResourceArrays != null){
                        boolean showPopup = false;
                        CrossPromoGame crossPromoGame = null;
                        int promoValue = 0;
                        HashMap<String, Map<String, Integer>> sourceResourceMap = response.getSourceResources();
                        for (String sourceName : sourceResourceMap.keySet()) {
                               Map<String, Integer> resourceMap = sourceResourceMap.get(sourceName);
                               updateResources(sourceName,resourceMap);
                               // cross-promo sources look like "kiwi:<gameId>:<deal>"
                               if(sourceName.contains("kiwi")){
                                   showPopup = true;
                                   // For example "kiwi:12:abc" gives gameId 12 and deal "abc".
                                   int gameId = Integer.parseInt(sourceName.split(":")[1]);
                                   String deal = sourceName.split(":")[2];
                                   System.out.println("CENTRALXPROMO: Deal for thank you popup -" + deal + " gameId-" + gameId);
                                   crossPromoGame = CrossPromoGame.getCrossPromoGame(gameId, deal.trim());
                                   // Takes the gold amount; when several sources match, the last
                                   // one wins.
                                   promoValue = resourceMap.get("gold").intValue();
                               }
                        }
                        if(showPopup && crossPromoGame != null){
                            UiStage.showXPromoThankYouPopup(crossPromoGame, promoValue);
                        }
                    }
                }
            }

        });
    }
    
    /**
     * Adds the positive resource amounts from the given source to the user;
     * a tapjoy source also shows a reward message.
     */
    public void updateResources(String source,Map<String, Integer> resourceMap){
        // For example {gold=50, silver=-5} adds 50 GOLD and skips silver, whose amount is not
        // positive.
        if(resourceMap != null && resourceMap.size()!=0){
		StringBuilder builder = new StringBuilder("Congratulations! Tapjoy has rewarded you with ");
		boolean resourceAdded=false;
		for (String resource: resourceMap.keySet()) {
		    int diff = resourceMap.get(resource);
                if(diff > 0){
                    resourceAdded = true;
                    // Case conversion turns "gold" into GOLD; a name that is not a ResourceType
                    // makes valueOf throw IllegalArgumentException.
                    UserResource.add(ResourceType.valueOf(resource.toLowerCase(Locale.ENGLISH).toUpperCase(Locale.ENGLISH)), diff);
                    builder.append(diff+" "+resource+", ");
                }
            }
		if(resourceAdded && source != null){
                if(source.toLowerCase().contains("tapjoy")){
                        //trimming last ", "
                        builder.replace(builder.length()-2, builder.length(), "");
                        app.displayMessage(builder.toString());
                }
			// Sent only when something was added and a source name was given.
			ServerApi.takeAction(ServerAction.SEND_RESOURCES_TO_SERVER,true);
		}
        }
	}



    @Override
    public String updateUserAssetIdInUrl(String url) {
        return url;
    }
    
    /**
     * Rebinds five collaborators after construction; app, tapjoyInstance, analyticsTracker and
     * networkMonitor are left as they are.
     */
    public void initializeGame(final ConnectionSource connectionSource,final User user, final BaseAppBillingManager billingManager,final IGameNotificationManager gameNotificationManager,final ServerSyncManager serverSyncManager) {
        this.connectionSource = connectionSource;
        this.user = user;
        Game.billingManager = billingManager;
        Game.gameNotificationManager = gameNotificationManager; 
        ServerApi.setSyncManager(serverSyncManager);
        Game.serverSyncManager = serverSyncManager; 
    }
    
    /**
     * Adds the time since sessionStartTime to the running total and returns it, without moving
     * sessionStartTime; a start at 1000, a call at 1200 and a total of 300 return 500.
     */
    public static long getSessionLength() {
    	sessionPauseTime = System.currentTimeMillis()/1000;
    	sessionLengthCumulative += (sessionPauseTime - sessionStartTime);
            return sessionLengthCumulative;
    }
}
