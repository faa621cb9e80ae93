/*
 * Creates walking visitors with a random look and sends them across the castle from alternating
 * sides. The static addVisitor picks an id from a cached id list, which is loaded on first use and
 * dropped by clearVisitorIds. Each Visitor looks up its idle and walk animations by id and builds
 * a VisitorAnimator, which is the actor actually placed in GameStage.visitorsGroup. Removal goes
 * through that animator.
 */
package com.draviria.monstercastle.actors;

import com.draviria.general.Direction;
import com.draviria.monstercastle.db.VisitorAnimation;
import com.draviria.monstercastle.stage.GameStage;

public class Visitor {

    private static String[] allVisitorIds = null;
    private static Direction nextDirection = Direction.LEFT;

    public VisitorAnimation idleAnimation;
    public VisitorAnimation walkingAnimation;
    public Direction originDirection;
    public String id;
    private AtlasAnimator animator;

    public Visitor(String visitorId, Direction dir) {
        id = visitorId;
        originDirection = dir;
        idleAnimation = getIdleAnimation();
        walkingAnimation = getWalkingAnimation();
        // A visitor from the left starts at x -200, and one from the right at 8192.
        // VisitorAnimator removes the visitor when it reaches the opposite one of these two
        // values.
        float startX = originDirection == Direction.LEFT ? -200 : 8192;

        animator = new VisitorAnimator(this, null, walkingAnimation, startX, 250, originDirection, -256, 8448);
    }

    private VisitorAnimation getIdleAnimation() {
        return VisitorAnimation.getAnimation(id, AnimationType.IDLE.toString());
    }

    private VisitorAnimation getWalkingAnimation() {
        return VisitorAnimation.getAnimation(id, AnimationType.WALK.toString());
    }

    private static void getAllVisitorIds() {
        allVisitorIds = VisitorAnimation.getAllVisitorIds();
    }

    public static void addVisitor() {
        if(allVisitorIds == null) {
            getAllVisitorIds();
        }
        // An empty id list makes this a no-op. The list stays cached, so the database is not asked
        // again until clearVisitorIds runs.
        if(allVisitorIds.length == 0) {
            return;
        }
        // Math.random() lies in [0, 1), so the index ranges from 0 to length - 1.
        int index = (int)(Math.random() * allVisitorIds.length);

        String animId = allVisitorIds[index];
        Visitor visitor = new Visitor(animId, nextDirection);
        // Alternates sides, so consecutive visitors enter from opposite edges.
        nextDirection = nextDirection.equals(Direction.RIGHT) ? Direction.LEFT : Direction.RIGHT;
        GameStage.visitorsGroup.addActor(visitor.animator);

    }

    public static void removeVisitor(Visitor visitor) {
        visitor.animator.remove();
    }

    public static void clearVisitorIds() {
        allVisitorIds = null;
    }

}
