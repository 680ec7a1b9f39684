import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless device, with the game's classes on the test class
 * path, and sends it keys through the emulator's event queue as the phone's keypad does.
 */
final class Emulator {
	static GameCanvas canvas;

	static GameCanvas start() throws InterruptedException {
		if (canvas == null) {
			Headless.main(new String[] {"--appclassloader", "system", "Game"});
			await("the MIDlet's canvas", () -> Game.display.getCurrent() != null);
			canvas = (GameCanvas) Game.display.getCurrent();
		}
		return canvas;
	}

	static void press(int key) {
		display().keyPressed(key);
	}

	static void release(int key) {
		display().keyReleased(key);
	}

	static void key(int key) {
		press(key);
		release(key);
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static void await(String what, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}
}
