/*
 * Full-screen slot menu for a SlotRoom. It builds three SlotSpinner widgets into a table, shows
 * the player's resource totals and counts down to the next free spin. The free-spin deadline falls
 * on a multiple of GameParameter's free-slot interval; draw checks it every frame and, once it
 * passes, shows the free-spin icon and enables each free spinner. Spinners sit in the static
 * allSpinners array, which every new menu overwrites. The SPIN button stops whichever spinner
 * activeSpinner points to.
 */
package com.draviria.monstercastle.slots;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.GameSound;
import com.draviria.general.TextureAssetImage;
import com.draviria.monstercastle.assets.AssetType;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.db.GameParameter;
import com.draviria.monstercastle.db.user.ResourceType;
import com.draviria.monstercastle.db.user.UserResource;
import com.draviria.monstercastle.stage.UiStage;
import com.draviria.monstercastle.ui.GenericTable;
import com.draviria.monstercastle.ui.Hud;
import com.draviria.monstercastle.ui.IClickListener;
import com.draviria.monstercastle.ui.Popup;
import com.draviria.monstercastle.ui.UiHelper;

public class SlotRoomMenu extends Popup implements IClickListener {

	public static final String CLOSE = "close";
	public static final String SPIN = "spin";



	private static final String MOREDEALS = "moredeals";
	private static final String LATER = "later";
	private static final String TITLE = "title";
	
	private static final String FREE_SPIN = "freeSpin";
	/**
	 * Sets the length of allSpinners, so the menu builds this many spinners.
	 */
	private static final int slotSpinners = 3;

	private static final String SLOT_PREFIX = "slot";
	private static final String LEFT_GRASS = "leftgrass";
	private static final String RIGHT_GRASS = "rightgrass";
	private static final String LEFT_MONSTER = "leftMonster";
	private static final String RIGHT_MONSTER = "rightMonster";
	private static final String BLUE_BACKGROUND = "blueBackground";
	private static final String NEXT_SLOT = "nextSlot";
	private static final String SPINNERS = "spinners";

	private static final String DAY_LABEL = "day";
	private static final String HOURS_LABEL = "hr";
	private static final String MINUTES_LABEL = "min";
	private static final String SECONDS_LABEL = "sec";
	
	private final long waitTime = 2000;
	public long nextFreeSpinTime ;
	/**
	 * Read once per menu; both the deadline and the reset check in the constructor use it.
	 */
	public long FREE_SLOT_INTERVAL_MSEC = GameParameter.getFreeSlotInterval();
	boolean freeSpin = false;
	public SlotSpinner activeSpinner;
	/**
	 * Static, so it is shared by every menu instance; updateTable fills it with new spinners each
	 * time a menu is built.
	 */
	public static SlotSpinner allSpinners[] = new SlotSpinner[slotSpinners];
	public SlotRoom slotRoom;

	private SlotRoomMenu(SlotRoom room) {
		super(FixedGameAsset.NEW_SKIN, "layouts/popups/slotRoomPopup", FixedGameAsset.SLOTROOMPOPUP);
		slotRoom = room;
		setListener(this);
		nextFreeSpinTime = getNextFreeSpinTime();
		// Resets the free-spin counter when the last free spin came more than one interval before
		// the coming deadline. With a one-hour interval at 10:30 the deadline is 11:00: a free
		// spin at 9:50 (70 minutes earlier) resets the counter, one at 10:10 (50 minutes) does
		// not.
		if(nextFreeSpinTime - slotRoom.lastUsedFreeSlot > FREE_SLOT_INTERVAL_MSEC) slotRoom.freeSlotsUsed = 0;
		updateTable();

		GameSound.getSound("MENU_OPEN").playSound();
	}

	protected void setDimensions() {
		this.pad(0);
		this.width = 480;
		this.height = 800;
		resetCoordinates();
	}

	protected boolean update() {
		return false;
	}

	@Override
	protected float getMarginX() {
		return 0f;
	}
	
	@SuppressWarnings("unchecked")
	public void updateTable()
	{
		incrementalUpdate = true;
		
		
		((Image) getCell("titlefullsizesale").getWidget()).setPatch(new NinePatch(FixedGameAsset.getBabynatorSkin().getPatch("titlefullsizesale")));

		// The SPIN cell's button is styled as "moredeals" and the CLOSE cell's button as "later".
		Button moreDealsButton = (Button) getCell(SPIN).getWidget();
		moreDealsButton.setStyle(FixedGameAsset.MONSTERLOG_SKIN.getStyle(MOREDEALS,Button.ButtonStyle.class));

		Button laterButton = (Button) getCell(CLOSE).getWidget();
		laterButton.setStyle(FixedGameAsset.MONSTERLOG_SKIN.getStyle(LATER,Button.ButtonStyle.class));

		// One grass patch is shared by both grass images.
		NinePatch patch = new NinePatch(FixedGameAsset.BABYNATOR_SKIN.getPatch("grass"));
		((Image) getCell(LEFT_GRASS).getWidget()).setPatch(patch);
		((Image) getCell(RIGHT_GRASS).getWidget()).setPatch(patch);

		((Image) getCell(LEFT_MONSTER).getWidget()).setPatch(new NinePatch(FixedGameAsset.BABYNATOR_SKIN.getPatch("character1")));
		((Image) getCell(RIGHT_MONSTER).getWidget()).setPatch(new NinePatch(FixedGameAsset.BABYNATOR_SKIN.getPatch("character2")));

		((Image) getCell(BLUE_BACKGROUND).getWidget()).setPatch(new NinePatch(FixedGameAsset.BABYNATOR_SKIN.getPatch("bgfreespin")));
		((Image) getCell(FREE_SPIN).getWidget()).setPatch(new NinePatch(FixedGameAsset.BABYNATOR_SKIN.getPatch("iconfreespinavailable")));
		((Image) getCell(FREE_SPIN).getWidget()).visible = false;
		
		Cell spinnserCell = getCell(SPINNERS);
		
		replaceLabelTextResizing(TITLE,"DIG FOR TREASURE","bold_32",FixedGameAsset.NEW_SKIN);
		
		GenericTable spinnerTable = new GenericTable();
		spinnerTable.defaults().space(15);
		// Each spinner gets its array index as its id, which clearOtherSpinners later compares
		// against.
		for(int i =0 ;i< allSpinners.length;i++){
			allSpinners[i] = new SlotSpinner(i,this);
			spinnerTable.add(allSpinners[i]);
		}
		spinnserCell.setWidget(spinnerTable);
		updateScore();
		// SPIN starts disabled and has to be activated through updateSpinButton(true).
		updateSpinButton(false);
		
	}
	
	public long getNextFreeSpinTime(){
		long current = UiHelper.getTimeInMillis();
		// Rounds the current time down to a multiple of the interval and adds one interval, so the
		// result is always after now. With a 3,600,000 ms interval and time 7,200,500 it returns
		// 10,800,000. A zero interval makes the long remainder throw ArithmeticException.
		return current - current%FREE_SLOT_INTERVAL_MSEC + FREE_SLOT_INTERVAL_MSEC;
	}
	
	
	public void enableFreeSpin(){
		enableFreeSpinLogo();
		// Each time a free spin becomes available, the count of used free slots goes back to zero.
		slotRoom.freeSlotsUsed = 0;
		for(int i =0 ;i< allSpinners.length;i++){
			if(allSpinners[i].isFreeSpinner()){
				allSpinners[i].enableFreeSpin();
			}
		}
		
		
	}
	
	public void enableFreeSpinLogo(){
		((Image) getCell(FREE_SPIN).getWidget()).visible = true;
		((Table) getCell(NEXT_SLOT).getWidget()).visible = false;
		// Setting the flag stops draw's countdown until disableFreeSpin clears it.
		freeSpin= true;
	}
	
	/**
	 * Resets only the display and the flag; draw then compares against the current
	 * nextFreeSpinTime, which this method does not change.
	 */
	public void disableFreeSpin()
	{
		((Image) getCell(FREE_SPIN).getWidget()).visible = false;
		((Table) getCell(NEXT_SLOT).getWidget()).visible = true;

		freeSpin = false;
	}
	

	public static 	void dispose(){
	}
	
	@Override
	public void draw(SpriteBatch spriteBatch, float parentAlpha) {
		if (isShown)
		{
			// Hud.scoreUpdated is a global flag; this menu clears it after refreshing its totals.
			if (Hud.scoreUpdated)
			{
				updateScore();
				Hud.scoreUpdated = false;
			}
			super.draw(spriteBatch, parentAlpha);
			
			if(!freeSpin){
				long current = UiHelper.getTimeInMillis();
				// Integer division drops the partial second, so anything under 1000 ms left counts
				// as zero and turns the free spin on.
				long seconds = (nextFreeSpinTime -current )/1000;
				if(seconds<=0){
					freeSpin = true;
					enableFreeSpin();
				}
				else{
					String time = UiHelper.convertSecondsToString(seconds);
					// The first colon-separated field is parsed as total hours and split into days
					// and leftover hours; for example, 30 hours shows 1 day and 6 hr.
					String [] times = time.split(":");
					int hours = Integer.parseInt(times[0]);
					int days = hours/24;
					hours = hours%24;
					replaceLabel(DAY_LABEL,days);
					replaceLabel(HOURS_LABEL,hours);
					replaceLabel(MINUTES_LABEL,times[1]);
					replaceLabel(SECONDS_LABEL,times[2]);
				}
			}
		}		
	}	
	
	public void click(String buttonName) 
	{
		if(isShown && buttonName != null)
		{
			if (buttonName.equals(CLOSE))
			{
				GameSound.getSound("TAP").playSound();
				hide();
			}
			
			else if(buttonName.equals(SPIN)){
				 // activeSpinner must already be set when SPIN is clicked. The button is disabled
				 // right after so the spinner is not stopped twice.
				 activeSpinner.stop();	
				 deactivateButton(SPIN);
					GameSound.getSound("TAP").playSound();

			}
			
			else if (buttonName.equals("crystalbtn") || buttonName.equals("crystalplusbutton"))
			{
				// Each resource button opens the matching market, tagged with a source name ending
				// in "slot".
				Hud.showResourceMarket("crystalbtnslot", UiStage.getInstance(), ResourceType.CRYSTAL);
			}
			
			else if (buttonName.equals("goldbtn") || buttonName.equals("goldplusbutton"))
			{
				Hud.showResourceMarket("goldbtnslot", UiStage.getInstance(), ResourceType.GOLD);
			}
			
			else if (buttonName.equals("silverbtn") || buttonName.equals("silverplusbutton"))
			{
				Hud.showResourceMarket("silverbtnslot", UiStage.getInstance(), ResourceType.SILVER);
			}
			
			else if (buttonName.equals("lpbtn") || buttonName.equals("lpplusbutton"))
			{
				Hud.showResourceMarket("lpbtnslot", UiStage.getInstance(), ResourceType.LP);
			}
		

		}
	}

	
	public static void getInstance(SlotRoom slotRoom, UiStage uiStage) {
		
		// The background texture is created once and cached in a static field, so later menus
		// reuse it.
		if (FixedGameAsset.SLOTROOMPOPUP == null) 
			FixedGameAsset.SLOTROOMPOPUP = new GameAssetManager.TextureAsset("slots/bgminigame.png", 0, 0, 480, 800, AssetType.GAMEASSET);

		new SlotRoomMenu(slotRoom).show();

	}
	
	@Override
	public void hide(){
		// Releases the texture asset behind every TextureAssetImage cell before closing.
		for(Cell cell : getAllCells())
		{
			Object widget = cell.getWidget();
			if(widget instanceof TextureAssetImage)
			{
				((TextureAssetImage)widget).asset.dispose();
			}
		}
		GameSound.getSound("MENU_CLOSE").playSound();
		super.hide();
	}
	
	public void updateScore(){
		// Only GOLD, SILVER, CRYSTAL and LP have labels here; any other resource type is skipped.
		for (ResourceType type : ResourceType.values())
		{
			Long value = UserResource.get(type);
			switch(type)
			{
				case GOLD:	
					replaceLabelTextResizing("gold", value,"bold_18",FixedGameAsset.NEW_SKIN);

				break;
				case SILVER:			
					replaceLabelTextResizing("silver", value,"bold_18",FixedGameAsset.NEW_SKIN);

				break;
				case CRYSTAL:			
					replaceLabelTextResizing("crystal", value,"bold_18",FixedGameAsset.NEW_SKIN);

				break;
				case LP:			
					replaceLabelTextResizing("lovepotion", value,"bold_18",FixedGameAsset.NEW_SKIN);

				break;
					
			}
		}
	}
	public void updateSpinButton(boolean activate){
		if(activate){
			activateButton(SPIN);
		}
		else deactivateButton(SPIN);

	}
	/**
	 * Resets every spinner except the one with this id to its start state, clearing its
	 * end-of-spin UI.
	 */
	public void clearOtherSpinners(int id){
		for(int i =0 ;i< allSpinners.length;i++){
			if(i!=id){
				allSpinners[i].clearEndUiObjects();
				allSpinners[i].setUpSpinnerStartUi();
			}
		} 
	} 
}
