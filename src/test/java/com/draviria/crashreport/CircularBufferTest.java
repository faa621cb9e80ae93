/*
 * Checks CircularBuffer's fixed capacity. add returns the element it pushed out, or null while
 * there is still room. remove takes the oldest element and returns null when the buffer is empty.
 * Its demo main prints the last forty of the lines it makes.
 */
package com.draviria.crashreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CircularBufferTest {

	@Test
	public void wrapsAroundDroppingTheOldest() {
		CircularBuffer<Integer> buffer = new CircularBuffer<Integer>(3);
		assertNull(buffer.add(1));
		buffer.add(2);
		buffer.add(3);
		assertEquals(Integer.valueOf(1), buffer.add(4));
		assertEquals("[2, 3, 4]", buffer.toList().toString());
		assertEquals(Integer.valueOf(2), buffer.remove());
		buffer.remove();
		buffer.remove();
		assertNull(buffer.remove());
	}

	@Test
	public void demoMainKeepsTheLastForty() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			CircularBuffer.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// Expects two lines of output, the second holding exactly forty "Hello" entries and
		// starting at Hello 10.
		String[] lines = printed.toString().trim().split("\n");
		assertEquals(2, lines.length);
		// Splitting on "Hello" gives one more piece than there are matches, hence the minus one.
		assertEquals(40, lines[1].split("Hello").length - 1);
		assertEquals(true, lines[1].startsWith("[Hello 10, "));
	}
}
