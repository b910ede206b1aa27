package com.dalravel.tv.utils;

import java.io.IOException;

public class Constants {

	/**
	 * Runs the command (program and arguments split at spaces, no shell) and waits for it to end.
	 */
	public static void runCommand(String command) throws IOException, InterruptedException {
		Process process = Runtime.getRuntime().exec(command);
		process.waitFor();
	}
}
