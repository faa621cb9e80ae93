/*
 * Draws a nine-patch arrow that points a guided task at an actor. attach first pans the game
 * camera so the actor is centred. It then converts the actor and an anchor point into UI-stage
 * coordinates and places the arrow beside the anchor. Next it asks the UI stage for an overlay
 * over the actor. Finally it re-adds the arrow so it sits above that overlay.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.draviria.general.RelativePosition;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;

public class GuidedTaskDirectedPointer extends GenericTable implements IClickListener
{
	public GuidedTaskDirectedPointer()
	{
		Image image = new Image();
		image.setPatch((NinePatch) FixedGameAsset.MONSTERLOG_SKIN.getResource("questarrowhud", NinePatch.class));

		width = image.getPatch().getTotalWidth();
		height = image.getPatch().getTotalHeight();

		add(image);
	}

	public void attach(Actor actor, RelativePosition relativePosition)
	{
		Stage stage = actor.getStage();
		if (stage instanceof GameStage)
		{
			Camera camera = GameStage.gameStage.getCamera();
			float x = camera.position.x;
			float y = camera.position.y;

			// Moves by the offset from the camera centre to the actor's centre, so the actor ends
			// up in the middle of the view.
			GameStage.gameStage.moveCameraBy(actor.x - x + actor.width / 2, actor.y - y + actor.height / 2, 0);
		}

		Vector2 vector = UiStage.uiStage.toStageCoordinates(actor, relativePosition);
		Vector2 vector2 = UiStage.uiStage.toStageCoordinates(actor);

		float h = 0;
		float w = 0;
		// Here x and y are the table's own position fields, because the locals above exist only
		// inside the if block.
		switch (relativePosition)
		{
		// Places the arrow at the anchor, vertically centred on it.
		case RIGHTCENTER:
			x = vector.x;
			y = vector.y - height / 2;

			// Scales the overlay so it keeps the actor's aspect ratio. For example, with an actor
			// 100 wide and 50 high and w = 100, h becomes 50.
			w = vector.x - vector2.x;
			h = (w / actor.width) * actor.height;
			break;
		default:
			x = vector.x - width / 2;
			y = vector.y;

			h = vector.y - vector2.y;
			w = (h / actor.height) * actor.width;
			break;
		}

		UiStage.uiStage.addOverlayActors(vector2.x, vector2.y, w, h, false);
		// Removing and adding again puts the arrow last among the stage's actors, so it draws over
		// the overlay just added.
		UiStage.uiStage.removeActor(this);
		UiStage.uiStage.addActor(this);
	}

	@Override
	public void click(String name)
	{

	}
}
