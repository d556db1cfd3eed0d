/*
 * Desktop start: opens the 1250 by 729 window that the overlay art and the UI layout assume and
 * runs the game in it, with audio off since the game plays no sound.
 */
package com.mojang.docktor;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

public class DesktopLauncher {
	public static void main(String[] args) {
		new LwjglApplication(new VocalDocktor(), config());
	}

	static LwjglApplicationConfiguration config() {
		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
		config.title = "Vocal Docktor";
		config.width = 1250;
		config.height = 729;
		config.resizable = false;
		LwjglApplicationConfiguration.disableAudio = true;
		return config;
	}
}
