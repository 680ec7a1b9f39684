import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it reads the pak indexes, the strings and the settings, then shows
 * GameCanvas, whose run loop does the rest.
 */
public final class Game extends MIDlet {
	public static Game instance;
	public static Display display;

	public Game() {
		instance = this;
	}

	protected final void startApp() {
		display = Display.getDisplay(this);
		// Resumed after pauseApp: the canvas is still current and carries on where it was.
		if (display.getCurrent() != null) {
			return;
		}

		// A loader that throws is ignored and the canvas is still shown, but the loaders after it
		// do not run.
		try {
			GameAssets.loadIndexes();
			GameAssets.loadStrings();
			GameAssets.loadSettings();
		} catch (Exception e) {
		}

		display.setCurrent(new GameCanvas());
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
	}

	/** Saves the settings and ends the MIDlet. */
	public final void quit() {
		// A failed save does not stop the MIDlet from ending.
		try {
			GameAssets.saveSettings();
		} catch (Exception e) {
		}

		notifyDestroyed();
	}
}
