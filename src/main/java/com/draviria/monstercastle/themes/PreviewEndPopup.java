/*
 * Supplies the content of the one-button popup shown when a theme preview times out. Its heading
 * and description come from the previewed theme, and its button reads HOME. Clicking the button
 * ends the preview and restores the theme that was active before the preview began.
 */
package com.draviria.monstercastle.themes;

import com.esotericsoftware.tablelayout.Cell;
import com.draviria.monstercastle.ui.SmallPopupOneButton;

public class PreviewEndPopup implements SmallPopupOneButton.ISmallPopupOneButton {
	private Theme theme;

	public PreviewEndPopup(Theme theme) {
		super();
		this.theme = theme;
	}

	@Override
	public String getImagePath() {
		// Builds a throwaway ThemeItem only to reuse its market image path.
		ThemeItem themeItem = new ThemeItem(theme);
		return themeItem.getMarketImagePath();
	}

	@Override
	public String getHeading() {
		return theme.themeName;
	}

	@Override
	public String getDescription() {
		return theme.previewEndText;
	}

	@Override
	public void updateOkayButtonCell(Cell cell) {
		return;
	}

	@Override
	public void handleOkayClick() {
		// This is the fromTheme given to the shared preview menu. It is read before endPreview
		// runs.
		Theme fromTheme = ThemeAsset.previewMenu.fromTheme;
		theme.endPreview();
		fromTheme.changeTheme();
	}

	@Override
	public String renameOkayButton() {
		return "HOME";
	}
}
