/*
 * Drives one visitor's movement and animations, switching between walking and timed idle pauses
 * and removing the visitor once it has crossed the castle. The idle and walk durations, in
 * seconds, come from game parameters with the defaults "2" and "3". A non-numeric value makes
 * Integer.parseInt throw. draw runs the per-frame logic before delegating to AtlasAnimator. The
 * setCurrentAnimation override swaps animation assets without discarding the previous one.
 */
package com.draviria.monstercastle.actors;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.draviria.general.Direction;
import com.draviria.monstercastle.db.GameParameter;
import com.draviria.monstercastle.db.IAnimation;
import com.draviria.monstercastle.db.VisitorAnimation;

public class VisitorAnimator extends AtlasAnimator {

    private static final String DEFAULT_IDLE = "2";
    private static final String DEFAULT_WALK = "3";
    private int visitorIdleTime;
    private int visitorWalkTime;
    /**
     * Wall-clock second after which the next idle pause may start. It starts at 0, so the first
     * pause depends only on position.
     */
    private int nextTime;

    public Visitor visitor;
    public VisitorAnimator(Visitor visitor, String text, final VisitorAnimation animation, float offsetx, float offsety, Direction dir, int min, int max) {
        super(text, animation, offsetx, offsety, min, max, dir);
        this.visitor = visitor;

        String value = GameParameter.getParameterValue("visitor_idle_time");
        if (value == null) {
            value = DEFAULT_IDLE;
        }
        visitorIdleTime = Integer.parseInt(value);

        value = GameParameter.getParameterValue("visitor_walk_time");
        if ( value == null) {
            value = DEFAULT_WALK;
        }
        visitorWalkTime = Integer.parseInt(value);

    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        // Works in whole seconds since the epoch, matching the integer durations.
        int time = (int)(System.currentTimeMillis() / 1000);
        // Pauses happen only well inside the boundary, from 356 past minX to 100 before maxX, so
        // visitors never idle at the edges. For example, with idle 2 and walk 3 at time 1000, the
        // next pause is allowed at 1005 to 1007.
        if(time > nextTime && x + offsetx >= (Boundary.minX + 256 + 100) && x + offsetx <= (Boundary.maxX - 100)) {
            setCurrentAnimation(visitor.idleAnimation, 0, visitorIdleTime);
            nextTime = time + visitorIdleTime + visitorWalkTime + (int)(visitorWalkTime * Math.random());
        }
        // Once the timed idle animation finishes, the visitor resumes walking.
        if(isFinished()) {
            setCurrentAnimation(visitor.walkingAnimation);
        }
        // These thresholds mirror the start positions in Visitor, so a visitor is removed exactly
        // when it reaches the other side's start point.
        if(visitor.originDirection.equals(Direction.LEFT) && x + offsetx >= 8192) {
            Visitor.removeVisitor(visitor);
        } else if(visitor.originDirection.equals(Direction.RIGHT) && x + offsetx <= -200) {
            Visitor.removeVisitor(visitor);
        }
        super.draw(batch, parentAlpha);
    }

    @Override
    public void setCurrentAnimation(IAnimation anim, int delay, int startTime) {
        // A null animation is ignored and the current one keeps playing. The previous asset is
        // kept in lastAnimationAsset, and the frame is set right away only when the new asset is
        // already loaded.
        if(anim != null) {
            currentAnimation = anim;
            lastAnimationAsset = animationAsset;
            animationAsset = anim.getAnimationAsset();
            setDuration(delay, startTime);
            stateTime = 0;
            alreadyDisposed = false;
            if(animationAsset.isLoaded()){
                setCurrentAnimationFrame();
            }

            lastDiffOffsetX = 0;
            lastDiffOffsetY = 0;
        }
    }
}
