/*
 * Checks that LogBuffer hands lines out oldest first, returns null when it is empty, and, once
 * full, overwrites its oldest line.
 */
package com.draviria.Log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LogBufferTest {

	@Test
	public void handsLinesOutOldestFirstThenNull() {
		LogBuffer buffer = new LogBuffer();
		assertNull(buffer.getLog());
		buffer.putLog("a");
		buffer.putLog("b");
		assertEquals("a", buffer.getLog());
		assertEquals("b", buffer.getLog());
		assertNull(buffer.getLog());
	}

	@Test
	public void fullBufferOverwritesTheOldestLine() {
		// With capacity 3, five puts leave line3 to line5; line1 and line2 have been overwritten.
		LogBuffer buffer = new LogBuffer(3);
		for (int i = 1; i <= 5; i++) {
			buffer.putLog("line" + i);
		}
		assertEquals("line3", buffer.getLog());
		// The get just above freed a slot, so line6 goes in after line5 and the order stays line4,
		// line5, line6.
		buffer.putLog("line6");
		assertEquals("line4", buffer.getLog());
		assertEquals("line5", buffer.getLog());
		assertEquals("line6", buffer.getLog());
		assertNull(buffer.getLog());
	}
}
