/*
 * Creates a large cross-shaped dynamic station at a random spot near the origin, with sensor
 * docking ports at each arm's tip. Two overlapping box fixtures form the cross, and draw traces
 * the same two rectangles. Docking here unloads one of the player's passengers.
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

public class Hospital extends Entity implements Dockable {

    public Hospital(World world) {
        super(world);
        body = createBody();
        body.setUserData(this);
    }

    @Override
    public void draw(ShapeRenderer shapeRenderer) {
        float rotation = body.getAngle();
        Matrix4 original = shapeRenderer.getTransformMatrix().cpy();
        shapeRenderer.translate(body.getPosition().x, body.getPosition().y, 0);
        shapeRenderer.rotate(0, 0, 1, rotation * MathUtils.radiansToDegrees);

        shapeRenderer.rect(-60, -200, 120, 400);
        shapeRenderer.rect(-200, -60, 400, 120);

        shapeRenderer.setTransformMatrix(original);
    }

    protected Body createBody() {
        Random random = new Random();

        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        // Each coordinate is normally distributed around 0 with a spread of 100 units.
        bodyDef.position.set((float) random.nextGaussian() * 100, (float) random.nextGaussian() * 100);

        Body body = world.createBody(bodyDef);

        // setAsBox takes half extents, so these make a 120 by 400 and a 400 by 120 box, matching
        // the rectangles in draw.
        addWing(body, 60, 200);
        addWing(body, 200, 60);

        // Pairs of docking sensors at the tip of each wing
        addDockingPort(body, 1, 0.5f, new Vector2(-4, (200 + 0.5f)), GROUP_DOCKING_PORT_RIGHT);
        // Half extents 1 and 0.5 make each port 2 by 1, centred at 200.5 so it covers 200 to 201
        // just past the tip; each pair sits 4 units either side of the arm's axis, and the other
        // arms mirror this.
        addDockingPort(body, 1, 0.5f, new Vector2(4, (200 + 0.5f)), GROUP_DOCKING_PORT_LEFT);

        addDockingPort(body, 1, 0.5f, new Vector2(-4, -(200 + 0.5f)), GROUP_DOCKING_PORT_LEFT);
        addDockingPort(body, 1, 0.5f, new Vector2(4, -(200 + 0.5f)), GROUP_DOCKING_PORT_RIGHT);

        addDockingPort(body, 0.5f, 1, new Vector2(200 + 0.5f, -4), GROUP_DOCKING_PORT_LEFT);
        addDockingPort(body, 0.5f, 1, new Vector2(200 + 0.5f, 4), GROUP_DOCKING_PORT_RIGHT);

        addDockingPort(body, 0.5f, 1, new Vector2(-(200 + 0.5f), -4), GROUP_DOCKING_PORT_RIGHT);
        addDockingPort(body, 0.5f, 1, new Vector2(-(200 + 0.5f), 4), GROUP_DOCKING_PORT_LEFT);

        return body;
    }

    protected void addWing(Body body, float width, float height) {
        PolygonShape box = new PolygonShape();
        box.setAsBox(width, height);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = box;
        fixtureDef.density = 0.5f;
        fixtureDef.friction = 0.4f;
        fixtureDef.restitution = 0.6f;
        body.createFixture(fixtureDef);
        box.dispose();
    }

    private void addDockingPort(Body body, float width, float height, Vector2 center, short category) {
        PolygonShape dockingShape = new PolygonShape();
        dockingShape.setAsBox(width, height, center, 0);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = dockingShape;
        fixtureDef.density = 0;
        fixtureDef.friction = 0.4f;
        fixtureDef.restitution = 0.6f;
        fixtureDef.filter.categoryBits = category;
        // Category and mask are the same single bit, so a left port only registers against other
        // left-port fixtures and a right port against right; density 0 adds no mass.
        fixtureDef.filter.maskBits = category;
        fixtureDef.isSensor = true;
        body.createFixture(fixtureDef);
        dockingShape.dispose();
    }

    @Override
    public void onDocked(Player player) {
        // Removes one passenger per docking, but only when the count is above zero.
        if (player.getPassengers() > 0) {
            player.addPassengers(-1);
        }
    }
}
