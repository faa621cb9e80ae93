package com.draviria.monstercastle.actors;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.monstercastle.assets.AtlasAnimationAsset;
import com.draviria.monstercastle.db.IAnimation;
import com.draviria.monstercastle.ui.CollectorEditionUIAnimation;
import com.draviria.monstercastle.ui.ICEAnimation;

/**
 * Each instance animates one decimal digit of a counter, counting down one frame-cycle at a time
 * from the shown digit to the target digit.
 */
public class CollectorEditionUIAnimator extends AtlasAnimator {
	
	Cell containingCell;
	private static final String ANIMATION_ZERO_CELL = "animatorzero";
	private static final String ANIMATION_ONE_CELL = "animatorone";
	private static final String ANIMATION_TWO_CELL = "animatortwo";
	int tmpDigit;
	int currentFrameNumber = -1;
	boolean stopped = false; // whether the digit rotation is currently stopped

	int currentDigit; // digit currently being shown
	int actualDigit; // digit finally to be shown after complete rotation
	boolean isHud;
	int index;
	/*
	 * Controlling rotation of second and third animators: the third
	 * animator requires the first and second animators to be synced before it rotates,
	 * the second requires the first, and so on. 
	 */
	ICEAnimation iAnimation;
	boolean []reqSync;
	public CollectorEditionUIAnimator(int index, int showDigit, int stopDigit, float offsetX, float offsetY, boolean isHud, ICEAnimation iAnimation) { 	
		super(""+isHud+index, null, offsetX, offsetY);
		currentDigit = showDigit; // digit shown when instantiated
		actualDigit = stopDigit; // final digit
		this.isHud = isHud;
		this.index = index;
		this.iAnimation = iAnimation; 
		iAnimation.clearSynced(index); // reset the synced flag for this position before it is used again
	}
	
	public void updateDigits(int num) {
		actualDigit = num;		
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		// Rotation only runs while the digit is off target and every lower-index animator has
		// already settled; otherwise this one stops and marks its own position synced.
		if (currentDigit != actualDigit && requiredAnimatorsSynced()) { 
			if (requiredAnimatorsSynced()) { 
				stopped = false;
			}
		}
		else {
			stopped = true;
			iAnimation.setSynced(index);
		}
		// A new digit is swapped in only after the current animation ends, so each step plays one
		// full cycle.
		if (!stopped && isFinished()) {
			currentDigit = getNextIntToDraw(currentDigit);
			setCurrentAnimation(CollectorEditionUIAnimation.getAnimation(currentDigit, isHud), 1, 1);
			stopped = false;
		}
	}
	/*
	 * For animator in 2 position, we check whether animator in position 1 is synced, for an animator in position
	 * 3 we check whether both animator is position 1, 2 is synced or not & for position 1 animator there is no requirement that should be fulfilled. 
	 */
	private boolean requiredAnimatorsSynced() {
		boolean ret = true;
		reqSync = iAnimation.getDigitsSynced();
		if (index == 2) {
			// Reads indexes 0 and 1 of the synced array, so that array must hold at least two
			// entries for position 2.
			ret = reqSync[0] == true && reqSync[1] == true ? true : false;
		}
		else if (index == 1) {
			ret = reqSync[0];
		}
		return ret;
	}
	private int getNextIntToDraw(int digit) {
		// Counts downward and wraps from 0 to 9, e.g. 3 gives 2 and 0 gives 9.
		return ((digit > 0) ? digit - 1 : 9) % 10;  
	}
	
	@Override
	public TextureRegion getCurrentFrameForDraw(AtlasAnimationAsset animationAsset, boolean flip)
	{
		IAnimation temp = currentAnimation;
		if (currentAnimation.getAnimationAsset() != animationAsset && lastAnimation != null)
			temp = lastAnimation;

		// Looping frames are 1-based: with 10 frames, a raw count of 10 maps to frame 1.
		int frameNumber = (int) (stateTime * temp.getFPS());
		if(looping == false) 
			frameNumber = Math.min(temp.getTotalFrames(), frameNumber + 1);
		else
			frameNumber = frameNumber % temp.getTotalFrames() + 1;
		
		// While stopped the digit holds on its first frame whatever the elapsed time.
		if (stopped) {
			frameNumber = 1;
		}
		currentFrameNumber = frameNumber;
		return (alwaysFlipped == true) ? (animationAsset.getRegion(temp.getName(), frameNumber, true)) : animationAsset.getRegion(temp.getName(), frameNumber, flip);
	}
	
	
	/**
	 * Shortcut where the starting digits equal the target, so no rotation happens until
	 * updateCounts changes the target.
	 */
	public static void updateAnimations(Table table, CollectorEditionUIAnimator []arr, int num, boolean isHud, ICEAnimation iAnimation) {
		updateAnimations(table, arr, num, isHud, true, num, iAnimation);
	}
	
	/*
	 * @num num to be actually shown.
	 * @simulatedNum num to be shown explicitly using animation. 
	 * */
	public static void updateAnimations(Table table, CollectorEditionUIAnimator []arr, int num, boolean isHud, boolean complex, int simulatedNum, ICEAnimation iAnimation) { 
		int payload = num;
		for (int i = 0; i < arr.length; i++) {
			int digit = simulatedNum % 10;
			int actualDigit = payload % 10;
			arr[i] = new CollectorEditionUIAnimator(i, digit, actualDigit, 0,0, isHud,iAnimation);
			arr[i].setCurrentAnimation(CollectorEditionUIAnimation.getAnimation(digit, isHud), 1, 1);
			payload /= 10;
			simulatedNum /= 10;
		}
		// Only three cells are bound, so arr needs at least three entries or this throws.
		table.setWidget(ANIMATION_ZERO_CELL, arr[0]);
	    table.setWidget(ANIMATION_ONE_CELL, arr[1]);
	    table.setWidget(ANIMATION_TWO_CELL, arr[2]);
	}

	/**
	 * Changes only the target digits, ones place first; the animators then rotate toward them on
	 * later draws.
	 */
	public static void updateCounts(CollectorEditionUIAnimator [] anim, int num) {
		 
		for (int i = 0; i < anim.length; i++) {
			int digit = num % 10;
		    anim[i].updateDigits(digit);
			num /= 10;
		}
	}


}
