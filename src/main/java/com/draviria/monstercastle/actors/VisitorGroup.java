/*
 * Spawns visitors at a rate set by the castle's popularity and keeps them layered by z-index. The
 * constructor turns the per-minute rates from the game parameters into periods in seconds. It also
 * creates one child group for each distinct z-index among the walk animations.
 * onPopularityTypeChange must be called before any visitor appears, because timeBetweenVisitors is
 * 0 until then. draw spawns a visitor whenever the period has elapsed. addActor sends each visitor
 * animator to the child group for its walk animation's z-index.
 */
package com.draviria.monstercastle.actors;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.draviria.monstercastle.db.GameParameter;
import com.draviria.monstercastle.db.VisitorAnimation;
import com.draviria.monstercastle.db.user.UserResource;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class VisitorGroup extends Group {

    /**
     * Static and shared by all instances; 0 means spawning is disabled.
     */
    private static int timeBetweenVisitors;

    private static int lowPeriod;
    /**
     * Reverse order puts the highest z-index first. Because the groups are added in this order and
     * drawn in order, higher z-index visitors are drawn behind lower ones.
     */
    private SortedMap<Integer, Group> groupsMap = new TreeMap<Integer, Group>(Collections.reverseOrder());
    private static int midPeriod;
    private static int highPeriod;
    private static final String DEFAULT_LOW = "2";
    private static final String DEFAULT_MID = "4";
    private static final String DEFAULT_HIGH = "6";

    private int nextTime;
    private int currentTime;

    public VisitorGroup(String name) {
        super(name);
        String value = GameParameter.getParameterValue("low_popularity_visitor_generation_rate");
        if (value == null) {
            value = DEFAULT_LOW;
        }
        // Converts visitors per minute into seconds between visitors. For example, the default mid
        // rate of 4 gives 15 seconds. A rate of 0 throws ArithmeticException, and a rate above 60
        // gives 0, which turns spawning off.
        lowPeriod = 60 / Integer.parseInt(value);
        value = GameParameter.getParameterValue("mid_popularity_visitor_generation_rate");
        if (value == null) {
            value = DEFAULT_MID;
        }
        midPeriod = 60 / Integer.parseInt(value);
        value = GameParameter.getParameterValue("high_popularity_visitor_generation_rate");
        if (value == null) {
            value = DEFAULT_HIGH;
        }
        highPeriod = 60 / Integer.parseInt(value);

        Iterator<Map.Entry<String, VisitorAnimation>> it = VisitorAnimation.getAllVisitorAnimations().entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<String, VisitorAnimation> entry = it.next();
            String key = entry.getKey();
            VisitorAnimation anim = entry.getValue();
            // Only walk animations define layers, because addActor looks visitors up by their walk
            // animation.
            if(anim != null && anim.animationType.equalsIgnoreCase(AnimationType.WALK.toString())) {
                int zindex = anim.zindex;
                if(groupsMap.get(zindex) == null) {
                    groupsMap.put(zindex, new Group());
                }
            }
        }

        Iterator<Map.Entry<Integer, Group>> groupIt = groupsMap.entrySet().iterator();
        while(groupIt.hasNext()) {
            Map.Entry<Integer, Group> entry = groupIt.next();
            // These calls pass the instanceof Group check in the override below, so the layer
            // groups become direct children.
            addActor(entry.getValue());
        }
    }

    public static void onPopularityTypeChange() {
        // A popularity type other than these three leaves the current period unchanged.
        switch (UserResource.getCurrentPopularityType()) {
            case LOW:
                timeBetweenVisitors = lowPeriod;
                break;
            case MID:
                timeBetweenVisitors = midPeriod;
                break;
            case HIGH:
                timeBetweenVisitors = highPeriod;
                break;
            default:
                break;
        }
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        currentTime = (int)(System.currentTimeMillis() / 1000);
        // Checked every frame. At most one visitor spawns per period, however long a frame takes.
        if(timeBetweenVisitors > 0 &&
                currentTime > nextTime) {
            Visitor.addVisitor();
            nextTime = currentTime + timeBetweenVisitors;
        }
        super.draw(batch, parentAlpha);
    }

    @Override
    public void addActor(Actor actor) {
        // Any actor that is not a Group is assumed to be a VisitorAnimator, and the cast throws
        // otherwise.
        if(actor instanceof Group) {
            super.addActor(actor);
        }else {
            VisitorAnimator visitorAnimator = (VisitorAnimator)actor;
            Visitor visitor = visitorAnimator.visitor;
            int zIndex = VisitorAnimation.getAnimation(visitor.id, AnimationType.WALK.toString()).zindex;
            Group group = groupsMap.get(zIndex);
            // A visitor whose z-index has no layer group is dropped silently and never drawn.
            if(group != null) {
                group.addActor(actor);
            }
        }
    }

    /**
     * After this, every new visitor is dropped by addActor, because no layer group can be found.
     */
    public void clearGroupsMap() {
        groupsMap.clear();
    }
}
