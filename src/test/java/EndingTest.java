/*
 * Plays through the cutscenes and endings: a cutscene door on stage 4, the boss of stage 11, the
 * last cutscene on stage 17, and a game over whose score earns a name. The lines helper collects
 * each line as its cutsceneSpeed and text, pressing 5 until cutscenePhase leaves 4. The tests
 * compare that record with strings from GameAssets.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EndingTest {
	/** Advances the cutscene's lines with 5, collecting each line's speaker and string id. */
	private static String lines(GameCanvas canvas) throws Exception {
		StringBuilder seen = new StringBuilder();
		Emulator.await("the first line", () -> GameCanvas.cutscenePhase == 4);
		// The run loop sets the line on the frame after the phase turns to 4.
		Thread.sleep(200);
		// The text is compared by identity, so any new string the run loop puts in currentText
		// counts as the next line.
		while (GameCanvas.cutscenePhase == 4) {
			String text = canvas.currentText;
			seen.append(GameCanvas.cutsceneSpeed).append(':').append(text).append('|');
			Thread.sleep(100);
			Emulator.key(53);
			Emulator.await("the next line", () -> GameCanvas.cutscenePhase != 4 || canvas.currentText != text);
		}
		return seen.toString();
	}

	@Test
	public void cutsceneDoorShowsItsLinesThenPlayResumes() throws Exception {
		GameCanvas canvas = Emulator.play(4);
		Emulator.onLoop(() -> LevelMap.typeOneCount = 0);
		// The door is the list-4 object of type 28. Walking into it from 20 pixels to its left
		// opens the curtains, and in walk-in phase 3 the player's homeX is the door's x.
		Actor door = LevelMap.findObject((byte)4, (byte)28);
		Emulator.place(door.x - 20, 220);
		Emulator.hold(54, 200);
		Emulator.await("the curtains", () -> canvas.state == canvas.STATE_CUTSCENE);
		Emulator.await("the walk in", () -> GameCanvas.cutscenePhase == 3);
		assertEquals(door.x, GameCanvas.player.homeX);
		// The expected lines pair cutsceneSpeed values -1, 2 and 0 with strings 96, 97 and 99.
		// Afterwards the player stands at least 60 pixels right of the door.
		assertEquals("-1:" + GameAssets.getString((short)96) + "|2:" + GameAssets.getString((short)97) + "|0:" + GameAssets.getString((short)99) + "|", lines(canvas));
		assertTrue(GameCanvas.player.x - door.x >= 60);
		Emulator.await("play", () -> canvas.state == canvas.STATE_PLAYING);
	}

	@Test
	public void theUnhurtBossUnlocksStageElevenWhenItWins() throws Exception {
		GameCanvas canvas = Emulator.play(11);
		// The boss is list-1 type 6. One shot from 60 pixels away must make it flash while its
		// health stays at maxHealth.
		Actor boss = LevelMap.findObject((byte)1, (byte)6);
		Emulator.place(boss.x - 60, 220);
		Emulator.key(53);
		Emulator.await("the boss hit", () -> boss.flashTicks > 0);
		assertEquals(boss.maxHealth, boss.health);
		Emulator.holdUntil(54, "the boss's cutscene", () -> canvas.state == canvas.STATE_CUTSCENE);
		assertEquals("6:" + GameAssets.getString((short)100) + "|0:" + GameAssets.getString((short)101) + "|2:" + GameAssets.getString((short)98) + "|3:" + GameAssets.getString((short)102) + "|", lines(canvas));
		Emulator.await("play", () -> canvas.state == canvas.STATE_PLAYING);
		// After its cutscene the boss no longer harms on contact, and the exit at x 340 moves on
		// to stage 12.
		assertEquals(0, boss.contactDamage);
		Emulator.place(340, 220);
		Emulator.key(55);
		Emulator.await("stage 12", () -> GameCanvas.stage == 12);
		Emulator.key(53);
		Emulator.await("play", () -> canvas.state == canvas.STATE_PLAYING);
	}

	@Test
	public void theLastCutsceneEndsTheGameAndResetsTheSave() throws Exception {
		GameCanvas canvas = Emulator.play(17);
		// The score is set to 0 before the last cutscene. After its lines the score table opens,
		// key 5 returns to the menu, and the save reads stage 1 with three lives.
		Emulator.onLoop(() -> GameCanvas.player.progress = 0);
		Emulator.holdUntil(54, "the last cutscene", () -> canvas.state == canvas.STATE_CUTSCENE);
		lines(canvas);
		Emulator.await("the score table", () -> canvas.state == canvas.STATE_INFO);
		Emulator.key(53);
		Emulator.await("the menu", () -> canvas.state == canvas.STATE_MENU);
		Player2 saved = new Player2((byte)0);
		assertEquals(1, GameAssets.loadGame(saved));
		assertEquals(3, saved.lives);

		// The reset is spent: the next game's score table leaves its stage alone.
		Emulator.play(5);
		// The score table taken from the pause menu of a stage-5 game returns to the pause menu
		// with the stage still at 5.
		Emulator.menu();
		Emulator.choose(4);
		Emulator.await("the score table", () -> canvas.state == canvas.STATE_INFO);
		Emulator.key(53);
		Emulator.await("the pause menu", () -> canvas.state == canvas.STATE_MENU);
		assertEquals(5, GameCanvas.stage);
	}

	@Test
	public void gameOverWithARankingScoreTakesAName() throws Exception {
		GameCanvas canvas = Emulator.play(2);
		// With one life left, a score of 170 and no enemies, the walk from x 150 is expected to
		// end the game in the name-entry state.
		Emulator.onLoop(() -> {
			LevelMap.typeOneCount = 0;
			GameCanvas.player.lives = 1;
			GameCanvas.player.progress = 170;
		});
		Emulator.place(150, 220);
		Emulator.hold(54, 300);
		Emulator.await("the name entry", () -> canvas.state == canvas.STATE_PASSWORD);
		// This key sequence, ended by -7, must store the name "BA 9 " with score 170 in slot 1 of
		// the table.
		Emulator.key(50);
		Emulator.key(50);
		Emulator.key(56);
		Emulator.key(53);
		Emulator.key(50);
		Emulator.key(54);
		Emulator.key(54);
		Emulator.key(56);
		Emulator.key(52);
		Emulator.key(-7);
		Emulator.await("the score table", () -> canvas.state == canvas.STATE_INFO);
		assertEquals("BA 9 ", GameAssets.highScoreNames[1]);
		assertEquals(170, GameAssets.highScores[1]);
		// Reading the table back from the "tsbase" store must give the same entry.
		GameAssets.initScores("tsbase", (byte)3);
		assertEquals("BA 9 ", GameAssets.highScoreNames[1]);
		assertEquals(170, GameAssets.highScores[1]);
	}
}
