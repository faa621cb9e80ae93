/*
 * Plays named animations from an atlas asset. It derives each frame from elapsed state time and
 * the animation's FPS, and adjusts the draw position for the trimmed space atlas packing strips
 * from each frame. The previous animation and asset are kept so frames can still come from the old
 * asset while the new one is not current. While the asset is not loaded, a placeholder image with
 * a centred loading animation is drawn. The asset is unloaded every five seconds of waiting so it
 * can be retried.
 */
package com.draviria.monstercastle.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.draviria.general.Animator;
import com.draviria.general.Direction;
import com.draviria.general.SpriteAnimator;
import com.draviria.general.TextureAssetImage;
import com.draviria.monstercastle.assets.AnimationAsset;
import com.draviria.monstercastle.assets.AtlasAnimationAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.db.IAnimation;

public class AtlasAnimator extends Animator<AtlasAnimationAsset> {

	public IAnimation currentAnimation;
	public IAnimation lastAnimation;
	public boolean alwaysFlipped = false;
	public SpriteAnimator loadingAnimator = null;
	public TextureAssetImage defaultLoadingActor = null;
	public static final String LOADING_ASSET = "loadingAsset";
	
	protected float lastDiffOffsetX = 0;
	protected float lastDiffOffsetY = 0;
	/**
	 * Scale grows by this much per monster level within each cycle of five levels.
	 */
	private static float SCALING_FACTOR = 0.04f;

	private GameAssetManager.TextureAsset defaultLoadingAsset = null;

	/**
	 * Starts negative: for the first five seconds of waiting nothing is drawn, then the
	 * placeholder appears and the retry cycle begins at zero.
	 */
	private float lastRetryTime = -5.0f;
	
	public AtlasAnimator(String id, IAnimation animation, float offsetX, float offsetY, float minX, float maxX, Direction dir){
		super(id);
		this.offsetx = offsetX;
		this.offsety = offsetY;
		this.maxTranslateX = maxX;
		this.minTranslateX = minX;
		this.looping = true;
		this.direction = dir;
		// A null animation leaves direction untouched. Otherwise the LEFT passed by the shorter
		// constructors is flipped to RIGHT here.
		setCurrentAnimation(animation, 1, 1);
	}
	
	public AtlasAnimator(String id, IAnimation animation, float offsetX, float offsetY){
		this(id, animation, offsetX, offsetY, 0.0f, 0.0f, Direction.LEFT);
	}
	
	public AtlasAnimator(String id, float offsetX, float offsetY, float minX, float maxX){
		this(id, null, offsetX, offsetY, minX, maxX, Direction.LEFT);
	}
	
	public AtlasAnimator(String id, IAnimation animation, float offsetX, float offsetY, float minX, float maxX){
		this(id, animation, offsetX, offsetY, minX, maxX, Direction.LEFT);
	}

	public AtlasAnimator(String id, IAnimation animation){
		this(id, animation, 0.0f, 0.0f, 0.0f, 0.0f, Direction.LEFT);
	}
	
	/**
	 * Each call with a non-null animation toggles LEFT and RIGHT. The previous animation and asset
	 * move to the last fields, and state time restarts at zero. The frame is refreshed now only
	 * when the new asset is already loaded.
	 */
	public void setCurrentAnimation(IAnimation animation, int duration, int startTime) {
		if(animation != null) {
			this.lastAnimation = this.currentAnimation; 
			this.currentAnimation = animation;
			this.lastAnimationAsset = this.animationAsset;
			this.animationAsset = animation.getAnimationAsset();
			// Flip the facing direction; a missing or RIGHT direction becomes LEFT
			if(direction != null && direction != Direction.RIGHT){
				if(direction == Direction.LEFT){
					direction = Direction.RIGHT;
				}	
			} else {
				direction = Direction.LEFT;
			}
			setDuration(duration, startTime);
			stateTime = 0.0f;
			alreadyDisposed = false;
			if(animationAsset.isLoaded()) {
				setCurrentAnimationFrame();
			}
			// Clears the trim offsets so the old frame's values are not applied to the new
			// animation before its first frame is measured.
			lastDiffOffsetX = 0;
			lastDiffOffsetY = 0;
		}
	}

	@Override
	public TextureRegion getCurrentFrameForDraw(AtlasAnimationAsset animationAsset, boolean flipped) {
		IAnimation currentAnimation = this.currentAnimation;
		// When asked to draw from an asset other than the current animation's, the previous
		// animation is used for name, FPS and frame count, if one is kept.
		if(currentAnimation.getAnimationAsset() != animationAsset) {
			if(lastAnimation != null) {
				currentAnimation = lastAnimation;
			}
		}
		
		// At 1.25 seconds and 8 FPS this is 10. With 6 frames, looping gives 10 % 6 + 1 = 5, and
		// not looping gives min(6, 11) = 6.
		int frameNumber = (int) (stateTime * currentAnimation.getFPS());
		if (!looping) {
			// Frames are 1-based; without looping the last frame holds, and with looping 10
			// frames give 1 to 10 and start again.
			frameNumber = Math.min(currentAnimation.getTotalFrames(), frameNumber + 1);
		} else {
			frameNumber = (frameNumber % currentAnimation.getTotalFrames()) + 1;
		}
		
		
		return alwaysFlipped?animationAsset.getRegion(currentAnimation.getName(), frameNumber, true):animationAsset.getRegion(currentAnimation.getName(), frameNumber, flipped);
	}
	
	@Override
	protected void onAssetNotLoaded(SpriteBatch batch, float parentAlpha) {
		// The placeholder needs a default asset set through setDefaultAnimationAsset and the
		// initial negative delay to have passed.
		if(defaultLoadingAsset != null && (lastRetryTime>=0.0f)){
			getDefaultLoadingActor().draw(batch, parentAlpha);
			defaultLoadingActor.x = x + offsetx;
			defaultLoadingActor.y = y + offsety;
			if(getLoadingAnimator() != null) {
				getLoadingAnimator().draw(batch, parentAlpha);
				loadingAnimator.x = defaultLoadingActor.x;
				loadingAnimator.y = defaultLoadingActor.y;
			}
			// After more than five seconds the timer resets to zero and the asset is unloaded, so
			// loading can start again.
			lastRetryTime += Gdx.graphics.getDeltaTime();
			if(lastRetryTime > 5.0f) {
				lastRetryTime = 0.0f;
				animationAsset.unload();
			}
		}
		if(lastRetryTime < 0.0f){
			lastRetryTime += Gdx.graphics.getDeltaTime();
		}
		
	}
	
	private TextureAssetImage getDefaultLoadingActor() {
		if(defaultLoadingActor == null) {
			defaultLoadingActor = new TextureAssetImage(defaultLoadingAsset);
		}
		return defaultLoadingActor;
	}
	

	@Override
	public boolean hasFinished(AtlasAnimationAsset animationAsset) {
		return false;
	}

	@Override
	public float getStepSize(AtlasAnimationAsset animationAsset) {
		return currentAnimation.getStepSize();
	}

	/**
	 * This overload always gives zero; the no-argument getOffsetX returns the stored offset
	 * instead.
	 */
	@Override
	public float getOffsetX(AtlasAnimationAsset animationAsset) {
		return 0.0f;
	}

	@Override
	public boolean isWalkable(AtlasAnimationAsset animationAsset) {
		boolean walkable = false;
		if(currentAnimation != null) {
			walkable = currentAnimation.isWalkable();
		}
		return walkable;
	}
	
	public void setCurrentAnimation(IAnimation animation) {
		setCurrentAnimation(animation, 1, 1);
	}
	
	public void clearLastAnimation() {
		lastAnimation = null;
		lastAnimationAsset = null;
	}
	
	/**
	 * Adds the width trimmed from the frame's left edge. When flipped, the right-edge trim is
	 * added instead: an original width of 100, offset 10 and packed width 70 give 20. Without a
	 * frame, the last value is reused.
	 */
	public float getUpdatedX(boolean flipped) {
		TextureAtlas.AtlasRegion currentFrameRegion = (TextureAtlas.AtlasRegion) currentAnimationFrame;
		float updatedX = super.getUpdatedX(flipped);
		if(currentFrameRegion != null) {
			if (!flipped && !alwaysFlipped) {
				lastDiffOffsetX = currentFrameRegion.offsetX;
			} else {
				lastDiffOffsetX = currentFrameRegion.originalWidth - currentFrameRegion.offsetX - currentFrameRegion.packedWidth; 
			}
		}
		return updatedX + lastDiffOffsetX;
	}
	
	public float getUpdatedY() {
		TextureAtlas.AtlasRegion currentFrameRegion = (TextureAtlas.AtlasRegion) currentAnimationFrame;
		float updatedY = y + offsety;
		if(currentFrameRegion != null) {
			// The trim above the packed image: an original height of 120, offset 5 and packed
			// height 100 give 15.
			lastDiffOffsetY = currentFrameRegion.originalHeight - currentFrameRegion.offsetY - currentFrameRegion.packedHeight;
		}
		return updatedY + lastDiffOffsetY;
	}
	
	/**
	 * Level 1 gives 1.0 and level 5 gives 1.16. Level 6 returns to 1.0, so the cycle repeats every
	 * five levels. Level 0 gives -1 % 5 = -1, so 0.96.
	 */
	public void setScale(int monsterLevel) {
		newScaleX = SCALING_FACTOR * ((monsterLevel-1) % 5) + 1.0f;
		newScaleY = SCALING_FACTOR * ((monsterLevel-1) % 5) + 1.0f;
	}

	/**
	 * Needs the default asset set and the placeholder actor built first. onAssetNotLoaded ensures
	 * both before calling. The animation is centred on the placeholder: a width of 100 and a frame
	 * of 40 give an offset of 30.
	 */
	private SpriteAnimator getLoadingAnimator() {
		if(loadingAnimator == null && defaultLoadingAsset.isLoaded()) {
			loadingAnimator = new SpriteAnimator(LOADING_ASSET, AnimationAsset.LOADING_ASSET, defaultLoadingActor.width/2.0f - AnimationAsset.LOADING_ASSET.frameWidth/2, defaultLoadingActor.height/2.0f - AnimationAsset.LOADING_ASSET.frameHeight/2);
			loadingAnimator.setDuration(0, 0);
		}
		return loadingAnimator;
	}

	public void setDefaultAnimationAsset(GameAssetManager.TextureAsset asset) {
		defaultLoadingAsset = asset;
	}
	
	public float getOffsetY(){
		return offsety;
	}
	
	public void setOffsetY(float val){
		offsety = val;
	}
	
	public float getOffsetX(){
		return offsetx;
	}
	
	public void setOffsetX(float val){
		offsetx = val;
	}
	
	public void setLastRetryTime(float time){
		lastRetryTime = time;
	}
	
}
