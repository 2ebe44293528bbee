package unnamed;

import javax.microedition.lcdui.Graphics;

public final class InputIndicator extends ScreenItem {

	String hint = null;
	private String text = null;
        private int cursorPos = 0;
	TextFont font = null;
	boolean skipNextHide = false;

	// style
        int backgroundColor = 0;
	int textColor = 0xFFFFFF;
	int borderColor = 0xFFFFFF;
	int labelBackground = 0;
	int charColor = 0xFFFFFF;
	int cursorColor = 0xFFFFFF;
	int cursorBorder = 0xFFFFFF;
	int barX = 0, barY = 0, barWidth = 0;

	public InputIndicator() { }

	/**
	 *	Sets the text this info bar should
	 *	present, sets it to null to hide it.
	 */
	public final void setText(String text, int cursorPos) {
            this.text = text; this.cursorPos = cursorPos;
	}

	public final void onShow() {
	}

	public final void setStyle(KeyState keys) {
	}

	public final void paint(Graphics g) {
		super.paint(g);

		// draw hint
		if(font != null && hint != null && hint.length() > 0) {
			// calc hint box
			int longestHint = Math.max(font.stringWidth(" Aa "),font.stringWidth(" 123"));
			int shapeH = font.getHeight() + 3;
			int shapeW = longestHint;
			int shapeX = barX + (barWidth-shapeW)/2;
			int shapeY = barY - shapeH;

			// render box
			g.setColor(backgroundColor);
			g.fillRect(shapeX,shapeY,shapeW,shapeH);

			// render hint
			g.setColor(textColor);
			font.drawString(g, hint, shapeX+shapeW/2, shapeY+2, Graphics.HCENTER | Graphics.TOP);

			// render border
			g.setColor(borderColor);
			g.drawRect(shapeX, shapeY, shapeW,shapeH);
		}

		// draw text
		if(font != null && text != null && text.length() > 0) {
			// get dimensions
			int shapeX = 0, shapeW = 8 + (text.length()-1)+font.stringWidth(text);
			int shapeH = font.getHeight() + 3;

			// shape X is aligned to the right edge of the bar
			shapeX = (barX + barWidth)-shapeW;
			int shapeY = barY - shapeH;

			// draw text background shape
			g.setColor(labelBackground);
			g.fillRect(shapeX,shapeY,shapeW,shapeH);

			// draw text
			int x = shapeX + 2;
                        for(int i = 0; i < text.length(); i++) {
                            char c = text.charAt(i);
                            int w = font.charWidth(c);
                            if(i == cursorPos) {
                                // draw cursor
                                g.setColor(cursorColor);
                                if(i >= text.length()-1)
                                    g.fillRect(x-1,shapeY,shapeW-(x-1-shapeX),shapeH);
                                else
                                    g.fillRect(x-1,shapeY,w+(4+1),shapeH);
                                g.setColor(0);
                                font.drawChar(g, c, x+2, shapeY+2, Graphics.LEFT | Graphics.TOP);
                                x+=w+(4+1);
                            } else {
                                g.setColor(charColor);
                                font.drawChar(g, c, x, shapeY+2, Graphics.LEFT | Graphics.TOP);
                                x+=w+(1);
                            }
			}

			// draw border
			g.setColor(cursorBorder);
			g.drawRect(shapeX, shapeY, shapeW,shapeH);
		}
	}

	public final void update() {
		super.update();

		// counter skip
		if(skipNextHide) {
			skipNextHide = false;
			return;
		}

		// hide us on every update()
		// (call us on update to keep this visible)
		if(isActive()) {
			hide();
			hint = null;
			text = null;
			font = null;
		}
	}
}
