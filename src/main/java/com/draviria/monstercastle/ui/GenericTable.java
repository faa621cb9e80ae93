/*
 * Builds a scene2d table from a layout file or string, sizes it to its preferred size, and passes
 * each button click to an IClickListener as the clicked cell's name. Text helpers fill labels by
 * cell name. They add commas to Integer and Long values and step fonts down through size names
 * until the text fits the cell's max width. With incrementalUpdate on, numeric label changes are
 * stored in labelToValuesMap and animated by draw over about a second. Buttons, labels and images
 * can be greyed and made untouchable; the greyed actors collect in deactivatedButtons so
 * activateButtons can restore them.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.Table;
import com.badlogic.gdx.scenes.scene2d.ui.tablelayout.TableLayout;
import com.badlogic.gdx.utils.Logger;
import com.esotericsoftware.tablelayout.Cell;
import com.draviria.general.Alignment;
import com.draviria.general.Config;
import com.draviria.monstercastle.GuidedTaskGroup;
import com.draviria.monstercastle.assets.GameAssetManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenericTable extends Table implements ClickListener {

	public static Logger logger = new Logger(GenericTable.class.getName());
	
	/**
	 * Shared by every table: by default deactivateButtons leaves buttons whose cell names are in
	 * this list untouched.
	 */
	public static List<String> activatedButtons = new ArrayList<String>();
	
	/**
	 * Background texture; while it is set but not yet loaded, draw shows nothing of this table,
	 * then applies its patch and size once it loads.
	 */
	public GameAssetManager.TextureAsset asset;
	public BitmapFontCache font1;
	protected boolean hidden;
	public IClickListener listener = null;
	public Alignment alignment = null;
	/**
	 * True until onAssetLoad runs; while true, align recomputes the position even for an unchanged
	 * alignment, and draw reapplies the asset.
	 */
	protected boolean alignmentChanged = true;
	/**
	 * When true, Integer and Long values passed to replaceLabelTextResizing are animated in draw
	 * instead of being shown at once.
	 */
	public boolean incrementalUpdate = false;
	
	/**
	 * Animation state per label name for incrementalUpdate; entries are never removed by this
	 * class.
	 */
	private Map<String, LabelValue> labelToValuesMap = new HashMap<String, LabelValue>();
	
	/**
	 * One animated number: it moves from initVal at initTime toward finalVal, with currentVal
	 * holding the value last drawn and the font arguments kept for redrawing it.
	 */
	private class LabelValue{
		long initVal;
		long currentVal;
		long finalVal;
		String curfont;
		Skin skin;
		float noLines = 1.0f;
		int alignment = 1;
		long initTime = System.currentTimeMillis();
		public LabelValue(long initVal, long currentVal, long finalVal, String curfont, Skin skin, float noLines, int alignment){
			this.initVal = initVal;
			this.currentVal = currentVal;
			this.finalVal = finalVal;
			this.curfont = curfont;
			this.skin = skin;
			this.noLines = noLines;
			this.alignment = alignment;
		}
	}
	
	
	/**
	 * Actors greyed by deactivateButtons or deactivateLabels, kept so activateButtons and
	 * ungreyButtons can restore them; activateButtons sets it to null and the deactivate methods
	 * recreate it.
	 */
	public List<Actor> deactivatedButtons;

	public GenericTable() {
		super();
	}

	/**
	 * The button hookup must come after parse, since it walks the parsed cells; the size is the
	 * layout's preferred size.
	 */
	public GenericTable(Skin skin, FileHandle layoutFile, String name,int x, int y) 
	{
		super(name);
		setSkin(skin);
		parse(layoutFile);
		width = getPrefWidth();
		height = getPrefHeight();
		this.x = x;
		this.y = y;
		deactivatedButtons = new ArrayList<Actor>();
		initializeButtonListener();
	}
	
	public GenericTable(Skin skin, TableLayout layout, String name,int x, int y)
	{
		super(skin, layout, name);
		width = getPrefWidth();
		height = getPrefHeight();
		this.x = x;
		this.y = y;
		deactivatedButtons = new ArrayList<Actor>();
		initializeButtonListener();
	}

	public GenericTable(Skin skin, String layoutString, String name, int x, int y) {
		super(name);
		setSkin(skin);
		parse(layoutString);
		width = getPrefWidth();
		height = getPrefHeight();
		this.x = x;
		this.y = y;
		deactivatedButtons = new ArrayList<Actor>();
		initializeButtonListener();
	}

	/**
	 * Leaves deactivatedButtons null and hooks no buttons; loadTable finishes this setup.
	 */
	public GenericTable(String name) {
		super(name);
	}

	public GenericTable(Skin skin, FileHandle layoutFile, int x, int y) {
		this(skin, layoutFile, null, x, y);
	}
	
	/**
	 * Makes this table the click listener of each Button cell, so click can map the actor back to
	 * its cell name.
	 */
	private void initializeButtonListener() {
		for (Cell cell : getAllCells()) {
			if(cell.getWidget() instanceof Button){
				Button b = ((Button)cell.getWidget());
				b.setClickListener(this);
			}
		}
	}

	public GenericTable(Skin skin, FileHandle layoutFile) {
		this(skin, layoutFile, 0, 0);
	}

	public GenericTable(String name, Skin skin, FileHandle layoutFile) {
		this(skin, layoutFile, name, 0, 0);
	}

	/**
	 * Only stores the asset; its patch and size are applied in draw once the asset reports loaded.
	 */
	public void setBackground(GameAssetManager.TextureAsset asset) {
		this.asset = asset;
	}

	/**
	 * Clears the nine-patch and shrinks back to the layout's preferred size.
	 */
	public void removeBackground() {
		setBackground((NinePatch) null);
		width = getPrefWidth();
		height = getPrefHeight();
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * Setup for tables made with the name-only constructor: loads an internal layout file, marks
	 * the table for centring and hooks its buttons.
	 */
	protected void loadTable(Skin skin, String layoutFile, GameAssetManager.TextureAsset asset) {
		setSkin(skin);
		parse(Gdx.files.internal(layoutFile));
		alignment = Alignment.CENTER;
		setBackground(asset);
		deactivatedButtons = new ArrayList<Actor>();
		initializeButtonListener();
	}

	public boolean isHidden() {
		return hidden;
	}

	/**
	 * Hides the table and stops it receiving touches; hide does the same.
	 */
	public void deactivate() {
		visible = false;
		touchable = false;
	}

	public void activate() {
		visible = true;
		touchable = true;
	}

	public void hide() {
		deactivate();
	}

	/**
	 * Only hides the widget; a null cell or a cell without a widget is ignored.
	 */
	protected static void unsetCell(Cell cell1) {
		if (cell1 != null) {
			if (cell1.getWidget() != null)
				((Actor) cell1.getWidget()).visible = false;
		}
	}

	/**
	 * While a guided task is active, buttons are greyed before the table appears, except those
	 * named in activatedButtons.
	 */
	public void show() {
		if(GuidedTaskGroup.isFueActive()){
			deactivateButtons();
		}
		activate();
	}

	/**
	 * Change button style during runtime
	 * 
	 * @param button
	 * @param styleName
	 *            This style should be contained in the layout file
	 */
	public void changeButtonStyle(Button button, String styleName) {
		button.setStyle(getTableLayout().skin.getStyle(styleName, Button.ButtonStyle.class));
	}

	public void changeButtonStyle(String name, String styleName) {
		Cell cell = getCell(name);
		Object w = cell.getWidget();
		if (w instanceof Button) {
			Button b = (Button) w;
			changeButtonStyle(b, styleName);
		}
	}

	/**
	 * Copies each declared field of item into the label of the same name; fields with no matching
	 * label cell are skipped by replaceLabel. Fields must be accessible from here: an access error
	 * on any field silently ends the loop and leaves the later labels as they were.
	 */
	public void replaceLabels(Object item) {
		if (item != null) {
			try {
				for (Field f : item.getClass().getDeclaredFields()) {
					replaceLabel(f.getName(), f.get(item));
				}
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (SecurityException e) {
			}
		}
	}

	/**
	 * A null value clears the label; Integer and Long values pass through UiHelper.addCommas, and
	 * other types show their toString.
	 */
	public void replaceLabel(String labelName, Object labelValue) {
		Cell cell = getCell(labelName);
		if (cell != null && (cell.getWidget() instanceof Label)) {
			Label label = (Label) cell.getWidget();
			String value = "";
			if (labelValue != null) {
				value = labelValue.toString();
			}
			if (labelValue instanceof Integer || labelValue instanceof Long)
				value = UiHelper.addCommas(value);
			label.setText(value);
		}
	}
	/**
	 * Same as the instance version, but for any Table.
	 */
	public static void replaceLabel(Table table,String labelName, Object labelValue) {
		Cell cell = table.getCell(labelName);
		if (cell != null && (cell.getWidget() instanceof Label)) {
			Label label = (Label) cell.getWidget();
			String value = "";
			if (labelValue != null) {
				value = labelValue.toString();
			}
			if (labelValue instanceof Integer || labelValue instanceof Long)
				value = UiHelper.addCommas(value);
			label.setText(value);
		}
	}

	/**
	 * Centres the text both ways before setting it; unlike replaceLabel, labelValue must not be
	 * null.
	 */
	public void replaceLabelAlignCenter(String labelName, Object labelValue) {
		Cell cell = getCell(labelName);
		if (cell != null && (cell.getWidget() instanceof Label)) {
			Label label = (Label) cell.getWidget();
			String value = labelValue.toString();
			if (labelValue instanceof Integer || labelValue instanceof Long)
				value = UiHelper.addCommas(value);
			label.setAlignment(1, 1);
			label.setText(value);
		}
	}

	public static void replaceLabelAlignCenter(Table table,String labelName, Object labelValue) {
		Cell cell = table.getCell(labelName);
		if (cell != null && (cell.getWidget() instanceof Label)) {
			Label label = (Label) cell.getWidget();
			String value = labelValue.toString();
			if (labelValue instanceof Integer || labelValue instanceof Long)
				value = UiHelper.addCommas(value);
			label.setAlignment(1, 1);
			label.setText(value);
		}
	}

	/**
	 * Replaces the text of the label with labelName with labelValue, shrinking the font until the text fits.
	 * Integer and Long values get commas added.
	 * 
	 * @param labelName
	 * @param labelValue
	 */
	public void replaceLabelTextResizing(String labelName, Object labelValue, String curfont, Skin skin) {
		replaceLabelTextResizing(labelName, labelValue, curfont, skin, 1.0f, 1);
	}
	
	public void replaceLabelTextResizing(String labelName, Object labelValue, String curfont, Skin skin, float noLines) {
		replaceLabelTextResizing(labelName, labelValue, curfont, skin, noLines, 1);
	}

	/**
	 * With incrementalUpdate on, the first Integer or Long value for a label is shown at once and
	 * registered; later calls restart the animation from the value currently shown. Example: shown
	 * 100, new 600, so draw moves from 100 to 600 over the next second. All other values are set
	 * at once.
	 */
	public void replaceLabelTextResizing(String labelName, Object labelValue, String curfont, Skin skin, float noLines, int alignment) {
		if (incrementalUpdate && (labelValue instanceof Integer || labelValue instanceof Long)) {
			long value = ((Number) labelValue).longValue();
			if (labelToValuesMap.get(labelName) == null) {
				labelToValuesMap.put(labelName, new LabelValue(value, value, value, curfont, skin, noLines, alignment));
				replaceLabelTextResizingImmediate(labelName, labelValue, curfont, skin, noLines, alignment);
			} else {
				LabelValue lValue = labelToValuesMap.get(labelName);
				// Restarts from currentVal rather than the old finalVal, so a change arriving
				// mid-animation continues from what is on screen.
				lValue.initTime = System.currentTimeMillis();
				lValue.initVal = lValue.currentVal;
				lValue.finalVal = value;
				lValue.curfont = curfont;
				lValue.skin = skin;
				lValue.noLines = noLines;
				lValue.alignment = alignment;
			}
		} else {
			replaceLabelTextResizingImmediate(labelName, labelValue, curfont, skin, noLines, alignment);
		}
		
	}
	
	/**
	 * Does nothing without a skin. The fitting width is the cell's max width times noLines, with
	 * zero or negative noLines treated as one: a max width of "200" and noLines 2 give 400. The
	 * cell's max width must parse as an int.
	 */
	public void replaceLabelTextResizingImmediate(String labelName, Object labelValue, String curfont, Skin skin, float noLines, int alignment) {
		if (null != skin) {
			Cell cell = getCell(labelName);
			if (cell != null && (cell.getWidget() instanceof Label)) {
				Label label = (Label) cell.getWidget();
				float f = noLines <= 0 ? 1 : noLines;
				int cellWidth = (int) (Integer.parseInt(cell.getMaxWidth()) * f);
				replaceLabelTextResizingImmediateInternal(label, labelValue, skin, curfont, cellWidth, alignment);
			}
		}
	}

	/**
	 * Shrinks the font by rewriting the size in curfont along 32, 24, 22, 18, 14, 12. The first
	 * size found in the name is the start; each step applies that font if the skin has it and
	 * stops once the text fits. For example, "bold_32" with text that is too wide becomes
	 * "bold_24", then "bold_22", and so on. A name containing none of these sizes, or only 12,
	 * keeps the label's current style.
	 */
	public static void replaceLabelTextResizingImmediateInternal(Label label, Object labelValue, Skin skin, String curfont, int cellWidth, int alignment) {
		String value = labelValue.toString();
		if (labelValue instanceof Integer || labelValue instanceof Long)
			value = UiHelper.addCommas(value);
		Label.LabelStyle style1;
		String arr[] = { "32", "24", "22", "18", "14", "12" };
		for (int j = 0; j < 6; j++) {
			if (curfont.contains(arr[j])) {
				for (int k = j; k < 5; k++) {
					if (skin.hasResource(curfont, BitmapFont.class)) {
						style1 = new Label.LabelStyle(skin.getFont(curfont), label.getColor());
						label.setStyle(style1);
					}
					// The fit is checked after the style change, so the font measured is the one
					// just applied.
					if (!CheckOverflow(label, value, cellWidth))
						break;
					curfont = curfont.replace(arr[k], arr[k + 1]);
				}
				break;
			}
		}
		label.setAlignment(alignment);
		label.setText(value);
	}

	/**
	 * Finds the label by actor name rather than by cell, so the width is the given cellWidth times
	 * noLines.
	 */
	public static void replaceLabelActorTextResizing(Table table,String actorName, Object labelValue, String curfont, Skin skin, float noLines, int alignment, int cellWidth) {
		if (null != skin) {
			Actor actor = table.findActor(actorName);
			if (actor != null && (actor instanceof Label)) {
				Label label = (Label) actor;
				replaceLabelTextResizingImmediateInternal(label, labelValue, skin, curfont, (int)(cellWidth * noLines), alignment);
			}
		}
	}
	
	/**
	 * Static form of the instance method for any Table, with the same width rule.
	 */
	public static void replaceLabelTextResizingImmediate(Table table,String labelName, Object labelValue, String curfont, Skin skin, float noLines, int alignment) {
		if (null != skin) {
			Cell cell = table.getCell(labelName);
			if (cell != null && (cell.getWidget() instanceof Label)) {
				Label label = (Label) cell.getWidget();
				float f = noLines <= 0 ? 1 : noLines;
				int cellWidth = (int) (Integer.parseInt(cell.getMaxWidth()) * f);
				replaceLabelTextResizingImmediateInternal(label, labelValue, skin, curfont, cellWidth, alignment);
			}
		}
	}

	/**
	 * True when the font fits fewer glyphs of value into width than the string has, so the text
	 * would be cut off.
	 */
	public static boolean CheckOverflowTable(Label label,String value, int width) {
		return value.length() > label.getStyle().font.computeVisibleGlyphs(value, 0, value.length(), width);
	}
	
	/**
	 * Same test as CheckOverflowTable; this is the one used by the resizing loop.
	 */
	public static boolean CheckOverflow(Label label,String value, int width) {
		return value.length() > label.getStyle().font.computeVisibleGlyphs(value, 0, value.length(), width);
	}

	/**
	 * Clicks are dropped when there is no listener or when the actor has no cell in this table.
	 */
	@Override
	public void click(Actor actor, float x, float y) {
		if (listener != null) {
			Cell cell = getCell(actor);
			if (cell != null) {
				listener.click(cell.getName());
			}
		}
	}

	public void setListener(IClickListener listener) {
		this.listener = listener;
	}

	public IClickListener getListener() {
		return listener;
	}

	/**
	 * Places the table at an edge or the centre of a Config.UI_WIDTH by Config.UI_HEIGHT area, and
	 * skips the work if the alignment is unchanged unless alignmentChanged is set. The edge cases
	 * use the preferred size. CENTER uses the current width and height, so after onAssetLoad it
	 * centres on the asset's size: a 300-wide table in an 800-wide area gets x 250.
	 */
	public void align(Alignment align) {
		if (this.alignment != align || alignmentChanged) {
			this.alignment = align;
			switch (align) {
			case LEFT_BOTTOM:
				x = 0;
				y = 0;
				break;
			case LEFT_TOP:
				x = 0;
				y = Config.UI_HEIGHT - getPrefHeight();
				break;
			case RIGHT_BOTTOM:
				x = Config.UI_WIDTH - getPrefWidth();
				y = 0;
				break;
			case RIGHT_TOP:
				x = Config.UI_WIDTH - getPrefWidth();
				y = Config.UI_HEIGHT - getPrefHeight();
				break;
			case CENTER_LEFT:
				x = 0;
				y = (Config.UI_HEIGHT - getPrefHeight()) / 2;
				break;
			case CENTER_RIGHT:
				x = Config.UI_WIDTH - getPrefWidth();
				y = (Config.UI_HEIGHT - getPrefHeight()) / 2;
				break;
			case CENTER_TOP:
				x = (Config.UI_WIDTH - (getPrefWidth())) / 2;
				y = Config.UI_HEIGHT - getPrefHeight();
				break;
			case CENTER_BOTTOM:
				x = (Config.UI_WIDTH - getPrefWidth()) / 2;
				y = 0;
				break;
			case CENTER:
				x = (Config.UI_WIDTH - width) / 2;
				y = (Config.UI_HEIGHT - height) / 2;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Clears alignmentChanged so that draw runs this only once per asset.
	 */
	public void onAssetLoad() {
		setBackground(asset.getPatch());
		setDimensions();
		alignmentChanged = false;
	}

	/**
	 * Uses the asset's own size; subclasses override this with fixed sizes.
	 */
	protected void setDimensions() {
		width = asset.getWidth();
		height = asset.getHeight();
	}

	@Override
	public void draw(SpriteBatch spriteBatch, float parentAlpha) {
		// Moves each animating label linearly: initVal + (finalVal - initVal) * elapsed /
		// duration, clamped at finalVal. Example: 100 to 600 after 250 ms gives 225. With
		// VISITING_PARK the duration is one millisecond, so values jump almost at once.
		if(incrementalUpdate) {
			// Animate numeric labels from their initial towards their final value
			for (Map.Entry<String, LabelValue> entry : labelToValuesMap.entrySet()) {
				String labelName = entry.getKey();
				LabelValue value = entry.getValue();
				if (value.currentVal != value.finalVal) {
					long curTime = System.currentTimeMillis();
					float duration = 1000.0f;
					if(Config.VISITING_PARK) duration = 1.0f;
					int computedValue = (int) (value.initVal + (float) (value.finalVal - value.initVal) * (curTime - value.initTime) / duration);
					value.currentVal = (value.finalVal > value.initVal) ? Math.min(value.finalVal, computedValue) : Math.max(value.finalVal, computedValue);
					replaceLabelTextResizingImmediate(labelName, value.currentVal, value.curfont, value.skin, value.noLines, value.alignment);
				}
			}
		}
		// While an asset is set but still loading, none of the table is drawn.
		if (asset == null) {
			super.draw(spriteBatch, parentAlpha);
		} else if (asset.isLoaded()) {
			if (alignmentChanged) {
				// On the first loaded frame, the background and size are applied before drawing.
				onAssetLoad();
			}
			super.draw(spriteBatch, parentAlpha);
			asset.onDraw();
		}

	}
	/**
	 * Get the button(or other widget) among the children of this table with matching name
	 * @param name
	 */

	@Override
	public Actor findActor(String name) {
		// Buttons are matched by cell name first, ignoring case, before the usual actor search.
		for (Cell cell : getAllCells()) {
			if (cell.getWidget() instanceof Button && name.equalsIgnoreCase(cell.getName())) {
				Button btn = (Button) cell.getWidget();
				return btn;
			}
		}
		return super.findActor(name);
	}
	
	/**
	 * Each call appends again, so calling it twice stores the same buttons twice.
	 */
	public void deactivateButtons() {
		if (deactivatedButtons == null) {
			deactivatedButtons = new ArrayList<Actor>();
		}
		for (Cell cell : getAllCells()) {
			if (cell.getWidget() instanceof Button) {
				List<String> buttonList = getButtonsToBeDeactivated();
				if (buttonList != null && buttonList.contains(cell.getName()))
					continue;
				Button b = ((Button) cell.getWidget());
				b.touchable = false;
				b.color.set(Config.DEACTIVATED_COLOR);
				deactivatedButtons.add(b);
			}
		}
	}
	
	public void deactivateLabels() {
		if (deactivatedButtons == null) {
			deactivatedButtons = new ArrayList<Actor>();
		}
		for (Cell cell : getAllCells()) {
			if (cell.getWidget() instanceof Label) {
				Label label = (Label) (cell.getWidget());
				
				Color color = label.getColor();
				// Labels already tinted a colour other than white are skipped, so their colour is
				// kept.
				if(color.r != 1.0 || color.g != 1.0 || color.b != 1.0)
					continue;
				
				label.touchable = false;
				label.setColor(Config.DEACTIVATED_COLOR);
				deactivatedButtons.add(label);
			}
			// Images are always greyed, whatever their colour.
			if (cell.getWidget() instanceof Image) {
				Image image = (Image) (cell.getWidget());
				image.touchable = false;
				image.color.set(Config.DEACTIVATED_COLOR);
				deactivatedButtons.add(image);
			}
		}
	}
	
	/**
	 * Re-enables one button by name but leaves it in deactivatedButtons.
	 */
	public void activateButton(String buttonName) {
		Cell cell = getCell(buttonName);
		if (cell != null && (cell.getWidget() instanceof Button)) {
			Button b = (Button)(cell.getWidget());;
			b.touchable = true;
			b.color.set(Color.WHITE);
		}
	}
	
	public void deactivateButton(String buttonName) {
		Cell cell = getCell(buttonName);
		if (cell != null && (cell.getWidget() instanceof Button)) {
			Button b = (Button)(cell.getWidget());;
			b.touchable = false;
			b.color.set(Config.DEACTIVATED_COLOR);
		}
	}
	
	/**
	 * Drops the list after restoring it, so a second call does nothing until something is
	 * deactivated again.
	 */
	public void activateButtons() {
		if(deactivatedButtons != null){
			for(Actor button : deactivatedButtons){
				button.touchable = true;
				if(button instanceof Label){
					((Label)button).setColor(Color.WHITE);
				}else{
					button.color.set(Color.WHITE);
				}
			}
			deactivatedButtons = null;
		}
	}
	
	public void activateLabels() {
		activateButtons();
	}
	
	/**
	 * Restores colour only: the actors stay untouchable and stay in the list.
	 */
	public void ungreyButtons(){
		if(deactivatedButtons != null){
			for(Actor button : deactivatedButtons){
				if(button instanceof Label){
					((Label)button).setColor(Color.WHITE);
				}else{
					button.color.set(Color.WHITE);
				}
			}
		}
	}

	/**
	 * Names that deactivateButtons must skip; subclasses may return their own list instead of the
	 * shared one.
	 */
	protected List<String> getButtonsToBeDeactivated() {
		return activatedButtons;
	}
	
	/**
	 * Returns null when the actor is null or its parent is not a Table.
	 */
	public static Cell getCellForActor(Actor newActor){
		if(newActor!=null && newActor.parent instanceof Table){
			Table parentTable = (Table) newActor.parent;
			if(parentTable!=null){
				return parentTable.getCell(newActor);
			}
		}
		return null;
	}
}
