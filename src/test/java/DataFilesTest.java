/*
 * Checks, from a fresh start, that the splash loads everything before the title prompt (subStage
 * 3). At that point the player exists, the listed image slots and the title and cursor images are
 * set, there are 41 animation types and string 24 reads "Press 0". Each of stages 1 to 17 must
 * load and hold a list-4 object of type 29. Key 0 and New Game must then leave the player standing
 * on stage 1 at y 220 with support.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DataFilesTest {
	@Test
	public void splashLoadsEveryResourceAndEveryStageAndNewGameStandsOnStageOne() throws Exception {
		GameCanvas canvas = Emulator.start();
		Emulator.await("the title prompt", () -> canvas.subStage == 3);
		// The player is made last in the splash's loading block, after every table, image and sound.
		assertNotNull(GameCanvas.player);
		for (int slot : new int[] {0, 1, 2, 3, 4, 5, 6, 23}) {
			assertNotNull("image slot " + slot, GameAssets.images[slot]);
		}
		assertNotNull(GameAssets.titleImage);
		assertNotNull(GameAssets.cursorImage);
		assertEquals(41, Actor.blockData.length);
		assertEquals("Press 0", GameAssets.getString((short)24));
		for (byte stage = 1; stage <= 17; stage++) {
			assertTrue("stage " + stage, LevelMap.loadLevel(canvas, stage));
			assertNotNull("exit on stage " + stage, LevelMap.findObject((byte)4, (byte)29));
		}

		Emulator.key(48);
		Emulator.await("the main menu", () -> canvas.state == canvas.STATE_MENU);
		Emulator.choose(1);
		Emulator.await("stage 1", () -> canvas.state == canvas.STATE_PLAYING);
		assertEquals(1, GameCanvas.stage);
		Emulator.await("the player standing", () -> GameCanvas.player.state == 0 && GameCanvas.player.onGround);
		assertEquals(220, GameCanvas.player.y);
		assertTrue(GameCanvas.player.hasSupport());
	}
}
