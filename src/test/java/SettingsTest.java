/*
 * Drives the running MIDlet's menus to turn sound, music and hints off, then leaves through Exit.
 * Afterwards it sets the three flags back on and reloads them, which shows that the off values
 * were stored on the way out.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SettingsTest {
	@Test
	public void togglesAreSavedByExitAndReadAtStart() throws Exception {
		GameCanvas canvas = Emulator.menu();
		// Menu entries are chosen by their lang.dat string id: 14 Settings, 15 Sound, 16 Music, 17
		// Hints, 20 Back and 8 Exit.
		Emulator.choose(14);
		Emulator.await("the settings menu", () -> canvas.menuItems == canvas.settingsMenuItems);
		Emulator.choose(15);
		Emulator.await("sound off", () -> !GameAssets.soundEnabled);
		Emulator.choose(16);
		Emulator.await("music off", () -> !GameAssets.musicEnabled);
		Emulator.choose(17);
		Emulator.await("hints off", () -> !GameAssets.vibrateEnabled);
		Emulator.choose(20);
		Emulator.await("the main menu", () -> canvas.menuItems == canvas.mainMenuItems);

		assertSame(Game.instance, MIDletBridge.getCurrentMIDlet());
		Emulator.choose(8);
		Emulator.await("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Game.instance);
		assertNotSame(Game.instance, MIDletBridge.getCurrentMIDlet());

		// All three flags are set true first, so only loadSettings can make them false again.
		GameAssets.soundEnabled = GameAssets.musicEnabled = GameAssets.vibrateEnabled = true;
		GameAssets.loadSettings();
		assertFalse(GameAssets.soundEnabled);
		assertFalse(GameAssets.musicEnabled);
		assertFalse(GameAssets.vibrateEnabled);
	}
}
