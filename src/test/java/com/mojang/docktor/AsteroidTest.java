/*
 * Checks the Asteroid outline helpers: normalize divides each step by the sum, and smooth averages
 * each radius with its two neighbours.
 */
package com.mojang.docktor;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;

/** The outline rules that every asteroid is built from. */
public class AsteroidTest {
	@Test
	public void angleStepsAreNormalizedToOneTurn() {
		assertArrayEquals(new float[]{0.25f, 0.5f, 0.25f}, Asteroid.normalize(new float[]{1, 2, 1}), 0);
	}

	@Test
	public void radiiAreSmoothedWithBothNeighboursWrappingAround() {
		assertArrayEquals(new float[]{1, 1, 1}, Asteroid.smooth(new float[]{3, 0, 0}), 0);
		// Entry 0 averages 6, 3 and 0 to 3; entry 2 averages 0, 0 and 6 to 2.
		assertArrayEquals(new float[]{3, 1, 2, 3}, Asteroid.smooth(new float[]{3, 0, 0, 6}), 0.0001f);
	}
}
