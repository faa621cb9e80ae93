/*
 * Shows a scrollable list of every game-room prize the player has won, one row per prize built
 * from a per-item layout. The constructor loads the prizes at once. With none, a SellConfirmMenu
 * notice appears and this popup is never shown. Otherwise the rows go into a fixed-size
 * FlickScrollPane and the popup opens. Any button click closes it, and opening and closing each
 * play a menu sound.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.FlickScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.actors.GameRoom;
import com.draviria.monstercastle.actors.Monster;
import com.draviria.monstercastle.actors.MonsterAge;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.db.AssetHelper;
import com.draviria.monstercastle.db.GameroomPrize;
import com.draviria.monstercastle.db.market.MonsterItem;
import com.draviria.monstercastle.stage.UiStage;

import java.util.List;

public class PrizeMenu extends Popup implements IClickListener {
	
	private static final String COMPETE ="compete";
	private static final String EVENTNAME = "eventname";
	private static final String DESCRIPTION = "desc";
    public static String CHICLET = "chiclet";
    private static final String DATE = "date";
    private static final String NAME = "name";
    private static final String PRIZEICON = "prizeicon";
    private static final String LEVEL ="level";
    private static final String PRIZETYPE = "prizetype";
    public String selectedItem =null;
    private String description="Look how many prizes you've won";
    public FlickScrollPane pane =new FlickScrollPane();
    Monster selectedMonster = null;
    private GameRoom gameRoom;
	/**
	 * uistage is not stored. loadItems runs before setListener, so show() happens before the click
	 * listener is attached.
	 */
	public PrizeMenu(UiStage uistage,GameRoom gameRoom) {		
		super(FixedGameAsset.NEW_SKIN, "layouts/popups/prizeMenu", FixedGameAsset.BIG_POPUP);
		this.gameRoom = gameRoom;
		loadItems();
		setListener(this);
	}

    @Override
    protected void setDimensions() {
        // Removes the padding before the base layout sizes the popup.
        pad(0);
        super.setDimensions();
    }
    private void loadItems(){
    	GenericTable monsterTable=new GenericTable();
    	List<GameroomPrize> gameroomPrizes = GameroomPrize.getAllPrizes();
    	// With no prizes the popup is built but never shown; SellConfirmMenu is set up with the
    	// room's market object and then shows its own no-prizes message.
    	if(gameroomPrizes.isEmpty()){
    		 SellConfirmMenu.getInstance(UiStage.uiStage, gameRoom.marketObj);
    		 SellConfirmMenu.showNoGameroomPrizesWon();
    	}else{
	    	
	       for(GameroomPrize prize :gameroomPrizes){
	    	   	
	    	    // Each prize table is followed by row(), so prizes stack one per row.
	    	    monsterTable.add(getPrizeTable(prize));
		   	    monsterTable.row();
	       }
	       { 
				replaceLabelAlignCenter(DESCRIPTION,description);
	
				// Pane geometry is fixed in popup coordinates: 460 by 540, starting 5 across and
				// 50 up.
				pane.x=5;
				pane.y=50;
				pane.width=460;
				pane.height=540;
				monsterTable.parent=null;
				// Top alignment keeps a short list pinned to the top of the pane.
				monsterTable.align("top");
				pane.setWidget(monsterTable);
				addActor(pane);
		    }
		   deactivateButton(COMPETE);
		   show();
    	}
    }
    
    @SuppressWarnings("deprecation")
	private Table getPrizeTable(GameroomPrize prize){
	    // Each row is named by the prize id and laid out from the prizeItem layout; the monster
	    // image always uses the adult stage.
	    GenericTable newTable = new GenericTable(""+prize.id,FixedGameAsset.NEW_SKIN,Gdx.files.internal("layouts/popups/prizeItem"));
		MonsterItem monster = MonsterItem.getInstance(AssetHelper.getAsset(prize.monsterId));
		UiHelper.addMonsterMarketImage(newTable,monster, MonsterAge.ADULT);
		newTable.replaceLabel(NAME,monster.name);
		newTable.replaceLabel(LEVEL,"Level "+prize.level);
		newTable.replaceLabel(DATE,"Won on "+prize.createdAt);
		newTable.replaceLabel(EVENTNAME,prize.eventName);
		newTable.replaceLabel(PRIZETYPE,prize.getPrizeType().description+" Prize");
		// The prizeicon cell must hold an Image or this cast fails; its patch name is the prize
		// type's medal string followed by medalmid.
		Image image =(Image)newTable.getCell(PRIZEICON).getWidget();
		image.setPatch(FixedGameAsset.NEW_SKIN.getPatch(prize.getPrizeType().getMedal()+"medalmid"));
		return newTable;
    	
    }
    /**
     * Returns a new popup on every call and caches nothing, so loading and showing run each time.
     */
    public static PrizeMenu getInstance(UiStage uistage,GameRoom gameRoom) {
    	PrizeMenu popup=new PrizeMenu(uistage,gameRoom);
        return popup;
    }

	@Override
	public void click(String buttonName) {
		
			// Every button, whatever its name, closes the popup.
			hide();
		
	}
	
	@Override
    public void show() {
		GameSound.getSound("MENU_OPEN").playSound();
		super.show();
    }
	@Override
    public void hide() {
		GameSound.getSound("MENU_CLOSE").playSound();
    	super.hide();
    }
}
