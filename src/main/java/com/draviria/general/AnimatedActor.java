/*
 * A BaseActor that also owns a group of child animations and an optional timed loading period. act
 * advances the actor itself only once it has been drawn but always advances the animations;
 * drawAnimations moves the group to the actor's position, copies its alpha to each child and draws
 * them. The loading period ends at loadingStartTime plus loadingTime in server milliseconds, and
 * draw clears both fields once the server clock reaches that end.
 */
package com.draviria.general;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.draviria.monstercastle.actors.AnimationGroup;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.db.market.MarketItem;
import com.draviria.monstercastle.stage.GameStage;

public class AnimatedActor<T extends MarketItem> extends BaseActor<T> {
	public AnimationGroup animations = new AnimationGroup();
	public long loadingStartTime = 0L;
	public long loadingTime = 0L;

	public AnimatedActor(String id, GameAssetManager.TextureAsset animationAsset) {
		super(id, animationAsset);
		// With transform off the group is not drawn through its own matrix, so drawAnimations
		// places it by setting x and y directly.
		animations.transform = false;
	}

	public AnimatedActor(String id, GameAssetManager.TextureAsset textureAsset, int x, int y, T marketObj) {
		super(id, textureAsset, x, y, marketObj);
		animations.transform = false;
	}

	public AnimatedActor(String id, GameAssetManager.TextureAsset textureAsset, int x, int y) {
		this(id, textureAsset, x, y, null);
	}

	public void removeAnimator(String id) {
		Actor actor = animations.findActor(id);
		if (actor != null) {
			animations.removeActor(actor);
		}
	}

	public void draw(SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		// The loadingTime test skips the clock check when no loading period is running.
		if ((loadingTime > 0) && loadingTimeFinished())
			stopLoading();
	}

	public void act(float delta) {
		if (drawn)
			super.act(delta);

		this.animations.act(delta);
	}

	public boolean loadingTimeFinished() {
		return getFinalTimeForLoading() <= GameStage.getServerTimeInMillis();
	}

	public long getFinalTimeForLoading() {
		return getLoadingStartTime() + getLoadingTime();
	}

	public long getLoadingTime() {
		return this.loadingTime;
	}

	private long getLoadingStartTime() {
		return this.loadingStartTime;
	}

	public long getTimeRemainingForLoading() {
		// Example: start 10,000, duration 5,000 and server time 12,000 give 3,000 left; past
		// 15,000 the result is clamped to 0.
		long remTime = getLoadingStartTime() + getLoadingTime() - GameStage.getServerTimeInMillis();
		if (remTime < 0) {
			remTime = 0L;
		}

		return remTime;
	}

	public void stopWorking() {
		this.loadingStartTime = 0L;
		this.loadingTime = 0L;
	}

	public void stopLoading() {
		this.loadingStartTime = 0L;
		this.loadingTime = 0L;
	}

	public void drawAnimations(SpriteBatch batch, float parentAlpha) {
		if (drawn) {
			animations.x = x;
			animations.y = y;
			for (int i = 0; i < animations.getActors().size(); i++) {
				Actor actor = animations.getActors().get(i);
				// Children take the actor's alpha so that a fading actor fades its animations with
				// it.
				actor.color.a = color.a;
				if (actor instanceof SpriteAnimator) {
					((SpriteAnimator) actor).alreadyDisposed = false;
				}
			}
			animations.draw(batch, parentAlpha);
		}
	}
}
