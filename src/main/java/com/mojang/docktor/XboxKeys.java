/*
 * Maps Xbox-style button, axis and d-pad names to the numeric indices that a libGDX Controller
 * reports, choosing between two index layouts. Each axis, face, shoulder, stick and menu method
 * calls isOsxAndWeird on every call, so the result depends on the controller's name at that
 * moment, not on any stored state. The d-pad is offered two ways: as PovDirection constants and
 * methods for reading the POV hat, and as button indices 0 to 3, which only the other layout has.
 */
package com.mojang.docktor;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.PovDirection;

public class XboxKeys
{
	// Controllers whose name ends in "o Controller" use a different button and axis layout.
	public static boolean isOsxAndWeird(Controller controller)
	{
		// The match is case-sensitive, so a name ending in "o controller" gets the default layout.
		return controller.getName().endsWith("o Controller");
	}

	public static final PovDirection BUTTON_DPAD_UP = PovDirection.north;
	public static final PovDirection BUTTON_DPAD_DOWN = PovDirection.south;
	public static final PovDirection BUTTON_DPAD_RIGHT = PovDirection.east;
	public static final PovDirection BUTTON_DPAD_LEFT = PovDirection.west;

	public static int AXIS_LEFT_X(Controller controller) 
	{ 
		// Example: a controller named "Turbo Controller" ends with "o Controller", so this returns
		// 2; one named "Gamepad" returns 1.
		return (isOsxAndWeird(controller)) ? 2 : 1;
	}

	public static int AXIS_LEFT_Y(Controller controller)
	{
		return (isOsxAndWeird(controller)) ? 3 : 0;
	}

	public static int AXIS_RIGHT_X(Controller controller)
	{
		return (isOsxAndWeird(controller)) ? 4 : 3;
	}

	public static int AXIS_RIGHT_Y(Controller controller)
	{
		return (isOsxAndWeird(controller)) ? 5 : 2;
	}

	public static int BUTTON_A(Controller controller)
	{
		return isOsxAndWeird(controller) ? 11 : 0;
	}

	public static int BUTTON_B(Controller controller)
	{
		return isOsxAndWeird(controller) ? 12 : 1;
	}

	public static int BUTTON_X(Controller controller)
	{
		return isOsxAndWeird(controller) ? 13 : 2;
	}

	public static int BUTTON_Y(Controller controller)
	{
		return isOsxAndWeird(controller) ? 14 : 3;
	}

	public static int BUTTON_LB(Controller controller)
	{
		return isOsxAndWeird(controller) ? 8 : 4;
	}

	public static int BUTTON_RB(Controller controller)
	{
		return isOsxAndWeird(controller) ? 9 : 5;
	}

	public static int BUTTON_BACK(Controller controller)
	{
		return isOsxAndWeird(controller) ? 5 : 6;
	}

	public static int BUTTON_START(Controller controller)
	{
		return isOsxAndWeird(controller) ? 4 : 7;
	}

	public static int BUTTON_HOME(Controller controller)
	{
		// The default layout has no home index, so those controllers get -1 here.
		return isOsxAndWeird(controller) ? 10 : -1;
	}

	public static int AXIS_LEFT_TRIGGER(Controller controller) 
	{
		return isOsxAndWeird(controller) ? 0 : 4;
	}

	public static int AXIS_RIGHT_TRIGGER(Controller controller)
	{
		return isOsxAndWeird(controller) ? 1 : 4;
	}

	public static int BUTTON_LS(Controller controller)
	{
		return isOsxAndWeird(controller) ? 6 : 8;
	}

	public static int BUTTON_RS(Controller controller)
	{
		return isOsxAndWeird(controller) ? 7 : 9;
	}

	public static int BUTTON_DPAD_UP(Controller controller)
	{
		// The default layout reports the d-pad only as a POV hat, so those controllers get -1 here.
		return isOsxAndWeird(controller) ? 0 : -1;
	}

	public static int BUTTON_DPAD_DOWN(Controller controller)
	{
		return isOsxAndWeird(controller) ? 1 : -1;
	}

	public static int BUTTON_DPAD_LEFT(Controller controller)
	{
		return isOsxAndWeird(controller) ? 2 : -1;
	}

	public static int BUTTON_DPAD_RIGHT(Controller controller)
	{
		return isOsxAndWeird(controller) ? 3 : -1;
	}

	public static PovDirection DPAD_UP(Controller controller)
	{
		return PovDirection.north;
	}

	public static PovDirection DPAD_DOWN(Controller controller)
	{
		return PovDirection.south;
	}

	public static PovDirection DPAD_LEFT(Controller controller)
	{
		return PovDirection.west;
	}

	public static PovDirection DPAD_RIGHT(Controller controller)
	{
		return PovDirection.east;
	}
}
