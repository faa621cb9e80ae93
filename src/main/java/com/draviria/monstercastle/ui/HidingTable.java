/*
 * Creates a table that slides off the screen edge given by its Direction and slides back to a
 * saved home position. The home position is set from the constructor coordinates and is set again
 * after each align call. hide moves the table just past the chosen edge, and show activates the
 * table and moves it back home. Both use the HUD hide duration unless another duration is given.
 */
package com.draviria.monstercastle.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.draviria.general.Alignment;
import com.draviria.general.Config;
import com.draviria.general.Direction;

public class HidingTable extends GenericTable
{

	Direction	direction;
	/**
	 * This is the home position that show returns to. It is updated by align as well as by the
	 * constructor.
	 */
	float		locationX;
	float		locationY;

	public HidingTable(Skin skin, FileHandle layoutFile, Direction direction, int x, int y, String name)
	{
		super(skin, layoutFile, name, x, y);
		hidden = false;
		this.direction = direction;
		locationX = x;
		locationY = y;
	}

	public HidingTable(Skin skin, FileHandle layoutFile, Direction direction, int x, int y)
	{
		this(skin, layoutFile, direction, x, y, null);
	}

	public HidingTable(Skin skin, String path, Direction direction, int x, int y)
	{
		this(skin, Gdx.files.internal(path), direction, x, y);
	}

	public HidingTable(Skin skin, String path, Direction direction)
	{
		this(skin, Gdx.files.internal(path), direction, 0, 0);
	}

	public HidingTable(Skin skin, String path)
	{
		this(skin, Gdx.files.internal(path), Direction.DOWN, 0, 0);
	}

	public HidingTable(Skin skin, String path, Direction direction, Alignment align, String name)
	{
		this(skin, Gdx.files.internal(path), direction, 0, 0, name);
		align(align);
	}

	public HidingTable(Skin skin, String path, Direction direction, Alignment align)
	{
		this(skin, path, direction, align, null);

	}

	public HidingTable()
	{

	}

	@Override
	public void align(Alignment alignment)
	{
		super.align(alignment);

		// Saves the position that align computed, so a later show returns to the aligned spot and
		// not to the constructor's 0,0.
		locationX = x;
		locationY = y;
	}

	public void hide(float duration)
	{
		switch (direction)
		{
		case DOWN:
			// Moves the table down by its preferred height, so its top edge rests at 0 and it is
			// fully off the bottom.
			action(CustomMoveTo.$(x, -getPrefHeight(), duration));
			break;

		case UP:
			action(CustomMoveTo.$(x, Config.UI_HEIGHT, duration));
			break;

		case LEFT:
			action(CustomMoveTo.$(-getPrefWidth(), y, duration));
			break;

		case RIGHT:
			action(CustomMoveTo.$(Config.UI_WIDTH, y, duration));
			break;
		}
		// hidden is set at once, before the move animation has finished.
		hidden = true;
	}

	@Override
	public void hide()
	{
		hide(Config.HUD_HIDE_DURATION);
	}

	public void show(float duration)
	{
		// Activates first, so a table left by hideAndDeactivate becomes visible and touchable
		// again before it moves back.
		activate();
		action(CustomMoveTo.$(locationX, locationY, duration));
		hidden = false;
	}

	@Override
	public void show()
	{
		show(Config.HUD_HIDE_DURATION);
	}

	public void hideAndDeactivate()
	{
		deactivate();
		hide();
	}

	public boolean isActivated()
	{
		return (visible && touchable);
	}

	@Override
	public boolean touchDown(float gameWorldX, float gameWorldY, int pointer)
	{
		// Touches go through normally unless the game is in neighbour-visit or preview mode and
		// the table is one of the four named HUD tables. In that case the touch is consumed and no
		// further handling happens.
		if ((!Config.VISITING_NEIGHBOR && !Config.PREVIEW_MODE) || (name == null) || !(name.equals("lovepotion") ||
				name.equals("resources") || name.equals("popularity") || name.equals("score")))
			return super.touchDown(gameWorldX, gameWorldY, pointer);
		else
			return true;
	}
}
