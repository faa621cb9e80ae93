/*
 * Callback that receives a click identified only by its action name.
 */
package com.draviria.monstercastle.ui;

public interface IClickListener
{
	public abstract void click(String name);
}
