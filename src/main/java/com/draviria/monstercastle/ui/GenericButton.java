/*
 * Provides a table-based button whose layout holds a Button cell named "button" and a Label cell
 * named "label". All eight constructors chain into the seven-argument one, which sets the label
 * text and restyles the button when a style is given. defaultStyle is the style that greyOutButton
 * restores on re-enable, so setDefaultStyle changes both the current look and that restore target.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.draviria.general.Alignment;

public class GenericButton extends GenericTable {
	public static final String DEFAULT_LAYOUT = "layouts/genericButton";
	public static final String DISABLED_STYLE = "disabled";
	public static final String DEFAULT_STYLE = "universalbluebutton";
	public static final String GREEN_STYLE = "greenbutton";
	public static final String BUTTON_NAME = "button";
	public static final String LABEL_NAME = "label";
	/**
	 * Field initializers run after super(...) returns, so this reads the layout the superclass
	 * already loaded. That layout must contain a "label" cell holding a Label.
	 */
	private Label text = ((Label) getCell(GenericButton.LABEL_NAME).getWidget());
	public String defaultStyle;

	public GenericButton(Skin skin, String layout, String style, String defaultText, int x, int y, String name) {
		super(skin, Gdx.files.internal(layout), name, x, y);
		text.setText(defaultText);
		// With a null style the button keeps the layout's own look, yet defaultStyle is recorded
		// as "universalbluebutton", which greyOutButton(false) will apply.
		if (style != null) {
			this.changeButtonStyle(BUTTON_NAME, style);
			defaultStyle = style;
		} else {
			defaultStyle = DEFAULT_STYLE;
		}
	}

	public GenericButton(Skin skin, String layout, String style, String defaultText, int x, int y) {
		this(skin, layout, style, defaultText, x, y, null);
	}

	public GenericButton(Skin skin, String layout, String style, String defaultText, Alignment alignment) {
		this(skin, layout, style, defaultText, 0, 0);
		align(alignment);
	}

	public GenericButton(Skin skin, String layout, String style, String defaultText) {
		this(skin, layout, style, defaultText, 0, 0);
	}

	public GenericButton(Skin skin, String defaultText, Alignment alignment) {
		this(skin, DEFAULT_LAYOUT, null, defaultText, alignment);
	}

	public GenericButton(Skin skin, String defaultText) {
		this(skin, DEFAULT_LAYOUT, null, defaultText);
	}
	
	public GenericButton(String name, Skin skin, String defaultText) {
		this(skin, DEFAULT_LAYOUT, null, defaultText, 0, 0, name);
	}

	public GenericButton(Skin skin, String layout, String defaultText) {
		this(skin, layout, null, defaultText);
	}

	public void changeStyle(String style) {
		Button button = (Button) getWidget(BUTTON_NAME);
		changeButtonStyle(button,style);
	}

	/**
	 * Passing true switches to the "disabled" style and blocks touches. Passing false restores
	 * defaultStyle and touch.
	 */
	public void greyOutButton(boolean disable) {
		if (disable) {
			changeStyle(DISABLED_STYLE);
			touchable = false;
		} else {
			changeStyle(defaultStyle);
			touchable = true;
		}
	}


	/**
	 * These are left empty so that the table-wide activate and deactivate calls leave this button
	 * alone; greyOutButton controls its state instead.
	 */
	@Override
	public void deactivateButtons() {
	}

	@Override
	public void activateButtons() {
	}
	
	public void setDefaultStyle(String style) {
		defaultStyle = style;
		changeStyle(style);
	}
	
	public void setText(String textToSet){
		replaceLabel(LABEL_NAME, textToSet);
	}
}
