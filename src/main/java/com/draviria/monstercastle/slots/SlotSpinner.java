/*
 * Draws one slot-machine reel inside a slot room menu, picks its prize before the animation
 * starts, and then scrolls the reel until that prize lands in view. A click on an idle reel starts
 * it at once when the spin is free, or opens a confirmation popup otherwise. act() runs the spin
 * through STARTING, STARTED, STOPPING, STOPPED and back to IDLE, using frame time and wall-clock
 * timers, while draw() paints the symbols at offsets wrapped to the strip length. When the spin
 * completes, it grants the prize, notifies quests, updates the free-spin counters of the shared
 * slot room and reports the spin to the server.
 */
package com.draviria.monstercastle.slots;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.draviria.general.Config;
import com.draviria.general.GameMusic;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.db.Activity;
import com.draviria.monstercastle.db.GameParameter;
import com.draviria.monstercastle.db.market.RoomItem;
import com.draviria.monstercastle.db.quests.ActivityTaskType;
import com.draviria.monstercastle.db.quests.QuestTask;
import com.draviria.monstercastle.db.quests.WidgetActivity;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.GenericTable;
import com.draviria.monstercastle.ui.NotEnoughResourcePopup;
import com.draviria.monstercastle.ui.UiHelper;

import java.util.Date;
import java.util.List;

/**
 * Registers itself as its own click listener in the constructor, so a touch anywhere on the table
 * reaches click().
 */
public class SlotSpinner extends GenericTable implements ClickListener {

    // words in xml
    private static final String ACTION = "action";
    private static final String COST_BG = "bgcost";
    private static final String SPIN_ICON = "spinnow";
    private static final String SPIN_NOW_FONT = "dailyBonusoutlinetext";
    private static final String CURRENCY_ICON = "currencyicon";
    private static final String COST = "cost";
    private static final String PRIZE = "prize";
    private static final String PRIZE_TYPE = "prizeType";
    private static final String YOU_WON = "youwon";
    private static final String PRIZE_FONT = "boldredheading";
    private static final String GIFT_VALUE = "giftvalue";
    private static final String MAX_PRIZE_LABEL = "maxprizelabel";
    private static final String MAX_PRIZE_ICON = "maxprizeicon";
    private static final String QUANTITY_FONT = "questcompletedescfont";
    /**
     * Handle of the looping slot music started in updateMusic(true); the same handle is needed to
     * stop that loop when the reel halts.
     */
    private long soundId;


    public static final String SLOT_PREFIX = "slot";


    /**
     * Index into params of the prize chosen in start(); tImages uses the same order, so this is
     * also the index of the prize symbol.
     */
    public int endPosition;
    Label label;
    /**
     * act() multiplies velocity by delta * 60, so these motion values are in pixels per 1/60
     * second, and acceleration is added per second of frame time.
     */
    public float maxVelocity = GameParameter.getMaxVelocity();
    public float acceleration = GameParameter.getAcceleration();

    public float deceleration = GameParameter.getDeceleration();
    public float stopSpeed = GameParameter.getStopSpeed();

    /**
     * The constructor replaces endY with the length of one full symbol strip, and
     * getPositionforSymbol wraps offsets modulo endY - startY.
     */
    public float startY = 0; //start position of spinner
    public float endY = 240;
    private int symbolHeight = 80;
    private int symbolWidth = 80;
    /**
     * Symbols are drawn only while their offset lies between startY and this height, which gives
     * the visible window of the reel.
     */
    private int spinnerHeight = 180;
    private int initialXDisplacement = 30;
    private int initialYDisplacement = 190;
    // variable parameters
    public float velocity = 0;

    /**
     * Current scroll offset of the strip; the constructor resets it to 0 and start() sets it to
     * initialYDisplacement.
     */
    public float position = endY;
    private long spinInterval = GameParameter.getSpinInterval();
    /**
     * Milliseconds the reel stays in STOPPED before onComplete() runs.
     */
    private long timeToSwitch = 1000;
    /**
     * isFreeSpin says whether the next or current spin costs nothing; nextSpinFree records a free
     * spin granted while the reel was busy, so onComplete() can act on it.
     */
    boolean isFreeSpin = false;
    boolean nextSpinFree = false;
    private long startTime;

    private long stoppedTime;
    // variable states
    private SlotWheelState state = SlotWheelState.IDLE;
    private int maxFreeSlots = GameParameter.getNumFreeSlots();

    public SpinnerParameter spinnerParameter;
    public SlotRoomMenu slotMenu;
    public SlotRoomParameter finalParam;

    public int slotWheelIndex;
    private List<SlotRoomParameter> params;
    /**
     * Both arrays hold one cumulative value per params entry; getGiftIndex picks the premium one
     * when the room's cost outweighs its prizes.
     */
    private float[] cumulativeProbabilities;
    public String name;
    private float[] cumulativePremiumProbabilities;

    /**
     * Uses the default skin and the slotSpinner popup layout.
     */
    public SlotSpinner(int name, SlotRoomMenu slotMenu) {
        this(FixedGameAsset.BABYNATOR_SKIN, "layouts/popups/slotSpinner", name, slotMenu);
    }

    /**
     * One region per params entry, in the same order, so a params index selects its symbol image.
     */
    public TextureRegion[] tImages;
    private static final String IMAGE_PREFIX = "icon";
    private static final String IMAGE_SUFFIX_MID = "mid";
    private static final String COST_STRING = "iconuniversalcost";
    private static final String CHEST_OF_SILVER = "iconchestofsilver";

    private static final String CHEST_OF_CRYSTALS = "iconchestofcrystals";
    private static final String CHEST_OF_LOVEPOTION = "iconchestoflovepotion";
    private static final String CHEST_OF_GOLD = "iconchestofgold";
    private static final String IMAGE_SUFFIX = "nextprice";

    /**
     * If the slot has no room parameters or no spinner parameter, it returns early: tImages stays
     * null, no click listener is set and the start UI is not built.
     */
    public SlotSpinner(Skin skin, String layoutFile, int id, SlotRoomMenu slotMenu) {
        super(SLOT_PREFIX + id, skin, Gdx.files.internal(layoutFile));
        name = SLOT_PREFIX + id;
        this.slotMenu = slotMenu;

        params = SlotRoomParameter.getEntriesForSlot(name);

        spinnerParameter = SpinnerParameter.getSpinnerParam(name);
        if (params.size() == 0) return;
        if (spinnerParameter == null) return;
        cumulativeProbabilities = SlotRoomParameter.getNormalizedCumulativeProbabilities(params, false);
        cumulativePremiumProbabilities = SlotRoomParameter.getNormalizedCumulativeProbabilities(params, true);
        if (Config.DEBUG) {
            for (float prob : cumulativeProbabilities) {
                Gdx.app.log("SLOTS", cumulativeProbabilities.toString() + " : " + prob);
            }
            for (float prob : cumulativePremiumProbabilities) {
                Gdx.app.log("SLOTS", " Premium" + cumulativeProbabilities.toString() + " : " + prob);
            }
        }
        int i = 0;
        tImages = new TextureRegion[params.size()];
        for (SlotRoomParameter param : params) {
            tImages[i++] = new TextureRegion(FixedGameAsset.BABYNATOR_SKIN.getRegion(getSymbolImageName(param.giftType)));


        }
        // With 5 symbols of height 80, endY becomes 400, so offsets wrap after one full strip.
        endY = tImages.length * symbolHeight;
        position = 0;

        setClickListener(this);
        slotWheelIndex = id;
        state = SlotWheelState.IDLE;
        // Decided once from the room state; enableFreeSpin and onComplete change it later.
        isFreeSpin = isFree();
        if (isFreeSpin){
            slotMenu.enableFreeSpinLogo();
        }
        setUpSpinnerStartUi();

    }

    /**
     * Picks the prize before any motion, so the animation only has to land on it. It also locks
     * out the other reels, hides both idle and result UI, and swaps the music.
     */
    public void start() {
        state = SlotWheelState.STARTING;
        position = initialYDisplacement;
        nextSpinFree = false;


        startTime = System.currentTimeMillis();
        endPosition = getGiftIndex();
        finalParam = params.get(endPosition);
        slotMenu.activeSpinner = this;
        slotMenu.activateButton("spin");
        slotMenu.clearOtherSpinners(slotWheelIndex);
        clearStartUiObjects();
        clearEndUiObjects();
        deactivateOtherSpinners();
        updateSlotMenuButtons(true);
        updateMusic(true);

    }

    /**
     * Switches to premium odds when total cost exceeds maxCostToPrizeRatio times total prizes. For
     * example, with cost 1000, ratio 2 and prizes 400, 1000 > 800, so the premium array is used.
     */
    private int getGiftIndex() {
        int giftIndex;
        if (slotMenu.slotRoom.totalCost > spinnerParameter.maxCostToPrizeRatio * slotMenu.slotRoom.totalPrizes) {
            if (Config.DEBUG) {
                Gdx.app.log("SLOTS", "cost to prize ratio is more, using premium probabilities");
            }
            giftIndex = SlotRoomParameter.getGiftIndex(cumulativePremiumProbabilities);

        } else {
            if (Config.DEBUG) {
                Gdx.app.log("SLOTS", "cost to prize ratio is less, using normal probabilities");
            }
            giftIndex = SlotRoomParameter.getGiftIndex(cumulativeProbabilities);
        }
        return  giftIndex;
    }


    /**
     * While spinning, it pauses the game music and clears CAN_RESUME so the music stays paused,
     * then loops the slot track; stopping reverses both steps.
     */
    private void updateMusic(boolean start) {
        if (start) {
            GameMusic.pause();
            GameMusic.CAN_RESUME = false;
            soundId = GameSound.getSound("SLOTS_BGM").playSoundInLoop();
        } else {
            GameMusic.CAN_RESUME = true;
            if (soundId != -1)
                GameSound.getSound("SLOTS_BGM").stopSoundInLoop(soundId);
            GameMusic.start();
        }
    }

    /**
     * Needs both a free-spin spinner and remaining free slots: with maxFreeSlots 3 and
     * freeSlotsUsed 3, it returns false.
     */
    private boolean isFree() {
        return spinnerParameter.free > 0 && slotMenu.slotRoom.freeSlotsUsed < maxFreeSlots;
    }

    public boolean isFreeSpinner() {
        return spinnerParameter.free > 0;
    }

    /**
     * When idle, the free spin applies at once and the lower tile is redrawn; during a spin it
     * stays pending in nextSpinFree until onComplete().
     */
    public void enableFreeSpin() {
        nextSpinFree = true;
        if (state == SlotWheelState.IDLE) {
            isFreeSpin = true;
            nextSpinFree = false;
            setUpLowerTile();
        }
    }

    private String getActionString() {
        return isFreeSpin ? "FREE!" : "SPIN NOW!";
    }


    /**
     * Only changes the state; the slowdown happens frame by frame in act().
     */
    public void stop() {
        state = SlotWheelState.STOPPING;
    }

    /**
     * Advances the spin state machine each frame, then moves the strip by the resulting velocity.
     */
    @Override
    public void act(float delta) {
        switch (state) {
            case STARTING:
                velocity += acceleration * delta;
                if (velocity >= maxVelocity) {
                    velocity = maxVelocity;
                    state = SlotWheelState.STARTED;
                }
                // The spin interval is also checked while accelerating, so a short interval can
                // begin stopping before maxVelocity is reached.
                if ((System.currentTimeMillis() - startTime) >= spinInterval) {
                    stop();
                }
                break;
            case STARTED:
                if ((System.currentTimeMillis() - startTime) >= spinInterval) {
                    stop();
                }
                break;
            case STOPPING:
                velocity -= deceleration * delta;
                // At stopSpeed the reel keeps creeping until the symbol just before the prize
                // wraps into the top symbol slot, which leaves the prize itself in the window.
                if (velocity <= stopSpeed) {
                    velocity = stopSpeed;
                    float finalPos = getPositionforSymbol(getFinalPosition() % tImages.length);
                    if (finalPos <= symbolHeight) {
                        onStop();
                    }
                }
                break;
            case STOPPED:
                if (System.currentTimeMillis() - stoppedTime > timeToSwitch) {
                    onComplete();
                    state = SlotWheelState.IDLE;
                }
                break;
            // Covers IDLE and REVERSING; velocity is already 0 after onStop, so an idle reel does
            // not move.
            default:
                state = SlotWheelState.IDLE;
                break;
        }
        // With velocity 25 and delta 0.016, the strip moves 25 * 0.016 * 60 = 24 pixels this
        // frame.
        position += velocity * delta * 60;
    }

    /**
     * Zeroing velocity freezes the strip for the STOPPED pause, and stoppedTime starts the
     * timeToSwitch countdown.
     */
    private void onStop() {

        velocity = 0;
        state = SlotWheelState.STOPPED;
        stoppedTime = System.currentTimeMillis();
        updateMusic(false);
    }

    // index of the symbol drawn just before the prize symbol, wrapping around
    private int getFinalPosition() {
        return endPosition == 0 ? params.size() - 1 : endPosition - 1;
    }

    /**
     * Runs once per spin, after the STOPPED pause: it notifies quests, grants the prize, counts
     * free usage, reports the spin, then refreshes free state, buttons, result UI and the other
     * reels.
     */
    private void onComplete() {


        completeQuestTasks();
        // add resources for the user
        UserResource.add(UiHelper.getResourceTypeFromString(finalParam.giftType), finalParam.giftQuantity);
        // A free spin granted while this one ran has reset freeSlotsUsed; this spin is not counted
        // against it.
        if (isFreeSpin && !nextSpinFree) {
            slotMenu.slotRoom.freeSlotsUsed++;
            slotMenu.slotRoom.lastUsedFreeSlot = UiHelper.getTimeInMillis();

        }
        // Sent before isFreeSpin is recomputed below, so the server sees whether this spin itself
        // was free.
        ServerApi.slotSpin(this, isFreeSpin);

        // A free spin that leaves no free spin behind clears the menu's free state and sets the
        // next free-spin time.
        if (isFreeSpin) {
            if (nextSpinFree || isFree()) {
                isFreeSpin = true;
                nextSpinFree = false;
                slotMenu.enableFreeSpinLogo();


            } else {
                isFreeSpin = false;
                updateSlotRoomMenu();
            }
        }
        // Every wheel is recomputed from the room state after freeSlotsUsed was incremented, so
        // this wheel's value overrides the branch above and the other wheels' tiles show it.
        for (SlotSpinner spinner : SlotRoomMenu.allSpinners) {
            spinner.isFreeSpin = spinner.isFree();
            if (spinner != this) spinner.setUpLowerTile();
        }

        updateSlotMenuButtons(false);
        setUpSpinnerEndUi();
        activateAllSpinners();
        GameSound.getSound("CONGRATULATIONS").playSound();
    }

    /**
     * During a spin only "spin" is enabled and "close" is disabled; afterwards this is reversed.
     */
    private void updateSlotMenuButtons(boolean start) {
        if (start) {
            slotMenu.activateButton("spin");
            slotMenu.deactivateButton("close");
        } else {
            slotMenu.deactivateButton("spin");
            slotMenu.activateButton("close");
        }
    }

    /**
     * Records when the next free spin becomes available, then turns off the menu's free-spin
     * display.
     */
    private void updateSlotRoomMenu() {
        slotMenu.nextFreeSpinTime = slotMenu.getNextFreeSpinTime();
        slotMenu.disableFreeSpin();

    }

    /**
     * Symbols are painted only while a spin is in progress. A larger offset moves a symbol further
     * down from initialYDisplacement.
     */
    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (state != SlotWheelState.IDLE) {
            for (int i = 0; i < tImages.length; i++) {
                float offsetY = getPositionforSymbol(i);

                if (offsetY >= startY && offsetY <= spinnerHeight) {
                    TextureRegion region = tImages[i];
                    batch.draw(region, initialXDisplacement + x, initialYDisplacement + y - offsetY, symbolWidth, symbolHeight);
                }
            }
        }
    }

    /**
     * With position 100, symbolHeight 80, i = 2 and endY 400, the offset is (100 + 160) % 400 =
     * 260, which is above spinnerHeight 180, so this symbol is not drawn.
     */
    private float getPositionforSymbol(int i) {
        return (position + symbolHeight * i) % (endY - startY);
    }

    @Override
    public void click(Actor actor, float x, float y) {
        // Clicks are ignored while a spin is running; a paid spin first goes through the
        // confirmation popup.
        if (state == SlotWheelState.IDLE) {
            if (!isFreeSpin) {
                UiStage.showSlotConfirmationPopup(this);
            } else
                start();
        }
    }

    /**
     * A free spin returns true without charging. Otherwise it charges only if the balance covers
     * costQuantity; on a shortfall it shows the not-enough-resource popup and returns false.
     */
    public boolean consumeResources() {
        boolean consumed = true;
        if (!isFreeSpin) {
            if (UserResource.get(spinnerParameter.getCostType()) >= spinnerParameter.costQuantity) {
                UserResource.consume(spinnerParameter.getCostType(), spinnerParameter.costQuantity);
            } else {
                NotEnoughResourcePopup.getInstance(UiStage.getInstance(), spinnerParameter.getCostType(), spinnerParameter.costQuantity, NotEnoughResourcePopup.NotEnoughResourcePopupSource.SLOTS, name, "", "");
                consumed = false;
            }
        }
        return consumed;
    }


    /**
     * Reports the spin itself, then the single-win and cumulative-win tasks for the prize's
     * resource type and quantity, then the daily streak.
     */
    private void completeQuestTasks() {
        ResourceType rType = UiHelper.getResourceTypeFromString(finalParam.giftType);
        QuestTask.notifyAction(ActivityTaskType.WIDGET_ACTIVITY, name, WidgetActivity.SLOTSPIN);
        QuestTask.notifyAction(ActivityTaskType.ASSET_ACTIVITY, ((RoomItem) slotMenu.slotRoom.marketObj).asset, getGiftTask(rType), finalParam.giftQuantity);
        QuestTask.notifyAction(ActivityTaskType.ASSET_ACTIVITY, ((RoomItem) slotMenu.slotRoom.marketObj).asset, getCumulativeGiftTask(rType), finalParam.giftQuantity);
        completePlayedConsecutiveDaysTasks();

    }

    /**
     * In seconds; lastPlayedTime is stored in this unit and multiplied by 1000 when turned back
     * into a Date.
     */
    private long getTime() {
        return getTimeInMillis() / 1000;
    }

    private long getTimeInMillis() {
        return Config.DEBUG ? System.currentTimeMillis() : GameStage.getServerTimeInMillis();
    }

    /**
     * Compares calendar dates as day|month|year strings in the local time zone. On the first play
     * it counts day one. A last play before yesterday resets the streak to 1, a last play
     * yesterday adds one day, and a second play on the same day changes nothing.
     */
    private void completePlayedConsecutiveDaysTasks() {
        if (slotMenu.slotRoom.lastPlayedTime == 0) {
            QuestTask.notifyAction(ActivityTaskType.ASSET_ACTIVITY, ((RoomItem) slotMenu.slotRoom.marketObj).asset, Activity.findActivity(Config.ActivityName.PLAYSLOT), 1);
            slotMenu.slotRoom.lastPlayedTime = getTime();
            slotMenu.slotRoom.daysPlayed++;
        }
        Date lastPlayed = new Date(slotMenu.slotRoom.lastPlayedTime * 1000);
        Date today = new Date(getTimeInMillis());
        // 86400000 ms is 24 hours, so this is the same time of day one day earlier.
        Date yesterday = new Date(getTimeInMillis() - 86400000);
        String todayString = today.getDate() + "|" + today.getMonth() + "|" + today.getYear();
        String yesterdayString = yesterday.getDate() + "|" + yesterday.getMonth() + "|" + yesterday.getYear();
        String lastPlayedString = lastPlayed.getDate() + "|" + lastPlayed.getMonth() + "|" + lastPlayed.getYear();
        // The date-string check keeps a play from earlier yesterday, which is before this instant,
        // from counting as a broken streak.
        if (lastPlayed.before(yesterday) && !lastPlayedString.equals(yesterdayString)) {
            // streak broken: reset the consecutive days count
            QuestTask.notifyAction(ActivityTaskType.ASSET_ACTIVITY, ((RoomItem) slotMenu.slotRoom.marketObj).asset, Activity.findActivity(Config.ActivityName.PLAYSLOT), -10000);
            QuestTask.notifyAction(ActivityTaskType.ASSET_ACTIVITY, ((RoomItem) slotMenu.slotRoom.marketObj).asset, Activity.findActivity(Config.ActivityName.PLAYSLOT), 1);

            slotMenu.slotRoom.daysPlayed = 1;
        }
        if (!lastPlayedString.equalsIgnoreCase(todayString)) {
            if (yesterdayString.equalsIgnoreCase(lastPlayedString)) {
                QuestTask.notifyAction(ActivityTaskType.ASSET_ACTIVITY, ((RoomItem) slotMenu.slotRoom.marketObj).asset, Activity.findActivity(Config.ActivityName.PLAYSLOT), 1);
                slotMenu.slotRoom.daysPlayed++;
            }

            slotMenu.slotRoom.lastPlayedTime = getTime();
        }


    }

    /**
     * Any resource other than gold, crystal or LP falls back to the silver task.
     */
    private Activity getGiftTask(ResourceType resType) {
        Config.ActivityName activityName = Config.ActivityName.WINSILVERSINGLE;
        switch (resType) {
            case GOLD:
                activityName = Config.ActivityName.WINGOLDSINGLE;
                break;
            case CRYSTAL:
                activityName = Config.ActivityName.WINCRYSTALSINGLE;
                break;
            case LP:
                activityName = Config.ActivityName.WINLPSINGLE;
                break;
        }
        return Activity.findActivity(activityName);
    }

    private Activity getCumulativeGiftTask(ResourceType resType) {
        Config.ActivityName activityName = Config.ActivityName.WINSILVERCUM;
        switch (resType) {
            case GOLD:
                activityName = Config.ActivityName.WINGOLDCUM;
                break;
            case CRYSTAL:
                activityName = Config.ActivityName.WINCRYSTALCUM;
                break;
            case LP:
                activityName = Config.ActivityName.WINLPCUM;
                break;
        }
        return Activity.findActivity(activityName);
    }


    /**
     * Other reels are told apart by slotWheelIndex; they lose their labels and touch input until
     * activateAllSpinners runs in onComplete().
     */
    private void deactivateOtherSpinners() {
        for (SlotSpinner spinner : SlotRoomMenu.allSpinners) {
            if (spinner.slotWheelIndex != slotWheelIndex) {
                spinner.deactivateLabels();
                spinner.touchable = false;
            }
        }

    }

    private void activateAllSpinners() {
        for (SlotSpinner spinner : SlotRoomMenu.allSpinners) {
            spinner.activateLabels();
            spinner.touchable = true;
        }
    }

    /**
     * Builds a fresh cost label, resizes its text, and hides it for free spins.
     */
    private void setUpCost() {
        label = new Label("" + spinnerParameter.costQuantity, FixedGameAsset.NEW_SKIN.getStyle(SPIN_NOW_FONT, Label.LabelStyle.class));
        getCell(COST).setWidget(label);
        replaceLabelTextResizing(COST, spinnerParameter.costQuantity, "bold_18", FixedGameAsset.NEW_SKIN);
        if (isFreeSpin) {
            getCell(COST).getWidget().visible = false;
        } else
            getCell(COST).getWidget().visible = true;

    }

    /**
     * Shows the largest prize this reel can pay, with the chest icon for its type.
     */
    private void setUpMaxGift() {
        Label label = new Label("" + spinnerParameter.maxGiftQuantity, FixedGameAsset.NEW_SKIN.getStyle(QUANTITY_FONT, Label.LabelStyle.class));
        getCell(GIFT_VALUE).setWidget(label);
        replaceLabelTextResizing(GIFT_VALUE, spinnerParameter.maxGiftQuantity, "bold_24", FixedGameAsset.NEW_SKIN);
        ((Image) getCell(MAX_PRIZE_ICON).getWidget()).setPatch(FixedGameAsset.BABYNATOR_SKIN.getPatch(getIconImageName(spinnerParameter.maxGiftType)));
        getCell(MAX_PRIZE_LABEL).getWidget().visible = true;
        getCell(MAX_PRIZE_ICON).getWidget().visible = true;
        getCell(GIFT_VALUE).getWidget().visible = true;


    }

    /**
     * The label reads "FREE!" for a free spin and "SPIN NOW!" otherwise.
     */
    private void setUpAction() {
        String action = getActionString();
        label = new Label(action, FixedGameAsset.NEW_SKIN.getStyle(SPIN_NOW_FONT, Label.LabelStyle.class));
        getCell(ACTION).setWidget(label);
        replaceLabelTextResizing(ACTION, action, "bold_24", FixedGameAsset.NEW_SKIN);

    }

    public void setUpSpinnerStartUi() {
        clearEndUiObjects();
        setUpMaxGift();
        setUpLowerTile();
    }

    /**
     * Rebuilt whenever the free state changes; the currency icon is hidden for free spins,
     * matching the hidden cost label.
     */
    private void setUpLowerTile() {
        setUpAction();
        setUpCost();
        ((Image) getCell(COST_BG).getWidget()).setPatch(FixedGameAsset.NEW_SKIN.getPatch(COST_STRING));
        ((Image) getCell(CURRENCY_ICON).getWidget()).setPatch(FixedGameAsset.BABYNATOR_SKIN.getPatch(getCurrencyIconImageName(spinnerParameter.costType)));
        getCell(COST_BG).getWidget().visible = true;
        getCell(SPIN_ICON).getWidget().visible = true;
        if (!isFreeSpin)
            getCell(CURRENCY_ICON).getWidget().visible = true;
        else
            getCell(CURRENCY_ICON).getWidget().visible = false;

    }

    private void clearLowerTile() {
        getCell(COST_BG).getWidget().visible = false;
        getCell(CURRENCY_ICON).getWidget().visible = false;
        getCell(ACTION).getWidget().visible = false;
        getCell(COST).getWidget().visible = false;
        getCell(SPIN_ICON).getWidget().visible = false;
    }

    /**
     * Reads finalParam, so it is only valid after a spin has picked a prize; it keeps the lower
     * tile so the reel can be spun again.
     */
    public void setUpSpinnerEndUi() {
        clearStartUiObjects();
        getCell(YOU_WON).getWidget().visible = true;
        String commaAddedQuantity = UiHelper.addCommas(finalParam.giftQuantity);
        label = new Label(commaAddedQuantity, FixedGameAsset.NEW_SKIN.getStyle(PRIZE_FONT, Label.LabelStyle.class));
        getCell(PRIZE).setWidget(label);
        replaceLabelTextResizing(PRIZE, commaAddedQuantity, "bold_32", FixedGameAsset.NEW_SKIN);
        getCell(PRIZE).getWidget().visible = true;
        ((Image) getCell(PRIZE_TYPE).getWidget()).setPatch(FixedGameAsset.NEW_SKIN.getPatch(getprizeTypeImageName(finalParam.giftType)));
        getCell(PRIZE_TYPE).getWidget().visible = true;
        setUpLowerTile();

    }

    public void clearStartUiObjects() {
        getCell(MAX_PRIZE_LABEL).getWidget().visible = false;
        getCell(MAX_PRIZE_ICON).getWidget().visible = false;
        getCell(GIFT_VALUE).getWidget().visible = false;
        clearLowerTile();

    }

    public void clearEndUiObjects() {
        getCell(YOU_WON).getWidget().visible = false;
        getCell(PRIZE).getWidget().visible = false;
        getCell(PRIZE_TYPE).getWidget().visible = false;
    }

    private String getSymbolImageName(String resName) {
        return getIconImageName(resName);

    }

    /**
     * For example, a gift type "gold" gives "icongoldmid".
     */
    private String getprizeTypeImageName(String resName) {
        return IMAGE_PREFIX + resName + IMAGE_SUFFIX_MID;
    }

    /**
     * Matches without regard to case; any type that is not gold, crystal or LP gets the silver
     * chest.
     */
    private String getIconImageName(String giftType) {
        return giftType.equalsIgnoreCase(ResourceType.GOLD.toString()) ? CHEST_OF_GOLD : giftType.equalsIgnoreCase(ResourceType.CRYSTAL.toString()) ? CHEST_OF_CRYSTALS : giftType.equalsIgnoreCase(ResourceType.LP.toString()) ? CHEST_OF_LOVEPOTION : CHEST_OF_SILVER;

    }

    /**
     * Uses the same matching and silver fallback as getIconImageName, with the "nextprice" suffix.
     */
    private String getCurrencyIconImageName(String costType) {
        return costType.equalsIgnoreCase(ResourceType.GOLD.toString()) ? "icongold" + IMAGE_SUFFIX : costType.equalsIgnoreCase(ResourceType.CRYSTAL.toString()) ? "iconcrystal" + IMAGE_SUFFIX : costType.equalsIgnoreCase(ResourceType.LP.toString()) ? "iconlovepotion" + IMAGE_SUFFIX : "iconsilver" + IMAGE_SUFFIX;

    }


}
