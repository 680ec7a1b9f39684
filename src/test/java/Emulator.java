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
			Headless.main(new String[] {"--appclassloader", "system", "Game", "--propertiesjad", "target/game.jad"});
			await("the MIDlet's canvas", () -> Game.display.getCurrent() != null);
			canvas = (GameCanvas) Game.display.getCurrent();
		}
		return canvas;
	}

	/** Starts the MIDlet and leaves the title prompt for the main menu with key 0. */
	static GameCanvas menu() throws InterruptedException {
		GameCanvas canvas = start();
		if (canvas.subStage != 5) {
			await("the title prompt", () -> canvas.subStage == 3);
			key(48);
		}
		await("the main menu", () -> canvas.state == canvas.STATE_MENU);
		return canvas;
	}

	/** Moves the menu cursor down with 8 to the item with that string id and selects it with 5. */
	static void choose(int item) throws InterruptedException {
		cursorTo(item);
		key(53);
	}

	static void cursorTo(int item) throws InterruptedException {
		while (canvas.menuItems[canvas.menuCursor] != item) {
			byte cursor = canvas.menuCursor;
			key(56);
			await("the menu cursor", () -> canvas.menuCursor != cursor);
		}
	}

	/** From the main menu, New game, waiting until stage 1 plays. */
	static GameCanvas newGame() throws InterruptedException {
		GameCanvas canvas = menu();
		choose(1);
		await("stage 1", () -> canvas.state == canvas.STATE_PLAYING);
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
