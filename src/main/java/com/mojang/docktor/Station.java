/*
 * Space station that the Player docks with and loads passengers from. It is placed at random
 * around the origin, and its two top docking sensors carry the category bits swapped from the
 * Player's. When the ship is turned by PI nose to nose, its left sensor (0x02) lines up with the
 * station's right sensor (0x02), and the same holds for the 0x04 pair.
 */
package com.mojang.docktor;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import java.util.Random;

public class Station extends Entity implements Dockable {

	/**
	 * Full side length; the hull box uses half of it, 6.25, as its extent.
	 */
	public static final float SIZE = 12.5f;

	public Station(World world) {
		super(world);
		body = createBody();
		body.setUserData(this);
	}

	@Override
	public void draw(ShapeRenderer renderer) {
		float angle = body.getAngle();

		Matrix4 oldTransform = renderer.getTransformMatrix().cpy();
		renderer.translate(body.getPosition().x, body.getPosition().y, 0);
		renderer.rotate(0, 0, 1, angle * MathUtils.radiansToDegrees);
		renderer.rect(-SIZE / 2, -SIZE / 2, SIZE, SIZE);
		// Draws the docking port as a 2.5-by-0.5 strip inside the hull's top edge, from x = -1.25
		// to 1.25, covering both sensors at x = ±1.
		renderer.rect(-Player.DOCKING_WIDTH * 5, SIZE / 2 - Player.DOCKING_HEIGHT * 4, Player.DOCKING_WIDTH * 10, Player.DOCKING_HEIGHT * 4);

		renderer.setTransformMatrix(oldTransform);
	}

	protected Body createBody() {
		Random r = new Random();
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		// Each coordinate is normally distributed with a standard deviation of 100, so most
		// stations fall within a few hundred units of the origin.
		bodyDef.position.set((float) r.nextGaussian() * 100, (float) r.nextGaussian() * 100);

		// Create our body in the world using our body definition
		Body body = world.createBody(bodyDef);

		{
			// Create a box shape for the station hull
			PolygonShape box = new PolygonShape();
			box.setAsBox(SIZE / 2, SIZE / 2);

			// Create a fixture definition to apply our shape to
			FixtureDef fixtureDef = new FixtureDef();
			fixtureDef.shape = box;
			// Lighter per area than the ship's density of 2, although the station's larger hull
			// still gives it more total mass.
			fixtureDef.density = 0.5f;
			fixtureDef.friction = 0.4f;
			fixtureDef.restitution = 0.6f; // Make it bounce a little bit

			// Create our fixture and attach it to the body
			body.createFixture(fixtureDef);

			// Remember to dispose of any shapes after you're done with them!
			// BodyDef and FixtureDef don't need disposing, but shapes do.
			box.dispose();
		}

		{
			PolygonShape dockingShape = new PolygonShape();
			// Centre y is 6.25 - 0.125, so the sensor lies just inside the hull's top edge, where
			// the ship's sensors sitting just outside its own hull can overlap it.
			dockingShape.setAsBox(Player.DOCKING_WIDTH, Player.DOCKING_HEIGHT, new Vector2(-1, SIZE / 2 - Player.DOCKING_HEIGHT), 0);
			FixtureDef dockingFixtureDef = new FixtureDef();
			dockingFixtureDef.shape = dockingShape;
			dockingFixtureDef.density = 0;
			dockingFixtureDef.friction = 0.4f;
			dockingFixtureDef.restitution = 0.6f; // Make it bounce a little bit
			// Only fixtures of category 0x04 register here, which pairs this left port with the
			// Player's right sensor.
			dockingFixtureDef.filter.categoryBits = GROUP_DOCKING_PORT_RIGHT;
			dockingFixtureDef.filter.maskBits = GROUP_DOCKING_PORT_RIGHT;
			dockingFixtureDef.isSensor = true;
			body.createFixture(dockingFixtureDef);
			dockingShape.dispose();
		}

		{
			PolygonShape dockingShape = new PolygonShape();
			dockingShape.setAsBox(Player.DOCKING_WIDTH, Player.DOCKING_HEIGHT, new Vector2(1, SIZE / 2 - Player.DOCKING_HEIGHT), 0);
			FixtureDef dockingFixtureDef = new FixtureDef();
			dockingFixtureDef.shape = dockingShape;
			dockingFixtureDef.density = 0;
			dockingFixtureDef.friction = 0.4f;
			dockingFixtureDef.restitution = 0.6f; // Make it bounce a little bit
			dockingFixtureDef.filter.categoryBits = GROUP_DOCKING_PORT_LEFT;
			dockingFixtureDef.filter.maskBits = GROUP_DOCKING_PORT_LEFT;
			dockingFixtureDef.isSensor = true;
			body.createFixture(dockingFixtureDef);
			dockingShape.dispose();
		}

		return body;

	}

	@Override
	public void onDocked(Player player) {
		// Called about once per second while docked; it adds one passenger at a time up to a cap
		// of six, so an empty ship fills in about six seconds.
		if (player.getPassengers() < 6) {
			player.addPassengers(1);
		}
	}

}
