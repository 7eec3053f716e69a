package com.dalritra.lib;

/**
 * The resource ids that this library uses, taken from the generated R of the app package.
 */
public final class R {

	public static final class raw {
		public static int sound_push;
	}

	public static final class drawable {
		public static int noti_icon;
		public static int ic_launcher;
	}

	public static void initialize(String packageName) {
		raw.sound_push = id(packageName, "raw", "sound_push");
		drawable.noti_icon = id(packageName, "drawable", "noti_icon");
		drawable.ic_launcher = id(packageName, "drawable", "ic_launcher");
	}

	private static int id(String packageName, String type, String name) {
		try {
			return Class.forName(packageName + ".R$" + type).getField(name).getInt(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("no resource " + type + "/" + name + " in " + packageName, e);
		}
	}
}
