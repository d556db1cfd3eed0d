/*
 * Shared base for the game's physics objects. Subclasses set body in their constructors and store
 * themselves as its user data, so forBody can map a Box2D body back to its Entity. The base also
 * holds a removal flag and the collision group bits.
 */
package com.mojang.docktor;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;

public abstract class Entity {

    /**
     * Distinct single-bit collision categories; the docking-port mask combines left and right, 2 |
     * 4 = 6.
     */
    public static final short GROUP_DOCKING_PORT_LEFT = 2;
    public static final short GROUP_DOCKING_PORT_RIGHT = 4;
    public static final short GROUP_ASTEROID = 8;
    public static final short GROUP_HARPOON = 16;
    public static final short MASK_DOCKING_PORT = Entity.GROUP_DOCKING_PORT_LEFT | Entity.GROUP_DOCKING_PORT_RIGHT;

    protected final World world;
    protected Body body;
    protected boolean removed;

    public Entity(World world) {
        this.world = world;
    }

    public Vector2 getPosition() {
        return body.getWorldCenter();
    }

    public float getRotation() {
        return body.getAngle();
    }

    public static Entity forBody(Body body) {
        return (Entity) body.getUserData();
    }

    public abstract void draw(ShapeRenderer shapeRenderer);

    public Body getBody() {
        return body;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved() {
        removed = true;
    }

    /**
     * Smallest gap from the body origin to any edge of the square from -500 to 500 on both axes;
     * at (450, 0) it is 50, and outside the square it turns negative.
     */
    public float getDistanceToBorder() {
        float fromNorth = body.getPosition().y + VocalDocktor.WORLD_SIZE;
        float fromSouth = VocalDocktor.WORLD_SIZE - body.getPosition().y;
        float fromWest = body.getPosition().x + VocalDocktor.WORLD_SIZE;
        float fromEast = VocalDocktor.WORLD_SIZE - body.getPosition().x;

        return Math.min(Math.min(Math.min(fromWest, fromEast), fromNorth), fromSouth);

    }
}
