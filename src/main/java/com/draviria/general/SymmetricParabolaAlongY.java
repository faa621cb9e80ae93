package com.draviria.general;

import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class SymmetricParabolaAlongY {
	
	private float[] params;
	
	/**
	 * The end point mirrors the start point about the vertex x at the same y. The three points
	 * then fix y = a*x^2 + b*x + c; e.g. start (0,0) and vertex (1,1) give a = -1, b = 2, c = 0.
	 */
	public SymmetricParabolaAlongY(Vector2 startPoint, Vector2 vertex){
		params = new float[3];
		Vector2 endPoint=new Vector2(0,0);
		endPoint.x = 2*vertex.x - startPoint.x;
		endPoint.y = startPoint.y;
		findTheParameters(startPoint, vertex, endPoint);
	}
	private void findTheParameters(Vector2 point1, Vector2 point2, Vector2 point3) {
		
		//two matrices of interest
		Matrix3 inputXValues = new Matrix3(); //first totally determined by the x co-ordinates. This instance method modifies itself to become the inverse!
		inputXValues.val[0]= point1.x*point1.x; //this only sets the values of the matrix
		inputXValues.val[1]= point1.x;
		inputXValues.val[2]= 1;
		inputXValues.val[3]= point2.x*point2.x;
		inputXValues.val[4]= point2.x;
		inputXValues.val[5]= 1;
		inputXValues.val[6]= point3.x*point3.x;
		inputXValues.val[7]= point3.x;
		inputXValues.val[8]= 1;
		
		// Only the first column is filled, so the product's first column holds a, b, c at val[0],
		// val[3], val[6].
		Matrix3 inputYValues = new Matrix3();
		inputYValues.val[0]= point1.y;
		inputYValues.val[1]= 0;
		inputYValues.val[2]= 0;
		inputYValues.val[3]= point2.y;
		inputYValues.val[4]= 0;
		inputYValues.val[5]= 0;
		inputYValues.val[6]= point3.y;
		inputYValues.val[7]= 0;
		inputYValues.val[8]= 0;
		
		//only if the inverse can be found, calculate it
		try {
			// Inverts in place. If the points share an x and the matrix is singular, the exception
			// is only printed and the non-inverted matrix is used.
			inputXValues.inv(); //this should affect the actual matrix
		}catch (GdxRuntimeException e) {
			e.printStackTrace();
		}
		//the y values matrix only multiplies the rows by the multiplied matrices, because the set of linear equations has been generated
		Matrix3 parameters = inputYValues.mul(inputXValues);
		params[0] = parameters.val[0];
		params[1] = parameters.val[3];
		params[2] = parameters.val[6];
	}
	public float[] getParams(){
		return params;
	}
	
	/**
	 * Returns the smaller root of a*x^2 + b*x + c = yValue. Outside the parabola's range the
	 * square root is NaN. When a is 0 the line is solved directly, and a zero b divides by zero.
	 */
	public float getMinXForY(float yValue) {
		float result;
		if (params[0] != 0){
			double sqrtTerm = Math.sqrt(params[1]*params[1] - 4*params[0]*(params[2]-yValue));
			float first = (float) (-params[1] - sqrtTerm)/(2*params[0]);
			float second = (float) (-params[1] + sqrtTerm)/(2*params[0]);
			result = ((first <= second) ? first : second);
		} else {
			result = (yValue - params[2])/params[1];
		}
		return result;
	}
	/**
	 * Same as getMinXForY, but returns the larger root.
	 */
	public float getMaxXForY(float yValue) {
		float result;
		if (params[0] != 0){
			double sqrtTerm = Math.sqrt(params[1]*params[1] - 4*params[0]*(params[2]-yValue));
			float first = (float) (-params[1] - sqrtTerm)/(2*params[0]);
			float second = (float) (-params[1] + sqrtTerm)/(2*params[0]);
			result = ((first > second) ? first : second);
		} else {
			result = (yValue - params[2])/params[1];
		}
		return result;
	}
}
