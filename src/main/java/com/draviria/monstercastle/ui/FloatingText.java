/*
 * Shows a "+quantity TYPE!" label, with an optional suffix, that waits startDelay, then rises
 * VERTICAL_DISTANCE while fading out over ANIMATION_TIME and removes itself. The caller sets x to
 * the wanted horizontal centre; setPosition shifts x by half the width and clamps the label to a
 * 480 by 800 area. The static animationCount tracks running animations across all instances, and a
 * tap ends the label early through completed.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.OnActionCompleted;
import com.badlogic.gdx.scenes.scene2d.actions.MoveBy;
import com.badlogic.gdx.scenes.scene2d.actions.Parallel;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.draviria.general.Config;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.db.user.ResourceType;

public class FloatingText extends GenericTable implements IClickListener, OnActionCompleted 
{
	private float ANIMATION_TIME = 1;
	private int VERTICAL_DISTANCE = 50;
	private int quantity;
	private ResourceType type;
	private long startDelay;
	private CustomDelay delayAction;
	private String suffixText; //text to be suffixed to +<quantity> <type>
	/**
	 * Raised by each startAnimation and lowered by each completed, never below zero. A tap
	 * followed by the animation's own end can lower it twice, so the floor matters.
	 */
	public static int animationCount = 0;
	
	public FloatingText(int quantity, ResourceType type, long startDelay, String suffixText)
	{
		super();
		this.quantity = quantity;
		this.type = type;
		this.startDelay = startDelay;
		this.suffixText = suffixText;
		initializePopup();
	}
	
	public FloatingText(int quantity, ResourceType type, long startDelay)
	{
		this(quantity, type, startDelay, null);
	}
	
	private void initializePopup()
	{
		Label.LabelStyle style5 = FixedGameAsset.NEW_SKIN.getStyle(Config.SKIN_FLOATING_TEXT_LABEL + type.toString(), Label.LabelStyle.class);
		String text = "+" + UiHelper.addCommas(quantity) + " " + type + "!" ;
		
		if(suffixText != null)
		{
			// The suffix is appended directly after "!", with no space added.
			text += suffixText;
		}
		
		Label heading = new Label( text, style5);	
		// 1 centers the text both ways
		heading.setAlignment(1, 1);
		add(heading).center().padTop(25);	
		pack();
		
	}
	
	public void startAnimation()
	{
		animationCount++;
		setPosition();
		// The move and the fade run together inside the delay; the completion listener is attached
		// to the parallel pair.
		delayAction = CustomDelay.$(Parallel.$(MoveBy.$(0, VERTICAL_DISTANCE, ANIMATION_TIME),
				CustomFadeto.$(0, ANIMATION_TIME)).setCompletionListener(this), startDelay);
		action(delayAction);
	}
	
	/**
	 * Example: with a width of 100 and x of 450, centring gives 400. Since 400 + 100 exceeds 480,
	 * x becomes 380. y is only clamped, not centred.
	 */
	public void setPosition()
	{
		x -= (width/2);
		if (x + width > 480f)
		{
			x = 480f - width;
		}
		if (x < 0)
			x = 0;
		if (y + height > 800f)
		{
			y = 800f - height;
		}
		if (y < 0)
			y = 0;
	}
	
	@Override
	public void completed(Action action) 
	{
		animationCount--;
		if(animationCount < 0)
		{
			animationCount = 0;
		}
		remove();
		if(delayAction != null)
		{
			// Clears the delay's inner action once the label has been removed.
			delayAction.setActionToNull();
		}
	}

	@Override
	public void click(String buttonName) 
	{
		completed(null);
	}

}
