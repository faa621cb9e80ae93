/*
 * Builds and shows a full-screen FAQ list. getInstance loads the FAQ items into a static list once
 * and creates the shared background texture on first use. It then makes a new popup on each call
 * and fills it through updateTable. updateTable sets three fixed images and stacks one
 * question-and-answer table for each visible item in a column. It places that column in a
 * vertically scrolling pane at a fixed position, restyles the goto button and shows the popup.
 * Only the goto button responds, playing a tap and hiding the popup.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.FlickScrollPane;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.GameSound;
import com.draviria.monstercastle.assets.AssetType;
import com.draviria.monstercastle.assets.FixedGameAsset;
import com.draviria.monstercastle.assets.GameAssetManager;
import com.draviria.monstercastle.db.FaqItem;

import java.util.List;

public class FaqPopup extends Popup implements IClickListener 
{
	private static final int POPUP_HEIGHT							= 800;
	private static final int POPUP_WIDTH							= 480;
	private static final int TITLE_IMAGE_WIDTH						= 447;
	private static final int TITLE_IMAGE_HEIGHT						= 101;
	private static final int BGFAQ_WIDTH							= 459;
	private static final int BGFAQ_HEIGHT							= 407;
	private static final int IMAGE_WIDTH							= 459;
	private static final int IMAGE_HEIGHT							= 130;
	private static final int SCROLLPANE_WIDTH						= 440;
	private static final int SCROLLPANE_HEIGHT						= 380;
	private static final String TITLE_IMAGE							= "ui/NewFixedAsset/titlefullsizesale.png";
	private static final String IMAGE_NAME							= "ui/NewFixedAsset/imagefaq.png";
	private static final String BGFAQ_IMAGE							= "ui/NewFixedAsset/bgcontentsfaq.png";
	private static final String LATER								= "later";
	private static final String MOREDEALS							= "moredeals";
	private static final String CLOSE                               = "close";
	private static final String QUESTION                            = "question";
	private static final String ANSWER                              = "answer";
	private static final String IMAGE								= "image";
	private static final String QUESTIONS							= "questions";
	private static final String TITLE_BG							= "titleimage";
	private static final String BGFAQ								= "bgfaq";
	private static final String GOTO								= "goto";

	/**
	 * Loaded once and then reused by every later popup; nothing here reloads it.
	 */
	public static  List<FaqItem> faqItems = null;
	public FlickScrollPane pane = new FlickScrollPane();

	private FaqPopup()
	{
		super(FixedGameAsset.NEW_SKIN, "layouts/popups/faqPopup", FixedGameAsset.FAQPOPUP);
		setListener(this);
	}
	
	private boolean updateTable(){
		UiHelper.setNonTwoImageToCell(getCell(TITLE_BG), TITLE_IMAGE, TITLE_IMAGE_WIDTH, TITLE_IMAGE_HEIGHT);
		UiHelper.setNonTwoImageToCell(getCell(IMAGE), IMAGE_NAME, IMAGE_WIDTH, IMAGE_HEIGHT);
		UiHelper.setNonTwoImageToCell(getCell(BGFAQ), BGFAQ_IMAGE, BGFAQ_WIDTH, BGFAQ_HEIGHT);

		Cell c = getCell(QUESTIONS);
		GenericTable t = new GenericTable();
		for(FaqItem item : faqItems){
			// only items flagged as visible are listed
			if(item.showFlag == 1){
				// A new row before each entry stacks the question-and-answer tables vertically, in
				// list order.
				t.row();
				GenericTable qna = new GenericTable(FixedGameAsset.NEW_SKIN, Gdx.files.internal("layouts/popups/qna"));
				qna.replaceLabel(QUESTION, item.question);
				qna.replaceLabel(ANSWER, item.answer);
				t.add(qna);
			}
		}

		// The same table is given to the questions cell and then to the scroll pane.
		c.setWidget(t);
		pane = new FlickScrollPane(null,"faqpane");
		pane.width = SCROLLPANE_WIDTH;
		pane.height = SCROLLPANE_HEIGHT;
		// Overscroll is forced only on the vertical axis and horizontal scrolling is disabled, so
		// the pane moves only up and down.
		pane.setForceOverscroll(false,true);
		pane.setScrollingDisabled(true, false);
		// The pane is placed at a fixed offset, 20 across and 120 up inside the popup, independent
		// of the layout cells.
		pane.x = 20;
		pane.y = 120;
		addActor(pane);
		pane.setWidget(t);
		Button b = (Button)getCell(GOTO).getWidget();
		// The button takes the moredeals style from the monster log skin, not from the popup's own
		// skin.
		b.setStyle(FixedGameAsset.MONSTERLOG_SKIN.getStyle(MOREDEALS, Button.ButtonStyle.class));
		show();
		return true;
	}

	@Override
	public void click(String buttonName) 
	{
		if(buttonName != null && buttonName.equals(GOTO)) {
			GameSound.getSound("TAP").playSound();
			hide();
		}
	}
	
	@Override
	protected void setDimensions() 
	{
		pad(0);
		width = POPUP_WIDTH;
		height = POPUP_HEIGHT;
		resetCoordinates();
	}

	@Override
	protected float getMarginX() {
		return 0.0f;
	}

	public static boolean getInstance()
	{
		// Without GL20 no popup is built and false is returned. Otherwise the result of
		// updateTable is returned, which is always true.
		if(!Gdx.graphics.isGL20Available()) {
			return false;
		}
		if (faqItems == null) {
			faqItems =  FaqItem.getAllFaqItems();  
		}
		if(FixedGameAsset.FAQPOPUP == null)
			FixedGameAsset.FAQPOPUP = new GameAssetManager.TextureAsset(UiHelper.getBackgroundForFullScreenPopups(), 0, 0, POPUP_WIDTH, POPUP_HEIGHT, AssetType.GAMEASSET);
		// No instance is cached here; every call builds and shows a new popup.
		FaqPopup popup = new FaqPopup();
		return popup.updateTable();
	}
	
}
