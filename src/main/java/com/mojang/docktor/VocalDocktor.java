/*
 * Runs a top-down space game in which libGDX drives a Box2D world: create() builds the world,
 * player, home base and a random asteroid field, and registers a contact listener and a gamepad
 * listener. render() is called every frame and does three things while the game is running: it
 * steps physics in fixed increments, applies the latest stick values to the player, then draws
 * stars, bodies and ropes into an off-screen framebuffer with a camera that follows and rotates
 * with the player. That framebuffer and a UI overlay with a health bar are then drawn to the
 * screen. Bodies are removed only through the static delete queue, which render drains after the
 * physics step; removing the player ends the game.
 */
package com.mojang.docktor;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerAdapter;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RopeJoint;
import com.badlogic.gdx.utils.Array;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class VocalDocktor extends ApplicationAdapter {

	public static final float METERS_TO_PIXELS = 4;
	public static final float PIXELS_TO_METERS = 1/METERS_TO_PIXELS;
	public static final float TIMESTEP = 1/60f;
	public static final Random RANDOM = new Random();

	public static final int HEALTHBAR_LEFT = 303;
	public static final int HEALTHBAR_WIDTH = 609;
	public static final int HEALTHBAR_TOP = 32;
	public static final int HEALTHBAR_HEIGHT = 18;

	public static final int WORLD_SIZE = 500;
	public static final String GAME_OVER_TEXT = "Game over man... game over!";

	public static final Color GAME_COLOR = Color.GRAY;
	public static final Color STAR_COLOR = Color.WHITE;

	private SpriteBatch ui;
	/**
	 * Latest stick values: xd and yd are the left stick's movement, rxd is the right stick's
	 * rotation. The controller callback writes them, and render applies them every frame, so
	 * holding a stick keeps acting even when no new axis event arrives.
	 */
	float xd;
	float yd;
	float rxd;

	World world;
	private Box2DDebugRenderer debugRenderer;
	private float accumulator;
	OrthographicCamera camera;

	private Player player;
	private ShapeRenderer shapeRenderer;
	private ShapeRenderer uiShapeRenderer;
	private FrameBuffer gameScreen;
	private TextureRegion gameScreenTexture;
	private TextureRegion uiOverlay;
	private TextureRegion gameOverScreen;

	private final Array<Body> bodies = new Array<Body>();
	/**
	 * Static so entities can queue themselves through the static delete(); a set, so queuing the
	 * same entity twice destroys its body only once.
	 */
	private static final Set<Entity> TO_DELETE = new HashSet<Entity>();
	private OmNom base;
	private float targetRotation;
	private BitmapFont font;
	private boolean gameOver = false;
	private long startTime;
	private long gameOverTime;

	@Override
	public void create() {
		font = new BitmapFont();
		ui = new SpriteBatch();
		// Zero gravity, since the game takes place in open space; the second argument lets resting
		// bodies sleep.
		world = new World(Vector2.Zero, true);
		gameScreen = new FrameBuffer(Pixmap.Format.RGBA8888, 1024, 581, false);
		gameScreenTexture = new TextureRegion(gameScreen.getColorBufferTexture(), 0, 0, gameScreen.getWidth(), gameScreen.getHeight());
		// Framebuffer textures come out upside down in OpenGL's bottom-left origin, so the region
		// is flipped vertically before it is drawn with the sprite batch.
		gameScreenTexture.flip(false, true);
		debugRenderer = new Box2DDebugRenderer();
		camera = new OrthographicCamera();
		// The view is sized in meters: 1024 by 581 pixels at 0.25 meters per pixel gives 256 by
		// 145.25 world units at zoom 1.
		camera.setToOrtho(false, gameScreen.getWidth() * PIXELS_TO_METERS, gameScreen.getHeight() * PIXELS_TO_METERS);
		player = new Player(this, world);
		shapeRenderer = new ShapeRenderer();
		uiShapeRenderer = new ShapeRenderer();
		uiOverlay = new TextureRegion(new Texture("screen.png"));
		gameOverScreen = new TextureRegion(new Texture("gameover.png"));

		base = new OmNom(this, world, 10);

		generateAstroids(WORLD_SIZE);

		// Box2D calls these callbacks during world.step, when bodies must not be destroyed, so the
		// listener only updates docking, harpoon and sensor state; destruction goes through the
		// delete queue.
		world.setContactListener(new ContactListener() {
			@Override
			public void beginContact(Contact contact) {
				Fixture fixtureA = contact.getFixtureA();
				Fixture fixtureB = contact.getFixtureB();
				Entity a = Entity.forBody(fixtureA.getBody());
				Entity b = Entity.forBody(fixtureB.getBody());

				// Category 6 matches fixtures whose category bits include bit 2 or bit 4, and it
				// is checked only on fixture A. Those exact bits are passed to addDocks, so the
				// player can tell which docking fixture touched which Dockable.
				if (hasCategory(fixtureA, Entity.MASK_DOCKING_PORT)) {
					Player player = (Player) (a instanceof Player ? a : b instanceof Player ? b : null);
					Entity target = a instanceof Player ? b : a;
					if (player != null && target instanceof Dockable) {
						player.addDocks(fixtureA.getFilterData().categoryBits, (Dockable) target);
					}
				} else if (hasCategory(fixtureA, Entity.GROUP_HARPOON) || hasCategory(fixtureB, Entity.GROUP_HARPOON)) {
					Entity target = a instanceof Harpoon ? b : a;
					if (target instanceof Asteroid) {
						System.out.println(contact.getWorldManifold().getNumberOfContactPoints());
						player.harpoonLanded(target, target.getBody().getLocalPoint(contact.getWorldManifold().getPoints()[0]).cpy());
					}
				} else if (anyInstanceOf(a, b, OmNom.class)) {
					OmNom base = (OmNom) (a instanceof OmNom ? a : b);
					Fixture baseFixture = a instanceof OmNom ? fixtureA : fixtureB;
					Fixture otherFixture = a instanceof OmNom ? fixtureB : fixtureA;

					// Only base fixtures that carry user data are treated as sensors; plain base
					// fixtures that touch something are ignored.
					if (baseFixture.getUserData() != null) {
						base.hitSensor(baseFixture, otherFixture);
					}
				}
			}

			protected boolean anyInstanceOf(Entity a, Entity b, Class<?> clazz) {
				return clazz.isInstance(a) || clazz.isInstance(b);
			}

			protected boolean hasCategory(Fixture fixtureA, short category) {
				return (fixtureA.getFilterData().categoryBits & category) > 0;
			}

			@Override
			public void endContact(Contact contact) {
				// Mirrors beginContact for docking only, so every dock that was added is removed
				// when the same fixture pair separates.
				if (hasCategory(contact.getFixtureA(), Entity.MASK_DOCKING_PORT)) {
					Entity a = Entity.forBody(contact.getFixtureA().getBody());
					Entity b = Entity.forBody(contact.getFixtureB().getBody());
					Player player = (Player) (a instanceof Player ? a : b instanceof Player ? b : null);
					Entity target = a instanceof Player ? b : a;
					if (player != null && target instanceof Dockable) {
						player.removeDocks(contact.getFixtureA().getFilterData().categoryBits, (Dockable) target);
					}
				}
			}

			@Override
			public void preSolve(Contact contact, Manifold oldManifold) {
			}

			@Override
			public void postSolve(Contact contact, ContactImpulse impulse) {
			}
		});

		Controllers.addListener(new ControllerAdapter() {

			@Override
			public boolean buttonDown(Controller controller, int buttonIndex) {
				// Zoom steps by 0.1 and is clamped to the range 0.1 to 7. For example, RB at zoom
				// 0.1 stays at 0.1, since a smaller zoom value means a closer view.
				if (controller == null) return false;

				if (buttonIndex == XboxKeys.BUTTON_RB(controller)) {
					camera.zoom = MathUtils.clamp(camera.zoom - 0.1f, 0.1f, 7);
					return true;
				}
				if (buttonIndex == XboxKeys.BUTTON_LB(controller)) {
					camera.zoom = MathUtils.clamp(camera.zoom + 0.1f, 0.1f, 7);
					return true;
				}

				// Any button other than the zoom buttons is used up by undocking first, then by
				// cutting the rope; face buttons spawn test asteroids only when the player is
				// free.
				if (player.isDocked()) {
					player.undock();
				} else if (player.hasRope()) {
					player.cutRope();
				} else {
					if (buttonIndex == XboxKeys.BUTTON_A(controller)) {
						moveAstroid(getAsteroid(4, 3, 5, 5, 0.1f, 0.9f, 0.1f, 1.3f));
					}
					if (buttonIndex == XboxKeys.BUTTON_B(controller)) {
						// small
						moveAstroid(getAsteroid(10, 5, 7, 5, .1f, .9f, .5f, .6f));
					}
					if (buttonIndex == XboxKeys.BUTTON_X(controller)){
						// medium
						moveAstroid(getAsteroid(20, 10, 10, 5, .1f, .9f, .3f, 1.3f));
					}
					if (buttonIndex == XboxKeys.BUTTON_Y(controller)){
						// large
						moveAstroid(getAsteroid(60, 60, 15, 5, .1f, .9f, .2f, 1.3f));
					}
				}
				return false;
			}

			private Asteroid getAsteroid(int minSize, int deltaSize, int minFace, int deltaFace, float minAngle, float maxAngleDelta, float minDistance, float maxDistanceDelta) {

				return new Asteroid(world, minSize + RANDOM.nextInt(deltaSize), minFace + RANDOM.nextInt(deltaFace), minAngle, maxAngleDelta, minDistance, maxDistanceDelta);
			}

			// The asteroid ends up 5 units above the player's current position, with a random
			// rotation between 0 and 2π.
			private void moveAstroid(Asteroid asteroid) {
				Vector2 position = player.body.getPosition();
				Vector2 spawnPosition = position.cpy().add((float) RANDOM.nextGaussian() * 150, (float) RANDOM.nextGaussian() * 150);
				spawnPosition = position.cpy().add(0, 5);
				asteroid.body.setTransform(spawnPosition, RANDOM.nextFloat() * MathUtils.PI2);
			}

			@Override
			public boolean povMoved(Controller controller, int povIndex, PovDirection value) {
				System.out.println("povIndex = " + povIndex);
				return false;
			}

			@Override
			public boolean axisMoved(Controller controller, int axis, float value) {
				// The dead zone uses the length of the whole stick vector, not each axis alone.
				// For example, x 0.1 and y 0.1 give a length of about 0.14, below 0.2, so the
				// incoming value is zeroed.
				if (axis == XboxKeys.AXIS_LEFT_X(controller) || axis == XboxKeys.AXIS_LEFT_Y(controller)) {
					float x = controller.getAxis(XboxKeys.AXIS_LEFT_X(controller));
					float y = controller.getAxis(XboxKeys.AXIS_LEFT_Y(controller));
					float dist = (float) Math.sqrt(x * x + y * y);
					if (dist < 0.2) value = 0;
				}
				if (axis == XboxKeys.AXIS_RIGHT_X(controller) || axis == XboxKeys.AXIS_RIGHT_Y(controller)) {
					float x = controller.getAxis(XboxKeys.AXIS_RIGHT_X(controller));
					float y = controller.getAxis(XboxKeys.AXIS_RIGHT_Y(controller));
					float dist = (float) Math.sqrt(x * x + y * y);
					if (dist < 0.2) value = 0;
				}


				// The Y axis is negated because gamepads report up as negative while the world's y
				// grows upward; the rotation from the right X axis is negated as well.
				if (axis == XboxKeys.AXIS_LEFT_X(controller)) {
					xd = value;
				} else if (axis == XboxKeys.AXIS_LEFT_Y(controller)) {
					yd = -value;
				} else if (axis == XboxKeys.AXIS_RIGHT_X(controller)) {
					rxd = -value;
				} else if (axis == XboxKeys.AXIS_LEFT_TRIGGER(controller) || axis == XboxKeys.AXIS_RIGHT_TRIGGER(controller)) {
					// Either trigger fires once each time an axis event beyond 0.5 arrives, so one
					// long pull can fire several times as the value changes.
					if (Math.abs(value) > 0.5f) {
						player.fireZeMissiles();
					}
				}

				return super.axisMoved(controller, axis, value);
			}
		});
		startTime = System.currentTimeMillis();
	}

	private Asteroid getAsteroid(int minSize, int deltaSize, int minFace, int deltaFace, float minAngle, float maxAngleDelta, float minDistance, float maxDistanceDelta) {
		return new Asteroid(world, minSize + RANDOM.nextInt(deltaSize), minFace + RANDOM.nextInt(deltaFace), minAngle, maxAngleDelta, minDistance, maxDistanceDelta);
	}

	/**
	 * Scatters the asteroids uniformly over ±1.1 × WORLD_SIZE, that is ±550 units, so the field
	 * slightly overhangs the ±500 border.
	 */
	private void generateAstroids(int amount) {
		Vector2 position = new Vector2(0, 0);
		for (int i = 0; i < amount; i++) {
			float x = (float) ((RANDOM.nextDouble() - 0.5) * WORLD_SIZE * 2.2);
			float y = (float) ((RANDOM.nextDouble() - 0.5) * WORLD_SIZE * 2.2);
			position.set(x, y);
			Asteroid asteroid;
			// One roll picks the size class: about 2% gigantic, 18% large, 25% medium, 5% tiny and
			// 50% small. For example, getAsteroid(120, 60, …) gives a size from 120 to 179,
			// because nextInt(60) returns 0 to 59.
			double v = RANDOM.nextDouble();
			if (v < .02) {
				// gigantic
				asteroid = getAsteroid(120, 60, 15, 5, .1f, .9f, .2f, 1.3f);
			} else if (v < .2) {
				// large
				asteroid = getAsteroid(60, 60, 15, 5, .1f, .9f, .2f, 1.3f);
			} else if (v < .45) {
				// medium
				asteroid = getAsteroid(20, 10, 10, 5, .1f, .9f, .3f, 1.3f);
			} else if (v < .5) {
				// tiny
				asteroid = getAsteroid(6, 3, 5, 5, 0.1f, 0.9f, 0.1f, 1.3f);
			} else {
				// small
				asteroid = getAsteroid(10, 5, 7, 5, .1f, .9f, .5f, .6f);
			}
			asteroid.body.setTransform(position, RANDOM.nextFloat() * MathUtils.PI2);
		}
	}

	@Override
	public void render() {
		Gdx.gl.glClearColor(1, 1, 1, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (!gameOver) {
			// Physics, then entity updates, then input, all skipped once the game is over, so the
			// last framebuffer image would be frozen; the game-over screen is drawn instead.
			doPhysicsStep(Gdx.graphics.getDeltaTime());
			player.update(Gdx.graphics.getDeltaTime());
			base.update(Gdx.graphics.getDeltaTime());

			player.move(xd, yd);
			player.rotate(rxd);

			// Exponential smoothing: each frame closes 35% of the gap, so a jump of 1 radian
			// becomes 0.35, then 0.5775, and so on.
			targetRotation += (player.getRotation() - targetRotation) * 0.35f;

			Vector2 playerPosition = player.getPosition();

			camera.position.set(playerPosition.x, playerPosition.y, 0);

			// cameraAngle is the camera's current heading in degrees, derived from its up vector, so
			// the rotation applied is the difference to the target and does not build up. With up
			// = (0, 1) and a target of 0, it rotates by 360, which means no change.
			float cameraAngle = (-((float) Math.atan2(camera.up.x, camera.up.y)) * MathUtils.radiansToDegrees) + 180;
			float angle = targetRotation * MathUtils.radiansToDegrees;
			camera.rotate(cameraAngle - angle + 180);
			camera.update();

			gameScreen.begin();
			Gdx.gl.glClearColor(0, 0, 0, 1);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
			shapeRenderer.setProjectionMatrix(camera.combined);

			// paint stars
			renderStars(playerPosition);
			// renderStars began a filled batch and leaves it open; it is closed here before the
			// line batch for the border and bodies starts.
			shapeRenderer.end();

			shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
			float borderVisibilityDistance = 300;
			if (player.getDistanceToBorder() <= borderVisibilityDistance) {
				// The border glows red, fading in over the last 300 units with a squared falloff.
				// At distance 150, 1 − 0.5 = 0.5, squared gives 0.25 red; the rectangle matches
				// the ±WORLD_SIZE extent.
				float glow = 1.0f - player.getDistanceToBorder() / borderVisibilityDistance;
				glow = (float) Math.pow(glow, 2);
				Color color = new Color(1.0f * glow, 0, 0, 1);
				shapeRenderer.setColor(color);
				shapeRenderer.rect(-WORLD_SIZE, -WORLD_SIZE, WORLD_SIZE * 2, WORLD_SIZE * 2);
			}
			shapeRenderer.setColor(GAME_COLOR);
			// getBodies fills the reused array, so no new list is allocated each frame.
			world.getBodies(bodies);
			for (Body body : bodies) {
				Entity entity = Entity.forBody(body);
				// Bodies more than 25 units past the border are queued instead of being destroyed
				// inside the loop that goes over the world's bodies.
				if (entity.getDistanceToBorder() < -25) {
					delete(entity);
				} else {

					entity.draw(shapeRenderer);

					for (JointEdge jointEdge : body.getJointList()) {
						if (jointEdge.joint instanceof RopeJoint) {
							Vector2 anchorA = jointEdge.joint.getAnchorA();
							Vector2 anchorB = jointEdge.joint.getAnchorB();
							shapeRenderer.line(anchorA, anchorB);
						}
					}
				}
			}

			// Bodies are destroyed here, after world.step and outside iteration over the world. A
			// deleted player switches to game-over, which stops physics from the next frame on.
			for (Entity entity : TO_DELETE) {
				world.destroyBody(entity.getBody());
				if (entity == player) {
					setGameOver();
				}
			}
			TO_DELETE.clear();
			shapeRenderer.end();
			gameScreen.end();
		}

		ui.begin();

		if (gameOver) {
			ui.draw(gameOverScreen, 113, 74);
			ui.draw(uiOverlay, 0, 0);
			// Scale 2 applies only to the two centered game-over lines and is reset afterwards, so
			// the FPS text stays at normal size.
			font.setScale(2);
			BitmapFont.TextBounds gameOverBounds = font.getBounds(GAME_OVER_TEXT);
			font.draw(ui, GAME_OVER_TEXT, uiOverlay.getRegionWidth() / 2 - gameOverBounds.width / 2, uiOverlay.getRegionHeight() / 2 - gameOverBounds.height / 2 + font.getLineHeight() / 2);
			String survivalText  = "(Survived for " + formatTime(this.gameOverTime - this.startTime) + ")";
			gameOverBounds = font.getBounds(survivalText);
			font.draw(ui, survivalText, uiOverlay.getRegionWidth() / 2 - gameOverBounds.width / 2, uiOverlay.getRegionHeight() / 2 - gameOverBounds.height / 2 - font.getLineHeight() / 2);
			font.setScale(1);
		} else {
			ui.draw(gameScreenTexture, 113, 74);
			ui.draw(uiOverlay, 0, 0);
		}
		// The frame rate is printed at the top-left corner of the overlay in both states.
		font.draw(ui, Gdx.graphics.getFramesPerSecond() + "", 0, uiOverlay.getRegionHeight() - 1);
		ui.end();

		if (!gameOver) {
			uiShapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
			uiShapeRenderer.setColor(Color.BLACK);
			uiShapeRenderer.rect(HEALTHBAR_LEFT - 1, uiOverlay.getRegionHeight() - HEALTHBAR_TOP - 1, HEALTHBAR_WIDTH + 2, HEALTHBAR_HEIGHT + 2);
			// Below 20% health the bar blinks: currentTimeMillis / 500 alternates between even and
			// odd every half second.
			if (player.getHealthPct() <= 0.2f && System.currentTimeMillis() / 500 % 2 == 0) {
				uiShapeRenderer.setColor(Color.RED);
			} else {
				uiShapeRenderer.setColor(Color.GRAY);
			}
			// The fill is drawn inside a black rectangle that is 1 pixel larger on each side. At
			// 50% health its width is 609 × 0.5 = 304.5.
			uiShapeRenderer.rect(HEALTHBAR_LEFT, uiOverlay.getRegionHeight() - HEALTHBAR_TOP, HEALTHBAR_WIDTH * player.getHealthPct(), HEALTHBAR_HEIGHT);
			uiShapeRenderer.end();

			ui.begin();
			String text = (int) (player.getHealthPct() * 100) + "% (Survived for " + formatTime(System.currentTimeMillis() - startTime) + ")";
			BitmapFont.TextBounds healthBounds = font.getBounds(text);
			font.draw(ui, text, HEALTHBAR_LEFT + HEALTHBAR_WIDTH / 2 - healthBounds.width / 2, uiOverlay.getRegionHeight() - HEALTHBAR_TOP + HEALTHBAR_HEIGHT - 2);
			ui.end();
		}
	}

	/**
	 * Turns milliseconds into words. 125000 gives "2 minutes and 5 seconds", 61000 gives "1 minute
	 * and 1 second", and anything under 1000 gives "1 moment".
	 */
	private static String formatTime(long delta)
	{
		long seconds = (delta / 1000) % 60;
		long minutes = (delta / 1000) / 60;
		String result = "";
		if (minutes > 1) result += minutes + " minutes";
		else if (minutes > 0) result += minutes + " minute";
		if (seconds > 1) {
			if (result.length() > 0) result += " and ";
			result += seconds + " seconds";
		} else if (seconds > 0) {
			if (result.length() > 0) result += " and ";
			result += seconds + " second";
		}
		if (result.length() == 0) result = "1 moment";
		return result;
	}

	private void renderStars(Vector2 playerPosition) {
		// The star radius is the half-diagonal of the visible area scaled by zoom. At zoom 1: half
		// sizes 512 and 290, squared radius 512² + 290² = 346244.
		int regionHeight = (int) (gameScreenTexture.getRegionHeight() / 2 * camera.zoom);
		int regionWidth = (int) (gameScreenTexture.getRegionWidth() / 2 * camera.zoom);
		int maxStarDistance = regionHeight * regionHeight + regionWidth * regionWidth;
		int starStep = 25;
		// Grid extent rounded down to a multiple of 25, plus one step; at zoom 1 this is 25 + 500
		// = 525.
		int starDistance = starStep + (int) intTruncate(Math.max(regionWidth, regionHeight), starStep);
		int starFactor = 2;
		float starSize = 0.5f;
		shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		shapeRenderer.setColor(STAR_COLOR);

		int worldSize = WORLD_SIZE + WORLD_SIZE / 10;
		for (int x = -starDistance; x <= starDistance; x += starStep) {
			for (int y = -starDistance; y <= starDistance; y += starStep) {
				// Snapping to multiples of 25 pins each star to a fixed world point, so stars stay
				// in place as the player moves instead of following the camera.
				float px = intTruncate(playerPosition.x + x, starStep);
				float py = intTruncate(playerPosition.y + y, starStep);
				if ((px - playerPosition.x) * (px - playerPosition.x) + (py - playerPosition.y) * (py - playerPosition.y) > maxStarDistance)
					continue;
				if (px < -worldSize) continue;
				if (px > worldSize) continue;
				if (py < -worldSize) continue;
				if (py > worldSize) continue;

				// px,py position of star

				shapeRenderer.rect(px, py, starSize * camera.zoom, starSize * camera.zoom);
			}
		}

		// A second, dimmer layer is drawn only up to zoom 2. It is shifted half a cell and pulled
		// toward the player by a factor of 2, so it moves at half speed like a far-off background.
		// Its gray goes from 0.5 at zoom 1 to 0 at zoom 2.
		if (camera.zoom <= starFactor) {
			float v = Math.max(0, (camera.zoom - 1) / starFactor);
			shapeRenderer.setColor(0.5f - v, 0.5f - v, 0.5f - v, 1);
			for (int x = -starDistance * starFactor; x <= starDistance * starFactor; x += starStep) {
				for (int y = -starDistance * starFactor; y <= starDistance * starFactor; y += starStep) {
					float px = intTruncate(playerPosition.x + x, starStep) - starStep / 2;
					float py = intTruncate(playerPosition.y + y, starStep) - starStep / 2;
					px = playerPosition.x + (px - playerPosition.x) / starFactor;
					py = playerPosition.y + (py - playerPosition.y) / starFactor;
					if ((px - playerPosition.x) * (px - playerPosition.x) + (py - playerPosition.y) * (py - playerPosition.y) > maxStarDistance)
						continue;
					if (px < -worldSize) continue;
					if (px > worldSize) continue;
					if (py < -worldSize) continue;
					if (py > worldSize) continue;

					// px,py position of star

					shapeRenderer.rect(px, py, starSize * 0.75f * camera.zoom, starSize * 0.75f * camera.zoom);
				}
			}
		}
	}

	/**
	 * The int cast truncates toward zero, so negatives round up: −37 becomes −25, while 37 becomes
	 * 25.
	 */
	private float intTruncate(float value, int with) {
		return ((int)value / with) * with;
	}

	private void doPhysicsStep(float deltaTime) {
		// Fixed 1/60 s steps keep the simulation independent of frame rate, and leftover time
		// carries over to the next frame. A 0.04 s frame runs 2 steps and keeps about 0.0067 s.
		// Capping the frame at 0.25 s limits one frame to about 15 steps after a stall.
		float frameTime = Math.min(deltaTime, 0.25f);
		accumulator += frameTime;
		while (accumulator >= TIMESTEP) {
			world.step(TIMESTEP, 6, 2);
			accumulator -= TIMESTEP;
		}
	}

	/**
	 * Only queues the entity and marks it removed; the body is destroyed at the next drain in
	 * render, so this is the call to use from contact callbacks.
	 */
	public static void delete(Entity entity) {
		VocalDocktor.TO_DELETE.add(entity);
		entity.setRemoved();
	}

	@Override
	public void dispose() {
		world.dispose();
		gameScreen.dispose();
		uiOverlay.getTexture().dispose();
		gameOverScreen.getTexture().dispose();
		ui.dispose();
		shapeRenderer.dispose();
		uiShapeRenderer.dispose();
		debugRenderer.dispose();
		font.dispose();
	}

	public Player getPlayer() {
		return player;
	}

	/**
	 * Records the end time, which the game-over screen uses for its survival time.
	 */
	public void setGameOver() {
		gameOver = true;
		gameOverTime = System.currentTimeMillis();
	}

	public boolean isGameOver() {
		return gameOver;
	}
}
