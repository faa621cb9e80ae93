/*
 * Lobby room hosting a professor, a butler and a tappable daily-bonus floater. The constructor
 * adds both character animators to the animations group and publishes itself through the static
 * lobby field. addDailyBonusFloater prepares and bobs the floater; a qualifying tap opens the
 * bonus popup once. The butler's animator reorders the two characters when it sleeps or wakes.
 */
package com.draviria.monstercastle.actors;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Forever;
import com.badlogic.gdx.scenes.scene2d.actions.MoveBy;
import com.badlogic.gdx.scenes.scene2d.actions.Sequence;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.draviria.general.Direction;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.db.AssetState;
import com.draviria.monstercastle.db.CharacterAnimation;
import com.draviria.monstercastle.db.market.RoomItem;
import com.draviria.monstercastle.db.quests.Quest;
import com.draviria.monstercastle.stage.GameStage;
import com.draviria.monstercastle.stage.UiStage;

import java.util.ArrayList;
import java.util.Arrays;

public class Lobby extends OtherRoom {

/*==============================================================================
			FIELDS
==============================================================================*/

	public static Lobby lobby;
	
	/**
	 * Declared before the character fields because instance fields initialize in textual order, so
	 * these ids are set before the Butler and Professor constructors read them.
	 */
	private String BUTLER_ID = "butlerminion";
	private String PROFESSOR_ID = "professor";
	
	private GenericCharacter butler = new Butler();
	private GenericCharacter professor = new Professor();
	
	
/*==============================================================================
			CONSTRUCTOR
==============================================================================*/
	public Lobby(String actorId, RoomItem r, AssetState assetState,	int xpos, int ypos, long startTime)
	{
		super(actorId, r, assetState, xpos, ypos, startTime);
		
		animations.addActor(professor.animator);
		animations.addActor(butler.animator);
		
		lobby = this;
	}

	/**
	 * Day from the last addDailyBonusFloater call, passed to the popup on tap.
	 */
	private int dailyBonusDay;
	
	public void addDailyBonusFloater(int day){
		dailyBonusDay = day;
		// An existing image is reused, with only its nine-patch and size replaced.
		if (floatImage == null)
			floatImage = new Image();
		floatImage.setPatch(FixedGameAsset.NEW_SKIN.getResource("bonustap", NinePatch.class));
		floatImage.pack();
		startFloatAnimation();
	}
	
	@Override
	public void draw(SpriteBatch batch, float parentAlpha)
	{
		super.draw(batch, parentAlpha);
	}

	@Override
	public void tap(int count)
	{
		// Acts only outside edit mode, with no pending purchase, no visible cancel button and a
		// floater present; clearing floatImage makes later taps do nothing until a new floater is
		// added.
		if (!GameStage.gameStage.editModeEnabled && GameStage.gameStage.purchasedItem == null && !UiStage.editModeUi.cancelButton.visible && floatImage != null)
		{
			stopFloatAnimation(false);
			UiStage.showDailyBonusPopup(dailyBonusDay);
			floatImage = null;
		}
	}
	
	@Override
	public boolean touchDown(float x, float y, int pointer)
	{
		return super.touchDown(x, y, pointer);
	}
	
	@Override
	public void touchUp(float x, float y, int pointer)
	{
		super.touchUp(x, y, pointer);
		// The sell button is greyed out after every touch release on the lobby.
		UiStage.editModeUi.sellButton.greyOutButton(true);
	}
	
	@Override
	public void startFloatAnimation()
	{
		// Needs floatImage set; added at the bottom of the group so it draws behind the
		// characters.
		animations.addActorAtBottom(floatImage);
		floatImage.x = width*3f/4f - floatImage.width/2;
		floatImage.y = height/2f - floatImage.height/2;
		// Each 1.2 second cycle moves up 6, down 12, then up 6, netting zero, so the image bobs
		// between 6 above and 6 below its start.
		floatImage.action(Forever.$(Sequence.$(
								MoveBy.$(0,  6, 0.3f),
								MoveBy.$(0, -12, 0.6f),
								MoveBy.$(0,  6, 0.3f))));
	}
	
	public void startProfessorWavingAnimation(int waveDuration)
	{
		((ProfessorAnimator) professor.animator).reinitialize(AnimationType.WAVE, waveDuration);
	}
	
	
	
	private class Professor extends GenericCharacter {

		public Professor() {
			// Starts waving, with WALK and IDLE as its listed types.
			super(PROFESSOR_ID, AnimationType.WAVE, new ArrayList<AnimationType>(Arrays.asList(AnimationType.WALK, AnimationType.IDLE)));
			
			CharacterAnimation a = CharacterAnimation.getAnimation(characterId, currentAnimationType.toString());
			animator = new ProfessorAnimator(this, characterId, a,0, 0, Direction.LEFT,0,256);
		}
		
	}
	
	private class Butler extends GenericCharacter {

		
		public Butler() {
			// SLEEP is in the butler's list, which getNewAnimation handles.
			super(BUTLER_ID, AnimationType.WALK, new ArrayList<AnimationType>(Arrays.asList(AnimationType.WALK, AnimationType.IDLE, AnimationType.SLEEP)));
			CharacterAnimation a = CharacterAnimation.getAnimation(characterId, currentAnimationType.toString());
			
			animator = new ButlerMinionAnimator(this, characterId, a,0, 0, Direction.LEFT,0,256);
		}
		
	}
	
	private class ProfessorAnimator extends GenericCharacterAnimator {
		
		public ProfessorAnimator(GenericCharacter character, String actorId, CharacterAnimation inAnimation,
				float offsetx, float offsety, Direction characterDirection, int walkStartPercent, int walkEndPercent)
		{
			super(character, actorId, inAnimation, offsetx, offsety, characterDirection, walkStartPercent,walkEndPercent);
		}
		
		@Override
		public void draw(SpriteBatch batch, float parentAlpha)
		{
			// if professor gives no quest, hide
			if(Quest.activeQuests.size() > 0)
				super.draw(batch, parentAlpha);
		}
		
		
		
		
		public void reinitialize(AnimationType animationType, int seconds)
		{
			String animation =  animationType.toString();
			setCurrentAnimation(CharacterAnimation.getAnimation(character.characterId, animation));
			// nextTime is in whole epoch seconds: at 1000.7 s with seconds 5 it becomes 1005.
			nextTime = (int) (System.currentTimeMillis() / 1000L) + seconds;
		}
	}
	
	private class ButlerMinionAnimator extends GenericCharacterAnimator {

		private static final float BUTLER_SLEEP_OFFSETX = 0.0f;
		private static final float BUTLER_SLEEP_OFFSETY = 0.0f;
		
		public ButlerMinionAnimator(GenericCharacter character, String actorId,
				CharacterAnimation inAnimation, float offsetx, float offsety,
				Direction characterDirection, int walkStartPercent,
				int walkEndPercent) {
			super(character, actorId, inAnimation, offsetx, offsety, characterDirection,
					walkStartPercent, walkEndPercent);
		}
		
		@Override
		protected CharacterAnimation getNewAnimation(){
			
			// Captured before super.getNewAnimation may change currentAnimationType, so waking can
			// be detected.
			AnimationType oldAnimation = character.currentAnimationType;
			
			CharacterAnimation anim = super.getNewAnimation();
			if(!character.currentAnimationType.equals(AnimationType.SLEEP))
			{	
				offsety = 0f;
				
				if(oldAnimation.equals(AnimationType.SLEEP))
				{
					// Re-adding moves the butler to the end of the child list, drawing it on top
					// again after sleeping.
					parent.addActor(this);
				}
			}
			else
			{
				offsetx = BUTLER_SLEEP_OFFSETX;
				offsety = BUTLER_SLEEP_OFFSETY;
				// bring the professor to the front while the butler sleeps
				Actor a = parent.findActor(PROFESSOR_ID);
				if(a != null)
					parent.addActor(a);
			}
			
			return anim;
		}
		
	}
	

}
