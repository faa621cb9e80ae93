// Stands in for the old libGDX engine's Table (0.9.x era): a group laid out in cells by its TableLayout,
// built in code (add/row) or from the layout DSL (parse; see TableLayout for the accepted language).
package com.badlogic.gdx.scenes.scene2d.ui.tablelayout;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.esotericsoftware.tablelayout.Cell;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class Table extends Group {
	private final TableLayout layout;
	private NinePatch backgroundPatch;
	private ClickListener clickListener;

	public Table() {
		this(null, null, null);
	}

	public Table(String name) {
		this(null, null, name);
	}

	public Table(Skin skin) {
		this(skin, null, null);
	}

	public Table(Skin skin, TableLayout layout, String name) {
		super(name);
		transform = false;
		this.layout = layout != null ? layout : new TableLayout();
		this.layout.table = this;
		if (skin != null) this.layout.skin = skin;
	}

	public TableLayout getTableLayout() {
		return layout;
	}

	public void setSkin(Skin skin) {
		layout.skin = skin;
	}

	public void parse(FileHandle layoutFile) {
		try (InputStream in = layoutFile.read()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			parse(new String(out.toByteArray(), StandardCharsets.UTF_8));
		} catch (java.io.IOException ex) {
			throw new GdxRuntimeException("Error reading layout file: " + layoutFile, ex);
		}
	}

	public void parse(String layoutText) {
		layout.parse(layoutText);
	}

	public Cell add(Actor actor) {
		return layout.add(actor);
	}

	public Cell row() {
		return layout.row();
	}

	public Cell defaults() {
		return layout.defaults();
	}

	public Cell columnDefaults(int column) {
		return layout.columnDefaults(column);
	}

	public Cell getCell(String name) {
		return layout.getCell(name);
	}

	public Cell getCell(Actor actor) {
		return layout.getCell(actor);
	}

	public List<Cell> getCells() {
		return layout.getCells();
	}

	public List<Cell> getAllCells() {
		return layout.getAllCells();
	}

	public Actor getWidget(String name) {
		return layout.getWidget(name);
	}

	public void setWidget(String name, Actor widget) {
		layout.setWidget(name, widget);
	}

	public void register(String name, Actor widget) {
		layout.register(name, widget);
	}

	/** Named widgets of the layout first, then children by name. */
	@Override
	public Actor findActor(String name) {
		Actor actor = layout.getWidget(name);
		return actor != null ? actor : super.findActor(name);
	}

	public Table align(int align) {
		layout.align = align;
		invalidate();
		return this;
	}

	public Table align(String align) {
		return align(TableLayout.parseAlign(align));
	}

	public Table pad(float pad) {
		layout.padTop = layout.padLeft = layout.padBottom = layout.padRight = pad;
		invalidate();
		return this;
	}

	public Table padTop(float pad) {
		layout.padTop = pad;
		invalidate();
		return this;
	}

	public Table padLeft(float pad) {
		layout.padLeft = pad;
		invalidate();
		return this;
	}

	public Table padBottom(float pad) {
		layout.padBottom = pad;
		invalidate();
		return this;
	}

	public Table padRight(float pad) {
		layout.padRight = pad;
		invalidate();
		return this;
	}

	public void setBackground(NinePatch background) {
		backgroundPatch = background;
		invalidate();
	}

	public NinePatch getBackground() {
		return backgroundPatch;
	}

	public void setClickListener(ClickListener listener) {
		clickListener = listener;
	}

	public ClickListener getClickListener() {
		return clickListener;
	}

	@Override
	public float getPrefWidth() {
		return layout.getPrefWidth();
	}

	@Override
	public float getPrefHeight() {
		return layout.getPrefHeight();
	}

	public void pack() {
		width = getPrefWidth();
		height = getPrefHeight();
		validate();
	}

	@Override
	public void invalidate() {
		layout.invalidate();
	}

	/**
	 * Only the direct parent is invalidated in this stub, whereas libGDX's invalidateHierarchy
	 * invalidates every ancestor, so a layout two or more levels up is not told to lay out again
	 * here.
	 */
	public void invalidateHierarchy() {
		invalidate();
		if (parent != null) parent.invalidate();
	}

	@Override
	public void validate() {
		layout.validate();
	}

	/** Removes all children and cells. */
	@Override
	public void clear() {
		super.clear();
		layout.clear();
	}

	/** A widget removed from the table leaves its cell empty. */
	@Override
	public void removeActor(Actor actor) {
		super.removeActor(actor);
		for (Cell cell : layout.cells)
			if (cell.getWidget() == actor) cell.setWidgetOnly(null);
	}

	void removeActorOnly(Actor actor) {
		super.removeActor(actor);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		validate();
		if (backgroundPatch != null) {
			batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
			backgroundPatch.draw(batch, x, y, width, height);
		}
		super.draw(batch, parentAlpha);
	}

	@Override
	public Actor hit(float x, float y) {
		validate();
		Actor hit = super.hit(x, y);
		if (hit == null && clickListener != null && inside(x, y)) return this;
		return hit;
	}

	@Override
	public boolean touchDown(float x, float y, int pointer) {
		validate();
		if (super.touchDown(x, y, pointer)) return true;
		return clickListener != null && inside(x, y);
	}

	@Override
	public void touchUp(float x, float y, int pointer) {
		if (clickListener != null && inside(x, y)) clickListener.click(this, x, y);
	}
}
