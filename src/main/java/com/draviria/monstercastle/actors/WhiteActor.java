/*
 * Shows one shared shimmering overlay over a UI actor to point it out during the guided FUE.
 * setActor is called repeatedly with a target and an anchor point. It creates the overlay lazily,
 * moves it to the target's stage and picks a matching "white" nine-patch. It also sizes and
 * positions the overlay, and removes it when the target is null, on the game stage, or the FUE is
 * inactive. All state is static, so only one target is highlighted at a time, and dispose resets
 * that state for a fresh start.
 */
package com.draviria.monstercastle.actors;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Forever;
import com.badlogic.gdx.scenes.scene2d.actions.Sequence;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.FlickScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.RelativePosition;
import com.draviria.monstercastle.GuidedTaskGroup;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.CrystalGeneratorMenu;
import com.draviria.monstercastle.ui.CustomFadeto;
import com.draviria.monstercastle.ui.GenericButton;
import com.draviria.monstercastle.ui.GenericTable;

public class WhiteActor extends Image {

    private static WhiteActor actor = null;
    private static Vector2 lastPoint = null;
    /**
     * The actor currently highlighted; it is compared by reference to detect a change of target.
     */
    private static Actor newActor = null;

    private static final String BUY_BUTTON = "buybutton";
    private static final String FEED_BUTTON = "feed";
    private static final String QUEST_BUTTON = "questbutton";

    public WhiteActor() {
    }

    public WhiteActor(GameAssetManager.TextureAsset asset) {
        super(asset.getTexture());
    }

    @Override
    public Actor hit (float x, float y) {
        return null;
    }

    private final static String WHITE_SUFFIX = "white";

    /**
     * Returns true only when the overlay is shown for actor2. The early exit compares vec by
     * reference, so passing a new Vector2 on each call always runs the full update.
     */
    public static boolean setActor(Actor actor2, Vector2 vec, RelativePosition position) {
        if(lastPoint != vec) {
            lastPoint = vec;
        } else if(newActor == actor2){
            return false;
        }

        if(actor2 == null) {
            if(actor != null) {
                actor.remove();
            }
            newActor = null;
        } else {
            if(actor == null) {
                actor = new WhiteActor();
                // Built once with a repeating three-step fade, so the overlay pulses for as long
                // as it lives.
                actor.action(Forever.$(Sequence.$(
                        CustomFadeto.$(0, 0.5f),
                        CustomFadeto.$(0.4f, 1),
                        CustomFadeto.$(0, 0.5f)
                )));
            }

            //the white actor is only shown during the FUE and outside the game stage
            if(actor2.getStage() instanceof GameStage || !GuidedTaskGroup.isFueActive()) {
                if(actor != null) {
                    actor.remove();
                }
                newActor = null;
                return false;
            }

            // Patch, size and layout are redone only when the target changes. The position below
            // is updated on every call.
            if(newActor != actor2) {
                newActor = actor2;
                Stage stage = actor2.getStage();
                if(stage == null) {
                    // A target not yet on a stage still gets its overlay on the UI stage.
                    stage = UiStage.getInstance();
                }
                stage.addActor(actor);

                setWhiteActorPatch(actor2);
                if(isBuyButton(actor2)) {
                    // The buy button's overlay is 6 units narrower and 16 shorter than the button.
                    // The paddings of 3 and 12 in updatePosition offset it inside the button.
                    actor.width = actor2.width - 6;
                    actor.height = actor2.height - 16;
                } else {
                    actor.width = actor2.width;
                    actor.height = actor2.height;
                }
                actor.invalidate();
                actor.validate();
            }
            updatePosition(vec, actor2, position);
            return true;
        }

        return false;
    }

    //sets the white version of the texture for this actor.
    private static void setWhiteActorPatch(Actor actor2) {
        String name = null;
        Cell cell = null;
        String resourceName = null;
        if(actor2.name != null && actor2.name.equals("Cyclos")) {
            resourceName = "shopcyclosbabywhite";
        }

        if(resourceName == null) {
            cell = GenericTable.getCellForActor(actor2);
        }
        if (cell != null) {
            name = cell.getName() + WHITE_SUFFIX;
            if(FixedGameAsset.MONSTERLOG_SKIN.hasResource(name, NinePatch.class)) {
                resourceName = name;
            }

            if(resourceName == null && actor2 instanceof Button) {
                Button.ButtonStyle  style = ((Button)actor2).getStyle();
                if(style != null) {
                    name = FixedGameAsset.NEW_SKIN.findStyleName(style) + WHITE_SUFFIX;
                    if(FixedGameAsset.MONSTERLOG_SKIN.hasResource(name, NinePatch.class)) {
                        resourceName = name;
                    }
                }
            }
        }

        if(resourceName == null && actor2 instanceof  GenericButton) {
            name = ((GenericButton)actor2).defaultStyle + WHITE_SUFFIX;
            if(FixedGameAsset.MONSTERLOG_SKIN.hasResource(name, NinePatch.class)) {
                resourceName = name;
            }
        }


        if (resourceName != null) {
            actor.setPatch(FixedGameAsset.MONSTERLOG_SKIN.getResource(resourceName, NinePatch.class));
        } else {
            actor.setPatch(null);
        }
    }

    private static boolean isBuyButton(Actor actor2) {
        Cell cell = GenericTable.getCellForActor(actor2);
        return (cell != null && BUY_BUTTON.equals(cell.getName()));
    }

    private static int getPaddingY(Actor actor2) {
        return isBuyButton(actor2) ? 12 : 0;
    }

    private static int getPaddingX(Actor actor2) {
        // An actor named "feed" gets no horizontal padding even when it sits in a buy-button cell.
        return FEED_BUTTON.equals(actor2.name) || !isBuyButton(actor2) ? 0 : 3;
    }

    private static float getWidth(Actor actor2) {
        Cell cell = GenericTable.getCellForActor(actor2);
        if (cell != null) {
            if(FEED_BUTTON.equals(cell.getName())) {
                return actor2.width - 80;
            } else if(BUY_BUTTON.equals(cell.getName())) {
                return actor2.width - 6;
            } else if( QUEST_BUTTON.equals(cell.getName())) {
                return 0;
            }
        }
        return actor2.width - getPaddingX(actor2) * 2;
    }

    private static float getHeight(Actor actor2) {
        Cell cell = GenericTable.getCellForActor(actor2);
        if (cell != null) {
            if(FEED_BUTTON.equals(cell.getName())) {
                return actor2.height - 40;
            } else if(BUY_BUTTON.equals(cell.getName())) {
                return actor2.height - 16;
            } else if( QUEST_BUTTON.equals(cell.getName())) {
                return 0;
            }
        }
        return actor2.height - getPaddingY(actor2) * 2;
    }

    /**
     * vec is the target's anchor point for the given position. RIGHTCENTER means the middle of the
     * right edge, BOTTOMCENTER the bottom centre, and any other value the top centre. For example,
     * a 200 by 80 buy button with RIGHTCENTER at (500, 300) gives x = 500 - 200 + 3 = 303 and y =
     * 300 - 40 + 12 = 272.
     */
    private static void updatePosition(Vector2 vec, Actor actor2, RelativePosition position) {
        int paddingX = getPaddingX(actor2);
        int paddingY = getPaddingY(actor2);
        switch (position) {
            case RIGHTCENTER:
                actor.x = vec.x - actor2.width + paddingX;
                actor.y = vec.y - actor2.height / 2 + paddingY;
                break;
            case BOTTOMCENTER:
                actor.x = vec.x - actor2.width / 2 + paddingX;
                actor.y = vec.y + paddingY;
                break;
            default:
                actor.x = vec.x - actor2.width / 2 + paddingX;
                actor.y = vec.y - actor2.height + paddingY;
                break;
        }
    }

    /**
     * Hides the overlay without detaching it or changing its target, so showShimmer can bring it
     * back in place.
     */
    public static void hideShimmer() {
        if(actor != null) {
            actor.visible = false;
        }
    }

    public static void showShimmer() {
        if(actor != null) {
            actor.visible = true;
        }
    }


    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        boolean draw = true;
        // The overlay is skipped while the market or crystal generator pane is scrolling, so it is
        // not drawn over a target that is moving inside the pane.
        if(UiStage.marketTable != null && UiStage.marketTable.isShown) {
            if(UiStage.marketTable.pane != null && isMoving(UiStage.marketTable.pane)) {
                draw = false;
            }
        }

        if(CrystalGeneratorMenu.popup != null && CrystalGeneratorMenu.popup.isShown) {
            if(CrystalGeneratorMenu.popup.pane != null && isMoving(CrystalGeneratorMenu.popup.pane)) {
                draw = false;
            }
        }
        if(draw) {
            super.draw(batch, parentAlpha);
        }
    }

    private boolean isMoving(FlickScrollPane pane) {
        // Scroll positions below 0 or above getMaxY mean the pane is overscrolled and still
        // settling, so it counts as moving.
        return pane.isFlinging() || pane.isPanning() ||  pane.getScrollY() < 0 || pane.getScrollY() > pane.getMaxY();
    }

    /**
     * Clears actions and drops all static references, so the next setActor call builds a new
     * overlay and treats its target as new.
     */
    public static void dispose() {
        if(actor != null) {
            actor.clearActions();
        }
        newActor = null;
        actor = null;
        lastPoint = null;
    }

}
