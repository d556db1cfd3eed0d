package com.mojang.docktor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.JointDef;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Starts the game as DesktopLauncher does, in a window under Xvfb, and plays it through the
 * stand-in pad by typing lines into its stdin.
 */
class GameRunner implements AutoCloseable {
	/** An axis that neither layout maps; the pad echoes it back, so typed lines are known to be handled. */
	private static final int MARKER_AXIS = 9;

	final VocalDocktor game;
	private final LwjglApplication app;
	private final PipedOutputStream pad = new PipedOutputStream();
	private int marker;
	private volatile Thread renderThread;
	int bodiesAtStart;
	private volatile boolean capture;
	private volatile ByteBuffer screen;

	GameRunner() throws Exception {
		this("Stand-in Pad");
	}

	GameRunner(String padName) throws Exception {
		System.setProperty("docktor.pad.name", padName);
		System.setIn(new PipedInputStream(pad));
		game = new VocalDocktor() {
			@Override
			public void create() {
				super.create();
				bodiesAtStart = world.getBodyCount();
			}

			@Override
			public void render() {
				super.render();
				if (capture) {
					ByteBuffer pixels = BufferUtils.newByteBuffer(Gdx.graphics.getWidth() * Gdx.graphics.getHeight() * 4);
					Gdx.gl.glReadPixels(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixels);
					capture = false;
					screen = pixels;
				}
			}
		};
		LwjglApplicationConfiguration config = DesktopLauncher.config();
		config.forceExit = false;
		Gdx.gl = Gdx.gl20 = null; // else the new window sets its viewport through the last game's GL, before it has one
		app = new LwjglApplication(game, config);
		renderThread = run(Thread::currentThread);
	}

	/** Runs the call on the render thread, between two frames, and returns its result. */
	<T> T run(Callable<T> call) throws Exception {
		if (Thread.currentThread() == renderThread) return call.call();
		FutureTask<T> task = new FutureTask<T>(call);
		app.postRunnable(task);
		return task.get(20, TimeUnit.SECONDS);
	}

	/** Types the lines into the stand-in pad and waits until the game has handled them. */
	void type(String... lines) throws Exception {
		final int expected = ++marker;
		StringBuilder text = new StringBuilder();
		for (String line : lines) text.append(line).append('\n');
		text.append("axis ").append(MARKER_AXIS).append(' ').append(expected).append('\n');
		pad.write(text.toString().getBytes("UTF-8"));
		pad.flush();
		await(() -> Controllers.getControllers().first().getAxis(MARKER_AXIS) == expected);
	}

	void await(Callable<Boolean> condition) throws Exception {
		await(condition, 10);
	}

	void await(Callable<Boolean> condition, float seconds) throws Exception {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (!run(condition)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out after " + seconds + " s");
			Thread.sleep(10);
		}
	}

	/** The window's pixel at x, y (from the bottom left) as RGBA bytes, read after the next frame. */
	int[] pixel(int x, int y) throws Exception {
		screen = null;
		capture = true;
		await(() -> screen != null);
		int at = (y * Gdx.graphics.getWidth() + x) * 4;
		return new int[]{screen.get(at) & 0xff, screen.get(at + 1) & 0xff, screen.get(at + 2) & 0xff, screen.get(at + 3) & 0xff};
	}

	/** The entities in the world of the given class. */
	<T extends Entity> List<T> entities(final Class<T> type) throws Exception {
		return run(() -> {
			Array<Body> bodies = new Array<Body>();
			game.world.getBodies(bodies);
			List<T> found = new ArrayList<T>();
			for (Body body : bodies) {
				if (type.isInstance(Entity.forBody(body))) found.add(type.cast(Entity.forBody(body)));
			}
			return found;
		});
	}

	/** The joints in the world of the given kind. */
	List<Joint> joints(final JointDef.JointType type) throws Exception {
		return run(() -> {
			Array<Joint> joints = new Array<Joint>();
			game.world.getJoints(joints);
			List<Joint> found = new ArrayList<Joint>();
			for (Joint joint : joints) {
				if (joint.getType() == type) found.add(joint);
			}
			return found;
		});
	}

	/** Empties the asteroid field through the game's own delete queue and stops the ship at its start. */
	void clearAsteroids() throws Exception {
		run(() -> {
			for (Asteroid asteroid : entities(Asteroid.class)) VocalDocktor.delete(asteroid);
			return null;
		});
		await(() -> game.world.getBodyCount() == 2);
		place(player(), 0, 30, 0);
		await(() -> !player().isDocked()); // the sensors report leaving the base in the next step
	}

	Player player() {
		return game.getPlayer();
	}

	/** Puts the entity at rest at x, y, turned by angle. */
	void place(final Entity entity, final float x, final float y, final float angle) throws Exception {
		run(() -> {
			entity.getBody().setTransform(x, y, angle);
			entity.getBody().setLinearVelocity(0, 0);
			entity.getBody().setAngularVelocity(0);
			return null;
		});
	}

	/** A round asteroid of the given radius at x, y, made as the game makes its asteroids. */
	Asteroid asteroid(final float radius, final float x, final float y) throws Exception {
		return run(() -> {
			Asteroid asteroid = new Asteroid(game.world, (int) (radius * 4), 12, 1, 0, 1, 0);
			asteroid.getBody().setTransform(x, y, 0);
			return asteroid;
		});
	}

	/** From a quiet field: spawns a tiny asteroid with A, then harpoons it with a trigger. */
	Asteroid ropeAnAsteroid() throws Exception {
		clearAsteroids();
		type("button 0");
		Asteroid target = entities(Asteroid.class).get(0);
		type("axis 4 0.9", "axis 4 0");
		await(() -> player().hasRope());
		Thread.sleep(100); // the harpoon timer is reset by the update after the hit
		return target;
	}

	@Override
	public void close() throws Exception {
		pad.close();
		app.stop();
		renderThread.join(20000); // LWJGL has one display: the next game starts once this one has let it go
	}
}
