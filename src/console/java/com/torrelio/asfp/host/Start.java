package com.torrelio.asfp.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: the backend stand-in, then the app under Robolectric, driven by typed lines:
 * tap ID, type ID TEXT, item ID N, back, quit. After each line it prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) throws Exception {
		// Looked up by name, so this class has no compile-time tie to the backend.
		Class.forName("backend.Backend").getMethod("start", int.class).invoke(null, 9090);
		// Runs run() as a JUnit test, so Robolectric's runner sets up Android first.
		Result result = new JUnitCore().run(Start.class);
		if (!result.wasSuccessful()) {
			result.getFailures().get(0).getException().printStackTrace();
		}
		// Also ends the reader thread, which is not a daemon.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Device device = Device.start();
		System.out.print(device.describe());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		// Lines come in on a thread of their own, so that while Start waits for the next one the app's queue runs on,
		// with timers, countdowns and delayed messages handled as they come; the end of input reads as quit.
		BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		new Thread(() -> {
			try {
				for (String typed; (typed = in.readLine()) != null;) {
					lines.add(typed);
				}
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
			lines.add("quit");
		}).start();
		String line;
		while (!(line = next(device, lines)).trim().equals("quit")) {
			// A limit of 3 keeps spaces in TEXT: "type addcar_number 12 34" splits to type,
			// addcar_number, "12 34".
			String[] w = line.trim().split(" ", 3);
			try {
				if (w[0].equals("tap")) {
					device.tap(w[1]);
				} else if (w[0].equals("type")) {
					// "type ID" with no text clears the field.
					device.type(w[1], w.length > 2 ? w[2] : "");
				} else if (w[0].equals("item")) {
					device.item(w[1], Integer.parseInt(w[2]));
				} else if (w[0].equals("back")) {
					device.back();
				} else if (w[0].length() > 0) {
					System.out.println("commands: tap ID | type ID TEXT | item ID N | back | quit");
					continue;
				}
			} catch (IllegalArgumentException | IndexOutOfBoundsException | ClassCastException e) {
				System.out.println("? " + e.getMessage());
				continue;
			}
			while (!device.outside.isEmpty()) {
				System.out.println("-> to another app: " + device.outside.remove(0));
			}
			System.out.print(device.describe());
			// The stack is empty, so the app has closed.
			if (device.current() == null) {
				break;
			}
		}
	}

	/** The next typed line; until it comes, what the app has queued runs on. */
	private static String next(Device device, BlockingQueue<String> lines) {
		String line;
		// poll does not block; each pass pumps until the app is quiet, so this does not spin.
		while ((line = lines.poll()) == null) {
			device.pump();
		}
		return line;
	}
}
