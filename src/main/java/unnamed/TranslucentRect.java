package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws a solid color by filling in a rectangle with a given alpha value.
 */

public final class TranslucentRect extends AnimatedSprite {

	private int color;
	private int alpha;
	private int rectWidth;
	private int rectHeight;
	private int[] buffer;

	public TranslucentRect(int rgb, int w, int h) {
		color = rgb;
		alpha = 255;
		setSize4(w, h);
	}

	public final void setSize4(int w, int h) {
		if (w < 0) {
			w = -w;
		}

		if (h < 0) {
			h = -h;
		}

		// The image buffer might need to be expanded when
		// the width of the box increases.
		if (w > rectWidth) {
			buffer = null;
		}

		rectWidth = w;
		rectHeight = h;
	}

	public final int getMinWidth() {
		return rectWidth;
	}

	public final int getMinHeight() {
		return rectHeight;
	}

	public final void paint(Graphics graphics) {
		if (!isOnScreen())
			return;

		int posX = this.posX;
		int posY = this.posY;
		int fillY;
		fillY = posY + rectHeight;
		// Check if transparency has to be drawn, which requires
		// additional operations.
		if (alpha < 255) {
			// Create a translucent color so it can be blended onto
			// the background.
			int newColor = color | (alpha << 24);
			if (buffer == null) {
				buffer = new int[rectWidth * 8];
			}
			if (buffer[0] != newColor) {
				for (int i = buffer.length - 1; i >= 0; --i) {
					buffer[i] = newColor;
				}
			}

			// Draw the rectangle using the RGB buffer
			int i;
			for (i = fillY - 8; i >= posY; i -= 8) {
				graphics.drawRGB(buffer, 0, rectWidth, posX, i, rectWidth, 8, true);
			}
			if (i < fillY) {
				graphics.drawRGB(buffer, 0, rectWidth, posX, posY, rectWidth, i + 8 - posY, true);
			}
		} else {
			graphics.setColor(color);
			graphics.fillRect(posX, posY, rectWidth, rectHeight);
		}
	}

}
