/*
 * Represents one castle expansion tile on the map grid. It draws wall segments on the sides listed
 * in boundaryDirections, outlines or fills the tile in expansion mode, and runs the tile's
 * construction lifecycle. Setting a state derives a loading time from the state's maturity period,
 * and while construction is still running it starts the loading animator and schedules a finish
 * notification. stopLoading swaps in a bobbing tap marker and moves the tile to the harvest list.
 * A later tap harvests the tile, grants its reward and completes it. Static fields shared by every
 * instance track the outermost placed tiles and the expand-sign positions; resetStaticVariables
 * restores them.
 */
package com.draviria.monstercastle.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Forever;
import com.badlogic.gdx.scenes.scene2d.actions.MoveBy;
import com.badlogic.gdx.scenes.scene2d.actions.Sequence;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.draviria.backend.GameResponse;
import com.draviria.backend.ServerAction;
import com.draviria.general.AnimatedActor;
import com.draviria.general.AnimationListener;
import com.draviria.general.Config;
import com.draviria.general.Direction;
import com.draviria.general.GameSound;
import com.draviria.general.LoadingAnimator;
import com.draviria.monstercastle.Game;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.backend.ServerApi;
import com.draviria.monstercastle.db.Activity;
import com.draviria.monstercastle.db.AssetCategory;
import com.draviria.monstercastle.db.AssetState;
import com.draviria.monstercastle.db.GameplayNotification;
import com.draviria.monstercastle.db.UserAsset;
import com.draviria.monstercastle.db.market.ExpansionItem;
import com.draviria.monstercastle.db.quests.ActivityTaskType;
import com.draviria.monstercastle.db.quests.PropertyStateTask;
import com.draviria.monstercastle.db.quests.QuestTask;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Boundary extends AnimatedActor<ExpansionItem> implements AnimationListener {

    private static final String TAG = Boundary.class.getSimpleName();

    /**
     * Region names looked up in BOUNDARY_SKIN for walls, corners and expand signs; SOURCE is
     * handed to the market table when an expand sign is tapped.
     */
    private static final String TOP = "castleWallTop";
    private static final String BOTTOM = "castleWallBottom";
    private static final String LEFT = "castleWallSideLeft";
    private static final String RIGHT = "castleWallSideRight";
    private static final String TOPRIGHTCORNER = "castleWallTopRight";
    private static final String TOPLEFTCORNER = "castleWallTopLeft";
    private static final String BOTTOMRIGHTCORNER = "castleWallBottomRight";
    private static final String BOTTOMLEFTCORNER = "castleWallBottomLeft";
    private static final String LEFTEXPAND = "castleWallSideLeftExpand";
    private static final String RIGHTEXPAND = "castleWallSideRightExpand";
    private static final String TOPEXPAND = "castleWallTopExpand";
    private static final String SOURCE = "ExpandSign";

    /**
     * Extents in world units (map coordinate × 256) of boundaries created through newBoundary;
     * minX starts at Integer.MAX_VALUE so the first boundary always lowers it.
     */
    public static int minX = Integer.MAX_VALUE;
    public static int maxX = 0;
    public static int maxY = 0;

    /**
     * Positions where expand signs are drawn and accepted as taps. Null marks a side that can no
     * longer expand. newBoundary only updates a non-null vector in place, so a null stays null
     * until resetStaticVariables.
     */
    public static Vector2 leftExpand = new Vector2();
    public static Vector2 rightExpand = new Vector2();
    public static Vector2 topExpand = new Vector2();

    /**
     * highlightWidth is recomputed every frame by BoundaryGroup from the camera zoom, using
     * defaultHighlightWidth as its base.
     */
    public static float defaultHighlightWidth = 10;
    public static float highlightWidth = 10;           // width of the highlight

    /**
     * Sides that carry a wall, drawn in list order; expandBoundary may append to a neighbour's
     * list.
     */
    public List<Direction> boundaryDirections = new ArrayList<>();

    /**
     * Sides suppressed when drawing; expand copies every boundary direction here, so the walls
     * vanish once the tile has expanded.
     */
    public List<Direction> hiddenDirections = new ArrayList<>();
    /**
     * Created lazily by startHarvestAnimation and reused across harvest cycles.
     */
    protected Image floatImage;

    public Boundary(String id, int mapX, int mapY, List<Direction> dir,
                    ExpansionItem expansionItem, AssetState state, long startTime) {
        super(id, FixedGameAsset.NULLROOM, mapX, mapY, expansionItem);
        boundaryDirections = dir;
        // With no explicit state, the item's last state is used without adding it to the asset
        // state map (last argument false). With neither a state nor an item, no state is set.
        if (state == null) {
            if (expansionItem != null) {
                setState(expansionItem.getLastState(), false, startTime, false);
            }
        } else {
            setState(state, false, startTime);
        }
    }

    public Boundary(String id, int mapX, int mapY, List<Direction> dir) {
        this(id, mapX, mapY, dir, null, null, GameStage.getServerTimeInMillis());
    }

    public Boundary(String id, int mapX, int mapY, List<Direction> dir, ExpansionItem expansionItem) {
        this(id, mapX, mapY, dir, expansionItem, null, GameStage.getServerTimeInMillis());
    }

    /**
     * The maturity period is in seconds and loadingTime is in milliseconds, e.g. 60 becomes 60000.
     * Construction restarts only while its time has not elapsed and the tile is still in the
     * item's first state.
     */
    public void setLoadingTime(long stateStartTime) {
        if (state != null && state.maturityPeriod != null) {
            loadingStartTime = stateStartTime;
            loadingTime = state.maturityPeriod.intValue() * 1000;
            if (!constructionTimeFinished()) {
                if (!isLoaded()) {
                    startConstructing();
                }
            }
        }
    }

    /**
     * True once the state differs from the item's first state; state must be non-null here.
     */
    public boolean isLoaded() {
        return !state.name.equals(marketObj.getFirstStateName());
    }

    public boolean constructionTimeFinished() {
        return getFinalTimeForLoading() <= GameStage.getServerTimeInMillis();
    }

    /**
     * Maps a side to its wall region name; any other Direction value returns null.
     */
    public static String getBoundaryAssetName(Direction dir) {
        String s = null;
        switch (dir) {
            case LEFT:
                s = LEFT;
                break;
            case RIGHT:
                s = RIGHT;
                break;
            case UP:
                s = TOP;
                break;
            case DOWN:
                s = BOTTOM;
                break;
        }
        return s;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        // Walls are drawn only when the drawn flag is set. In expansion mode an extendable tile is
        // filled if it is the selected one, otherwise outlined.
        super.draw(batch, parentAlpha);
        if (drawn) {
            manageFloatImage();
            drawBoundaries(batch, parentAlpha);
        }
        if (GameStage.gameStage.expansionModeEnabled && isExtendable()) {
            if (GameStage.selectedExpansion == this) {
                fillBoundary(batch);
            } else {
                // The batch is ended around the ShapeRenderer pass because a SpriteBatch and a
                // ShapeRenderer cannot both be between begin and end.
                batch.end();
                highlightBoundary(batch);
                batch.begin();
            }
        }
    }

    private void fillBoundary(SpriteBatch batch) {
        // Nothing is drawn until the highlight texture has loaded; the fill covers the full 512 ×
        // 512 tile.
        if (FixedGameAsset.HIGHLIGHTED_UNCONSTRUCTED_EXPANSION.isLoaded()) {
            batch.draw(FixedGameAsset.HIGHLIGHTED_UNCONSTRUCTED_EXPANSION.getTextureRegion(), this.x, this.y, 512, 512);
        }
    }

    /**
     * Highlights the region by drawing a solid rectangle
     *
     * @param batch
     */
    private void highlightBoundary(SpriteBatch batch) {
        // Four bars of highlightWidth thickness are centred on the tile's edges and stretched by
        // half a width at both ends so the corners close. With width 512 and highlightWidth 10,
        // the left bar spans x −5..5 and y −5..517. The batch's matrices are copied so the bars
        // line up with the sprites.
        ShapeRenderer renderer = GameStage.gameStage.renderer;
        renderer.setColor(Color.GREEN);
        renderer.setProjectionMatrix(batch.getProjectionMatrix());
        renderer.setTransformMatrix(batch.getTransformMatrix());
        renderer.translate(this.x, this.y, 0);
        renderer.begin(ShapeRenderer.ShapeType.FilledRectangle);
        renderer.filledRect(-1 * highlightWidth / 2, -1 * highlightWidth / 2, highlightWidth, height + highlightWidth);
        renderer.filledRect(width - highlightWidth / 2, -1 * highlightWidth / 2, highlightWidth, height + highlightWidth);
        renderer.filledRect(-1 * highlightWidth / 2, -1 * highlightWidth / 2, width + highlightWidth, highlightWidth);
        renderer.filledRect(-1 * highlightWidth / 2, height - highlightWidth / 2, width + highlightWidth, highlightWidth);
        renderer.end();
    }

    public boolean isExtendable() {
        // Only tiles past their first state and strictly inside grid coordinates 1..29 on both
        // axes can be selected for expansion.
        return isLoaded() && mapX > 0 && mapY > 0 && mapX < 30 && mapY < 30;
    }

    public void drawBoundaries(SpriteBatch batch, float parentAlpha) {
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        for (int i = 0; i < boundaryDirections.size(); i++) {
            Direction dir = boundaryDirections.get(i);
            // Sides listed in hiddenDirections are skipped.
            if (hiddenDirections.indexOf(dir) == -1) {
                String asset = getBoundaryAssetName(dir);
                TextureRegion region = FixedGameAsset.BOUNDARY_SKIN.getRegion(asset);
                int drawxPos = (int) x;
                int drawyPos = (int) y;
                // LEFT walls are pushed against the tile's right edge and DOWN walls against its
                // top edge; with a 40-wide region, drawxPos becomes x + 472.
                if (dir.equals(Direction.LEFT)) {
                    drawxPos += (512 - region.getRegionWidth());
                }
                if (dir.equals(Direction.DOWN)) {
                    drawyPos += (512 - region.getRegionHeight());
                }
                batch.draw(region, drawxPos, drawyPos);
                // Each wall region is drawn twice, 256 apart along the wall, to span the 512-unit
                // side.
                if (dir.equals(Direction.LEFT) || dir.equals(Direction.RIGHT)) {
                    batch.draw(region, drawxPos, drawyPos + 256);
                }
                if (dir.equals(Direction.UP) || dir.equals(Direction.DOWN)) {
                    batch.draw(region, drawxPos + 256, drawyPos);
                }
                // An expand sign is drawn at the wall's midpoint (offset 128) when this tile sits
                // exactly on the matching expand position; the selected tile shows none.
                if (this != GameStage.selectedExpansion) {
                    if (dir.equals(Direction.LEFT) && leftExpand != null && x == leftExpand.x && y == leftExpand.y) {
                        region = FixedGameAsset.BOUNDARY_SKIN.getRegion(LEFTEXPAND);
                        drawxPos = (int) x + 512 - region.getRegionWidth();
                        batch.draw(region, drawxPos, drawyPos + 128);
                    } else if (dir.equals(Direction.RIGHT) && rightExpand != null && x == rightExpand.x && y == rightExpand.y) {
                        region = FixedGameAsset.BOUNDARY_SKIN.getRegion(RIGHTEXPAND);
                        batch.draw(region, drawxPos, drawyPos + 128);
                    } else if (dir.equals(Direction.UP) && topExpand != null && x == topExpand.x && y == topExpand.y) {
                        region = FixedGameAsset.BOUNDARY_SKIN.getRegion(TOPEXPAND);
                        batch.draw(region, drawxPos + 128, drawyPos);
                    }
                }

                // mapY is clamped to 0..31 before it indexes GameStage.Map; mapX is used unclamped
                // with ±2.
                int newY = mapY;
                if (mapY < 0) {
                    newY = 0;
                }
                if (mapY >= 32) {
                    newY = 31;
                }
                // Top and bottom walls get corner pieces on whichever side the cell two columns
                // away is −1; the left corner is drawn just outside the tile and the right one at
                // x + 512.
                if (dir.equals(Direction.UP)) {
                    if (GameStage.Map[mapX - 2][newY] == -1) {
                        TextureRegion topLeftRegion = FixedGameAsset.BOUNDARY_SKIN.getRegion(TOPLEFTCORNER);
                        batch.draw(topLeftRegion, drawxPos - topLeftRegion.getRegionWidth(), drawyPos);
                    }
                    if (GameStage.Map[mapX + 2][newY] == -1) {
                        TextureRegion topRightRegion = FixedGameAsset.BOUNDARY_SKIN.getRegion(TOPRIGHTCORNER);
                        batch.draw(topRightRegion, drawxPos + 512, drawyPos);
                    }
                } else if (dir.equals(Direction.DOWN)) {
                    if (GameStage.Map[mapX - 2][newY] == -1) {
                        TextureRegion bottomLeftRegion = FixedGameAsset.BOUNDARY_SKIN.getRegion(BOTTOMLEFTCORNER);
                        batch.draw(bottomLeftRegion, drawxPos - bottomLeftRegion.getRegionWidth(), drawyPos);
                    }
                    if (GameStage.Map[mapX + 2][newY] == -1) {
                        TextureRegion bottomRightRegion = FixedGameAsset.BOUNDARY_SKIN.getRegion(BOTTOMRIGHTCORNER);
                        batch.draw(bottomRightRegion, drawxPos + 512, drawyPos);
                    }
                }
            }
        }
    }

    @Override
    public void tap(int count) {
        // Taps are ignored in edit mode.
        if (!GameStage.gameStage.editModeEnabled) {
            if (GameStage.gameStage.expansionModeEnabled) {
                if (isExtendable()) {
                    Gdx.app.log(TAG, "touchUpon Boundary:" + mapX + "-" + mapY);
                    // The selected tile is removed from and re-added to boundaryGroup so it
                    // becomes the last child; the done button is disabled.
                    UiStage.editModeUi.updateDoneButton(false);
                    GameStage.selectedExpansion = this;
                    GameStage.boundaryGroup.removeActor(GameStage.selectedExpansion);
                    GameStage.boundaryGroup.addActor(GameStage.selectedExpansion);
                }
            } else if (GameStage.isActiveMode()) {
                // An unfinished tile with a timer opens the finish-time popup; with a loadingTime
                // of zero it is harvested at once.
                if (!isLoaded()) {
                    if (loadingTime > 0) {
                        GameStage.selectedExpansion = this;
                        UiStage.showFinishTimePopup(this, state, getFinalTimeForLoading());
                    } else {
                        onHarvest();
                    }
                } else {
                    // A finished tile standing on an expand position opens the market on its
                    // expansions tab.
                    if ((leftExpand != null && x == leftExpand.x && y == leftExpand.y)
                            || (rightExpand != null && x == rightExpand.x && y == rightExpand.y)
                            || (topExpand != null && x == topExpand.x && y == topExpand.y)) {
                        UiStage.marketTable.setSource(SOURCE);
                        UiStage.uiStage.showMarket();
                        UiStage.marketTable.changeTab("expansions");
                        UiStage.marketTable.updateExpansionContent();
                    }
                }
            }
        }
    }

    public void startConstructing() {
        // The construction sound plays only while a purchase is pending and this tile is the
        // selected expansion.
        if (GameStage.gameStage.purchasedItem != null && GameStage.selectedExpansion == this) {
            GameSound.getSound("CONSTRUCTION").playSound();
        }
        ConstructionAnimationHandler.addConstructionAnimators(this);
        animations.addActor(new LoadingAnimator("loading",
                loadingStartTime,
                loadingTime,
                width,
                height));
        setTextureAsset(FixedGameAsset.UNCONSTRUCTED_EXPANSION);
        scheduleCastleFinishedExpandingNotification();
    }

    private void scheduleCastleFinishedExpandingNotification() {
        GameplayNotification notification =
                GameplayNotification.getGameplayNotificationForEvent(GameplayNotification.Event.CASTLE_FINISHED_EXPANDING);
        // Delay is the remaining build time. With start 1,000,000, loadingTime 60,000 and now
        // 1,030,000, it is 30,000 ms; a delay of zero or less schedules nothing.
        long delay = loadingTime + loadingStartTime - GameStage.getServerTimeInMillis();
        if (delay > 0) {
            Game.getNotificationManager().scheduleGameplayNotification(notification.title,
                    notification.message, delay, getId());
        }
    }

    public void setState(AssetState state) {
        setState(state, false, GameStage.getServerTimeInMillis());
    }

    public void setState(AssetState state, boolean affectQuest, long startTime) {
        setState(state, affectQuest, startTime, true);
    }

    public void setState(AssetState state, boolean affectQuest, long startTime, boolean addToAssetStateMap) {
        // The old state is passed before it is replaced, so checkAndAddToState sees both the
        // previous and the new state. The loading time is then derived from the new state.
        GameStage.gameStage.checkAndAddToState(this.state, state, this, addToAssetStateMap);
        this.state = state;
        setLoadingTime(startTime);
        // Quests are told about the new state by asset, by asset category and by property.
        if (affectQuest) {
            AssetCategory category = marketObj.asset.assetCategory;
            String stateName = state.name;
            QuestTask.notifyAction(ActivityTaskType.ASSET_STATE, marketObj.asset, state);
            QuestTask.notifyAction(ActivityTaskType.CATEGORY_STATE, category, stateName);
            PropertyStateTask.notifyQuestTask(marketObj, stateName);
        }
    }

    @Override
    public void stopLoading() {
        // The no-argument form always moves the tile between the construction and harvest lists.
        stopLoading(true);
    }

    public void stopLoading(boolean changeState) {
        // Drops the loading animator and construction animators, shows the harvest marker and
        // fires the speed-up quest before cancelling the pending notification.
        super.stopLoading();
        removeAnimator("loading");
        ConstructionAnimationHandler.removeConstructionAnimators(this);
        setTextureAsset(FixedGameAsset.UNCONSTRUCTED_EXPANSION);
        startHarvestAnimation();
        notifyLoadingFinishQuest();
        cancelCastleFinishedExpandingNotification();
        // When changeState is false the expansion lists are left untouched.
        if(changeState) {
            ExpansionItem.expansionsUnderConstruction.remove(this);
            ExpansionItem.expansionsToHarvest.add(this);
        }
    }

    protected void startHarvestAnimation() {
        if (floatImage == null) {
            floatImage = new Image();
        }
        // The marker image is reused, and its patch is reset and re-packed on each call.
        floatImage.setPatch(FixedGameAsset.NEW_SKIN.getResource("xptap", NinePatch.class));
        floatImage.pack();
        startFloatAnimation();
    }

    public void startFloatAnimation() {
        animations.addActor(floatImage);
        // Centres the marker; the bob goes +6 over 0.3 s, −12 over 0.6 s and +6 over 0.3 s, a net
        // move of zero every 1.2 s, so it never drifts.
        floatImage.x = width / 2 - floatImage.width / 2;
        floatImage.y = height / 2 - floatImage.height / 2;
        floatImage.action(Forever.$(Sequence.$(MoveBy.$(0, 6, 0.3f), MoveBy.$(0, -12, 0.6f), MoveBy.$(0, 6, 0.3f))));
    }

    public void stopFloatAnimation() {
        // Safe to call before any harvest animation has been created.
        if (floatImage != null) {
            floatImage.clearActions();
            animations.removeActor(floatImage);
        }
    }

    public void onHarvest() {
        stopFloatAnimation();
        // The reward comes from the current state, so it is granted before completeConstruction
        // switches to the last state.
        UserResource.giveReward(state);
        UiStage.uiStage.showRewardsAnimations(state, this);
        GameSound.getSound("XP_HARVEST").playSound();
        ParticleEffectAnimator xpTapAnimator = new ParticleEffectAnimator("particleEffects/xpharvesttap",
                x + width / 2,
                y + height / 2);
        // This tile is the particle animator's listener. completeConstruction(true) skips
        // onComplete, which is the method that removes the tile and frees its cells.
        xpTapAnimator.setListener(this);
        completeConstruction(true);
        animations.addActor(xpTapAnimator);
        xpTapAnimator.effect.start();
        ExpansionItem.expansionsToHarvest.remove(this);
    }

    public void completeConstruction(boolean affectQuest) {
        // A start time of zero is passed; without quests the tile is removed at once and no server
        // call is made, while with quests the state change is sent to the server with the resource
        // difference.
        setState(marketObj.getLastState(), affectQuest, 0);
        if (!affectQuest) {
            onComplete();
        }
        if (affectQuest) {
            ServerApi.takeAction(ServerAction.CHANGE_ASSET_STATE, this, UserResource.getDiffResources());
        }
    }

    private void cancelCastleFinishedExpandingNotification() {
        GameplayNotification notification =
                GameplayNotification.getGameplayNotificationForEvent(GameplayNotification.Event.CASTLE_FINISHED_EXPANDING);
        Game.getNotificationManager().cancelGameplayNotification(notification.title,
                notification.message, getId());
    }

    public void expand() {
        // Expansion spreads walls to neighbouring cells on every side not opposite an existing
        // wall, then hides all of this tile's own walls.
        if (isExtendable()) {
            List<Direction> expandingDirections = getExpandingDirections();
            for (Direction dir : expandingDirections) {
                expandBoundary(dir);
            }
            hiddenDirections = new ArrayList<>(boundaryDirections);
        }
    }

    private void expandBoundary(Direction direction) {
        // Neighbours are two cells away, so each tile spans two grid cells per axis.
        int mapX = this.mapX;
        int mapY = this.mapY;

        switch (direction) {
            case LEFT:
                mapX -= 2;
                break;
            case RIGHT:
                mapX += 2;
                break;
            case UP:
                mapY += 2;
                break;
            case DOWN:
                mapY -= 2;
                break;
        }

        // The clamped copy only indexes Map; the actor id and any new boundary use the unclamped
        // coordinates.
        int newX = mapX;
        int newY = mapY;
        if (mapX < 0) {
            newX = 0;
        }
        if (mapY < 0) {
            newY = 0;
        }
        if (mapX >= 32) {
            newX = 31;
        }
        if (mapY >= 32) {
            newY = 31;
        }
        GameStage gameStage = GameStage.gameStage;
        // Integer division makes this true for cell values of 2 and above, except 6. The neighbour
        // boundary found by id gets the new side and is removed and re-added to the stage.
        if (GameStage.Map[newX][newY] / 2 > 0 && GameStage.Map[newX][newY] != 6) {
            Boundary b = (Boundary) gameStage.findActor("boundary" + mapX + "-" + mapY);
            gameStage.removeActor(b);
            b.boundaryDirections.add(direction);
            gameStage.addActor(b);
        }

        // An empty (−1) neighbour gets a new boundary in the same item's last state, whose
        // "boundaryX-Y" id is then replaced by the next asset id.
        if (GameStage.Map[newX][newY] == -1) {
            List<Direction> dir = new ArrayList<>();
            dir.add(direction);
            Boundary b = Boundary.newBoundary(mapX, mapY, dir, null, marketObj, 0);
            b.id = "" + UserAsset.getNextAssetId();
            Gdx.app.log(TAG, "Assigning New asset ID :" + b.id);
        }

    }

    /**
     * Builds a boundary, adds it to the stage and widens the static extents. A tile reaching x ≤
     * 0, or x or y ≥ 7680 (map coordinate 30 × 256), nulls the matching expand position. Otherwise
     * a new outermost tile whose first wall faces that side moves the position there.
     */
    public static Boundary newBoundary(int mapX, int mapY, List<Direction> dir, AssetState state, ExpansionItem item, long startTime) {
        Boundary b = new Boundary("boundary" + mapX + "-" + mapY, mapX, mapY, dir, item, state, startTime);
        GameStage.gameStage.addActor(b);
        if (minX > mapX * 256) {
            minX = mapX * 256;
            if (b.x <= 0) {
                leftExpand = null;
            } else if (!b.boundaryDirections.isEmpty() && b.boundaryDirections.get(0).equals(Direction.LEFT) && b.x == minX && leftExpand != null) {
                leftExpand.set(b.x, b.y);
            }
        }
        if (maxX < mapX * 256) {
            maxX = mapX * 256;
            if (b.x >= 7680) {
                rightExpand = null;
            } else if (!b.boundaryDirections.isEmpty() && b.boundaryDirections.get(0).equals(Direction.RIGHT) && b.x == maxX && rightExpand != null) {
                rightExpand.set(b.x, b.y);
            }
        }
        if (maxY < mapY * 256) {
            maxY = mapY * 256;
            if (b.y >= 7680) {
                topExpand = null;
            } else if (!b.boundaryDirections.isEmpty() && b.boundaryDirections.get(0).equals(Direction.UP) && b.y == maxY && topExpand != null) {
                topExpand.set(b.x, b.y);
            }
        }
        return b;
    }

    private List<Direction> getExpandingDirections() {
        // Starts with all four sides and drops the opposite of each wall; walls LEFT and UP leave
        // LEFT and UP.
        List<Direction> expandingDirections = new ArrayList<Direction>();
        expandingDirections.add(Direction.LEFT);
        expandingDirections.add(Direction.UP);
        expandingDirections.add(Direction.DOWN);
        expandingDirections.add(Direction.RIGHT);
        for (Direction dir : boundaryDirections) {
            if (dir.equals(Direction.LEFT)) {
                expandingDirections.remove(Direction.RIGHT);
            } else if (dir.equals(Direction.RIGHT)) {
                expandingDirections.remove(Direction.LEFT);
            } else if (dir.equals(Direction.UP)) {
                expandingDirections.remove(Direction.DOWN);
            } else if (dir.equals(Direction.DOWN)) {
                expandingDirections.remove(Direction.UP);
            }
        }
        return expandingDirections;
    }

    public boolean isBottomBoundary() {
        return boundaryDirections.contains(Direction.DOWN);
    }

    public String getDirectionsAsString() {
        // Joins the lower-cased toString of each side with commas and trims the trailing one; no
        // sides give an empty string.
        String dirs = "";
        for (Direction dir : boundaryDirections) {
            dirs += (dir.toString().toLowerCase(Locale.ENGLISH) + ",");
        }
        if (dirs.isEmpty()) {
            return dirs;
        }
        return dirs.substring(0, dirs.length() - 1);
    }

    /**
     * Takes over the item id assigned by the server after a purchase
     *
     * @param response
     */
    @Override
    public void onGameServerResponse(GameResponse response) {
        // A null response or any other action leaves the id unchanged.
        if (response != null && ServerAction.PURCHASE.equals(response.action)) {
            this.id = response.itemId;
        }
    }

    @Override
    public void onComplete() {
        // Removes the tile and frees the four grid cells it covered, at (mapX, mapY) through (mapX
        // + 1, mapY + 1).
        GameStage.gameStage.removeActor(this);
        GameStage.addToSpacesAvailable(new Vector2(mapX, mapY));
        GameStage.addToSpacesAvailable(new Vector2(mapX + 1, mapY));
        GameStage.addToSpacesAvailable(new Vector2(mapX, mapY + 1));
        GameStage.addToSpacesAvailable(new Vector2(mapX + 1, mapY + 1));
    }

    public void notifyLoadingFinishQuest() {
        // Reported as a speed-up of the construction activity for the state's asset.
        QuestTask.notifyAction(ActivityTaskType.SPEED_UP, state.asset, Activity.findActivity(Config.ActivityName.CONSTRUCTION));
    }

    /**
     * Hides the float image while in placement mode
     */
    private void manageFloatImage() {
        if (floatImage != null) {
            // The harvest marker is hidden during placement mode and shown again afterwards.
            floatImage.visible = !GameStage.isPlacementMode();
        }
    }

    public static void resetStaticVariables() {
        minX = Integer.MAX_VALUE;
        maxX = 0;
        maxY = 0;

        // Fresh vectors rather than null, so newBoundary can track the expand positions again.
        leftExpand = new Vector2();
        rightExpand = new Vector2();
        topExpand = new Vector2();

    }

}
