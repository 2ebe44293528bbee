/*
 * A one-line push button made of a stretched bitmap background and a single-line rich-text label
 * on top. Its state, 0 unfocused, 1 selected or 2 pressed, picks the background frame and the
 * label offset. Highlighting moves it between 0 and 1. In handleInput, holding key 16 moves it
 * from 1 to 2, and once that key is no longer pressed it returns to 1 and calls the listener. The
 * width is fixed once in the constructor and clamped to the minWidth..maxWidth range.
 */
package unnamed;

public final class ButtonItem
   extends SelectableItem
{
   public int selectedIndex;
   private int minWidth;
   private int maxWidth;
   /**
    * Only setState changes this; it stays 0 until the first highlight.
    */
   private int state;
   private ItemCallback listener;
   private RichTextLabel label;
   private StretchBitmapSprite background;
   /**
    * Label offset on two axes; setState and moveUp pass both values shifted left by 8 to
    * label.setSize.
    */
   private int column;
   private int row;

   public ButtonItem(String label, int minWidth, int maxWidth,
         ItemCallback listener)
   {
      selectedIndex = -1;
      state = 0;
      this.minWidth = minWidth;
      this.maxWidth = maxWidth;
      this.listener = listener;
      this.label = new RichTextLabel(label, UiConfig.titleFont,
            UiConfig.boldFont, 16777215);
      this.label.setMaxLines(1);
      this.label.setScrollMode(1);
      // The label is kept 16 narrower than the largest button width; longer text uses scroll mode
      // 1 on its single line.
      this.label.setMaxWidth(maxWidth - 16);
      this.column = 0;
      this.row = 0;
      background = new StretchBitmapSprite(FrameCache.getFrame("UnfocusedButton"));
      ButtonItem self = this;
      int labelHeight = self.label.getPreferredHeight();
      // The width is derived from the label height plus 16, then clamped; e.g. height 20 with min
      // 60 and max 200 gives 60, and height 250 with max 200 gives 200.
      int bgWidth = labelHeight + 16;
      if (bgWidth < self.minWidth)
         bgWidth = self.minWidth;
      else if (bgWidth > self.maxWidth)
         bgWidth = self.maxWidth;
      self.background.setSize3(bgWidth, self.background.getTemplateHeight());
      // The item height is the background's span, so the background frame decides how tall the
      // button is.
      self.setSize2(bgWidth, self.background.getSpan());
      self.addChild(self.background);
      self.addChild(self.label);
   }

   public final void moveUp()
   {
      column = column;
      --row;
      // Each call lowers row by one and re-applies the offset, moving the label 256 shifted units
      // on the second axis.
      label.setSize(column << 8, row << 8);
   }

   public final void setText(String text)
   {
      label.setText(text);
   }

   private void setState(int s)
   {
      // An unchanged state returns early, so the template and offset are not reset.
      if (s == state)
         return;
      switch (s)
      {
         case 0:
            background.setTemplate(FrameCache.getFrame("UnfocusedButton"));
            label.setSize(column << 8, row << 8);
            break;
         case 1:
            background.setTemplate(FrameCache.getFrame("SelectedButton"));
            label.setSize(column << 8, row << 8);
            break;
         case 2:
            background.setTemplate(FrameCache.getFrame("PressedButton"));
            // While pressed, the label sits one row further (row + 1) and moves back when state 0
            // or 1 is set again.
            label.setSize(column << 8, row + 1 << 8);
            break;
      }
      state = s;
   }

   public final void setHighlighted(boolean highlighted)
   {
      setState(highlighted ? 1 : 0);
      // The state is set before the superclass call, so a highlight change while pressed drops
      // straight to 1 or 0.
      super.setHighlighted(highlighted);
   }

   public final boolean isFocusable()
   {
      return true;
   }

   public final boolean handleInput(KeyState ks)
   {
      switch (state)
      {
         case 1:
            // A press can only begin from the selected state; in state 0 every key returns false.
            if (ks.isHeld(16))
            {
               setState(2);
               return true;
            }
            break;
         case 2:
            if (!ks.isPressed(16))
            {
               // The state returns to 1 before the listener runs, so the listener sees the button
               // as selected.
               setState(1);
               if (listener != null)
                  listener.onItem(this);
               return true;
            }
            break;
      }
      return false;
   }
}
