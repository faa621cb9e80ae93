package com.draviria.general;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.stage.GameStage;

/**
 * The Loading Animator actor draws the loader graphic followed by a "progress bar" that
 * uses the <code>loadingTime</code> variable to increment the bar.<br>
 * The loader graphic consists of 3 intrinsic TextureRegions that are used:
 * <ol>
 *   <li>{@link LoadingAnimator#loadingBackgroundLeft}</li>
 *   <li>{@link LoadingAnimator#loadingBackgroundMid}</li>
 *   <li>{@link LoadingAnimator#loadingBackgroundRight}</li>
 * </ol>
 * The progress bar consists of 3 more intrinsic TextureRegions<br>
 */
public class LoadingAnimator extends Actor {

	/**
	 * The middle part of the loading graphic, repeated or stretched between the left and right parts.
	 */
	public TextureRegion loadingBackgroundMid = null;
	
	/**
	 * The left part of the loading graphic, consisting of an enclosing circle, that looks like C
	 */
	public TextureRegion loadingBackgroundLeft = null;

	/**
	 * The right part of the loading graphic, consisting of an enclosing circle, that looks like mirrored C
	 */
	public TextureRegion loadingBackgroundRight = null;
	
	/**
	 * The left part of the progress bar
	 */
	public TextureRegion loadingBarLeft  = null;
	
	/**
	 * The central part of the progress bar
	 */
	public TextureRegion loadingBarMid  = null;
	
	/**
	 * The right part of the progress bar
	 */
	public TextureRegion loadingBarRight  = null;
	
	/**
	 * The number of background tiles across the room width; {@link LoadingAnimator#loadingBackgroundMid}
	 * is repeated one time less than this when the background is being drawn. This is calculated by
	 * dividing the room width by 256.<br>
	 * This value is set when the constructor is called.
	 */
	public int numHorizontalTiles = 0;
	
	/**
	 * When set to true, the progress bar is drawn from {@link LoadingAnimator#loadedPercentage}
	 * instead of the elapsed loading time.
	 */
	public boolean percentageLoader = false;
	
	/**
	 * If {@link LoadingAnimator#percentageLoader} is set to true, this value will be used to calculate and draw the loading
	 * progress bar.
	 */
	public float loadedPercentage = 0;
	
	/**
	 * The time when the loading started, in mills
	 */
	private long loadingStartTime = 0;
	
	/**
	 * The amount of time the loading is supposed to take, in mills
	 */
	private long loadingTime = 0;

    private float roomHeight;
    private float roomWidth;
    private Vector2 offset;
    private float backgroundWidth;
    private float prefWidth;
    private float prefHeight;
	
	/**
	 * Copies offset so later changes to the caller's vector do not move the loader. Computes
	 * backgroundWidth as two end caps plus (numHorizontalTiles - 1) middle tiles; e.g. roomWidth
	 * 800 gives 3 tiles, so caps of 40 and a mid of 256 give 40*2 + 2*256 = 592.
	 */
	public LoadingAnimator(String name, long loadingStartTime, long loadingTime, float roomWidth, float roomHeight, Vector2 offset) {
		super(name);   // the name of Actor (inherited)

		this.backgroundWidth = 0;
		this.loadingStartTime = loadingStartTime;
		this.loadingTime 	  = loadingTime;
		this.roomHeight = roomHeight;
		this.roomWidth = roomWidth;
		this.offset = new Vector2(offset);
		// Truncating division: a room narrower than 256 gives 0 tiles, which makes the middle
		// count -1 and shrinks backgroundWidth below the two caps.
		this.numHorizontalTiles = (int) (roomWidth/256f);
		
		loadingBackgroundLeft = FixedGameAsset.PROGRESS_SKIN.getRegion("bgleft");
		loadingBackgroundMid = FixedGameAsset.PROGRESS_SKIN.getRegion("bgmid");
		loadingBackgroundRight = FixedGameAsset.PROGRESS_SKIN.getRegion("bgright");

		loadingBarRight = FixedGameAsset.PROGRESS_SKIN.getRegion("progressbarr");
		loadingBarMid = FixedGameAsset.PROGRESS_SKIN.getRegion("progressbar");
		loadingBarLeft = FixedGameAsset.PROGRESS_SKIN.getRegion("progressbarl");
		backgroundWidth = loadingBackgroundLeft.getRegionWidth()*2 + (numHorizontalTiles-1)*loadingBackgroundMid.getRegionWidth();
	}
	
	public LoadingAnimator(String name, long loadingStartTime, long loadingTime, float roomWidth, float roomHeight) {
		// Defaults the offset to (-4, 80) relative to the room centre.
		this(name, loadingStartTime, loadingTime, roomWidth, roomHeight, new Vector2(-4f,80f));	
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		// A non-positive loadingTime draws nothing, and it also keeps the time-based division
		// below from dividing by zero.
		if (loadingTime <= 0) 
			return;
		
		long curTime = GameStage.getServerTimeInMillis();
    	
		//using base of left because left and right should be same for base of centers. 
		float loaderHeight = loadingBackgroundLeft.getRegionHeight();
		float xOffset = x + offset.x + roomWidth/2f -backgroundWidth/2f;
		float yOffset = y + offset.y + roomHeight/2f -loaderHeight/2f;
		
		// Once the elapsed time passes loadingTime the animator clears its start time and stops
		// drawing. With a start time of 0, later frames measure against the epoch and stay past
		// the limit.
		if (curTime - getLoadingStartTime() > loadingTime) {
			loadingStartTime = 0;
			return;
		}
		
		//draw the background loader image.
		batch.draw(loadingBackgroundLeft, xOffset, yOffset, loadingBackgroundLeft.getRegionWidth(), loadingBackgroundLeft.getRegionHeight());
		xOffset += loadingBackgroundLeft.getRegionWidth(); //move the position of backgroundX
		
		// After setDimensions has given a preferred width, the middle is stretched as one piece to
		// fill the width. Otherwise it is tiled at its natural width.
		if(prefWidth != 0){
			float diff = backgroundWidth - loadingBackgroundLeft.getRegionWidth()*2;
			batch.draw(loadingBackgroundMid, xOffset, yOffset, diff, loadingBackgroundMid.getRegionHeight());
			xOffset += diff; //move the position of backgroundX
		}else{
			for (int i = 0; i < numHorizontalTiles - 1; i++) {
				batch.draw(loadingBackgroundMid, xOffset, yOffset, loadingBackgroundMid.getRegionWidth(), loadingBackgroundMid.getRegionHeight());
				xOffset += loadingBackgroundMid.getRegionWidth(); //move the position of backgroundX
			}
		}
		batch.draw(loadingBackgroundRight, xOffset, yOffset, loadingBackgroundRight.getRegionWidth(), loadingBackgroundRight.getRegionHeight());
		
		//loading bar with length based on the loading time
		xOffset = x + offset.x + roomWidth/2f -backgroundWidth/2f + 5f;
		yOffset = y + offset.y + roomHeight/2f -loaderHeight/2f  + 17f;
	
		float loadScaledPercentage;
		float tempWidth = loadingBarLeft.getRegionWidth();
		batch.draw(loadingBarLeft, xOffset, yOffset, loadingBarLeft.getRegionWidth(), loadingBarLeft.getRegionHeight());
		xOffset += tempWidth;
		
		if (percentageLoader)
			loadScaledPercentage = loadedPercentage;
		else
			loadScaledPercentage = ((float) (curTime - getLoadingStartTime())/(float)loadingTime);
		// The 5 px subtracted matches the left inset, so a full bar ends inside the right cap.
		tempWidth = backgroundWidth - loadingBarLeft.getRegionWidth() - loadingBarRight.getRegionWidth() - 5f;
		tempWidth *= loadScaledPercentage;
		
		float midWidth = loadingBarMid.getRegionWidth();
		// This is the count of whole middle pieces; the leftover width is drawn stretched after
		// them.
		int numFilledBars = (int) (tempWidth / midWidth);
		
		if (percentageLoader) {
			// In percentage mode the bar grows by at most one piece per frame whose server time
			// differs from the previous step. This gives an animated fill instead of jumping
			// straight to the target.
			isDrawingComplete = numPiecesDrawn == numFilledBars;
			// The loop draws numPiecesDrawn full pieces.
			for (int i = 0; i < numPiecesDrawn; i++) {
					batch.draw(loadingBarMid, xOffset, yOffset, loadingBarMid.getRegionWidth(), loadingBarMid.getRegionHeight());
					xOffset += midWidth;
			}
			if (numFilledBars > numPiecesDrawn) {
				if (GameStage.getServerTimeInMillis() - lastDrawn > 0) {
					numPiecesDrawn++;
					lastDrawn = GameStage.getServerTimeInMillis();
				}
			} else {
				// The remainder is drawn only after the animation has caught up with the target
				// count.
				tempWidth -= numPiecesDrawn*midWidth;
				batch.draw(loadingBarMid, xOffset, yOffset, tempWidth, loadingBarMid.getRegionHeight());
				xOffset += tempWidth;
			}
		}
		else {
			// The loop draws numFilledBars full pieces before the
			// fractional remainder.
			for (int i = 0; i < numFilledBars; i++) {
				batch.draw(loadingBarMid, xOffset, yOffset, loadingBarMid.getRegionWidth(), loadingBarMid.getRegionHeight());
				xOffset += midWidth;
			}
			tempWidth -= numFilledBars*midWidth;
			batch.draw(loadingBarMid, xOffset, yOffset, tempWidth, loadingBarMid.getRegionHeight());
			xOffset += tempWidth;
		}
		
		batch.draw(loadingBarRight, xOffset, yOffset, loadingBarRight.getRegionWidth(), loadingBarRight.getRegionHeight());
	}	

   
    /**
     * This is true when the percentage-mode animation has reached the target piece count. It is
     * updated only while drawing in that mode.
     */
    public boolean isDrawingComplete = false;
    private int numPiecesDrawn = 0;
    private long lastDrawn = 0;
    

    private long getLoadingStartTime() {
    	return loadingStartTime;
    }

	@Override
	public Actor hit(float x, float y) {
		return null;
	}

	/**
	 * Widths that do not exceed the two caps are ignored and leave the tiled layout in place.
	 */
	public void setDimensions(float width, float height) {
		if(width > loadingBackgroundLeft.getRegionWidth()*2){
			this.prefWidth = width;
			backgroundWidth = width;
		}

	}	
}
