/*
 * main runs the Session test through JUnitCore so that RobolectricTestRunner builds the Android
 * environment, then exits with 0 or 1 according to the result. Session boots a Device and handles
 * one input line at a time: it echoes the line, splits it on whitespace and passes the words to
 * run. run maps key names to key codes or sends the named command to Device. Any Throwable becomes
 * an error line, and the loop goes on until standard input ends.
 */
package com.dalravel.tv;

import android.content.Intent;
import android.view.KeyEvent;

import com.dalravel.stub.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;

/**
 * The start command (host side, not app code and not a test): starts the stand-in server, boots the
 * app in Robolectric as the device would and reads remote keys and device actions from standard
 * input, one a line, printing the screen after each.
 */
public class Launch {

	public static void main(String[] args) throws Exception {
		StubServer.start();
		// Failure traces go to stderr, so standard output carries only screens.
		Result r = new JUnitCore().run(Session.class);
		for (Failure f : r.getFailures())
			System.err.println(f.getTrace());
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@LooperMode(LooperMode.Mode.PAUSED)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Session {

		@Test
		public void run() throws Exception {
			// Keeps an autoflushing UTF-8 handle on the real standard output before System.out is
			// redirected, so each screen reaches the reader at once.
			PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
			System.setOut(System.err); // the app's own prints stay out of the screens
			Device d = new Device();
			d.boot();
			out.print(d.screen());
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
			for (String line; (line = in.readLine()) != null;) {
				line = line.trim();
				if (line.isEmpty())
					continue;
				out.println("> " + line);
				try {
					Launch.run(d, line.split("\\s+"));
				} catch (Throwable t) {
					out.println("error: " + Device.cause(t));
				}
				out.print(d.screen());
			}
		}
	}

	/**
	 * KEYS and CODES are parallel arrays: the index of a word in KEYS picks the code at the same
	 * index, so "ENTER" at index 4 gives DPAD_CENTER.
	 */
	static final String[] KEYS = { "LEFT", "RIGHT", "UP", "DOWN", "ENTER", "BACK", "MENU" };
	static final int[] CODES = { KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_UP,
			KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU };

	static void run(Device d, String[] w) throws Exception {
		int key = Arrays.asList(KEYS).indexOf(w[0]);
		// rest joins the words from the third one on, so "type search hello world" gives "hello
		// world"; with two words or fewer it is empty.
		String rest = w.length > 2 ? String.join(" ", Arrays.copyOfRange(w, 2, w.length)) : "";
		// Key names match case-sensitively; any other word falls through to the named commands.
		if (key >= 0)
			d.key(CODES[key]);
		else if (w[0].equals("click"))
			d.click(w[1]);
		else if (w[0].equals("longclick") && w.length > 2)
			d.longClick(w[1], Integer.parseInt(w[2]));
		else if (w[0].equals("longclick"))
			d.longClick(w[1]);
		else if (w[0].equals("item"))
			d.item(w[1], Integer.parseInt(w[2]));
		else if (w[0].equals("type"))
			d.type(w[1], rest);
		else if (w[0].equals("install"))
			d.install(w[1], rest);
		else if (w[0].equals("shot"))
			d.shot(w[1]);
		else if (w[0].equals("wait"))
			d.waitFor(Double.parseDouble(w[1]));
		else if (w[0].equals("open")) {
			Intent extras = new Intent();
			// Each word after the screen name is key=value; true or false becomes a boolean, an
			// optional minus with 1 to 9 digits becomes an int (always within int range), and
			// anything else stays a string, so id=101 passes the int 101. A word without '='
			// throws, and the session reports that as an error line.
			for (String kv : Arrays.copyOfRange(w, 2, w.length)) {
				String k = kv.substring(0, kv.indexOf('=')), v = kv.substring(kv.indexOf('=') + 1);
				if (v.equals("true") || v.equals("false"))
					extras.putExtra(k, Boolean.parseBoolean(v));
				else if (v.matches("-?\\d{1,9}"))
					extras.putExtra(k, Integer.parseInt(v));
				else
					extras.putExtra(k, v);
			}
			d.open(w[1], extras);
		} else
			throw new IllegalArgumentException("unknown command " + w[0]);
	}
}
