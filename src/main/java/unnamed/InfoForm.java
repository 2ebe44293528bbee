package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An information item. It displays a photo next to its title, its position
 * within the album and its date.
 */
final class InfoForm
    extends SelectableItem
    implements ValueListener
{
  /** The content height */
  private int contentHeight;
  /** Vertical space between items */
  private int margin = 4;
  /** Designates one padding space */
  private int padding4 = 4;
  /** The album photo */
  private PhotoView thumbnail;

  /**
   * Constructor
   *
   * @param viewScreen the screen on which this form will appear
   * @param photo      the photo to which the related meta information
   *                   (available on this form) belongs to
   * @param album      the text shown as the title
   * @param position   the index of the given photo within the given album
   * @param albumSize  the total number of photos within the given album
   */
  public InfoForm(PhotoViewScreen viewScreen, PhotoItem photo, String album,
                  int position, int albumSize)
  {
    // Create the photo
    thumbnail =
          new PhotoView(photo, 1, null, false, 50, 50);
    thumbnail.setScaleMode(2);
    thumbnail.setAlignment(6);
    addChild(thumbnail);

    // Photo title
    RichTextLabel infoLabel;
    infoLabel =
          new RichTextLabel(album,
                            UiConfig.titleFont,
                            UiConfig.boldFont,
                            0);
    infoLabel.anchor = Graphics.TOP | Graphics.LEFT;
    addChild(infoLabel);

    // Position within the album
    String posText = Localization.getString(4);
    // Yields string 4, the position, string 3 and the album size, joined by single spaces.
    posText += " " + position;
    posText += " " + Localization.getString(3) + " " + albumSize;
    RichTextLabel posLabel =
          new RichTextLabel(posText,
                            UiConfig.bodyFont, UiConfig.smallFont,
                            0);
    posLabel.anchor = Graphics.TOP | Graphics.LEFT;
    addChild(posLabel);

    long currentTime =
          SessionHandler.getInstance().getServerTime();
    String dateText =
          HttpRequest.formatTimeAgo(photo.getTime(),
                                    currentTime);
    RichTextLabel dateLabel =
          new RichTextLabel(dateText,
                            UiConfig.bodyFont, UiConfig.smallFont,
                            0);
    dateLabel.anchor = Graphics.TOP | Graphics.LEFT;
    addChild(dateLabel);

    /*
     * The item's height is the larger of the stacked labels and the
     * thumbnail.
     */
    contentHeight = 12 + infoLabel.getSpan();
    contentHeight += posLabel.getSpan() + margin;
    contentHeight += dateLabel.getSpan() + margin;
    contentHeight = Math.max(contentHeight,
                             thumbnail.getSpan() + margin);

    // Layout children to the correct positions
    int xOffset = -LayoutItem.screenWidth / 2 + padding4 * 2;
    int yOffset = -contentHeight / 2 + margin * 2;
    // Position the thumbnail
    thumbnail.setSize(xOffset << 8,
                margin << 8);
    // Position the labels
    infoLabel.setSize((xOffset + padding4 * 2 + thumbnail.getWidth()) <<
                8,
                yOffset << 8);
    // Each label sits right of the thumbnail with an eight-pixel gap, below the labels above it
    // plus one margin each. Every value is shifted left by 8 like the other setSize calls here.
    posLabel.setSize((xOffset + padding4 * 2 +
                thumbnail.getWidth()) << 8,
               (yOffset + infoLabel.getSpan() + margin) << 8);
    dateLabel.setSize((xOffset + padding4 * 2 +
                 thumbnail.getWidth()) << 8,
                (yOffset + infoLabel.getSpan() + posLabel.getSpan() +
                 margin * 2) << 8);
    // Width is the full screen. Height matches what getSpan reports.
    setSize2(LayoutItem.screenWidth, contentHeight);
  }

  /**
   * Indicates that this item can receive input focus.
   *
   * @return <code>true</code>
   */
  public final boolean isFocusable()
  {
    return true;
  }

  public final boolean handleInput(KeyState ks) {
    // Every key is left unconsumed.
    return false;
  }

  /**
   * Gets the vertical span of the item
   *
   * @return the height of this item
   */
  public final int getSpan()
  {
    return contentHeight;
  }

  /**
   * Updates the held image's alpha value based on the given sliderValue's.
   *
   * @param sliderValue the sliderValue by which to update the image's alpha.
   */
  public final void onValueChanged(int sliderValue)
  {
    // Slider changes reach only the thumbnail. The labels are unaffected.
    thumbnail.onValueChanged(sliderValue);
  }

}
