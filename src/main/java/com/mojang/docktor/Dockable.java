/*
 * Contract for objects a player can dock with, exposing their body.
 */
package com.mojang.docktor;

import com.badlogic.gdx.physics.box2d.Body;

public interface Dockable {
    void onDocked(Player player);

    Body getBody();
}
