/*
 * Static helpers shared by the UI screens. Most of them fill a named table cell, "currencyicon" or
 * "marketimage", with a skin nine-patch or a TextureAssetImage. The announcer helpers build an
 * image path from the announcer name and use the "ron" image of the same kind as the loading
 * asset. The rest cover time and number formatting and parsing, focusing the camera and attaching
 * guide arrows, button state toggles, fallback background paths, and choosing between the device
 * clock and the server clock.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.Config;
import com.draviria.general.RelativePosition;
import com.draviria.general.TextureAssetImage;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.ImageResolver;
import com.draviria.monstercastle.actors.MonsterAge;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.assets.GameAssetManager.TextureAsset;
import com.draviria.monstercastle.db.GameParameter;
import com.draviria.monstercastle.db.market.MarketItem;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.stage.GameStage;

import java.util.Date;

public class UiHelper {

    private static final String ASSET_MARKET_IMAGE = "marketimage";

    /**
     * "skin/newskin2" returns the shared NEW_SKIN instance. Any other path builds a new CustomSkin
     * from "<path>.json" and "<path>.png" on every call.
     */
    public static Skin getSkin(String skinInternalPath) {
	Skin skin = null;
	if (skinInternalPath
		.equals("skin/newskin2")) {
	    skin = FixedGameAsset.NEW_SKIN;
	} else {
	    FileHandle skinLocation = Gdx.files.internal(skinInternalPath
		    + ".json");
	    skin = new CustomSkin(skinLocation, Gdx.files.internal(
		    skinInternalPath + ".png"));
	}
	return skin;
    }

    public static void updateCurrencyIcon(GenericTable itemTable,
	    ResourceType resourceType, final Skin skin) {
	// A table without a currencyicon cell is left untouched. The cell's widget must be an Image,
	// or the cast throws.
	Cell cell = itemTable.getCell("currencyicon");
	if (cell != null) {
	    Image image = (Image) cell.getWidget();
	    // For example, GOLD resolves to the patch "smallgold".
	    image.setPatch(skin.getResource(
		    "small" + resourceType.toString().toLowerCase(),
		    NinePatch.class));
	}
    }

    public static void updateSmallCurrencyIcon(GenericTable itemTable,
	    ResourceType resourceType, final Skin skin) {
	Cell cell = itemTable.getCell("currencyicon");
	if (cell != null) {
	    Image image = (Image) cell.getWidget();
	    // For example, GOLD resolves to "icongoldsmall".
	    image.setPatch(skin.getResource(
		    "icon" + resourceType.toString().toLowerCase() + "small",
		    NinePatch.class));
	}
    }

    public static void updateSmallCurrencyIcon(Table itemTable,
	    ResourceType resourceType, final Skin skin) {
	Cell cell = itemTable.getCell("currencyicon");
	if (cell != null) {
	    Image image = (Image) cell.getWidget();
	    image.setPatch(skin.getResource(
		    "icon" + resourceType.toString().toLowerCase() + "small",
		    NinePatch.class));
	}
    }

    public static void updateMidCurrencyIcon(GenericTable itemTable,
	    ResourceType resourceType, final Skin skin) {
	Cell cell = itemTable.getCell("currencyicon");
	if (cell != null) {
	    Image image = (Image) cell.getWidget();
	    String iconPrefix = "icon"
		    + resourceType.toString().toLowerCase() + "mid";
	    // LP does not follow the "icon<type>mid" pattern and uses its own patch name.
	    if (ResourceType.LP.equals(resourceType))
		iconPrefix = "lovepotionicon";
	    image.setPatch(skin.getResource(iconPrefix, NinePatch.class));
	}
    }

    public static void addMarketImage(GenericTable table, MarketItem item) {
	// Defaults to a temporary texture.
	addMarketImage(table, item, true);
    }

    public static void addMarketImage(GenericTable itemTable,
	    MarketItem item, boolean useTempTexture) {
	if (item != null) {
	    addMarketImage(itemTable, item.getMarketImagePath(),
		    useTempTexture);
	}
    }

    public static void addMarketImage(Table itemTable, MarketItem item,
	    boolean useTempTexture) {
	if (item != null) {
	    addMarketImage(itemTable, item.getMarketImagePath(),
		    useTempTexture);
	}
    }

    public static void addMarketImage(GenericTable itemTable,
	    String marketImagePath, boolean useTempTexture) {
	Cell cell = itemTable.getCell(ASSET_MARKET_IMAGE);
	if (cell != null) {
	    // The cell is sized from the image path before the image is set, so the layout has its
	    // final size while the texture is still loading.
	    cell.width(ImageResolver.getMarketImageWidth(marketImagePath));
	    cell.height(ImageResolver.getMarketImageHeight(marketImagePath));
	    TextureAsset tAsset = TextureAsset.getTextureAsset(
		    marketImagePath, useTempTexture);
	    setTextureAssetImageInCell(cell, tAsset,
		    FixedGameAsset.LOADING_SHOP_ASSET, true);
	}
    }

    public static void addMarketImage(Table itemTable, String marketImagePath,
	    boolean useTempTexture) {
	Cell cell = itemTable.getCell(ASSET_MARKET_IMAGE);
	if (cell != null) {
	    cell.width(ImageResolver.getMarketImageWidth(marketImagePath));
	    cell.height(ImageResolver.getMarketImageHeight(marketImagePath));
	    TextureAsset tAsset = TextureAsset.getTextureAsset(
		    marketImagePath, useTempTexture);
	    setTextureAssetImageInCell(cell, tAsset,
		    FixedGameAsset.LOADING_SHOP_ASSET, true);
	}
    }

    public static void addAnnouncerImageIntro(GenericTable questTable,
	    String announcer) {
	// The cell is not null-checked, so the table must contain a marketimage cell. For an announcer
	// "Mia" the path ends in "questintromia.png", and "questintroron.png" is shown while it loads.
	Cell cell = questTable.getCell(ASSET_MARKET_IMAGE);
	Image image = (Image) cell.getWidget();
	String introImagePath = Game.storagePath + "quests/quest_announcers/"
		+ "questintro";
	String marketImagePath = introImagePath
		+ announcer.toLowerCase()
		+ ".png";
	String defaultMarketImagePath = introImagePath + "ron.png";

	TextureAsset tAsset = getTextureAsset(marketImagePath, 256, 256);
	TextureAsset loadingAsset = getTextureAsset(defaultMarketImagePath,
		256, 256);
	setTextureAssetImageInCell(cell, tAsset, loadingAsset, false);
    }

    public static void addAnnouncerImageTasks(GenericTable questTable,
	    String announcer) {
	Cell cell = questTable.getCell(ASSET_MARKET_IMAGE);
	Image image = (Image) cell.getWidget();
	String tutorialMidImagePath = Game.storagePath
		+ "quests/quest_announcers/" + "questtasks";
	String marketImagePath = tutorialMidImagePath
		+ announcer.toLowerCase()
		+ ".png";
	String defaultMarketImagePath = tutorialMidImagePath + "ron.png";

	TextureAsset tAsset = getTextureAsset(marketImagePath, 128, 128);
	TextureAsset loadingAsset = getTextureAsset(defaultMarketImagePath,
		128, 128);
	setTextureAssetImageInCell(cell, tAsset, loadingAsset, false);
    }

    public static void setTextureAssetImageInCell(Cell cell,
	    TextureAsset tAsset) {
	// Passes no loading asset and leaves the batch colour on.
	setTextureAssetImageInCell(cell, tAsset, null, true);
    }

    public static void setTextureAssetImageInCell(Cell cell,
	    TextureAsset tAsset, TextureAsset loadingAsset, boolean batchColor) {
	Image current = (Image) cell.getWidget();
	// An existing TextureAssetImage only has its asset swapped. The loading asset and batchColor
	// are applied only when a new image is created, so a reused image keeps its earlier settings.
	if (current instanceof TextureAssetImage) {
	    TextureAssetImage image = (TextureAssetImage) current;
	    image.setTextureAsset(tAsset);
	} else {
	    TextureAssetImage image = new TextureAssetImage(tAsset);
	    image.setLoadingAsset(loadingAsset);
	    image.setBatchColor = batchColor;
	    cell.setWidget(image);
	}
    }

    public static TextureAsset getTextureAsset(String marketImagePath,
	    int regionWidth, int regionHeight) {
	// A registered asset is reused, and only a missing one is created with its region at 0,0. The
	// region size is set in both cases, which overrides whatever size a shared asset had before.
	TextureAsset tAsset = TextureAsset.get(marketImagePath);
	if (tAsset == null) {
	    tAsset = new TextureAsset(marketImagePath, 0, 0, regionWidth,
		    regionHeight);
	}
	tAsset.setRegion(regionWidth, regionHeight);
	return tAsset;
    }

    public static void addAnnouncerImageNarrationContainer(
	    GenericTable questTable, String announcer) {
	Cell cell = questTable.getCell(ASSET_MARKET_IMAGE);
	String introImagePath = Game.storagePath + "quests/quest_announcers/"
		+ "tutorialmid";
	String marketImagePath = introImagePath
		+ announcer.toLowerCase()
		+ ".png";
	String defaultMarketImagePath = introImagePath + "ron.png";

	// The narration container uses a non-square 130 by 156 region.
	TextureAsset tAsset = getTextureAsset(marketImagePath, 130, 156);
	TextureAsset loadingAsset = getTextureAsset(defaultMarketImagePath,
		130, 156);
	setTextureAssetImageInCell(cell, tAsset, loadingAsset, false);
    }

    public static void addAnnouncerImageComplete(GenericTable questTable,
	    String announcer) {
	Cell cell = questTable.getCell(ASSET_MARKET_IMAGE);
	String completeImagePath = Game.storagePath + "quests/quest_announcers/"
		+ "mcquescomplete";
	String marketImagePath = completeImagePath
		+ announcer.toLowerCase()
		+ ".png";
	String defaultMarketImagePath = completeImagePath + "ron.png";

	TextureAsset tAsset = getTextureAsset(marketImagePath, 256, 256);
	TextureAsset loadingAsset = getTextureAsset(defaultMarketImagePath,
		256, 256);
	setTextureAssetImageInCell(cell, tAsset, loadingAsset, false);
    }

    public static void addMarketImage(GenericTable itemTable,
	    TextureAsset tAsset) {
	Cell cell = itemTable.getCell(ASSET_MARKET_IMAGE);
	setTextureAssetImageInCell(cell, tAsset);
    }

    public static String convertSecondsToString(long time) {
	String format = "";
	// For example, 3725 gives hrs 1, which is written as "01", leaving 125. That gives mins 2,
	// written as "02", leaving 5, so the result is "01:02:05". Hours above 99 simply print with
	// more digits.
	int hrs = (int) (time / (3600));
	format += hrs < 10 ? "0" + hrs : hrs;
	long diff = time - hrs * 3600;
	format += ":";
	int mins = (int) (diff / 60);
	format += mins < 10 ? "0" + mins : mins;
	diff = diff - mins * 60;
	format += ":";
	format += diff < 10 ? "0" + diff : diff;
	return format;
    }

    /* This fn will focus the camera on the actor (if in game stage) and attach a directed pointer. */
    public static void attachArrow(Actor actor, RelativePosition direction) {
	Stage stage = actor.getStage();
	// The camera is moved only when the actor is on the game stage. The arrow below is attached in
	// every case.
	if (stage instanceof GameStage) {
	    Camera camera = GameStage.gameStage.getCamera();
	    float cameraX = camera.position.x;
	    float cameraY = camera.position.y;
	    // Move the camera so that the actor's center comes into view
	    GameStage.gameStage.moveCameraBy(actor.x - cameraX + actor.width / 2,
		    actor.y - cameraY + actor.height / 2, 0);
	}

	GuidedTaskDirectedPointer arrowTable = new GuidedTaskDirectedPointer();
	arrowTable.attach(actor, direction);

    }

    /**
     * Walks up the parent chain, scaling the point by each actor's scale and then adding that
     * actor's position. For example, point (10,0) in an actor at x=50 with scale 2, inside a group
     * at x=100, becomes 20, then 70, then 170.
     */
    public static Vector2 toStageCoordinates(Actor actor, float x, float y) {
	Vector2 returnValue = new Vector2(x, y);
	final Actor parent = actor;
	Actor temp = parent;
	while (temp != null) {
	    if (temp != null) {
		returnValue.x *= temp.scaleX;
		returnValue.y *= temp.scaleY;
	    }
	    returnValue.add(temp.x, temp.y);
	    temp = temp.parent;
	}
	return new Vector2(returnValue.x, returnValue.y);

    }

    public static void detachArrow(Actor actor) {
	Stage stage = actor.getStage();
	// Arrows are found by the naming convention "<actor name>-arrow". The actor must be on a
	// stage.
	Actor arrow = stage.findActor(actor.name + "-arrow");
	if (arrow != null) {
	    stage.removeActor(arrow);
	}

    }

    // for 1845 => should return 1900;
    public static int roundTo2SignificantDigits(int num) {
	int multiplyBy = 1;
	// Rounds away one digit per pass until two digits remain. For 1845: 184.5 rounds to 185 (×10),
	// then 18.5 rounds to 19 (×100), giving 1900. Values below 100, negatives included, come back
	// unchanged.
	while (num / 100 >= 1) {
	    multiplyBy *= 10;
	    boolean incrementNum = num % 10 >= 5;
	    num /= 10;
	    if (incrementNum) {
		num++;
	    }
	}
	return num * multiplyBy;
    }

    public static Long convertStringToMillis(String timeString) {
	Long millis = null;
	if (timeString != null) {
	    // Expects exactly "<number> <unit>" with a single space, and accepts only sec, min, hour,
	    // hours, day and days. For example, "2 min" gives 120000. Any other shape or unit returns
	    // null, and a non-numeric number throws NumberFormatException.
	    String[] parts = timeString.split(" ");
	    if (parts.length == 2) {
		try {
		    if (parts[1].equals("sec")) {
			millis = Long.parseLong(parts[0]) * 1000;
		    } else if (parts[1].equals("min")) {
			millis = Long.parseLong(parts[0]) * 1000 * 60;
		    } else if (parts[1].equals("hour")
			    || parts[1].equals("hours")) {
			millis = Long.parseLong(parts[0]) * 1000 * 60 * 60;
		    } else if (parts[1].equals("days") || parts[1].equals("day")) {
			millis = Long.parseLong(parts[0]) * 1000 * 60 * 60 * 24;
		    }
		} catch (final Throwable t) {
		    throw t;
		}
	    }

	}
	return millis;
    }

    public static String addCommas(Object numberObj) {
	// Uses the text form of the object. The sign is removed first so that it is never counted as a
	// digit.
	String s = numberObj.toString();
	boolean isNegative = false;
	if (s.length() >= 1 && s.charAt(0) == '-') {
	    isNegative = true;
	    s = s.substring(1);
	}
	String res = "";
	int len = s.length();
	// Puts a comma before each group of three characters, taken from the right. For example,
	// "1234567" becomes ",567", then ",234,567", then "1,234,567".
	while (len > 3) {
	    res = s.substring(len - 3, len).concat(res);
	    res = ",".concat(res);
	    len -= 3;
	}
	res = s.substring(0, len).concat(res);
	if (isNegative) {
	    res = "-".concat(res);
	}
	return res;
    }

    public static boolean CheckValidPath(String Path) {
	// Treats the path as absolute, not internal.
	FileHandle f = Gdx.files.absolute(Path);
	return f.exists();

    }

    /**
     * Returns the part after a single '-' or '+' in dateTime, prefixed
     * with " -" or " +", or an empty string if there is no such part.
     */
    public static String getTimeZoneFromDateTime(String dateTime) {
	String[] str = null;
	String timeZone = "";
	// A part is taken only when splitting yields exactly two pieces, so "10:00:00-0700" gives "
	// -0700". A string with two or more '-' falls through to the '+' check.
	str = dateTime.split("-");
	if (str.length == 2) {
	    timeZone = " -" + str[1];
	}
	if (str.length != 2) {
	    str = dateTime.split("\\+");
	    if (str.length == 2)
		timeZone = " +" + str[1];
	}

	return timeZone;
    }

    public static void addAnnouncerQuestExpired(GenericTable questTable,
	    String questannouncer) {
	Cell cell = questTable.getCell(ASSET_MARKET_IMAGE);
	String expireImagePath = Game.storagePath + "quests/quest_announcers/"
		+ "questexpires";
	String marketImagePath = expireImagePath
		+ questannouncer.toLowerCase()
		+ ".png";
	String defaultMarketImagePath = expireImagePath + "ron.png";

	TextureAsset tAsset = getTextureAsset(marketImagePath, 158, 184);
	TextureAsset loadingAsset = getTextureAsset(defaultMarketImagePath,
		158, 184);
	setTextureAssetImageInCell(cell, tAsset, loadingAsset, false);
    }

    public static void addMonsterMarketImage(GenericTable itemTable,
	    MarketItem mItem, MonsterAge evolutionLevel) {
	// The item must be a MonsterItem, or the cast throws. Monster images never use the temporary
	// texture.
	MonsterItem monsterItem = (MonsterItem) mItem;
	String marketImagePath = monsterItem
		.getMonsterMenuImagePath(evolutionLevel);
	addMarketImage(itemTable, marketImagePath, false);

    }

    /**
     * Common fn to deactivate buttons
     */
    public static void deactivateButton(Button widget) {
	// A null button is ignored. Otherwise it is tinted gray and stops receiving touches.
	if (widget != null) {
	    widget.color.set(Color.GRAY);
	    widget.touchable = false;
	}
    }

    /**
     * Common fn to Activate buttons
     */
    public static void activateButton(Button widget) {
	if (widget != null) {
	widget.color.set(Color.WHITE);
	widget.touchable = true;
	}
    }

    public static void changeStatus(Button showNextQuestButton, boolean status) {
	// Visibility and touchability always change together.
	showNextQuestButton.visible = status;
	showNextQuestButton.touchable = status;
    }

    public static void hide(Button showNextQuestButton) {
	changeStatus(showNextQuestButton, false);
    }

    public static void show(Button showNextQuestButton) {
	changeStatus(showNextQuestButton, true);
    }

    public static void setNonTwoImageToCell(Cell cell, String imagePath,
	    int width, int height) {
	if (cell != null) {
	    TextureAsset tAsset = GameAssetManager.TextureAsset.getTextureAsset(
		    imagePath, true);
	    // The cell is changed only if the texture is already loaded. Otherwise the current widget
	    // stays.
	    if (tAsset.isLoaded() && tAsset.getTexture() != null) {
		tAsset.setRegion(width, height);
		TextureAssetImage image = new TextureAssetImage(tAsset);
		cell.setWidget(image);
	    }
	}
    }

	public static String getBackgroundForFullScreenPopups() {
		String bgImage = Game.storagePath + GameParameter.getBackgroundImagePath();
		String fixedAsset="ui/NewFixedAsset/bgfullsizesale.png";
		// If the asset manager cannot resolve the configured image, the bundled full-size sale
		// background is used.
		if (!GameAssetManager.assetManager.resolve(bgImage))
			bgImage=fixedAsset;
		return bgImage;
	}

    public static String getGalaBackground() {
        String bgImage = Game.storagePath + GameParameter.getGalaBackgroundImagePath();
        String fixedAsset="ui/NewFixedAsset/bgfullsizesale.png";
        // Uses the same bundled fallback as the popup background.
        if (!GameAssetManager.assetManager.resolve(bgImage))
            bgImage=fixedAsset;
        return bgImage;
    }

    /**
     *
     * @param l long number, The number to be converted to an int.
     *
     * @return int number.
     */

    public static int safeLongToInt(long l) {
	int i;
	// A value out of int range returns 0 rather than a truncated value. For example, 3000000000L
	// gives 0.
	if (Integer.MIN_VALUE > l || l > Integer.MAX_VALUE)
		i = 0;
	else
		i = (int) l;

	return i;
    }

    public static ResourceType getResourceTypeFromString(String resourceType) {
       // Matching ignores case, and any unmatched name becomes SILVER. A null string throws.
       ResourceType rType=ResourceType.SILVER;
        if(resourceType.equalsIgnoreCase("gold"))
            rType=ResourceType.GOLD;
        else if(resourceType.equalsIgnoreCase("crystal"))
            rType=ResourceType.CRYSTAL;
        else if(resourceType.equalsIgnoreCase("lp") || resourceType.equalsIgnoreCase("lovepotion"))
            rType= ResourceType.LP;
        return rType;
    }

    public static boolean isPremiumResource(String resourceType){
	    // Only gold and lp count as premium, ignoring case.
	    return resourceType.equalsIgnoreCase("gold") || resourceType.equalsIgnoreCase("lp");

    }

    public static String getDateString(long timeInMillis){
        Date date=new Date(timeInMillis);
        // Uses the deprecated Date getters in the local time zone. The month is zero-based and the
        // year counts from 1900, so the result reads day|month|year in those units.
        String dateStr=date.getDate()+"|"+date.getMonth()+"|"+date.getYear();
        return  dateStr;
    }

    public static long getTime () {
	// Integer division drops the sub-second part.
	return getTimeInMillis () / 1000l;
    }

    public static long getTimeInMillis () {
	// Debug builds use the device clock, and all other builds use the server clock.
	if (Config.DEBUG) {
	    return System.currentTimeMillis ();
	}
	return GameStage.getServerTimeInMillis ();
    }


}
