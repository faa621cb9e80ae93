/*
 * A room group that draws its children as usual and then makes a second pass to draw the extra
 * animation layer of each child that is an AnimatedActor, so those animations appear above all of
 * the group's ordinary child drawing.
 */
package com.draviria.monstercastle.actors;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.draviria.general.AnimatedActor;

import java.util.List;

public class NurseryGroup extends RoomGroup
{

    public NurseryGroup(String name) {
        super(name);
    }

    public void draw (SpriteBatch batch, float parentAlpha) {
        super.draw(batch,parentAlpha);
        drawAnimations(batch,parentAlpha);
    }

    private void drawAnimations(SpriteBatch batch, float parentAlpha){

        List<Actor> actors = getActors();
        for(int j= 0; j<actors.size();j++){
            Actor actor = actors.get(j);
            // Children of any other actor type are skipped in this pass, since they were already
            // drawn by the base group draw.
            if(actor instanceof AnimatedActor){
                AnimatedActor animatedActor = ((AnimatedActor) actor);
                animatedActor.drawAnimations(batch, parentAlpha);

            }

        }
    }
}
