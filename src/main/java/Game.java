import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it reads the pak indexes, the strings and the settings, then shows
 * GameCanvas, whose run loop does the rest.
 */
public final class Game extends MIDlet {
	public static MIDlet midlet;
	public static Game instance;
	public static Display display;

	public Game() {
		midlet = this;
		instance = this;
	}

	protected final void startApp() {
		display = Display.getDisplay(this);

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
		try {
			GameAssets.saveSettings();
		} catch (Exception e) {
		}

		notifyDestroyed();
	}
}
