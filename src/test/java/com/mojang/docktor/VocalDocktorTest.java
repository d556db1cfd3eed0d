/*
 * Plays the game end to end: each test opens a new GameRunner window, types axis and button lines
 * into the pad, then checks the world, camera, health or window pixels, reading game state through
 * runner.run on the render thread. Health is a fraction of the bar, and heal amounts are points of
 * which 150 fill it.
 */
package com.mojang.docktor;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.JointDef.JointType;
import com.badlogic.gdx.physics.box2d.joints.RopeJoint;
import org.junit.After;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.*;

/** The game's jobs, played through the stand-in pad in a running window. */
public class VocalDocktorTest {
	/**
	 * Column of the health-bar probe, two pixels right of HEALTHBAR_LEFT.
	 */
	private static final int BAR_X = VocalDocktor.HEALTHBAR_LEFT + 2;
	/**
	 * 729 is the window height from DesktopLauncher.config; pixel counts rows from the bottom, so
	 * HEALTHBAR_TOP is subtracted from it.
	 */
	private static final int BAR_Y = 729 - VocalDocktor.HEALTHBAR_TOP + 2;

	private GameRunner runner;

	@After
	public void close() throws Exception {
		if (runner != null) runner.close();
	}

	/**
	 * Copies the vector on the render thread, so the caller keeps a snapshot taken between frames.
	 */
	private Vector2 position(final Entity entity) throws Exception {
		return runner.run(() -> entity.getPosition().cpy());
	}

	private float health() throws Exception {
		return runner.run(() -> runner.player().getHealthPct());
	}

	private void heal(final float amount) throws Exception {
		runner.run(() -> runner.player().heal(amount));
	}

	@Test
	public void startBuildsPlayerBaseAndFieldUnderTheHealthBar() throws Exception {
		runner = new GameRunner();
		assertEquals("player, base and 500 asteroids", 502, runner.bodiesAtStart);
		OmNom base = runner.entities(OmNom.class).get(0);
		assertEquals(10, base.getSize(), 0);
		assertEquals(0, position(base).len(), 0.001f);
		// Only red, green and blue are compared; 127 gray is the full-health colour, the same one
		// the low-health blink alternates with.
		assertArrayEquals(new int[]{127, 127, 127}, java.util.Arrays.copyOf(runner.pixel(BAR_X, BAR_Y), 3));
		assertFalse(runner.game.isGameOver());
	}

	@Test
	public void leftStickFliesOnceTheWholeStickLeavesTheDeadZone() throws Exception {
		runner = new GameRunner();
		runner.clearAsteroids();
		Vector2 start = position(runner.player());
		// Axis 0 is the vertical stick axis here; -0.15 alone stays in the dead zone, so in half a
		// second the ship may drift at most 0.05.
		runner.type("axis 0 -0.15");
		Thread.sleep(500);
		assertEquals("inside the dead zone", 0, position(runner.player()).dst(start), 0.05f);

		// x 0.15 alone is under 0.2, but with y at -0.15 the stick's length is 0.21
		runner.type("axis 1 0.15");
		runner.await(() -> runner.player().getPosition().x > start.x + 1);
		assertEquals("y was zeroed in the dead zone", start.y, position(runner.player()).y, 0.05f);

		// With axis 0 at -0.9 the ship must climb more than 5 units, so negative values of axis 0
		// fly toward higher y.
		runner.type("axis 1 0", "axis 0 -0.9");
		runner.await(() -> runner.player().getPosition().y > start.y + 5);
		Vector2 camera = runner.run(() -> new Vector2(runner.game.camera.position.x, runner.game.camera.position.y));
		assertEquals("the camera follows", 0, camera.dst(position(runner.player())), 2);
	}

	@Test
	public void rightStickTurnsTheShipAndTheCameraTurnsWithIt() throws Exception {
		runner = new GameRunner();
		runner.clearAsteroids();
		runner.type("axis 3 0.8");
		// A positive axis 3 turns the ship to a negative angle, past -1 radian.
		runner.await(() -> runner.player().getRotation() < -1);
		runner.type("axis 3 0");
		Thread.sleep(500);
		float angle = runner.run(() -> runner.player().getRotation());
		Vector2 up = runner.run(() -> new Vector2(runner.game.camera.up.x, runner.game.camera.up.y));
		// (-sin a, cos a) is the ship's local up: for a = -π/2 it is (1, 0); a dot product of 1
		// means the camera's up points the same way.
		assertEquals(1, up.dot(-(float) Math.sin(angle), (float) Math.cos(angle)), 0.01f);
	}

	@Test
	public void bumpersZoomInAndOutByATenthWithinLimits() throws Exception {
		runner = new GameRunner();
		runner.type("button 5");
		assertEquals(0.9f, runner.game.camera.zoom, 0.001f);
		runner.type(java.util.Collections.nCopies(20, "button 5").toArray(new String[0]));
		// Twenty more presses reach the lower limit, where the zoom holds at 0.1; eighty presses
		// of button 4 then hold at the upper limit of 7.
		assertEquals(0.1f, runner.game.camera.zoom, 0.001f);
		runner.type(java.util.Collections.nCopies(80, "button 4").toArray(new String[0]));
		assertEquals(7f, runner.game.camera.zoom, 0.001f);
	}

	@Test
	public void faceButtonsSpawnAsteroidsFiveAboveTheShip() throws Exception {
		runner = new GameRunner();
		float[] masses = new float[4];
		// Each pass clears the field first, so the new spawn is the only asteroid and get(0)
		// returns it.
		for (int button = 0; button < 4; button++) {
			runner.clearAsteroids();
			runner.place(runner.player(), 0, 100, 0); // far enough that the base cannot reach a large one
			runner.type("button " + button);
			List<Asteroid> spawned = runner.entities(Asteroid.class);
			assertEquals(1, spawned.size());
			final Asteroid asteroid = spawned.get(0);
			// the larger ones overlap the ship there and push it away at once
			if (button == 0) assertEquals(0, position(runner.player()).add(0, 5).dst(runner.run(() -> asteroid.getBody().getPosition().cpy())), 1);
			masses[button] = runner.run(() -> asteroid.getBody().getMass());
		}
		assertTrue("A is tiny, Y large", masses[0] < masses[3]);
		Controller pad = Controllers.getControllers().first();
		assertArrayEquals("this layout has the d-pad only as a hat", new int[]{-1, -1, -1, -1},
				new int[]{XboxKeys.BUTTON_DPAD_UP(pad), XboxKeys.BUTTON_DPAD_DOWN(pad), XboxKeys.BUTTON_DPAD_LEFT(pad), XboxKeys.BUTTON_DPAD_RIGHT(pad)});
	}

	@Test
	public void harpoonRopesTheAsteroidItHitsAndASecondHitMovesTheRope() throws Exception {
		runner = new GameRunner();
		final Asteroid first = runner.ropeAnAsteroid();
		List<Joint> ropes = runner.joints(JointType.RopeJoint);
		assertEquals(1, ropes.size());
		assertEquals(50, ((RopeJoint) ropes.get(0)).getMaxLength(), 0);
		assertSame(first.getBody(), ropes.get(0).getBodyB());

		Vector2 ship = position(runner.player());
		// The first asteroid goes 8 left and the second 8 above the ship, in the path of the next
		// harpoon.
		runner.place(first, ship.x - 8, ship.y, 0);
		final Asteroid second = runner.asteroid(1.5f, ship.x, ship.y + 8);
		runner.type("axis 4 0.9");
		// After the second hit the single rope links the two asteroids, the first as body A, and
		// the ship no longer holds it.
		runner.await(() -> !runner.player().hasRope());
		ropes = runner.joints(JointType.RopeJoint);
		assertEquals(1, ropes.size());
		assertSame(first.getBody(), ropes.get(0).getBodyA());
		assertSame(second.getBody(), ropes.get(0).getBodyB());
	}

	@Test
	public void harpoonThatHitsNothingIsGoneAfterItsTimeAndCanBeFiredAgain() throws Exception {
		runner = new GameRunner();
		runner.clearAsteroids();
		runner.type("axis 4 -0.9");
		assertEquals(1, runner.entities(Harpoon.class).size());
		long fired = System.currentTimeMillis();
		runner.type("axis 4 -0.9");
		assertEquals("one harpoon at a time", 1, runner.entities(Harpoon.class).size());
		runner.await(() -> runner.entities(Harpoon.class).isEmpty());
		// The harpoon must vanish about 1.75 s after firing, with 0.4 s of slack.
		assertEquals(1.75, (System.currentTimeMillis() - fired) / 1000.0, 0.4);
		Thread.sleep(100); // the timer is reset by the update after the harpoon goes
		runner.type("axis 4 0.9");
		assertEquals(1, runner.entities(Harpoon.class).size());
	}

	@Test
	public void buttonsCutTheRopeInsteadOfSpawningButZoomKeepsIt() throws Exception {
		runner = new GameRunner();
		runner.ropeAnAsteroid();
		runner.type("button 5");
		assertTrue(runner.player().hasRope());
		runner.type("button 0");
		assertFalse(runner.player().hasRope());
		assertTrue(runner.joints(JointType.RopeJoint).isEmpty());
		assertEquals("no asteroid spawned", 1, runner.entities(Asteroid.class).size());
	}

	@Test
	public void shipDocksAtTheBaseAndAButtonUndocksIt() throws Exception {
		runner = new GameRunner();
		runner.clearAsteroids();
		// Just below the base of size 10 at the origin; a weld joint must form within 2 s.
		runner.place(runner.player(), 0, -10.05f, 0);
		runner.await(() -> !runner.joints(JointType.WeldJoint).isEmpty(), 2);
		assertTrue(runner.player().isDocked());

		runner.type("axis 3 0.8", "button 5");
		Thread.sleep(300);
		assertEquals("no turning while docked", 0, runner.run(() -> runner.player().getRotation()), 0.05f);
		assertTrue("zoom does not undock", runner.player().isDocked());

		// A undocks instead of spawning, and the ship below the base is pushed toward negative y,
		// away from it.
		runner.type("axis 3 0", "button 0");
		assertFalse(runner.player().isDocked());
		assertTrue(runner.joints(JointType.WeldJoint).isEmpty());
		assertTrue("no asteroid spawned", runner.entities(Asteroid.class).isEmpty());
		assertTrue("pushed away", runner.run(() -> runner.player().getBody().getLinearVelocity().y) < 0);
	}

	@Test
	public void baseEatsWhatItPullsInHealsThePlayerAndGrowsOnTheExcess() throws Exception {
		runner = new GameRunner();
		runner.clearAsteroids();
		final OmNom base = runner.entities(OmNom.class).get(0);
		// Damage first, so the meal's healing fits under a full bar and is measured in full.
		heal(-100);
		float before = health();
		Asteroid meal = runner.asteroid(1.5f, 0, 10);
		// Expected healing as a bar fraction: the meal's mass times 4 in points, over the
		// 150-point bar.
		float healing = runner.run(() -> meal.getBody().getMass()) * 4 / 150;
		runner.await(meal::isRemoved);
		runner.await(() -> runner.entities(Asteroid.class).isEmpty());
		assertEquals(before + healing, health(), 0.02f);
		assertEquals("no growth below full health", 10, base.getSize(), 0);
		Asteroid crumb = runner.asteroid(0.5f, 0, 1.25f); // in the destroy band only, and often in the eaten meal's pooled Body
		runner.await(crumb::isRemoved);

		// From full health the next meal's healing is all excess, so the base grows instead, by at
		// most 0.4: 10 becomes 10.4 while health stays 1.
		heal(150);
		runner.asteroid(1.5f, 0, 10);
		runner.await(() -> runner.entities(Asteroid.class).isEmpty());
		assertEquals(1, health(), 0.02f);
		assertEquals("growth is capped at 0.4", 10.4f, base.getSize(), 0.001f);
	}

	@Test
	public void baseMouthPushesThePlayerOut() throws Exception {
		runner = new GameRunner();
		runner.clearAsteroids();
		// y 3 is inside the base of size 10; within 1 s the ship must be thrown upward faster than
		// 20 and survive.
		runner.place(runner.player(), 0, 3, 0);
		runner.await(() -> runner.player().getBody().getLinearVelocity().y > 20, 1);
		assertFalse(runner.player().isRemoved());
	}

	@Test
	public void healthDrainsAndTheBarBlinksRedWhenLow() throws Exception {
		runner = new GameRunner();
		runner.clearAsteroids();
		float before = health();
		Thread.sleep(2000);
		// Two seconds of drain cost 2/150 of the bar, one of 150 points per second, within 0.005.
		assertEquals(2 / 150f, before - health(), 0.005f);

		// From about 148 points down to about 28, low enough for the bar to blink.
		heal(-120);
		boolean red = false;
		boolean gray = false;
		// Samples up to 20 frames 100 ms apart, stopping once both colours have been seen.
		for (int i = 0; i < 20 && !(red && gray); i++) {
			int[] pixel = runner.pixel(BAR_X, BAR_Y);
			red |= pixel[0] > 200 && pixel[1] < 50;
			gray |= pixel[0] == 127 && pixel[1] == 127;
			Thread.sleep(100);
		}
		assertTrue(red && gray);
	}

	@Test
	public void emptyHealthEndsTheGame() throws Exception {
		runner = new GameRunner();
		runner.clearAsteroids(); // nothing left for the base to eat, which would heal the ship
		heal(-150);
		runner.await(() -> runner.game.isGameOver());
		assertTrue(runner.entities(Player.class).isEmpty());
		assertArrayEquals("no health bar", new int[]{255, 255, 255}, java.util.Arrays.copyOf(runner.pixel(BAR_X, BAR_Y), 3));
	}

	@Test
	public void borderGlowsRedNearbyAndRemovesWhatIsFarPastIt() throws Exception {
		runner = new GameRunner();
		runner.clearAsteroids();
		runner.place(runner.player(), 0, 450, 0);
		// the border at y 500 shows 50 units, 200 pixels, above the middle of the game view
		boolean red = false;
		// 74 + 290 is taken as the game view's middle row and 113 + 512 as its middle column; rows
		// 200 above, ± 6, are scanned for the red glow.
		for (int y = 74 + 290 + 200 - 6; y < 74 + 290 + 200 + 6; y++) {
			int[] pixel = runner.pixel(113 + 512, y);
			red |= pixel[0] > 100 && pixel[1] < 30 && pixel[2] < 30;
		}
		assertTrue(red);

		// 20 units past the border at 500 stays, 30 past is removed, so removal starts between the
		// two.
		final Asteroid inside = runner.asteroid(1, 520, 0);
		Asteroid outside = runner.asteroid(1, 530, 0);
		runner.await(outside::isRemoved);
		runner.await(() -> runner.entities(Asteroid.class).size() == 1);
		assertFalse(inside.isRemoved());

		// Taking the ship 30 past the border removes it too, which ends the game.
		runner.place(runner.player(), 0, 530, 0);
		runner.await(() -> runner.game.isGameOver());
	}

	@Test
	public void padsNamedLikeAnOsxControllerUseTheOtherLayout() throws Exception {
		runner = new GameRunner("Turbo Controller");
		runner.clearAsteroids();
		runner.type("button 5");
		assertEquals("button 5 is back here", 1, runner.game.camera.zoom, 0);
		// In this layout button 9 zooms in and button 11 spawns an asteroid.
		runner.type("button 9");
		assertEquals(0.9f, runner.game.camera.zoom, 0.001f);
		runner.type("button 11");
		assertEquals(1, runner.entities(Asteroid.class).size());
		runner.clearAsteroids();
		// Axis 1 fires the harpoon here, and a negative axis 3 flies toward higher y.
		runner.type("axis 1 0.9");
		assertEquals(1, runner.entities(Harpoon.class).size());
		final float y = position(runner.player()).y;
		runner.type("axis 3 -0.9");
		runner.await(() -> runner.player().getPosition().y > y + 2);
	}
}
