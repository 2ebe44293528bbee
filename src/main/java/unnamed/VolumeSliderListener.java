package unnamed;

/**
 * A listener that updates the alpha of the profile bar's image from the first
 * level value.
 */
final class VolumeSliderListener
    extends LevelEnvelope
{
  private final ProfileBar screen;

  VolumeSliderListener(ProfileBar screen)
  {
    this.screen = screen;
  }

  public final void update()
  {
    // Negative levels are mirrored to their absolute value.
    int alpha = super.levels[0];
    if (alpha < 0)
    {
      // Same as negating the level: -40 gives 255 - 215 = 40. Zero and positive levels pass
      // through unchanged.
      alpha = 255 - (255 + alpha);
    }
    // Set the image's alpha to the level value.
    TintedImage globeSprite = (TintedImage) ProfileBar.getImageView(screen).getContent();
    globeSprite.setAlpha(alpha);
  }
}
