/*
 * Text field that puts its starting text back whenever it loses focus while empty.
 */
package unnamed;

final class DefaultTextField extends InputArea
{
  private String initialText;
  
  DefaultTextField(int areaWidth, String defaultText, String title, TextFont font, TextFont fallbackFont)
  {
    super(areaWidth, defaultText, title, 256, font, fallbackFont, 1);
    this.initialText = defaultText;
  }
  
  public final void setFocused(boolean focused)
  {
    if (!focused) {
      applyDefaultText();
    }
    super.setFocused(focused);
  }
  
  public final void applyDefaultText()
  {
    // Null and "" both count as empty; any other text, even spaces, is kept.
    if ((super.textField.getText() == null) || (super.textField.getText().equals(""))) {
      setInitialText(this.initialText);
    }
  }
}
