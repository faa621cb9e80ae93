/*
 * Drives a scrollable, zoomable camera over a fixed-size map from raw touch, mouse and key input.
 * Every touch event goes both to the built-in GestureDetector, which calls back tap, pan, fling
 * and zoom, and to the normal actor hit-testing, but only with a single finger; a second finger
 * switches to pinch zoom around a saved camera state. Fling momentum and smooth pans are advanced
 * once per frame from draw(). After any change, zoom is clamped and the camera center is kept
 * inside bounds recomputed from the current zoom.
 */
package com.draviria.general;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.draviria.monstercastle.actors.NeighborGift;

public abstract class FluidStage extends Stage implements GestureDetector.GestureListener {
	public boolean dragEnabled = false;
	/**
	 * Count of pointers currently down; kept at or above 0 in touchUp, and reset by
	 * resetNumberOfFingers when events are lost.
	 */
	private int numberOfFingers = 0;

	/**
	 * Limits for the camera center, recomputed by setCameraBoundaries whenever zoom changes.
	 */
	private float minCamX, maxCamX, minCamY, maxCamY;
	/**
	 * Fling velocity, scaled by zoom and decayed each frame in update().
	 */
	float velX,velY;
	private boolean flinging = false;
	private boolean smoothPanning = false;
	/**
	 * Distance still left for a smooth pan, and the largest step per frame along its main axis.
	 */
	private Vector3 smoothPanDistance = new Vector3();
	private float smoothPanUnitDisplacement = 0;
	

	/**
	 * Camera state recorded when the second finger goes down, so each zoom callback starts from
	 * the same base instead of adding up.
	 */
	private float savedCameraZoom;
	private Vector3 savedCameraPosition = new Vector3();
	private Vector2 mouseCursorPosition = new Vector2();
	
	public StageMode mode = StageMode.NORMAL;
	
	/**
	 * A pointer within 30 units of a view edge while dragging an actor moves the camera 30 units
	 * per event.
	 */
	private int deltaForAutoPan = 30;
	private int autoPanSize = 30;
	private GestureDetector gestureDetector = new GestureDetector(this);
	private int currentTouchUpPointer;
	
	/**
	 * Zoom is applied and clamped before the first translate, so the bounds used here match the
	 * starting zoom.
	 */
	public FluidStage(int width, int height, boolean stretch) {
		super(width, height, stretch);
	        
		OrthographicCamera cam = (OrthographicCamera) this.getCamera();
		cam.zoom = Config.DEFAULT_ZOOM;
		this.checkCameraZoom(cam);
		this.getCamera().translate(maxCamX/2-240,144,0);
	}

	public abstract void initialize();
	
	/**
	 * Keeps the whole view inside the map: at zoom 1, half the view is 240 by 400, so the center
	 * may range over 240..7984 in x and 400..9109 in y. When the view is larger than the map, both
	 * limits collapse to the same value.
	 */
	private void setCameraBoundaries(OrthographicCamera camera) {
		this.minCamX = (camera.zoom * 480.0f) /2;
		this.maxCamX = 8224.0f - this.minCamX;
		this.minCamY = (camera.zoom * 800.0f) /2;
		this.maxCamY = 9509.0f - this.minCamY;
										
		//If the map tile exceeds the camera width hgt
		if(this.maxCamY < this.minCamY) {
			this.maxCamY = this.minCamY;
		}
		if(this.maxCamX < this.minCamX) {
			this.maxCamX = this.minCamX;
		}
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		gestureDetector.touchDown(x, y, pointer, button);
		this.numberOfFingers++;

		boolean result = true; 
		// Only the first finger reaches the actors; any extra finger starts pinch zoom.
		if(this.numberOfFingers == 1) {
			result = super.touchDown(x, y, pointer, button);	
		}
		else {
			this.mode = StageMode.ZOOM;
			OrthographicCamera camera = (OrthographicCamera)this.getCamera();
			this.savedCameraZoom = camera.zoom;
			this.savedCameraPosition = camera.position;
		}
		return result;
	}
	
	/**
	 * Converts the screen pointer to stage coordinates, then tests it against the edges of the
	 * visible area, whose half-size is zoom times half the stage size. Signs are given in pan()'s
	 * convention: panX -30 moves the camera right. If both edges of an axis trigger, the left or
	 * bottom test wins because it is assigned last.
	 */
	private boolean autoPan(int x, int y) {
		Vector2 stageCoordinates = new Vector2();
		this.toStageCoordinates(x, y, stageCoordinates);
		
		OrthographicCamera camera = (OrthographicCamera)this.getCamera();
		boolean autoPanRightX = (camera.position.x + (camera.zoom*width)/2 < stageCoordinates.x + deltaForAutoPan) ? true : false;
		boolean autoPanLeftX = (stageCoordinates.x-deltaForAutoPan < camera.position.x - (camera.zoom*width)/2) ? true : false;
		boolean autoPanTopY = (camera.position.y + (camera.zoom*height)/2 < stageCoordinates.y + deltaForAutoPan) ? true : false;
		boolean autoPanBottomY = (stageCoordinates.y-deltaForAutoPan < camera.position.y - (camera.zoom*height)/2) ? true : false;
		int panX=0,panY=0;
		if(autoPanRightX) {
			panX = -autoPanSize;
		}
		if(autoPanLeftX) {
			panX = autoPanSize;
		}
		if(autoPanTopY) {
			panY = autoPanSize;
		}
		if(autoPanBottomY) {
			panY = -autoPanSize;
		}
		
		// Returns false so callers know the pointer was not near any edge.
		if ( panX == 0 && panY == 0) {
			return false;
		}
		
		pan(x,y,panX,panY);

		return true;
	}
	
	/**
	 * Dragging an actor accepted by the subclass pans near the edges and goes to the actors;
	 * anything else goes only to the gesture detector, which pans or zooms the camera.
	 */
	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		if(this.numberOfFingers == 1) {
			this.mode = StageMode.PAN;
		}
		else {
			this.mode = StageMode.ZOOM;
		}
		
		Actor focusedActor = this.getTouchFocus(pointer);
		if (dragEnabled && numberOfFingers == 1  && focusedActor != null && focusedActor instanceof DraggableActor) {
			if(isDraggableActor(focusedActor)) {
				this.autoPan(x, y);
				return super.touchDragged(x, y, pointer);
			}
			else {
				gestureDetector.touchDragged(x, y, pointer);
			}
		}
		else {
			gestureDetector.touchDragged(x, y, pointer);
		}
		
		// Returns false after a camera gesture or after a drag on anything other than an accepted
		// actor.
		return false;
	}
	
	@Override
	public boolean touchUp(int x, int y, int pointer, int button) 
	{
		// Mode is reset as soon as any finger lifts, even while another finger is still down.
		this.mode = StageMode.NORMAL;
		gestureDetector.touchUp(x, y, pointer, button);
		this.numberOfFingers--;
		if ( this.numberOfFingers < 0) {
			this.numberOfFingers = 0;
		}
		return super.touchUp(x, y, pointer, button);
	}
	/**
	 * Only single taps are passed on, and only to a BaseActor. In preview mode only a Button named
	 * "hudhome" gets them; otherwise the actor gets them when it is a NeighborGift or when not
	 * visiting a neighbor.
	 */
	@Override	
	public boolean tap (int x, int y, int count) {
		if(count == 1) {
			// Uses the touch focus of currentTouchUpPointer rather than a hit test at the tap
			// position.
			Actor focusedActor = this.getTouchFocus(this.currentTouchUpPointer);
				if(focusedActor instanceof BaseActor) {
					if(Config.PREVIEW_MODE &&
						( focusedActor instanceof Button && focusedActor.name.equalsIgnoreCase("hudhome") )) {
						((BaseActor)focusedActor).tap(count);
					}
					else if(!Config.PREVIEW_MODE && (
							(focusedActor instanceof NeighborGift) || !Config.VISITING_NEIGHBOR) ) {
						((BaseActor)focusedActor).tap(count);
					}
				}		
		}
		return false;
	}
	
	@Override
	public boolean longPress(int x, int y) {
		return false;
	}
	
	@Override	
	public boolean fling(float velocityX, float velocityY) {
		this.flinging = true;
		OrthographicCamera cam = (OrthographicCamera) this.getCamera();
		// Velocity is halved and scaled by zoom, so flings cover more of the world when zoomed
		// out.
		velX = cam.zoom * velocityX * 0.5f;
		velY = cam.zoom * velocityY * 0.5f;
		return false;
	}
	/**
	 * Screen y grows downward, so deltaY is added without a sign change while deltaX is negated;
	 * the result is scaled by zoom and applied at once.
	 */
	@Override	
	public boolean pan(int x, int y, int deltaX, int deltaY) {
		OrthographicCamera cam = (OrthographicCamera) this.getCamera();
		float translateX = -deltaX * cam.zoom;
		float translateY = +deltaY * cam.zoom;
		
		this.moveCameraBy(translateX,translateY,0);
		return false;
	}
	
	/**
	 * Called once per frame from draw(). Fling takes priority over smooth panning while both are
	 * set.
	 */
	public void update() {
		if (this.flinging) {
	      // The flag clears only on the frame after both velocities have been zeroed, so one last
	      // zero-velocity step still runs.
	      if (velX == 0 && velY == 0)
	    	  this.flinging = false;

	     // Each frame keeps 93% of the speed; from 200 it falls below the 0.5 cutoff after about
	     // 83 frames.
	     velX *= 0.93f;
	     velY *= 0.93f;

	    camera.position.add(-velX * Gdx.graphics.getDeltaTime(), velY * Gdx.graphics.getDeltaTime(), 0);
	    camera.update();

	    if (Math.abs(velX) < 0.5f) velX = 0;
	    if (Math.abs(velY) < 0.5f) velY = 0;

	    // Re-clamps zoom and also pulls the camera back inside the map bounds.
	    checkCameraZoom((OrthographicCamera) this.camera);
		}
		else if(this.smoothPanning) {
			// The pan ends once less than one unit remains on each axis.
			if (Math.abs(smoothPanDistance.x) < 1 && Math.abs(smoothPanDistance.y)  < 1) {
				this.smoothPanning = false;
			}
			else {
				    OrthographicCamera cam = (OrthographicCamera) this.getCamera();
				    float x,y;
				    float displacement = smoothPanUnitDisplacement;
				    // The main axis moves up to one unit step and the other follows in proportion.
				    // Example: remaining (300,400) with step 10 moves y by 10 and x by 7.5 this
				    // frame.
				    float directionRatio = Math.abs(smoothPanDistance.x/smoothPanDistance.y);
				    if(Math.abs(smoothPanDistance.x) > Math.abs(smoothPanDistance.y)) {
				    	if(Math.abs(smoothPanDistance.x) > displacement) {
				    		x = displacement * Math.signum(smoothPanDistance.x);
				    		
				    	}
				    	else {
				    		x = smoothPanDistance.x;
				    	}
				    	y = Math.abs(x/directionRatio) * Math.signum(smoothPanDistance.y);
				    }
				    else {
				    	if(Math.abs(smoothPanDistance.y) > displacement) {
				    		y = displacement * Math.signum(smoothPanDistance.y);
				    	}
				    	else {
				    		y = smoothPanDistance.y;
				    	}
				    	x = Math.abs(y*directionRatio) * Math.signum(smoothPanDistance.x);
				    }

				    
				    cam.position.add(x, y, 0);
				    // If clamping pulls the camera back, the remaining distance is still reduced
				    // by the full step, so the pan still ends.
				    checkCameraBoundaries(cam);
				    
				    cam.update();
				    
				    smoothPanDistance.x -= x;
				    smoothPanDistance.y -= y;
			}
		}
	}
	
	public void moveCameraBy(float x, float y, float z) {
		this.moveCameraBy(x, y, z, true);
	}
	
	/**
	 * With snap the move is instant and clamped; without it, update() carries out the move over
	 * later frames.
	 */
	public void moveCameraBy(float x, float y, float z, boolean snap) {
		if(snap) {
			OrthographicCamera cam = (OrthographicCamera) this.getCamera();
			cam.position.add(x, y, z);
			checkCameraBoundaries(cam);
			cam.update();
		}
		else {
			this.smoothPanning = true;
			this.smoothPanDistance.set(x, y, z);
			// Step size is one sixtieth of the full distance, at least 10: a 500-unit pan steps
			// about 8.3, raised to 10.
			this.smoothPanUnitDisplacement = (float)( Math.sqrt(this.smoothPanDistance.x*this.smoothPanDistance.x + this.smoothPanDistance.y*this.smoothPanDistance.y)/60d);
			this.smoothPanUnitDisplacement = Math.max(this.smoothPanUnitDisplacement,10);
		}
	}
	
	public void setCameraZoom( float zoom ) {
		OrthographicCamera cam = (OrthographicCamera) this.getCamera();
		cam.zoom = zoom;
		checkCameraZoom(cam);
	}
	
	/**
	 * True while the detector is in a pan gesture or a smooth pan is running; fling is not
	 * counted.
	 */
	public boolean isPanning() {
		return this.gestureDetector.isPanning() || this.smoothPanning;
	}
	
	/**
	 * Clamps the camera center to the limits from setCameraBoundaries; it reads the stage's own
	 * camera field rather than the argument.
	 */
	private void checkCameraBoundaries(OrthographicCamera cam) {
		//Map Boundaries
	  if (this.camera.position.x < this.minCamX) {
		  this.camera.position.x = this.minCamX;
	  }
	  if (this.camera.position.x > this.maxCamX) {
		  this.camera.position.x = this.maxCamX;
	  }
	  if (this.camera.position.y < this.minCamY) {
		  this.camera.position.y = this.minCamY;
	  }
	  if (this.camera.position.y > this.maxCamY) {
		  this.camera.position.y = this.maxCamY;
	  }
    
	}
	
	/**
	 * Spreading the fingers makes currentDistance larger and so lowers zoom; a 100-pixel spread
	 * gives -0.8 from the saved zoom.
	 */
	@Override
	public boolean zoom(float originalDistance, float currentDistance, Vector2 midPoint) {
		float zoomDelta = 0.008f * (originalDistance - currentDistance);
		this.zoomAroundPoint(midPoint, zoomDelta, this.savedCameraZoom, this.savedCameraPosition);
		return false;
	}
	
	/**
	 * Notes the world point under zoomPoint, applies the new zoom starting from the original
	 * state, then shifts the camera by how far that point moved, so the same map spot stays under
	 * the fingers or cursor.
	 */
	private void zoomAroundPoint(Vector2 zoomPoint, float zoomDelta, float originalCameraZoom, Vector3 originalCameraPosition) {
		OrthographicCamera camera = (OrthographicCamera)this.getCamera();
		//Project zoom point to world coordinates
		Vector3 windowZoomPoint = new Vector3(zoomPoint.x, zoomPoint.y, 0);
		Vector3 worldZoomPoint = new Vector3(windowZoomPoint);
		camera.unproject(worldZoomPoint);
		
		//Perform the zoom with original camera settings
		camera.zoom = originalCameraZoom;
		this.camera.position.set(originalCameraPosition);
		camera.zoom += zoomDelta;
		checkCameraZoom(camera);

		//Project zoom point to new world coordinates with new camera settings
		Vector3 newWorldZoomPoint = new Vector3(windowZoomPoint);
		camera.unproject(newWorldZoomPoint);
		
		//Shift the camera to compensate
		this.moveCameraBy( worldZoomPoint.x - newWorldZoomPoint.x, worldZoomPoint.y - newWorldZoomPoint.y, 0);
	}

	/**
	 * GestureDetector callback for a new touch: any fling in progress is stopped so the map stays
	 * where it is touched.
	 */
	@Override
	public boolean touchDown(int x, int y, int pointer) 
	{
		//Startdrag
		if(flinging) {
			flinging = false;
			velX = 0.0f;
			velY = 0.0f;
		}
		
		return true;
	}

	@Override
	public boolean keyDown(int keycode) 
	{
		OrthographicCamera camera = (OrthographicCamera)this.getCamera();
		
		// A and S nudge zoom, PLUS/MINUS and 248/249 step it by 0.5, the arrow keys move the camera
		// 100 units.
		if( keycode == Keys.A) {
			camera.zoom -= 0.02f;
		}
		else if( keycode == Keys.S) {
			camera.zoom += 0.02f;
		}
		else if( keycode == Keys.E) {
			// no action for this key
		}
		else if( keycode == Keys.PLUS || keycode == 248 ) {
			camera.zoom -= 0.5f; 
		}
		else if( keycode == Keys.MINUS || keycode == 249 ) {
			camera.zoom += 0.5f; 
		}
		else if( keycode == Keys.DPAD_UP) {
			this.moveCameraBy( 0, 100, 0 );
		}
		else if( keycode == Keys.DPAD_DOWN) {
			this.moveCameraBy( 0, -100, 0 );
		}
		else if( keycode == Keys.DPAD_RIGHT) {
			this.moveCameraBy( 100, 0, 0 );
		}
		else if( keycode == Keys.DPAD_LEFT) {
			this.moveCameraBy( -100, 0, 0 );
		}

		checkCameraZoom(camera);

		return false;
	}
	
	@Override
	public boolean touchMoved(int x, int y) 
	{
		// Screen position of the mouse, used as the zoom center by scrolled().
		this.mouseCursorPosition.set(x, y);
		return false;
	}
	
	@Override
	public boolean scrolled(int amount) 
	{
		OrthographicCamera camera = (OrthographicCamera)this.getCamera();
		// One wheel notch changes zoom by 0.1, centered on the last cursor position.
		float zoomDelta = amount * 5 * 0.02f;
		zoomAroundPoint(this.mouseCursorPosition, zoomDelta, camera.zoom, camera.position);
		return false;
	}
	
	/**
	 * Config.MAX_ZOOM is the lowest allowed zoom value and Config.MIN_ZOOM the highest; bounds
	 * depend on zoom, so they are recomputed before the position is clamped.
	 */
	private void checkCameraZoom(OrthographicCamera camera) 
	{
		if( camera.zoom < Config.MAX_ZOOM ) {
			camera.zoom = Config.MAX_ZOOM;
		}
		if( camera.zoom > Config.MIN_ZOOM ) {
			camera.zoom = Config.MIN_ZOOM;
		}


		setCameraBoundaries(camera);

		checkCameraBoundaries(camera);

		camera.update();
	}
	/**
	 * Camera movement for the frame is applied after drawing, so it shows on the next frame.
	 */
	@Override
	public void draw() {
		super.draw();
		this.update();
	}
	
	/**
	 * Also clears the touch focus of pointer 0, so no actor keeps receiving drag events after the
	 * reset.
	 */
	public void resetNumberOfFingers() {
		this.numberOfFingers = 0;
	    this.setTouchFocus(null,0);
	}
	
	protected abstract boolean isDraggableActor(Actor actor);
}
