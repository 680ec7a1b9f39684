import static org.junit.Assert.assertSame;

import org.junit.Test;

public class GameStartTest {
	@Test
	public void midletStartsAndShowsTheSplash() throws Exception {
		GameCanvas canvas = Emulator.start();
		assertSame(Game.instance, Game.midlet);
		Emulator.await("the splash state", () -> canvas.state == canvas.STATE_SPLASH);
	}
}
