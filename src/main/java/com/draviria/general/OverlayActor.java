/*
 * Shows the fixed overlay background; at creation it calls setTransparent() if asked, otherwise
 * fadeOut().
 */
package com.draviria.general;

import com.draviria.monstercastle.assets.FixedGameAsset;

public class OverlayActor extends BaseActor {
	
	boolean stretch = true;
	public OverlayActor(String name, boolean stretch, boolean setTransparent){
		super(name, FixedGameAsset.OVERLAY_BG);
		this.stretch = stretch;
		if(setTransparent)
			setTransparent();
		else
			fadeOut();
	}
	
	public OverlayActor(){
		this(null, true);
	}
	public OverlayActor(String name, boolean stretch){
		this(name, stretch, false);
	}
	
	@Override
	public void setDimensions(){
		// Base sizing runs only when stretching or while width is still zero, so a non-stretched
		// overlay keeps its first size.
		if(width == 0 || stretch)
			super.setDimensions();
	}

}
