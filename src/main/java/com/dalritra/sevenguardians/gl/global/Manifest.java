/*
 * Holds the app's custom GCM permission name as a constant.
 */
package com.dalritra.sevenguardians.gl.global;

public final class Manifest
{
	public static final class permission {
		public static final String C2D_MESSAGE = "com.dalritra.sevenguardians.gl.global.permission.C2D_MESSAGE";
	};
}
