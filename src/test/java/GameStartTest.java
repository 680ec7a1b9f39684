/*
 * Checks that starting the MIDlet brings the canvas to its splash state.
 */
import org.junit.Test;

public class GameStartTest {
	@Test
	public void midletStartsAndShowsTheSplash() throws Exception {
		GameCanvas canvas = Emulator.start();
		Emulator.await("the splash state", () -> canvas.state == canvas.STATE_SPLASH);
	}
}
