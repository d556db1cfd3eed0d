package com.mojang.docktor;

import com.badlogic.gdx.math.MathUtils;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/** Bodies that render removes while the player still holds them. */
public class PlayerTest {
	private GameRunner runner;

	@After
	public void close() throws Exception {
		if (runner != null) runner.close();
	}

	private void freeShipSpawnsWithA() throws Exception {
		runner.type("button 0");
		assertEquals("the button spawns as for a free ship", 1, runner.entities(Asteroid.class).size());
		assertFalse(runner.player().isRemoved());
	}

	@Test
	public void ropeToAnAsteroidThatLeavesTheWorldIsGone() throws Exception {
		runner = new GameRunner();
		Asteroid roped = runner.ropeAnAsteroid();
		runner.place(roped, 0, 560, 0);
		runner.await(() -> runner.entities(Asteroid.class).isEmpty());
		assertFalse(runner.player().hasRope());
		freeShipSpawnsWithA();
	}

	@Test
	public void harpoonThatLeavesTheWorldIsNotDestroyedAgain() throws Exception {
		runner = new GameRunner();
		runner.clearAsteroids();
		runner.place(runner.player(), 0, 470, 0);
		runner.type("axis 4 0.9");
		runner.await(() -> runner.entities(Harpoon.class).isEmpty());
		runner.type("button 0");
		Asteroid spawned = runner.entities(Asteroid.class).get(0);
		Thread.sleep(1500); // past the harpoon's 1.75 s
		assertTrue("no other body is lost", runner.entities(Asteroid.class).contains(spawned));
		runner.type("axis 4 0");
		runner.type("axis 4 0.9");
		runner.await(() -> runner.player().hasRope());
	}

	@Test
	public void harpoonTargetEatenBeforeTheRopeIsTiedGetsNoRope() throws Exception {
		runner = new GameRunner();
		runner.clearAsteroids();
		// nose down in the base's mouth, over an asteroid in its destroy band: the harpoon hits the
		// asteroid in the same step in which the base eats it
		final Asteroid meal = runner.run(() -> {
			runner.player().getBody().setTransform(0, 5.75f, MathUtils.PI);
			Asteroid asteroid = runner.asteroid(1.5f, 0, 2);
			runner.player().fireZeMissiles();
			return asteroid;
		});
		runner.await(meal::isRemoved);
		runner.await(() -> runner.entities(Asteroid.class).isEmpty());
		assertFalse(runner.player().hasRope());
		freeShipSpawnsWithA();
	}
}
