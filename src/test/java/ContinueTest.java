/*
 * Checks Continue, New Game and the HUD in the running MIDlet. Continue starts stage 1 when
 * nothing is saved and restores the saved stage and player otherwise, while New Game rewrites the
 * save. The HUD test compares pixels of a painted screen with pixels of the source images.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ContinueTest {
	@Test
	public void continueStartsANewGameWithoutASaveAndLoadsOneAfter() throws Exception {
		GameCanvas canvas = Emulator.menu();
		Emulator.choose(3);
		Emulator.await("a new game", () -> canvas.state == canvas.STATE_PLAYING);
		assertEquals(1, GameCanvas.stage);
		assertEquals(0, GameCanvas.player.progress);

		// A save at stage 3 with three lives, health 2, score 50 and level 1 is written straight
		// through GameAssets for Continue to read.
		Player2 saved = new Player2((byte)0);
		saved.lives = 3;
		saved.health = 2;
		saved.progress = 50;
		saved.level = 1;
		GameAssets.saveGame(saved, (byte)3);
		Emulator.menu();
		Emulator.choose(3);
		Emulator.await("stage 3", () -> canvas.state == canvas.STATE_PLAYING && GameCanvas.stage == 3);
		// Continuing respawns the player: one life goes and the energy is full again.
		assertEquals(2, GameCanvas.player.lives);
		assertEquals(Player2.maxEnergy, GameCanvas.player.health);
		assertEquals(50, GameCanvas.player.progress);
		assertEquals(1, GameCanvas.player.level);

		// Item 1 starts stage 1 and rewrites the save, which then loads as stage 1 with three
		// lives and no score.
		Emulator.menu();
		Emulator.choose(1);
		Emulator.await("stage 1", () -> canvas.state == canvas.STATE_PLAYING && GameCanvas.stage == 1);
		Player2 reset = new Player2((byte)0);
		assertEquals(1, GameAssets.loadGame(reset));
		assertEquals(3, reset.lives);
		assertEquals(0, reset.progress);
	}

	/**
	 * Reads one ARGB pixel with getRGB over a one-by-one region, using a scan length of 1.
	 */
	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0];
	}

	@Test
	public void hudShowsEnergyAndExtras() throws Exception {
		GameCanvas canvas = Emulator.play(4);
		Image screen = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
		// Reference colours come from the cursor image at 130, 5 and from image slot 3 at 60, 5.
		// Painting inside onLoop draws a frame between two turns of the run loop.
		int energy = pixel(GameAssets.cursorImage, 130, 5);
		int extras = pixel(GameAssets.images[3], 60, 5);
		Emulator.onLoop(() -> canvas.paint(screen.getGraphics()));
		assertEquals(energy, pixel(screen, 10, 2));
		assertEquals(extras, pixel(screen, 5, GameCanvas.screenHeight - 5));
		Emulator.onLoop(() -> {
			GameCanvas.player.health = 1;
			canvas.paint(screen.getGraphics());
		});
		// With health at 1, the pixel at 10, 2 loses the energy colour while the one at 10, 17
		// keeps it.
		assertNotEquals(energy, pixel(screen, 10, 2));
		assertEquals(energy, pixel(screen, 10, 17));
	}
}
