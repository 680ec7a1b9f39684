import javax.microedition.lcdui.Graphics;

/**
 * The splash screen's loading bar: a strip that fills as the loaders advance it, counted in
 * percent of its width.
 */
public final class LoadProgress {
	private final int x;
	private final int y;
	private final int width;
	private final int height;
	private int percent;

	public LoadProgress(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final void advance(int amount) {
		percent += amount;
	}

	public final void draw(Graphics g) {
		g.setColor(0);
		g.fillRect(x, y, width, height);
		g.setColor(0xFFFFFF);
		// Black under the whole strip first, then the filled part in integer pixels: width 120 at
		// 33 percent fills 39.
		g.fillRect(x, y, width * percent / 100, height);
	}
}
