/*
 * Checks movement and world objects in the running MIDlet: walking, jumping, flying and looking
 * with the keypad, the pause menu, a MIDlet pause, another screen taking the display, the barrier,
 * a pushable block, a hint, a carrying platform and a switch-operated door. Each test starts from
 * Emulator.play and polls player states and camera fields that the run loop updates.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class PlayTest {
	@Test
	public void keypadWalksJumpsFliesAndLooks() throws Exception {
		GameCanvas canvas = Emulator.play(5);
		Emulator.onLoop(() -> LevelMap.typeOneCount = 0);
		Player2 player = GameCanvas.player;
		int startX = player.x;
		// 6 and 4 walk, while 2, 3 and 1 jump straight, right and left. Each jump counts once y is
		// under 200 and ends in state 0 back at y 220.
		Emulator.holdUntil(54, "the walk right", () -> player.x > startX);
		int rightX = player.x;
		Emulator.holdUntil(52, "the walk left", () -> player.x < rightX);

		Emulator.holdUntil(50, "the jump", () -> player.y < 200);
		Emulator.await("the landing", () -> player.state == 0 && player.y == 220);
		int fromX = player.x;
		Emulator.holdUntil(51, "the jump right", () -> player.y < 200);
		Emulator.await("the landing", () -> player.state == 0 && player.y == 220);
		assertTrue(player.x > fromX);
		int backX = player.x;
		Emulator.holdUntil(49, "the jump left", () -> player.y < 200);
		Emulator.await("the landing", () -> player.state == 0 && player.y == 220);
		assertTrue(player.x < backX);

		Emulator.place(140, 220);
		// From x 140, 8 starts flight in state 10. Holding 6 moves right in state 12, the state
		// then returns to 10, and 1 leaves flight as jump state 3 facing left.
		Emulator.holdUntil(56, "flying", () -> player.state == 10);
		int x = player.x;
		Emulator.holdUntil(54, "flying right", () -> player.state == 12 && player.x > player.prevX);
		Emulator.await("hovering", () -> player.state == 10);
		assertTrue(player.x > x);
		Emulator.holdUntil(49, "the jump left from flight", () -> player.state == 3);
		assertEquals(-1, player.facing);
		// Waiting for cameraTimer to reach 0 as well lets the camera finish before the next press.
		Emulator.await("the landing", () -> player.state == 0 && canvas.cameraTimer == 0);
		Emulator.holdUntil(56, "flying", () -> player.state == 10);
		// In flight, 4 gives state 11, and 2 ends flight standing in state 0.
		Emulator.holdUntil(52, "flying left", () -> player.state == 11);
		Emulator.holdUntil(50, "standing", () -> player.state == 0);

		// Star sets scrollMode 1 with the camera target 40 pixels above the player, and pound sets
		// mode 2 with it 40 below. The mode returns to 0 once each key is released.
		Emulator.holdUntil(42, "looking up", () -> GameCanvas.scrollMode == 1 && GameCanvas.cameraTargetY == player.y - 40);
		Emulator.await("the camera back", () -> GameCanvas.scrollMode == 0);
		Emulator.holdUntil(35, "looking down", () -> GameCanvas.scrollMode == 2 && GameCanvas.cameraTargetY == player.y + 40);
		Emulator.await("the camera back", () -> GameCanvas.scrollMode == 0 && canvas.cameraTimer == 0);
	}

	@Test
	public void pauseMenuResumes() throws Exception {
		GameCanvas canvas = Emulator.play(5);
		// Key -7 opens the pause menu, whose first item is 2. Item 14 opens settings, 20 goes
		// back, and 2 resumes play.
		Emulator.key(-7);
		Emulator.await("the pause menu", () -> canvas.state == canvas.STATE_MENU);
		assertEquals(2, canvas.menuItems[0]);
		Emulator.choose(14);
		Emulator.await("the settings", () -> canvas.menuItems == canvas.settingsMenuItems);
		Emulator.choose(20);
		Emulator.await("back in the pause menu", () -> canvas.menuItems == canvas.optionsMenuItems);
		Emulator.choose(2);
		Emulator.await("play", () -> canvas.state == canvas.STATE_PLAYING);
	}

	@Test
	public void resumingAfterAPauseKeepsTheGame() throws Exception {
		GameCanvas canvas = Emulator.play(5);
		MIDletAccess access = MIDletBridge.getMIDletAccess();
		// startApp returns early while a screen is current, so pausing and starting again keeps
		// the same canvas, still in the playing state.
		access.pauseApp();
		access.startApp();
		Emulator.onLoop(() -> {});
		assertSame(canvas, Game.display.getCurrent());
		assertEquals(canvas.STATE_PLAYING, canvas.state);
	}

	@Test
	public void anotherScreenOpensThePauseMenuAndTheReturnItsMusic() throws Exception {
		GameCanvas canvas = Emulator.play(5);
		Player music = GameAssets.midiPlayer;
		// A Form taking the display opens the pause menu. Showing the canvas again starts a
		// different midiPlayer.
		Game.display.setCurrent(new Form(""));
		Emulator.await("the pause menu", () -> canvas.state == canvas.STATE_MENU);
		Game.display.setCurrent(canvas);
		Emulator.await("the menu music", () -> GameAssets.midiPlayer != music);
	}

	@Test
	public void barrierFloatsUntilItsChargeRunsOut() throws Exception {
		Emulator.play(2);
		Player2 player = GameCanvas.player;
		// At x 110 on stage 2 the player floats in state 18. 2 makes the player rise, and once
		// chargeLeft is 0 the player sinks in state 19 to the ground.
		Emulator.place(110, 220);
		Emulator.await("floating", () -> player.state == 18);
		Emulator.holdUntil(50, "rising", () -> player.y < 200);
		Emulator.await("sinking when the charge is spent", () -> player.state == 19 && player.chargeLeft == 0);
		Emulator.await("landing", () -> player.state == 0 && player.y == 220);
	}

	@Test
	public void grabPushesAndPullsTheBlock() throws Exception {
		Emulator.play(3);
		Emulator.onLoop(() -> LevelMap.typeOneCount = 0);
		Player2 player = GameCanvas.player;
		// The type-15 block is grabbed with 7 from two pixels to its left (mode 3, state 4). 6
		// pushes it, 4 pulls it back and 7 lets go.
		Actor block = Emulator.find(LevelMap.typeTwoObjects, LevelMap.typeTwoCount, 15);
		Emulator.place(block.x - player.width - 2, 220);
		Emulator.holdUntil(55, "the grab", () -> player.mode == 3 && player.state == 4);
		int x = block.x;
		Emulator.holdUntil(54, "the push", () -> block.x > x);
		int pushed = block.x;
		Emulator.holdUntil(52, "the pull", () -> block.x < pushed);
		Emulator.holdUntil(55, "the release", () -> player.mode == 0);
	}

	@Test
	public void hintShowsItsTextUntilEight() throws Exception {
		GameCanvas canvas = Emulator.play(1);
		// Walking right on stage 1 shows hint string 93. Until 8 is pressed, 6 leaves the player
		// where it is.
		Emulator.holdUntil(54, "the hint", () -> GameAssets.getString((short)93).equals(canvas.currentText));
		int x = GameCanvas.player.x;
		Emulator.hold(54, 200);
		assertEquals(x, GameCanvas.player.x);
		Emulator.key(56);
		Emulator.holdUntil(54, "the walk on", () -> GameCanvas.player.x > x);
	}

	@Test
	public void platformCarriesThePlayer() throws Exception {
		Emulator.play(2);
		Player2 player = GameCanvas.player;
		Actor platform = Emulator.find(LevelMap.typeTwoObjects, LevelMap.typeTwoCount, 12);
		// Set 8 pixels above the type-12 platform in state 5, the player lands on it with onLadder
		// set. The platform then carries the player at least 6 pixels while keeping the player's y
		// equal to its own.
		Emulator.onLoop(() -> {
			LevelMap.typeOneCount = 0;
			player.setPosition(platform.x + 10, platform.y - 8);
			player.setState((byte)5);
		});
		Emulator.await("standing on the platform", () -> player.onLadder && player.state == 0);
		int x = player.x;
		Emulator.await("carried", () -> Math.abs(player.x - x) >= 6);
		assertEquals(platform.y, player.y);
	}

	@Test
	public void switchOpensItsDoorWithACameraPan() throws Exception {
		GameCanvas canvas = Emulator.play(3);
		Emulator.onLoop(() -> LevelMap.typeOneCount = 0);
		Player2 player = GameCanvas.player;
		Actor door = Emulator.find(LevelMap.typeTwoObjects, LevelMap.typeTwoCount, 16);
		// The switch is the list-4 object of type 25. Pressing 2 on it starts a camera pan that
		// opens the type-16 door (pose 0 to 1), and once cameraTimer is back at 0 the player can
		// walk through.
		Actor lever = LevelMap.findObject((byte)4, (byte)25);
		assertEquals(0, door.pose);
		Emulator.place(lever.x, 220);
		Emulator.holdUntil(50, "the camera pan", () -> canvas.cameraTimer != 0);
		Emulator.await("the door open", () -> door.pose == 1);
		Emulator.await("the camera back", () -> canvas.cameraTimer == 0);
		Emulator.place(door.x - player.width - 4, 220);
		Emulator.holdUntil(54, "the player through the door", () -> player.x > door.x);
	}
}
