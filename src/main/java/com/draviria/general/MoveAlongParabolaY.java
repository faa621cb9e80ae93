package com.draviria.general;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.AnimationAction;
import com.badlogic.gdx.scenes.scene2d.actions.ActionResetingPool;

/**
 * class used for an action that transports an actor in a parabolic path.
 * The passed float parameters represent the two parameters of a parabola along the Y axis (parameters a and b) 
 * @see Actor
 */
public class MoveAlongParabolaY extends AnimationAction {
	/**
	 * Pooled so that finished actions are reused; finish() returns each instance here.
	 */
	private static final ActionResetingPool<MoveAlongParabolaY> pool = new ActionResetingPool<MoveAlongParabolaY>(4, 100){
		@Override
		protected MoveAlongParabolaY newObject () {
			return new MoveAlongParabolaY();
		}
	};

	/**
	 * Ends at (x, y) and follows y = a*x^2 + b*x + c, with parameters[0] as a and parameters[1] as
	 * b. The array is kept by reference, not copied. A duration of 0 makes invDuration infinite.
	 */
	public static MoveAlongParabolaY $$(float x, float y, float[] parameters, float duration) {
		MoveAlongParabolaY moveAlongParabolaMotion = pool.obtain();
		// Fresh vectors are made on every obtain, so a reused pool instance never keeps the
		// endpoints of its previous run.
		moveAlongParabolaMotion.initialize();
		moveAlongParabolaMotion.parameters =parameters;
		moveAlongParabolaMotion.lastPoint.x = x;
		moveAlongParabolaMotion.lastPoint.y = y;
		moveAlongParabolaMotion.duration = duration;
		moveAlongParabolaMotion.invDuration = 1 / duration;
		return moveAlongParabolaMotion;
		
	}
	
	private Vector2 firstPoint; //The starting 2D point of the parabola
	private Vector2 lastPoint; //The ending 2D point of the parabola
	private float currentX; //x Coordinate of where the actor currently is
	private float currentY; //y Coordinate of where the actor currently is
	private float previousX; //x Coordinate of where the actor last was
	private float deltaXForFrame; //change in x-Coordinate between the current frame and the previous frame
	private float totalDeltaX; //change in x-Coordinate between the first point and the last point
	private float[]  parameters;
	
	
	/** used only to initialize the new object */
	public MoveAlongParabolaY() {
		super();
	}
	
	private void initialize() {
		firstPoint = new Vector2(0,0);
		lastPoint = new Vector2(0,0);
	}

	@Override
	public void setTarget (Actor actor) {
		this.target = actor;
		firstPoint.x = target.x;
		firstPoint.y = target.y;
		this.taken = 0;
		this.done = false;
		
		currentX = firstPoint.x; //x Coordinate of where the actor currently is
		currentY = firstPoint.y; //y Coordinate of where the actor currently is
		previousX= currentX; //x Coordinate of where the actor last was
		totalDeltaX = lastPoint.x - firstPoint.x; //change in x-Coordinate between the first point and the last point
	}

	/**
	 * The action representing the motion, changes the position of the actor based on the time passed
	 * @param delta Float, the time passed since the last frame
	 */
	@Override
	public void act (float delta) {
		float alpha = createInterpolatedAlpha(delta);
		if (done) {
			target.x = lastPoint.x;
			target.y = lastPoint.y;
		} else {
			//the x value of the currentX increases in the same direction every frame as the motion progresses
			currentX = firstPoint.x + totalDeltaX*alpha;
			//change between current and previous x-coordinate values
			deltaXForFrame = currentX - previousX;
			//the value of current x - coordinate is being saved for later use in the above calculation
			previousX = currentX;
			
			//y is advanced by the slope of the parabola times the change in x
			target.x = currentX;
			// Integrates y with the derivative 2*a*x + b at the new x. Because the slope is taken
			// at the end of each step, y may drift slightly from the exact curve, which is why the
			// done branch snaps the actor to lastPoint.
			target.y = currentY + 2*parameters[0]*previousX*deltaXForFrame + parameters[1]*deltaXForFrame;
			currentY= target.y;	
		}
	}
	
	/**
	 * Gives an action, of the same type, with identical parameters
	 */
	@Override
	public Action copy () {
		// Reuses the same parameters array, so both actions share it.
		MoveAlongParabolaY action = MoveAlongParabolaY.$$(lastPoint.x, lastPoint.y, parameters, duration);
		if (interpolator != null) action.setInterpolator(interpolator.copy());
		return action;
	}

	@Override
	public void finish() {
		super.finish();
		// The action is returned to the pool here, so it must not be used after finish().
		pool.free(this);
	}

	 
	
}
