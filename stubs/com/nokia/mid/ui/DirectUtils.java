package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves: wraps a MIDP 2.0 Graphics
 * so that FLIP_HORIZONTAL draws the image mirrored.
 */
public final class DirectUtils {
	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
				// Other manipulations draw unchanged, unlike Nokia's.
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), manipulation == FLIP_HORIZONTAL ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, x, y, anchor);
			}
		};
	}
}
