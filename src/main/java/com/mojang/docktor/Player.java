/*
 * Player ship: a physics body that the player steers, docks with a Station or OmNom, and uses to
 * tow things with a harpoon rope while its health drains. Contact handling outside this class
 * reports which docking sensors touch through addDocks and removeDocks, and Harpoon reports hits
 * through harpoonLanded. update then advances the timers once per frame. When both sensors stay
 * engaged long enough it welds the ship to the docked object, and it turns a pending harpoon hit
 * into a rope joint.
 */
package com.mojang.docktor;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RopeJointDef;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;

public class Player extends Entity {
	/**
	 * Seconds of docking between calls to the docked object's onDocked; update subtracts this
	 * instead of zeroing, so leftover time carries over.
	 */
	private static final float PASSENGER_LOAD_TIME = 1;

	/**
	 * Seconds both sensors must stay engaged before the weld joint is created.
	 */
	private static final float COMPLETE_DOCKING_TIME = 0.5f;

	/**
	 * At a drain of one per second, a full-health ship with no healing lasts 150 seconds.
	 */
	private static final float MAX_HEALTH = 150;

	// Drain 1 health per second
	private static final float HEALTH_DRAIN_PER_SECOND = 1;

	public static final float PLAYER_WIDTH = 2 + 0.5f;
	public static final float PLAYER_HEIGHT = 4 + 1.0f;

	/**
	 * These are half extents given to setAsBox, so each docking sensor is 0.5 wide and 0.25 tall.
	 */
	public static final float DOCKING_WIDTH = 0.25f;
	public static final float DOCKING_HEIGHT = 0.125f;

	public static final int ROPE_LENGTH = 50;

	private final VocalDocktor game;

	/**
	 * Bitmask of engaged docking sensors, set and cleared by addDocks and removeDocks; docking
	 * needs both 0x02 and 0x04.
	 */
	private int docks;
	private float dockingTime;
	private float passengerLoadTime;
	private int passengers;

	// If we're currently docked, this is the object we are docked to.
	private Dockable docked;

	// If we've completed a set of docks, this is the joint applied to the docked
	// object
	private Joint joint;

	private Harpoon harpoon;
	// Either null for could not attach, or a body to attach to
	private Entity harpoonTarget;
	// Where to attach to the harpoon target, relative to target center
	private Vector2 harpoonTargetLocation;
	private Joint ropeJoint;
	// The body at the other end of ropeJoint
	private Entity ropeTarget;
	/**
	 * Seconds the current harpoon has flown; it must be back at zero before another can be fired.
	 */
	private float harpoonTime;

	private float health = MAX_HEALTH;

	public Player(VocalDocktor game, World world) {
		super(world);
		this.game = game;
		body = createBody();
		body.setUserData(this);
	}

	@Override
	public void draw(ShapeRenderer renderer) {
		float angle = body.getAngle();

		// Copied so the translate and rotate calls below do not alter the saved matrix, which is
		// restored afterwards.
		Matrix4 oldTransform = renderer.getTransformMatrix().cpy();

		renderer.translate(body.getPosition().x, body.getPosition().y, 0);
		renderer.rotate(0, 0, 1, angle * MathUtils.radiansToDegrees);
		renderer.rect(-PLAYER_WIDTH / 2, -PLAYER_HEIGHT / 2, PLAYER_WIDTH, PLAYER_HEIGHT);

		renderer.setTransformMatrix(oldTransform);
	}

	protected Body createBody() {
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		bodyDef.angularDamping = 1;
		bodyDef.position.set(0, 30);

		// Create our body in the world using our body definition
		Body body = world.createBody(bodyDef);

		{
			// Create a box shape for the hull
			PolygonShape box = new PolygonShape();
			box.setAsBox(PLAYER_WIDTH / 2, PLAYER_HEIGHT / 2);

			// Create a fixture definition to apply our shape to
			FixtureDef fixtureDef = new FixtureDef();
			fixtureDef.shape = box;
			fixtureDef.density = 2f;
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
			// Sensor centre is at x = -1, y = 2.5 + 0.125, so its bottom edge sits exactly on the
			// hull's top edge of 2.5.
			dockingShape.setAsBox(DOCKING_WIDTH, DOCKING_HEIGHT, new Vector2(-1, PLAYER_HEIGHT / 2 + DOCKING_HEIGHT), 0);
			FixtureDef dockingFixtureDef = new FixtureDef();
			dockingFixtureDef.shape = dockingShape;
			dockingFixtureDef.density = 0;
			dockingFixtureDef.friction = 0.4f;
			dockingFixtureDef.restitution = 0.6f; // Make it bounce a little bit
			// Category and mask are the same bit, so this sensor only reacts to fixtures of
			// category 0x02, such as the matching port on a Station, and never to default-category
			// hulls.
			dockingFixtureDef.filter.categoryBits = GROUP_DOCKING_PORT_LEFT;
			dockingFixtureDef.filter.maskBits = GROUP_DOCKING_PORT_LEFT;
			dockingFixtureDef.isSensor = true;
			body.createFixture(dockingFixtureDef);
			dockingShape.dispose();
		}

		{
			PolygonShape dockingShape = new PolygonShape();
			dockingShape.setAsBox(DOCKING_WIDTH, DOCKING_HEIGHT, new Vector2(1, PLAYER_HEIGHT / 2 + DOCKING_HEIGHT), 0);
			FixtureDef dockingFixtureDef = new FixtureDef();
			dockingFixtureDef.shape = dockingShape;
			dockingFixtureDef.density = 0;
			dockingFixtureDef.friction = 0.4f;
			dockingFixtureDef.restitution = 0.6f; // Make it bounce a little bit
			dockingFixtureDef.filter.categoryBits = GROUP_DOCKING_PORT_RIGHT;
			dockingFixtureDef.filter.maskBits = GROUP_DOCKING_PORT_RIGHT;
			dockingFixtureDef.isSensor = true;
			body.createFixture(dockingFixtureDef);
			dockingShape.dispose();
		}

		return body;

	}

	public void move(float x, float y) {
		float s = MathUtils.sin(body.getAngle());
		float c = MathUtils.cos(body.getAngle());

		// Converts ship-relative input to world space, with y along the nose and x to the side; at
		// angle 0, move(0, 1) pushes (0, 750), and at angle PI/2 it pushes (-750, 0).
		Vector2 force = new Vector2(-s * y, c * y);
		force.add(c * x, s * x);
		body.applyForceToCenter(force.scl(750), true);
	}

	public void rotate(float amount) {
		if (!isDocked()) {
			// Sets the angle directly instead of applying torque, at 0.06 radians per unit of
			// input; it is ignored while docked so the weld is not fought.
			body.setTransform(body.getPosition(), body.getAngle() + amount * 0.06f);
			if (Math.abs(amount) > 0.1) {
				// A real steering input halves any leftover spin, so manual turning overrides
				// momentum.
				body.setAngularVelocity(body.getAngularVelocity() * 0.5f);
			}
		}
	}

	public void addDocks(int direction, Dockable docker) {
		// The most recent docker becomes the weld target, even if only one of its sensors has
		// touched so far.
		docks = docks | direction;
		this.docked = docker;
	}

	public void removeDocks(int direction, Dockable docker) {
		docks = docks & (~direction);
	}

	public boolean isDocked() {
		// Once the weld exists the ship counts as docked even if the sensor bits have since been
		// cleared.
		return (docks == MASK_DOCKING_PORT) || (joint != null);
	}

	public void update(float dt) {
		// Drain is applied as a negative heal, so health clamps at zero and the overflow is
		// discarded.
		heal(-1 * (HEALTH_DRAIN_PER_SECOND * dt));
		if (health <= 0) {
			VocalDocktor.delete(this);
			return;
		}
		if (isDocked()) {
			dockingTime += dt;
			passengerLoadTime += dt;

			// The joint == null check makes sure only one weld is made per docking.
			if (dockingTime >= COMPLETE_DOCKING_TIME && joint == null) {
				WeldJointDef jointDef = new WeldJointDef();
				jointDef.bodyA = body;
				jointDef.localAnchorA.set(0, PLAYER_HEIGHT / 2);

				jointDef.bodyB = docked.getBody();
				if (docked instanceof Station) {
					// Joins the ship's top centre to the station's top centre, turned by PI, so
					// the two face nose to nose.
					jointDef.localAnchorB.set(0, Station.SIZE / 2);
					jointDef.referenceAngle = MathUtils.PI;
				} else if (docked instanceof OmNom) {
					// OmNom is joined below its centre in the same orientation; for example, size
					// 4 gives an anchor of (0, -3).
					jointDef.localAnchorB.set(0, -3 * ((OmNom) docked).size * 0.25f);
					jointDef.referenceAngle = 0;
				}

				joint = world.createJoint(jointDef);
			}

			if (passengerLoadTime >= PASSENGER_LOAD_TIME) {
				// For example, a 0.03-second leftover after 1.03 seconds counts toward the next
				// passenger.
				passengerLoadTime -= PASSENGER_LOAD_TIME;
				docked.onDocked(this);
			}
		} else {
			dockingTime = 0;
			passengerLoadTime = 0;
		}

		if (harpoonTarget != null) {
			if (harpoonTarget.isRemoved()) {
				// The target is on its way out of the world, so the hit ties no rope.
			} else if (!hasRope()) {
				RopeJointDef jointDef = new RopeJointDef();
				jointDef.maxLength = ROPE_LENGTH;
				jointDef.bodyA = body;
				jointDef.bodyB = harpoonTarget.getBody();
				jointDef.localAnchorA.set(0, -PLAYER_HEIGHT / 2);
				// The rope runs from the ship's tail to the hit point and keeps the two within 50
				// units.
				jointDef.localAnchorB.set(harpoonTargetLocation);
				jointDef.collideConnected = true;
				ropeJoint = world.createJoint(jointDef);
				ropeTarget = harpoonTarget;
			} else {
				// A second hit on a different body moves the rope: the old target, at its current
				// anchor, is tied to the new one. The ship's own rope is released, so hasRope then
				// returns false.
				if (ropeJoint.getBodyB() != harpoonTarget.getBody()) {
					RopeJointDef jointDef = new RopeJointDef();
					jointDef.maxLength = ROPE_LENGTH;
					jointDef.bodyA = ropeJoint.getBodyB();
					jointDef.bodyB = harpoonTarget.getBody();
					jointDef.localAnchorA.set(ropeJoint.getBodyB().getLocalPoint(ropeJoint.getAnchorB()));
					jointDef.localAnchorB.set(harpoonTargetLocation);
					jointDef.collideConnected = true;
					world.destroyJoint(ropeJoint);
					world.createJoint(jointDef);
					ropeJoint = null;
				}
			}
			// Whatever the outcome of the hit, the harpoon body is removed and the target cleared,
			// so each hit is handled once.
			removeHarpoon();
			harpoonTarget = null;
		} else if (harpoon != null) {
			harpoonTime += dt;
			// A harpoon that hits nothing is removed after 1.75 seconds.
			if (harpoonTime > 1.75f) {
				removeHarpoon();
			}
		} else {
			// The timer only returns to zero on a frame with no harpoon and no pending hit, so
			// firing again needs one update after the previous harpoon is cleared.
			harpoonTime = 0;
		}

	}

	public int getPassengers() {
		return passengers;
	}

	public void addPassengers(int amount) {
		passengers += amount;
	}

	public void undock() {
		if (joint != null) {
			world.destroyJoint(joint);
			joint = null;
			docks = 0;
			// Gives a push of 50 × 750 backward along the ship's axis to separate it from the
			// port; docks is zeroed, so the sensors must report contact again to re-dock.
			move(0, -50);
			dockingTime = 0;
		}
	}

	public void fireZeMissiles() {
		if (harpoon == null && harpoonTime == 0) {
			harpoon = new Harpoon(world, this);
			harpoonTime = 0;
		}
	}

	public void harpoonLanded(Entity entity, Vector2 target) {
		// The first hit wins; later reports are ignored until update consumes this one.
		if (harpoonTarget == null) {
			harpoonTarget = entity;
			harpoonTargetLocation = target;
		}
	}

	public boolean hasRope() {
		// Box2D destroys a body's joints with it, so a rope to a removed body is gone too.
		if (ropeJoint != null && ropeTarget.isRemoved()) {
			ropeJoint = null;
		}
		return ropeJoint != null;
	}

	// A harpoon that render has removed, after leaving the world or being eaten, is not destroyed
	// again: its pooled Body may already stand for another body.
	private void removeHarpoon() {
		if (harpoon != null && !harpoon.isRemoved()) {
			world.destroyBody(harpoon.getBody());
		}
		harpoon = null;
	}

	public void cutRope() {
		if (hasRope()) {
			world.destroyJoint(ropeJoint);
			removeHarpoon();
			harpoonTarget = null;
			ropeJoint = null;
		}

	}

	public float getHealthPct() {
		// Ranges from 0 to 1, since health is clamped to [0, MAX_HEALTH].
		return health / MAX_HEALTH;
	}

	public float heal(float amount) {
		float newHealth = health + amount;
		health = MathUtils.clamp(newHealth, 0, MAX_HEALTH);
		// Returns the part of the change that did not fit: health 140 healed by 20 becomes 150 and
		// returns 10; health 0.5 drained by 1 becomes 0 and returns -0.5.
		return newHealth - health;
	}

}
