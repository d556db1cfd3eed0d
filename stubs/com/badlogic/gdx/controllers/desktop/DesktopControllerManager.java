/*
 * Stand-in gamepad, not the real gdx-controllers-desktop: these machines have no gamepad, so this
 * class takes the name that libGDX's Controllers loads on desktop and offers one pad driven by
 * lines typed on stdin:
 *   axis N V     sets axis N to V and reports axisMoved
 *   button N     reports buttonDown, then buttonUp
 *   pov N DIR    reports povMoved with a PovDirection name such as north
 * Each line is handed to the listeners on the render thread. The pad's name comes from the system
 * property docktor.pad.name, so both XboxKeys layouts can be played. Build with -Preal-pad for a
 * real gamepad.
 */
package com.badlogic.gdx.controllers.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.ControllerManager;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class DesktopControllerManager implements ControllerManager {
	private final Array<Controller> controllers = new Array<Controller>();
	private final Array<ControllerListener> listeners = new Array<ControllerListener>();
	private final Pad pad = new Pad();

	public DesktopControllerManager() {
		controllers.add(pad);
		final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		Thread reader = new Thread("stand-in pad") {
			@Override
			public void run() {
				try {
					for (String line; (line = in.readLine()) != null; ) {
						final String[] words = line.trim().split("\\s+");
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								pad.handle(words);
							}
						});
					}
				} catch (IOException e) {
					// stdin closed: the pad goes quiet
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	@Override
	public Array<Controller> getControllers() {
		return controllers;
	}

	@Override
	public void addListener(ControllerListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(ControllerListener listener) {
		listeners.removeValue(listener, true);
	}

	@Override
	public void clearListeners() {
		listeners.clear();
	}

	private class Pad implements Controller {
		private final Map<Integer, Float> axes = new HashMap<Integer, Float>();

		void handle(String[] words) {
			int index;
			float value = 0;
			PovDirection direction = null;
			try {
				index = Integer.parseInt(words[1]);
				if (words[0].equals("axis")) value = Float.parseFloat(words[2]);
				else if (words[0].equals("pov")) direction = PovDirection.valueOf(words[2]);
				else if (!words[0].equals("button")) throw new IllegalArgumentException(words[0]);
			} catch (RuntimeException e) {
				Gdx.app.error("stand-in pad", "not understood: " + String.join(" ", words) + " (axis N V, button N, pov N DIR)");
				return;
			}
			if (words[0].equals("axis")) {
				axes.put(index, value);
				for (ControllerListener listener : listeners) listener.axisMoved(this, index, value);
			} else if (direction != null) {
				for (ControllerListener listener : listeners) listener.povMoved(this, index, direction);
			} else {
				for (ControllerListener listener : listeners) listener.buttonDown(this, index);
				for (ControllerListener listener : listeners) listener.buttonUp(this, index);
			}
		}

		@Override
		public float getAxis(int axisIndex) {
			Float value = axes.get(axisIndex);
			return value == null ? 0 : value;
		}

		@Override
		public String getName() {
			return System.getProperty("docktor.pad.name", "Stand-in Pad");
		}

		@Override
		public boolean getButton(int buttonIndex) {
			return false;
		}

		@Override
		public PovDirection getPov(int povIndex) {
			return PovDirection.center;
		}

		@Override
		public boolean getSliderX(int sliderIndex) {
			return false;
		}

		@Override
		public boolean getSliderY(int sliderIndex) {
			return false;
		}

		@Override
		public Vector3 getAccelerometer(int accelerometerIndex) {
			return Vector3.Zero;
		}

		@Override
		public void setAccelerometerSensitivity(float sensitivity) {
		}

		@Override
		public void addListener(ControllerListener listener) {
		}

		@Override
		public void removeListener(ControllerListener listener) {
		}
	}
}
