/*
 * Operations an actor needs to be moved over the tile grid: converting coordinates, checking
 * cells, and final placement.
 */
package com.draviria.general;

import com.badlogic.gdx.math.Vector2;

public interface Draggable {	
	public Vector2 getMapCoordinates( float stageX, float stageY);
	  public Vector2 getStageCoordinates( int mapX, int mapY);
	  public boolean placeable( int mapX, int mapY );  
	  public boolean moveable( int mapX, int mapY );  
	  public void placeActor( int mapX, int mapY );  
}
