package unnamed;

final class DefaultTextField extends InputArea
{
  private String defaultText2;
  
  DefaultTextField(int paramInt, String paramString1, String paramString2, TextFont paramFont1, TextFont paramFont2)
  {
    super(paramInt, paramString1, paramString2, 256, paramFont1, paramFont2, 1);
    this.defaultText2 = paramString1;
  }
  
  public final void setFocused(boolean paramBoolean)
  {
    if (!paramBoolean) {
      applyDefaultText();
    }
    super.setFocused(paramBoolean);
  }
  
  public final void applyDefaultText()
  {
    if ((super.textField.getText() == null) || (super.textField.getText().equals(""))) {
      setInitialText(this.defaultText2);
    }
  }
}
