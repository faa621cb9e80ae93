/*
 * Checks how JsonWrapper fills a class that redeclares a superclass field. The JSON "name" goes
 * into Base's field only, Child's own field keeps its initializer, and a field declared once, such
 * as level, is filled as usual.
 */
package com.draviria.json;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SuperclassExclusionStrategyTest {

	static class Base {
		String name = "base";
	}

	static class Child extends Base {
		String name = "child";
		int level = 3;
	}

	@Test
	public void redeclaredFieldIsFilledOnceThroughTheSuperclass() {
		Child child = JsonWrapper.getInstance().fromJson("{\"name\":\"x\",\"level\":5}", Child.class);
		assertEquals(5, child.level);
		assertEquals("x", ((Base) child).name);
		assertEquals("child", child.name);
	}
}
