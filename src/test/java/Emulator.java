import java.util.concurrent.atomic.AtomicBoolean;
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
			// Started once per JVM: every test shares this MIDlet and canvas and begins where the
			// previous test left the game.
			Headless.main(new String[] {"--appclassloader", "system", "Game", "--propertiesjad", "target/game.jad"});
			await("the MIDlet's canvas", () -> Game.display.getCurrent() != null);
			canvas = (GameCanvas) Game.display.getCurrent();
		}
		return canvas;
	}

	/** Starts the MIDlet and waits on the title prompt, where the run loop only repaints. */
	static GameCanvas loaded() throws InterruptedException {
		GameCanvas canvas = start();
		await("the title prompt", () -> canvas.subStage >= 3);
		return canvas;
	}

	/** Runs an action on the event thread between two turns of the run loop. */
	static void onLoop(Runnable action) throws InterruptedException {
		AtomicBoolean done = new AtomicBoolean();
		// The action runs on the event thread, so it never changes the game halfway through a
		// frame.
		Game.display.callSerially(() -> {
			action.run();
			done.set(true);
		});
		// Returns only after the action has run, so the caller's next checks see its effect.
		await("the run loop", done::get);
	}

	/** Moves the player, facing right, to a point of the stage and the camera with it. */
	static void place(int x, int y) throws InterruptedException {
		onLoop(() -> {
			GameCanvas.player.setPosition(x, y);
			GameCanvas.player.facing = GameCanvas.player.moveDir = 1;
			// The camera moves with the player so the new spot is on screen at once.
			GameCanvas.centerCamera(x, y);
		});
	}

	/** The first object of that type in one of LevelMap's lists. */
	static Actor find(Actor[] list, int count, int type) {
		for (int i = 0; i < count; i++) {
			if (list[i].type == type) {
				return list[i];
			}
		}
		throw new AssertionError("no object of type " + type);
	}

	/** Starts the MIDlet and leaves the title prompt for the main menu with key 0. */
	static GameCanvas menu() throws InterruptedException {
		GameCanvas canvas = start();
		// The key to reach the menu depends on where the last test left the game: -6 from play, 5
		// from an info screen, 0 after the title prompt unless subStage is already 5.
		if (canvas.state == canvas.STATE_PLAYING) {
			key(-6);
		} else if (canvas.state == canvas.STATE_INFO) {
			key(53);
		} else if (canvas.subStage != 5) {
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
		// Each press of 8 is confirmed before the next, so no key is lost while the run loop is
		// busy.
		while (canvas.menuItems[canvas.menuCursor] != item) {
			byte cursor = canvas.menuCursor;
			key(56);
			await("the menu cursor", () -> canvas.menuCursor != cursor);
		}
	}

	/**
	 * Saves the game at that stage with three lives, then takes Continue from the menu (the pause
	 * menu when playing), as a player does, waiting until the stage plays.
	 */
	static GameCanvas play(int stage) throws Exception {
		GameCanvas canvas = menu();
		// Lives are set before saving so every test starts with three.
		GameCanvas.player.lives = 3;
		GameAssets.saveGame(GameCanvas.player, (byte)stage);
		choose(3);
		await("stage " + stage, () -> canvas.state == canvas.STATE_PLAYING && GameCanvas.stage == stage);
		// Tests begin with the player standing on the ground.
		await("the player standing", () -> GameCanvas.player.state == 0 && GameCanvas.player.onGround);
		return canvas;
	}

	/** Holds a key down for some frames of the run loop, then lets it go. */
	static void hold(int key, int millis) throws InterruptedException {
		press(key);
		Thread.sleep(millis);
		release(key);
	}

	/** Holds a key down until the run loop has done what was awaited, then lets it go. */
	static void holdUntil(int key, String what, BooleanSupplier done) throws InterruptedException {
		press(key);
		await(what, done);
		release(key);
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
		// Each wait allows 20 seconds, checked every 20 ms.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}
}
