/*
 * Checks game rules straight against a stage loaded from the generated data: box overlap, a fall
 * landing on the floor, an enemy's shoot-then-walk cycle, pickup effects, shot sparks at walls,
 * drawing tiles on a wider screen, and reading a pak section from a slow stream. Each test first
 * calls Emulator.loaded, then drives the static game classes by hand, so the tests share static
 * state such as GameCanvas.player, Physics.pool and GameCanvas.screenWidth.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules that play rests on, run on a loaded stage while the MIDlet waits on its title prompt. */
public class RulesTest {
	/**
	 * Builds a bare actor and sets its box by hand; the collision checks below vary only x, y,
	 * width and height.
	 */
	private static Actor box(int x, int y, int width, int height) {
		Actor actor = new Actor((byte)2, (byte)1, x, y, (byte)0, (short)0, (byte)0, (short)0, (short)0, (short)0, (byte)0);
		actor.width = (short)width;
		actor.height = (short)height;
		return actor;
	}

	@Test
	public void collisionsNeedOverlap() throws Exception {
		Emulator.loaded();
		Actor a = box(0, 20, 10, 10);
		// Box a spans x 0 to 10, so a box starting at 10 only meets its edge and does not collide,
		// while one at 9 overlaps by a pixel; the next two checks repeat this on y.
		assertFalse(GameCanvas.collidesWith(a, box(10, 20, 10, 10)));
		assertTrue(GameCanvas.collidesWith(a, box(9, 20, 10, 10)));
		assertFalse(GameCanvas.collidesWith(a, box(0, 10, 10, 10)));
		assertTrue(GameCanvas.collidesWith(a, box(0, 11, 10, 10)));
		// These boxes lie 2 pixels apart (10 to 12), so a margin of 3 is enough to count them as
		// touching.
		assertTrue(GameCanvas.collidesWithMargin(a, box(12, 20, 10, 10), (short)3));
	}

	@Test
	public void aFallLandsOnTheFloorRow() throws Exception {
		GameCanvas canvas = Emulator.loaded();
		LevelMap.loadLevel(canvas, (byte)5);
		Player2 player = GameCanvas.player;
		// Walking off a ledge three cells up: the steps of state 7 add up to the floor row.
		player.setPosition(100, 160);
		player.setState((byte)7);
		// The 40-frame cap stops a fall that never ends from looping forever, and the asserts then
		// report where it stopped.
		for (int frame = 0; frame < 40 && player.state != 0; frame++) {
			player.update();
		}
		assertEquals(0, player.state);
		assertEquals(220, player.y);
		assertTrue(player.hasSupport());
	}

	@Test
	public void attackCycleShootsThenWalksOn() throws Exception {
		GameCanvas canvas = Emulator.loaded();
		LevelMap.loadLevel(canvas, (byte)1);
		// Clears the shot pool, so the first shot the enemy fires is expected in pool slot 0.
		Physics.deactivateAll();
		Actor enemy = LevelMap.typeOneObjects[0];
		Physics.updateActor(enemy);
		assertEquals(1, enemy.phase);
		assertEquals(0, enemy.mode);
		// Only a range is asserted for the cooldown, not an exact value.
		assertTrue(enemy.cooldown >= 1 && enemy.cooldown <= 29);
		assertEquals(4, Physics.pool[0].kind);
		assertEquals(8, Physics.pool[0].mode);
		assertEquals(enemy.subtype, Physics.pool[0].contactDamage);
		// Updates for at most 10 more frames, waiting for the enemy to leave phase 1 and walk on
		// in mode 1.
		for (int frame = 0; frame < 10 && enemy.phase == 1; frame++) {
			Physics.updateActor(enemy);
		}
		assertEquals(0, enemy.phase);
		assertEquals(1, enemy.mode);
	}

	/**
	 * Drops a list-3 pickup of the given type on the player and collects it at once; respawn goes
	 * into the pickup's timer, which a type-24 extra carries over into its cooldown.
	 */
	private static void collect(Player2 player, int type, int respawn) {
		byte slot = LevelMap.addObject((byte)3, (byte)type, (byte)3, player.x, player.y, (byte)0, (short)0, (byte)0, (short)0, (short)0, (short)0, (byte)0);
		LevelMap.typeThreeObjects[slot].timer = (byte)respawn;
		player.pickupSlot = slot;
		player.collectItem();
	}

	@Test
	public void pickupsApplyTheirEffects() throws Exception {
		GameCanvas canvas = Emulator.loaded();
		LevelMap.loadLevel(canvas, (byte)5);
		Player2 player = GameCanvas.player;
		// Starts from a reset player, so the counts checked below begin from their reset values.
		player.reset();
		player.health = 2;
		collect(player, 20, 0);
		assertEquals(Player2.maxEnergy, player.health);
		collect(player, 21, 0);
		collect(player, 21, 0);
		// Three type-21 pickups raise the level to 2 and the cool time to 4.
		collect(player, 21, 0);
		assertEquals(2, player.level);
		assertEquals(4, player.coolTime);
		collect(player, 22, 0);
		assertEquals(18, player.state);
		assertEquals(Player2.chargeMax, player.chargeLeft);
		int lives = player.lives;
		collect(player, 23, 0);
		collect(player, 23, 0);
		assertEquals(lives, player.lives);
		// The first two type-23 pickups leave lives unchanged, and this third one adds a life.
		collect(player, 23, 0);
		assertEquals(lives + 1, player.lives);
		collect(player, 24, 40);
		assertEquals(1, player.extraCount);
		Actor extra = LevelMap.typeThreeObjects[player.pickupSlot];
		assertTrue(extra.alive && extra.dormant && !extra.visible);
		assertEquals(40, extra.cooldown);
		// Collecting the same extra again while it lies dormant does not count it a second time.
		player.collectItem();
		assertEquals(1, player.extraCount);
	}

	@Test
	public void aShotThatHitsAWallSparksAtTheWall() throws Exception {
		GameCanvas canvas = Emulator.loaded();
		LevelMap.loadLevel(canvas, (byte)5);
		// From x 365 the path meets the right border wall, and blockedTile reports 380, the left
		// edge of column 19 (19 × 20).
		assertFalse(Physics.isPathClear(365, 200, (short)10, (short)10, (byte)8, (byte)1, true));
		assertEquals(380, Physics.blockedTile);

		Actor right = new Actor((byte)34, (byte)2, 366, 210, (byte)8, (short)0, (byte)0, (short)5, (short)0, (short)10, (byte)8);
		Actor.setAnimation(right, (byte)0, true, (byte)-1);
		Physics.updateActor(right);
		// The shot dies on its first update, and the spark, the first type-five object, is placed
		// at the wall edge 380 rather than at the shot's own x.
		assertFalse(right.visible || right.alive);
		assertEquals(380, LevelMap.typeFiveObjects[0].x);

		Actor left = new Actor((byte)34, (byte)2, 26, 210, (byte)8, (short)0, (byte)0, (short)5, (short)0, (short)10, (byte)8);
		left.moveDir = -1;
		Actor.setAnimation(left, (byte)3, true, (byte)-1);
		Physics.updateActor(left);
		// A shot moving left sparks at 16, inside the left border column, which spans x 0 to 20.
		assertEquals(16, LevelMap.typeFiveObjects[1].x);
	}

	@Test
	public void aWideScreenDrawsTheBackgroundRow() throws Exception {
		GameCanvas canvas = Emulator.loaded();
		LevelMap.loadLevel(canvas, (byte)1);
		int width = GameCanvas.screenWidth;
		// Widens the screen to 240 for this one draw. The finally block restores the width because
		// screenWidth is static and later tests read it. The test passes if the drawing throws
		// nothing.
		GameCanvas.screenWidth = 240;
		try {
			LevelMap.drawTiles(Image.createImage(240, 240).getGraphics(), (byte)1);
		} finally {
			GameCanvas.screenWidth = width;
		}
	}

	@Test
	public void aSectionIsReadWholeFromAStreamThatGivesLittleAtATime() throws Exception {
		byte[] pak = new byte[40];
		for (int i = 0; i < pak.length; i++) {
			pak[i] = (byte)i;
		}
		// Each read hands back at most 3 bytes, so readSection must keep reading until all 30
		// bytes are in.
		InputStream trickle = new ByteArrayInputStream(pak) {
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 3));
			}
		};
		// Offset 5, length 30: each byte holds its own index, so the section must run from 5 to
		// 34.
		byte[] section = GameAssets.readSection(trickle, 5, 30);
		assertEquals(5, section[0]);
		assertEquals(34, section[29]);
	}
}
