/*
 * Stand-in for the cocos2d-x engine's GameControllerUtils, which is not served: only the member that
 * the project calls.
 */
package org.cocos2dx.lib;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class GameControllerUtils {

	/** The file's text, or null when it can't be read. */
	public static String readJsonFile(String path) {
		try {
			return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}
}
