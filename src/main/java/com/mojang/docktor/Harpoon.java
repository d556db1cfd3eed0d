/*
 * Fires a small circular projectile from a player's ship. The body starts at a point ahead of the
 * player, takes the player's velocity plus a fixed launch speed along the player's facing, and is
 * drawn as a circle matching its fixture.
 */
package com.mojang.docktor;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;

public class Harpoon extends Entity {
    private final Player player;

    public Harpoon(World world, Player player) {
        super(world);
        this.player = player;
        body = createBody();
        body.setUserData(this);
    }

    @Override
    public void draw(ShapeRenderer shapeRenderer) {
        float rotation = body.getAngle();
        Matrix4 original = shapeRenderer.getTransformMatrix().cpy();
        shapeRenderer.translate(body.getPosition().x, body.getPosition().y, 0);
        shapeRenderer.rotate(0, 0, 1, rotation * MathUtils.radiansToDegrees);

        shapeRenderer.circle(0, 0, 0.25f);

        shapeRenderer.setTransformMatrix(original);
    }

    protected Body createBody() {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        // Local point (0, 2.75) lies 2.75 units along the player's local y axis, so the player's
        // body must exist before this runs.
        bodyDef.position.set(player.getBody().getWorldPoint(new Vector2(0, 2.75f)));

        final float sin = MathUtils.sin(player.getBody().getAngle());
        final float cos = MathUtils.cos(player.getBody().getAngle());
        // (-sin, cos) is the local y axis rotated by the player's angle, so at angle 0 the
        // velocity is (0, 50) plus the player's own velocity.
        bodyDef.linearVelocity.set(-sin * 50, cos * 50).add(player.getBody().getLinearVelocity());

        // Enables continuous collision detection, which Box2D uses so fast bodies do not pass
        // through thin fixtures within one step.
        bodyDef.bullet = true;

        Body body = world.createBody(bodyDef);

        CircleShape circle = new CircleShape();
        circle.setRadius(0.25f);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = circle;
        fixtureDef.density = 0.5f;
        fixtureDef.friction = 0.4f;
        fixtureDef.restitution = 0.6f;
        fixtureDef.filter.categoryBits = GROUP_HARPOON;
        body.createFixture(fixtureDef);

        circle.dispose();

        return body;
    }
}
