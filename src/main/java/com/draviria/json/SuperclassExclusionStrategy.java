/*
 * Gson asks shouldSkipField for every field. The strategy walks the declaring class's superclass
 * chain with getDeclaredField, which also finds private fields, and skips the field when any
 * ancestor declares that name. Classes are never skipped.
 */
package com.draviria.json;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.lang.reflect.Field;

/**
 * Leaves out a field that hides a same-named field of a superclass, so a subclass that
 * redeclares a field can still go through Gson (which refuses two fields of one name); the
 * superclass field is the one serialized.
 */
public class SuperclassExclusionStrategy implements ExclusionStrategy {

	public boolean shouldSkipClass(Class<?> clazz) {
		return false;
	}

	public boolean shouldSkipField(FieldAttributes field) {
		return isFieldInSuperclass(field.getDeclaringClass(), field.getName());
	}

	private boolean isFieldInSuperclass(Class<?> subclass, String fieldName) {
		// Every call reflects over the whole chain, catching NoSuchFieldException at each level
		// until one matches or Object's parent, null, ends the loop.
		for (Class<?> c = subclass.getSuperclass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(fieldName);
				if (f != null) {
					return true;
				}
			} catch (NoSuchFieldException e) {
				// look further up
			}
		}
		return false;
	}
}
