/*
 * Checks the main menu through the keypad: the cursor wrapping with 2 and 8, help paging with 8,
 * the about text and the default score table.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {
	@Test
	public void cursorWrapsBothWays() throws Exception {
		// From the first item, 2 must wrap to the last item and 8 back to the first.
		GameCanvas canvas = Emulator.menu();
		Emulator.cursorTo(canvas.mainMenuItems[0]);
		Emulator.key(50);
		Emulator.await("the cursor on the last item", () -> canvas.menuCursor == canvas.mainMenuItems.length - 1);
		Emulator.key(56);
		Emulator.await("the cursor back on the first item", () -> canvas.menuCursor == 0);
	}

	@Test
	public void helpPagesWithEight() throws Exception {
		GameCanvas canvas = Emulator.menu();
		// Item 6 shows string 37. After a 300 ms pause, 8 must move the private textCursorStart
		// above 0, and -7 returns to the menu.
		Emulator.choose(6);
		Emulator.await("the help text", () -> canvas.state == canvas.STATE_MESSAGE);
		assertEquals(GameAssets.getString((short)37), canvas.currentText);
		Thread.sleep(300);
		Emulator.key(56);
		Emulator.await("the second page", () -> textStart() > 0);
		Emulator.key(-7);
		Emulator.await("the menu", () -> canvas.state == canvas.STATE_MENU);
	}

	@Test
	public void aboutShowsTheJadVersion() throws Exception {
		GameCanvas canvas = Emulator.menu();
		Emulator.choose(5);
		Emulator.await("the about text", () -> canvas.state == canvas.STATE_MESSAGE);
		// The about text must contain the version "1.0.3" from the jad the emulator was started
		// with.
		assertTrue(canvas.currentText, canvas.currentText.contains("Version 1.0.3"));
		Emulator.key(53);
		Emulator.await("the menu", () -> canvas.state == canvas.STATE_MENU);
	}

	@Test
	public void highScoresShowTheDefaultTable() throws Exception {
		GameCanvas canvas = Emulator.menu();
		Emulator.choose(4);
		Emulator.await("the score table", () -> canvas.state == canvas.STATE_INFO);
		// An untouched table lists three default names with scores 200, 160 and 120, each line
		// ended by a newline.
		assertEquals("Eon 1\nEon 2\nEon 3\n", canvas.currentText);
		assertEquals("200\n160\n120\n", GameAssets.getScoreValues());
		Emulator.key(53);
		Emulator.await("the menu", () -> canvas.state == canvas.STATE_MENU);
	}

	/**
	 * Reads GameCanvas's private static textCursorStart by reflection; a missing field fails the
	 * test with an AssertionError.
	 */
	private static int textStart() {
		try {
			java.lang.reflect.Field start = GameCanvas.class.getDeclaredField("textCursorStart");
			start.setAccessible(true);
			return start.getInt(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
