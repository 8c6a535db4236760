/*
 * Runs the app under Robolectric as an interactive session: main runs this class through JUnit,
 * the test starts a Phone and reads commands from standard input, one per line. Each command maps
 * to one Phone call, and the screen is printed after each. Blank lines and lines starting with #
 * are skipped, and quit ends the session. A RuntimeException from a command is printed and the
 * loop goes on.
 */
package com.zalderel.hcz;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * The start command: runs the app under Robolectric against the stand-in shop server and takes the
 * user's actions from standard input, one a line, printing the screen after each (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

	public static void main(String[] args) {
		// Running through JUnitCore lets the Robolectric runner set up Android before run()
		// starts; each failure's trace goes to stderr, and the exit code is 0 or 1.
		Result result = new JUnitCore().run(Launcher.class);
		for (org.junit.runner.notification.Failure f : result.getFailures()) {
			System.err.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@BeforeClass
	public static void startServer() {
		System.out.println("商城服务（替身）: " + Phone.server().baseUrl());
	}

	@Test
	public void run() throws Exception {
		// A UTF-8 stream that flushes on each println, so Chinese output appears as soon as it is
		// printed.
		PrintStream out = new PrintStream(System.out, true, "UTF-8");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		Phone phone = new Phone().start();
		phone.print(out);
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			out.println("> " + line);
			if (line.equals("quit")) {
				break;
			}
			// Only RuntimeException is caught; a checked exception from act ends the run.
			try {
				act(phone, line);
			} catch (RuntimeException e) {
				out.println("[出错] " + e);
			}
			phone.print(out);
		}
		// The screen is printed once more after quit or end of input.
		phone.print(out);
	}

	private static void act(Phone phone, String line) throws Exception {
		// The limit of 3 keeps the rest of the line whole, so "type et_content hello world" types
		// "hello world".
		String[] words = line.split("\\s+", 3);
		String arg = words.length > 1 ? words[1] : "";
		switch (words[0]) {
			case "tap":
				// A quoted target taps by text taken between the first and last quote, so a quoted
				// text may contain spaces.
				if (arg.startsWith("\"")) {
					phone.tapText(line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')));
				} else {
					phone.tap(arg);
				}
				break;
			case "type":
				phone.type(arg, words.length > 2 ? words[2] : "");
				break;
			case "item":
				// With no index given, words[2] throws ArrayIndexOutOfBoundsException, which the
				// loop prints as an error.
				phone.item(arg, Integer.parseInt(words[2].trim()));
				break;
			case "scroll":
				phone.scroll(arg);
				break;
			case "pull":
				phone.pull(arg);
				break;
			case "swipe":
				phone.swipe(arg);
				break;
			case "start":
				phone.start();
				break;
			case "back":
				phone.back();
				break;
			case "wait":
				phone.waitSeconds(Double.parseDouble(arg));
				break;
			case "pick":
				phone.pick(new File(arg));
				break;
			case "shot":
				phone.shot(new File(arg));
				break;
			default:
				throw new IllegalArgumentException("不认识的操作: " + words[0]);
		}
	}
}
