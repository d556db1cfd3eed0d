/*
 * A static creature at the world origin whose mouth takes in nearby bodies. Its outline is a fixed
 * 12-point shape scaled by size × 0.25, split into three solid parts plus two sensor bands. The
 * band by the teeth destroys non-player bodies and heals the player, and the band above it pulls
 * bodies in and queues rope joints to them. hitSensor queues joint changes and growth, and update
 * applies them, rebuilding the fixtures when the size changes.
 */
package com.mojang.docktor;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.JointEdge;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RopeJointDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OmNom extends Entity implements Dockable {
    /**
     * Markers stored as fixture user data and compared by identity in hitSensor to tell the two
     * sensor bands apart.
     */
    public static final Object DESTROY_ZONE = new Object();
    public static final Object VACUUM_ZONE = new Object();

    private final VocalDocktor game;
    protected float size;
    private Vector2[] bodyVectors;
    private Vector2[] teethVectors;
    /**
     * Bodies to be roped to this body on the next update; because this is a list, a body queued
     * twice gets two joints.
     */
    private List<Body> weldsCreate = new ArrayList<Body>();
    /**
     * Bodies to lose their joint and be deleted; the set keeps each body once, in the order
     * queued.
     */
    private Set<Body> weldsDelete = new LinkedHashSet<Body>();
    /**
     * Last joint created for each roped body, taken out when update removes that body.
     */
    private Map<Body, Joint> bodyToJoint = new HashMap<Body, Joint>();
    /**
     * Growth gathered from eaten bodies between updates, applied as one resize.
     */
    private float deltaSize;

    public OmNom(VocalDocktor game, World world, float size) {
        super(world);
        this.game = game;
        this.size = size;
        createBody();
        body.setUserData(this);
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;

        // Destroys the fixtures, repeating the pass until the list is empty, then rebuilds
        // vertices and fixtures at the new scale; the body and its position stay.
        while (body.getFixtureList().size > 0) {
            for (Fixture fixture : body.getFixtureList()) {
                body.destroyFixture(fixture);
            }
        }

        createVertices(size * 0.25f);
        addFixtures(size * 0.25f);

    }

    @Override
    public void draw(ShapeRenderer shapeRenderer) {
        float rotation = body.getAngle();
        Matrix4 original = shapeRenderer.getTransformMatrix().cpy();
        shapeRenderer.translate(body.getPosition().x, body.getPosition().y, 0);
        shapeRenderer.rotate(0, 0, 1, rotation * MathUtils.radiansToDegrees);

        // The body outline is a closed loop that wraps from the last vertex to the first, while
        // the teeth form an open zigzag of length minus one segments.
        for (int i = 0; i < bodyVectors.length; i++) {
            shapeRenderer.line(bodyVectors[i], bodyVectors[(i + 1) % bodyVectors.length]);
        }
        for (int i = 0; i < teethVectors.length - 1; i++) {
            shapeRenderer.line(teethVectors[i], teethVectors[i + 1]);
        }
        // At size 4 this bar spans x from -1.25 to 1.25 and y from -3 to -2.75, exactly covering
        // both docking ports.
        shapeRenderer.box(-1.25f, -3.0f * size * 0.25f, 0, 2.5f, 0.25f, 0);

        shapeRenderer.setTransformMatrix(original);
    }

    private void createVertices(float scale) {
        System.out.println("scale = " + scale);
        bodyVectors = new Vector2[]{
                new Vector2(3, 0),
                new Vector2(3, 7),
                new Vector2(4, 7),
                new Vector2(6, 4),
                new Vector2(6, 0),
                new Vector2(2, -3),
                new Vector2(-2, -3),
                new Vector2(-6, 0),
                new Vector2(-6, 4),
                new Vector2(-4, 7),
                new Vector2(-3, 7),
                new Vector2(-3, 0)
        };
        teethVectors = new Vector2[]{
                new Vector2(3, 0),
                new Vector2(2.5f, 1),
                new Vector2(2, 0),
                new Vector2(1.5f, 1),
                new Vector2(1, 0),
                new Vector2(0.5f, 1),
                new Vector2(0, 0),
                new Vector2(-0.5f, 1),
                new Vector2(-1, 0),
                new Vector2(-1.5f, 1),
                new Vector2(-2, 0),
                new Vector2(-2.5f, 1),
                new Vector2(-3, 0)
        };

        // Vertices are in units of a quarter of size, so at size 4 the outline spans x from -6 to
        // 6 and y from -3 to 7.
        for (Vector2 vector : bodyVectors) {
            vector.scl(scale);
        }
        for (Vector2 vector : teethVectors) {
            vector.scl(scale);
        }
    }

    protected void createBody() {
        createBodyDef();
        createVertices(size * 0.25f);
        addFixtures(size * 0.25f);
    }

    private void createBodyDef() {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        bodyDef.position.set(0, 0);

        body = world.createBody(bodyDef);
    }

    private void addFixtures(float scale) {
        // Three solid parts: vertices 0 to 4 form one side, 11 down to 7 the other, and 4 to 7 the
        // base between them.
        addPart(0, 1, 2, 3, 4);
        int l = bodyVectors.length;
        addPart(l - 1, l - 2, l - 3, l - 4, l - 5);
        addPart(4, 5, 6, 7);
        // The destroy band covers x from -3 to 3 and y from 0 to 1 in outline units, where the
        // teeth are drawn; the vacuum band above it reaches y = 6.
        addSensor(new Vector2[]{new Vector2(3, 0).scl(scale), new Vector2(-3, 0).scl(scale), new Vector2(3, 1).scl(scale), new Vector2(-3, 1).scl(scale)}, DESTROY_ZONE);

        addSensor(new Vector2[]{new Vector2(3, 1).scl(scale), new Vector2(-3, 1).scl(scale), new Vector2(3, 6).scl(scale), new Vector2(-3, 6).scl(scale)}, VACUUM_ZONE);

        // Since scale is size × 0.25, the half extents reduce to 0.25 and 0.125 and the centres to
        // (±1, 0.125 − 0.75 × size), so the ports keep a fixed size at the bottom edge; at size 4
        // the centres are (±1, -2.875).
        addDockingPort(body, 1 * scale / size, 0.5f * scale / size, new Vector2(-4 / size, -3 + 0.5f / size).scl(scale), GROUP_DOCKING_PORT_LEFT);
        addDockingPort(body, 1 * scale / size, 0.5f * scale / size, new Vector2(4 / size, -3 + 0.5f / size).scl(scale), GROUP_DOCKING_PORT_RIGHT);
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
        fixtureDef.filter.maskBits = category;
        fixtureDef.isSensor = true;
        body.createFixture(fixtureDef);
        dockingShape.dispose();
    }

    protected void addPart(Vector2[] vectors) {
        PolygonShape shape = new PolygonShape();
        shape.set(vectors);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.density = 0.5f;
        fixtureDef.friction = 0.4f;
        fixtureDef.restitution = 0.6f;
        body.createFixture(fixtureDef);
        shape.dispose();
    }

    protected void addSensor(Vector2[] vectors, Object userData) {
        PolygonShape shape = new PolygonShape();
        shape.set(vectors);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.density = 0.5f;
        fixtureDef.friction = 0.4f;
        fixtureDef.restitution = 0.6f;
        fixtureDef.isSensor = true;
        Fixture fixture = body.createFixture(fixtureDef);
        fixture.setUserData(userData);
        shape.dispose();
    }

    protected void addPart(int... indices) {
        Vector2[] vertices = new Vector2[indices.length];
        for (int i = 0; i < indices.length; i++)
            vertices[i] = bodyVectors[indices[i]];

        addPart(vertices);
    }

    public void hitSensor(Fixture baseFixture, Fixture otherFixture) {
        boolean isDestroyZone = baseFixture.getUserData() == DESTROY_ZONE;
        Entity entity = Entity.forBody(otherFixture.getBody());

        if (entity.isRemoved()) return;

        if (entity instanceof Player) {
            if (isDestroyZone) {
                // Push the player away from the center
                Vector2 away = entity.body.getWorldCenter().cpy().add(body.getWorldCenter().cpy().scl(-1)).nor();

                entity.getBody().applyLinearImpulse(away.scl(1000), entity.getBody().getWorldCenter(), true);
            }
        } else {
            if (isDestroyZone) {
                System.out.println("Mass nommed: " + otherFixture.getBody().getMass() * 4);
                // The eaten body's mass times 4 goes to heal; the value heal returns, capped at
                // 0.4 per body, adds to growth.
                float excess = game.getPlayer().heal(otherFixture.getBody().getMass() * 4);
                deltaSize += Math.min(excess, 0.4);
                // Asteroids jointed to the eaten body are queued for a rope to this body, so they
                // stay held after it goes.
                for (JointEdge joint : otherFixture.getBody().getJointList()) {
                    Entity other = Entity.forBody(joint.other);
                    if (other instanceof Asteroid) {
                        addWeld(other.getBody());
                    }

                }
                removeWeld(otherFixture.getBody());

                VocalDocktor.delete(entity);
            } else {
                Vector2 position = body.getPosition().cpy().sub(otherFixture.getBody().getWorldCenter());
                // Non-player bodies in the vacuum band receive a force equal to this body's
                // position seen from theirs, so they are pulled in, and are queued for a rope joint.
                otherFixture.getBody().applyForceToCenter(position, true);
                addWeld(otherFixture.getBody());
            }
            String hit = isDestroyZone ? "Destroy" : "Vacuum";
            System.out.println("hit:" + hit + " " + entity);

        }
    }

    private void removeWeld(Body body) {

        weldsDelete.add(body);
    }

    private void addWeld(Body body) {
        weldsCreate.add(body);
    }

    /**
     * Applies the queued changes in order: new ropes, then removals, then the resize, then both
     * queues are cleared; a body queued in both lists gets its joint created and then destroyed.
     */
    public void update(float deltaTime) {
        for (Body weld : weldsCreate) {
            RopeJointDef def = new RopeJointDef();
            def.bodyA = body;
            def.localAnchorA.set(0, 0);
            def.bodyB = weld;
            def.localAnchorB.set(0, 0);
            // Each rope joins the two body origins and keeps them at most 2 units apart;
            // collideConnected keeps their fixtures colliding.
            def.maxLength = 2;
            def.collideConnected = true;
            Joint joint = world.createJoint(def);

            bodyToJoint.put(weld, joint);

        }
        for (Body body : weldsDelete) {
            Joint joint = bodyToJoint.remove(body);
            if (joint != null) {
                world.destroyJoint(joint);
            }
            VocalDocktor.delete(Entity.forBody(body));
        }
        if (deltaSize != 0) {
            setSize(size + deltaSize);
            deltaSize = 0;
        }
        weldsCreate.clear();
        weldsDelete.clear();
    }

    @Override
    public void onDocked(Player player) {

    }
}
