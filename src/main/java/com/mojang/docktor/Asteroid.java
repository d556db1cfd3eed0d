/*
 * Builds an irregular polygon outline from random angle steps and random, smoothed radii, then
 * gives it a dynamic Box2D body made of one triangle fixture per face, fanned out from the body
 * origin. draw strokes the same vertex array in the body's frame, so the outline matches the
 * physics shape.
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

public class Asteroid extends Entity {
    private static final Random RANDOM = new Random();
    private static final Vector2 ZERO = new Vector2(0, 0);
    /**
     * Vertices in body-local coordinates, shared by the fixtures and by draw.
     */
    private Vector2[] vectors;

    public Asteroid(World world, int size, int faces, float minAngle, float maxAngleDelta, float minDistance, float maxDistanceDelta) {
        super(world);
        // The vertices must be set before createBody, which reads them; the user data lets
        // Entity.forBody map the body back to this object.
        vectors = getVectors(size, faces, minAngle, maxAngleDelta, minDistance, maxDistanceDelta);
        body = createBody();
        body.setUserData(this);
    }

    private Body createBody() {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        Body body = world.createBody(bodyDef);

        // Each triangle joins the origin with vertex i and the vertex after it, wrapping to vertex
        // 0 after the last, so n vertices give n fixtures covering the whole polygon.
        Vector2[] triangle = new Vector2[3];
        for (int i = 0; i < vectors.length; i++) {
            triangle[0] = ZERO;
            triangle[1] = vectors[i];
            triangle[2] = vectors[(i + 1) % vectors.length];

            FixtureDef fixtureDef = new FixtureDef();
            PolygonShape polygonShape = makeTriangleShape(triangle);
            fixtureDef.shape = polygonShape;
            fixtureDef.density = 0.5f;
            fixtureDef.friction = 0.4f;
            fixtureDef.restitution = 0.6f;

            body.createFixture(fixtureDef);
            polygonShape.dispose();
        }
        return body;
    }

    private PolygonShape makeTriangleShape(Vector2[] triangle) {
        PolygonShape shape = new PolygonShape();
        shape.set(triangle);
        return shape;
    }

    public Vector2[] getVectors(float size, int faces, float minAngle, float maxAngleDelta, float minDistance, float maxDistanceDelta
    ) {
        float[] angles = normalize(getRandomFloats(faces, minAngle, maxAngleDelta));
        float[] distances = smooth(getRandomFloats(faces, minDistance, maxDistanceDelta));
        Vector2[] points = new Vector2[faces];

        // Divides size by the mean random distance, so after the 0.25 factor the typical radius is
        // about size / 4; for example, size 8, minDistance 1 and delta 2 give a mean of 2, a
        // factor of 4 and a radius of 2 × 4 × 0.25 = 2.
        size = size / (minDistance + maxDistanceDelta / 2.0f);

        float angle = 0;
        for (int i = 0; i < angles.length; i++) {
            // The angle steps are fractions of a turn that sum to 1, so the running total climbs
            // to 1 and PI2 turns it into radians; the last vertex sits at a full turn.
            angle += angles[i];
            float distance = distances[i] * size * 0.25f;
            float x = distance * MathUtils.cos(angle * MathUtils.PI2);
            float y = distance * MathUtils.sin(angle * MathUtils.PI2);
            points[i] = new Vector2(x, y);
        }
        return points;
    }

    public static float[] getRandomFloats(int size, float base, float maxDelta) {
        float[] dists = new float[size];
        for (int i = 0; i < size; i++) {
            dists[i] = base + maxDelta * (float) RANDOM.nextDouble();
        }
        return dists;
    }

    /**
     * Divides each entry by the total in place and returns the same array; a total of zero gives
     * NaN or infinite entries.
     */
    public static float[] normalize(float[] dists) {
        float sum = 0;
        for (int i = 0; i < dists.length; i++) {
            sum += dists[i];
        }
        for (int i = 0; i < dists.length; i++) {
            dists[i] /= sum;
        }
        return dists;
    }

    /**
     * Replaces each value with the mean of itself and its two circular neighbours, so index 0 also
     * uses the last entry; [3, 0, 0] becomes [1, 1, 1].
     */
    public static float[] smooth(float[] dists) {
        int length = dists.length;
        float[] newdists = new float[length];
        for (int i = 0; i < length; i++) {
            newdists[i] = (dists[(i - 1 + length) % length] + dists[i] + dists[(i + 1) % length]) / 3.0f;
        }
        return newdists;
    }

    @Override
    public void draw(ShapeRenderer shapeRenderer) {
        float rotation = body.getAngle();
        Matrix4 original = shapeRenderer.getTransformMatrix().cpy();
        shapeRenderer.translate(body.getPosition().x, body.getPosition().y, 0);
        shapeRenderer.rotate(0, 0, 1, rotation * MathUtils.radiansToDegrees);

        for (int i = 0; i < vectors.length; i++) {
            shapeRenderer.line(vectors[i], vectors[(i + 1) % vectors.length]);
        }

        shapeRenderer.setTransformMatrix(original);
    }
}
