/*
 * Plays an AnimationAsset as a scene actor by overriding Animator's hooks to read per-asset values
 * such as x offset, step size and walkability, and to pick key frames from stateTime and the
 * looping flag. Callers switch assets through setAnimationAsset, which keeps the previous asset,
 * restarts the clock and flips the facing direction. hit always returns null, so the actor never
 * takes touch input.
 */
package com.draviria.general;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Logger;
import com.draviria.monstercastle.assets.AnimationAsset;

public class SpriteAnimator extends Animator<AnimationAsset>{

	public static Logger logger=new Logger(SpriteAnimator.class.getName());

	/**
	 * Cleared whenever a non-null asset is applied through setAnimationAsset.
	 */
	public boolean alreadyDisposed = false;
	
	
	// PUBLIC CONSTUCTORS 
	public SpriteAnimator(String name, AnimationAsset baseAnimAsset, float offsetx, float offsety, Direction direction, float minTranslateX, float maxTranslateX, boolean looping){
		// setAnimationAsset runs before direction is assigned, so the direction flip it makes is
		// overwritten by the argument below.
		super(name);
		this.offsetx = offsetx; //x offset of the animation
		this.offsety = offsety; //y offset of the animation
		setAnimationAsset(baseAnimAsset);
		this.direction = direction;
		this.maxTranslateX = maxTranslateX;
		this.minTranslateX = minTranslateX;
		this.looping = looping;
	}
	
	@Override
	public void setListener(AnimationListener listener){
		this.listener = listener;
	}
	public void removeListener(){
		listener = null;
	}
	public SpriteAnimator(String name, AnimationAsset baseAnimAsset){
		// Goes through the seven-argument constructor, which turns looping on.
		this(name,baseAnimAsset, 0f,0f,Direction.LEFT, 0f, 0f);
	}
	public SpriteAnimator(String name,  AnimationAsset baseAnimAsset, float offsetx, float offsety){
		this(name,baseAnimAsset, offsetx, offsety,Direction.LEFT, 0f, 0f);
	}
	public SpriteAnimator(String name,  AnimationAsset baseAnimAsset, boolean looping){
		this(name,baseAnimAsset, 0f, 0f, Direction.LEFT, 0f, 0f, looping);
	}
	public SpriteAnimator(String name,  AnimationAsset baseAnimAsset, float offsetx, float offsety, boolean looping){
		this(name,baseAnimAsset, offsetx, offsety, Direction.LEFT, 0f, 0f, looping);
	}
	public SpriteAnimator(String name, AnimationAsset baseAnimAsset, float offsetx, float offsety, float minTranslateX, float maxTranslateX) {
		this(name, baseAnimAsset, offsetx, offsety, Direction.LEFT,  minTranslateX, maxTranslateX);
	}
	public SpriteAnimator(String name, AnimationAsset baseAnimAsset, float offsetx, float offsety, Direction direction, float minTranslateX, float maxTranslateX) {
		this(name, baseAnimAsset, offsetx, offsety, Direction.LEFT, minTranslateX, maxTranslateX, true);
	}
	public SpriteAnimator(String name, float offsetx, float offsety, float minTranslateX, float maxTranslateX){
		// Starts with no asset; setAnimationAsset ignores null, so no asset state is set up until
		// a later call.
		this(name, null, offsetx, offsety, Direction.LEFT, minTranslateX, maxTranslateX, true);
	}

	// METHODS WHICH HAVE TO BE IMPLEMENTED
	
	@Override
	public float getOffsetX(AnimationAsset animAsset) {
		return animAsset.xOffset;
	}
	@Override
	public float getStepSize(AnimationAsset animAsset) {
		return animAsset.stepSize;
	}
	@Override
	public boolean isWalkable(AnimationAsset animAsset) {
		return animAsset.walkable;
	}
	public TextureRegion getCurrentFrameForDraw(AnimationAsset animAsset) {
		return getCurrentFrameForDraw(animAsset, false);
	}
	
	// OVERRIDING 
	@Override
	public TextureRegion getCurrentFrameForDraw(AnimationAsset animAsset, boolean flipped) {
		// The frame is chosen from the elapsed stateTime, with flipped passed through to the
		// asset's animation.
		return animAsset.animation.getKeyFrame(this.stateTime, looping, flipped);
	}
	@Override
	public boolean hasFinished(AnimationAsset animAsset) {
		return animAsset.animation.hasFinished(this.stateTime, looping);
	}
	@Override
	public Actor hit(float x, float y) {
		return null;
	}
	
	//TO CALL TO BE ABLE TO SWITCH BETWEEN ANIMATION ASSETS
	
	public void setAnimationAsset(AnimationAsset animationAsset, int duration, int startTime) {
		// A null asset leaves everything untouched, including direction.
		if(animationAsset != null){
			lastAnimationAsset = this.animationAsset;
			this.animationAsset = animationAsset;
			// Each call flips the facing: LEFT becomes RIGHT, while RIGHT or null becomes LEFT;
			// calling twice starting from LEFT ends at LEFT.
			if(direction != null && direction != Direction.RIGHT){
				if(direction == Direction.LEFT)
					direction = Direction.RIGHT;
			}else
				direction = Direction.LEFT;
			setDuration(duration, startTime);
			// Resetting stateTime makes the new asset play from its first frame.
			stateTime = 0f;
			alreadyDisposed = false;
			// Frame setup is skipped while the asset is still unloaded.
			if(this.animationAsset.isLoaded())
				setCurrentAnimationFrame();
		}
	}
	public void setAnimationAsset(AnimationAsset animationAsset) {
		setAnimationAsset(animationAsset, 0, 0);
	}
	public void setAnimationAsset() {
		// Reapplies the current asset from time zero; this also flips direction and sets
		// lastAnimationAsset to the same asset.
		setAnimationAsset(this.animationAsset, 0, 0);
	}
	//MISC
	@Override
	public String toString() {
		return name;
	}
}
