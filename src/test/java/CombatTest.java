/*
 * Drives the running MIDlet through Emulator to check combat: shots that kill an enemy or break a
 * block, the fire cooldown and bullet limit, enemy movement and shots, contact damage, crashes
 * back to the checkpoint, the star bonus and the exit's rule for moving on. Each test starts a
 * stage with Emulator.play and changes game state only inside Emulator.onLoop, so the change lands
 * between two turns of the run loop. It then presses keys and polls the static state that
 * GameCanvas, LevelMap and the player share.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CombatTest {
	@Test
	public void bulletsKillAnEnemyForItsScoreEffectAndDrop() throws Exception {
		// Stage 5's first type-one object is the target. Emulator.place puts the player 60 pixels
		// to its left on the ground line, facing right, so the shots head at it.
		Emulator.play(5);
		Player2 player = GameCanvas.player;
		Actor enemy = LevelMap.typeOneObjects[0];
		Emulator.place(enemy.x - 60, 220);
		// Score and pickup count are taken before firing, so the kill's gains can be checked as
		// differences.
		int score = player.progress;
		int pickups = LevelMap.typeThreeCount;
		// Up to ten presses of 5, each followed by up to 35 polls 10 ms apart, stop as soon as the
		// enemy is no longer alive.
		for (int shot = 0; shot < 10 && enemy.alive; shot++) {
			Emulator.key(53);
			for (int wait = 0; wait < 35 && enemy.alive; wait++) {
				Thread.sleep(10);
			}
		}
		// The kill's effect plays for a few frames where the enemy fell.
		assertEquals(enemy.x, Emulator.find(LevelMap.typeFiveObjects, LevelMap.typeFiveCount, 32).x);
		assertEquals(score + enemy.scoreValue, player.progress);
		// The kill appends exactly one object to the type-three list, and that new entry, at the
		// old count, has type 23.
		assertEquals(pickups + 1, LevelMap.typeThreeCount);
		assertEquals(23, LevelMap.typeThreeObjects[pickups].type);
	}

	@Test
	public void fireKeepsItsCooldownAndBulletLimit() throws Exception {
		Emulator.play(5);
		// Zeroing the type-one count once, between loop turns, takes the stage's enemies out of
		// play, so only firing decides the bullets counted below.
		Emulator.onLoop(() -> LevelMap.typeOneCount = 0);
		Player2 player = GameCanvas.player;
		long last = player.lastFireTime;
		int most = 0;
		// Thirty presses 40 ms apart come faster than the cooldown allows. Whenever lastFireTime
		// moves, the gap must exceed coolTime * 10 + 200 ms; a coolTime of 5, for example, needs
		// more than 250 ms.
		for (int i = 0; i < 30; i++) {
			Emulator.key(53);
			Thread.sleep(40);
			if (player.lastFireTime != last) {
				assertTrue(player.lastFireTime - last > player.coolTime * 10 + 200);
				last = player.lastFireTime;
			}
			// A bullet is in flight when its slot in player.bullets is filled and alive; the peak
			// over all presses is kept in most.
			int flying = 0;
			for (Actor bullet : player.bullets) {
				flying += bullet != null && bullet.alive ? 1 : 0;
			}
			most = Math.max(most, flying);
		}
		// The peak must equal power + 1: the limit is reached and never passed, so a power of 0
		// means one bullet at a time.
		assertEquals(player.power + 1, most);
	}

	@Test
	public void bulletsBreakTheBreakableBlock() throws Exception {
		Emulator.play(4);
		Emulator.onLoop(() -> LevelMap.typeOneCount = 0);
		Player2 player = GameCanvas.player;
		// The first type-19 object of stage 4's type-two list is the breakable block, and the
		// player stands 40 pixels to its left.
		Actor block = Emulator.find(LevelMap.typeTwoObjects, LevelMap.typeTwoCount, 19);
		Emulator.place(block.x - 40, 220);
		// The last quarter of its health shows the broken pose, which no longer stops a bullet.
		for (int shot = 0; shot < 10 && block.pose != 3; shot++) {
			Emulator.key(53);
			// The 350 ms between presses give each bullet time to reach the block before the next
			// shot.
			Thread.sleep(350);
		}
		assertEquals(3, block.pose);
		// Holding 6 until the player's x passes the block's right edge shows that the broken pose
		// no longer stands in the way.
		Emulator.holdUntil(54, "the player past the block", () -> player.x > block.x + block.width);
	}

	@Test
	public void enemiesMoveByTheirModesAndShoot() throws Exception {
		// On stage 1 the first type-one object is watched. Its shot is told apart as a live object
		// in Physics.pool whose kind equals that object's type.
		Emulator.play(1);
		Actor walker = LevelMap.typeOneObjects[0];
		int x = walker.x;
		Emulator.await("the walker to move", () -> walker.x != x);
		Emulator.await("its shot", () -> {
			for (Actor shot : Physics.pool) {
				if (shot != null && shot.alive && shot.kind == walker.type) {
					return true;
				}
			}
			return false;
		});

		// Stage 3 has a type-8 object, which must close its horizontal gap to the player, and a
		// type-9 object, which must change its y.
		Emulator.play(3);
		Actor chaser = Emulator.find(LevelMap.typeOneObjects, LevelMap.typeOneCount, 8);
		Actor patrol = Emulator.find(LevelMap.typeOneObjects, LevelMap.typeOneCount, 9);
		int gap = Math.abs(chaser.x - GameCanvas.player.x);
		int y = patrol.y;
		Emulator.await("the chaser to close in", () -> Math.abs(chaser.x - GameCanvas.player.x) < gap);
		Emulator.await("the patrol to move up or down", () -> patrol.y != y);
	}

	@Test
	public void contactCostsEnergyThenFlashesInvulnerable() throws Exception {
		Emulator.play(1);
		Player2 player = GameCanvas.player;
		Actor enemy = LevelMap.typeOneObjects[0];
		// Both are pinned to 220, 220 in a single loop turn, with the enemy's mode and subtype
		// zeroed, so they overlap from the next frame on.
		Emulator.onLoop(() -> {
			enemy.mode = 0;
			enemy.subtype = 0;
			enemy.setPosition(220, 220);
			player.setPosition(220, 220);
		});
		// The first contact takes exactly one point off maxEnergy and leaves flashTicks counting
		// down from a positive value.
		Emulator.await("the hit", () -> player.health == Player2.maxEnergy - 1);
		assertTrue(player.flashTicks > 0);
		// Still touching the enemy, but flashing for 20 frames: no more damage half way through.
		Emulator.await("half the flash", () -> player.flashTicks <= 10);
		assertEquals(Player2.maxEnergy - 1, player.health);
		// Once the flash has run out, the same overlap costs a second point.
		Emulator.await("the next hit", () -> player.health == Player2.maxEnergy - 2);
	}

	@Test
	public void hazardAndFallingCrashToTheCheckpoint() throws Exception {
		Emulator.play(1);
		Emulator.onLoop(() -> LevelMap.typeOneCount = 0);
		Player2 player = GameCanvas.player;
		int lives = player.lives;
		// Standing at x 190 on stage 1 is expected to set the checkpoint, seen as homeX becoming
		// 200.
		Emulator.place(190, 220);
		Emulator.await("the checkpoint", () -> player.homeX == 200);
		// Walking right from x 250 for 300 ms ends in the crash state 8. The respawn then costs
		// one life and puts the player back at the checkpoint's x of 200.
		Emulator.place(250, 220);
		Emulator.hold(54, 300);
		Emulator.await("the crash", () -> player.state == 8);
		Emulator.await("the respawn", () -> player.lives == lives - 1);
		assertEquals(200, player.x);

		Emulator.play(3);
		Emulator.onLoop(() -> LevelMap.typeOneCount = 0);
		int left = player.lives;
		// Dropped at x 242 on stage 3, the player falls below y 220. The respawn costs a life and
		// stands the player at 40, 220.
		Emulator.place(242, 220);
		Emulator.await("the fall", () -> player.y > 220);
		Emulator.await("the respawn", () -> player.lives == left - 1);
		assertEquals(40, player.x);
		assertEquals(220, player.y);
	}

	@Test
	public void everyThirdStarGivesALife() throws Exception {
		Emulator.play(1);
		Player2 player = GameCanvas.player;
		Emulator.onLoop(() -> GameAssets.vibrateEnabled = false);
		int lives = player.lives;
		int score = player.progress;
		// Holding 6 for 1.3 s on stage 1 walks the player over three stars, worth 24 points in
		// all. The third star adds a life, sets bonusCount back to 0 and shows string 26 as the
		// message.
		Emulator.hold(54, 1300);
		Emulator.await("three stars", () -> player.progress == score + 24);
		assertEquals(lives + 1, player.lives);
		assertEquals(0, player.bonusCount);
		assertEquals(GameAssets.getString((short)26), GameCanvas.messageText);
	}

	@Test
	public void exitOpensTheNextStageOnlyWithEveryExtra() throws Exception {
		GameCanvas canvas = Emulator.play(4);
		Player2 player = GameCanvas.player;
		// At x 340 on stage 4, key 7 at the exit shows string 67 and leaves the stage at 4; key 8
		// is then sent to close the message.
		Emulator.place(340, 220);
		Emulator.key(55);
		Emulator.await("the locked message", () -> GameAssets.getString((short)67).equals(canvas.currentText));
		assertEquals(4, GameCanvas.stage);
		Emulator.key(56);

		Emulator.play(1);
		// On stage 1, key 5 fires just before key 7 takes the exit, so a bullet is still in flight
		// when the stage-clear panel opens.
		Emulator.place(340, 220);
		Emulator.key(53);
		Emulator.key(55);
		Emulator.await("the stage clear panel", () -> canvas.state == canvas.STATE_PANEL);
		Emulator.await("stage 2", () -> GameCanvas.stage == 2);
		// The shot still in the air at the exit does not fly on into stage 2.
		Emulator.onLoop(() -> {});
		assertFalse(player.bullets[0].alive);
		// Key 5 leaves the panel. A fresh Player2 then loads a save that names stage 2.
		Emulator.key(53);
		Emulator.await("play", () -> canvas.state == canvas.STATE_PLAYING);
		assertEquals(2, GameAssets.loadGame(new Player2((byte)0)));
	}
}
