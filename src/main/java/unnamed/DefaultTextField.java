package unnamed;

final class DefaultTextField extends InputArea
{
  private String defaultText2;
  
  DefaultTextField(int areaWidth, String defaultText, String title, TextFont font, TextFont fallbackFont)
  {
    super(areaWidth, defaultText, title, 256, font, fallbackFont, 1);
    this.defaultText2 = defaultText;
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
    if ((super.textField.getText() == null) || (super.textField.getText().equals(""))) {
      setInitialText(this.defaultText2);
    }
  }
}
