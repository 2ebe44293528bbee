package unnamed;

import com.sonyericsson.fb.FbMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

/**
 * Present a screen that allows user to enter a message before uploading a file as a photo.
 */
public final class PhotoUploadPreviewScreen extends Overlay implements Runnable, Condition {
  private BlueShaderScreen background = null;
  private FrameSprite previewView = null;
  public String imagePath = "";
  private Thread loaderThread;
  private boolean loadStarted;

  private FrameSprite photoView = null;
  private StretchBitmapSprite uploadButton = null;
  /**
   * This field is shadowed by the local of the same name in run().
   */
  private final int imageHeight = LayoutItem.originX - 20;

  private UrlLink messageBox;
  private InputField textInput;

  public PhotoUploadPreviewScreen() {
    super((byte) 0);
  }

  public void buildContent() {
    // Loader state is reset on every build, so the image is loaded again each time the screen is
    // built.
    pendingRestart = true;
    loaderThread = null;
    loadStarted = false;

    // The widgets are created only once. Later builds keep the existing ones.
    if (background != null || previewView != null || uploadButton != null || photoView != null) {
      ((FbMIDlet)BaseMidlet.instance).addListener(this);
      return;
    }

    // we draw our own frame
    final AlphaRect background = new AlphaRect(16777215, LayoutItem.originX, LayoutItem.screenHeight - TitledScreen.getInstance().getSpan());
    background.anchor = 20;
    background.setPositionAndDepth(LayoutItem.marginLeft << 8, LayoutItem.marginTop << 8, -1);
    this.addChild(background);

    this.background = new BlueShaderScreen();
    this.addChild(this.background);

    previewView = new FrameSprite();
    ((Widget) previewView).anchor = 20;
    this.addChild(previewView);

    // upload button, shows frame first
    uploadButton = new StretchBitmapSprite(FrameCache.getFrame("UploadPhotoSquare"));
    // 155+51 by 104+53 is 206 by 157. That is the 205 by 156 transcode target plus one, matching
    // the resize in run().
    uploadButton.setFrameSize(155 + 51, 104 + 53);
    ((Widget) uploadButton).anchor = 20;
    this.addChild(uploadButton);

    // load the placeholder icon
    final Image hatchTile = TextFormatter.loadImage("/fb_icon.png");
    photoView = new FrameSprite(hatchTile);
    this.addChild(photoView);

    messageBox = new UrlLink(Localization.getString(71), UiConfig.smallFont, UiConfig.smallFont, 10, imageHeight, true);
    messageBox.setLineWidth(16777215);
    messageBox.setSelection(0);
    messageBox.setHeightMode(6);
    this.addChild(messageBox);

    textInput = new InputField(LayoutItem.originX - 68, "", 1024, UiConfig.smallFont, null);
    // on wide screen, setup direct text input to title
    if (UiConfig.isWideDisplay()) {
      textInput.setInputMode(0);
      textInput.setTitle(Localization.getString(71));
    }
    this.addChild(textInput);

    // position the views
    previewView.setSize(-26368, -33280);
    uploadButton.setSize(-26369, -33281);
    photoView.setSize(-20480, -33280);

    // These defaults match run()'s layout for a 156-pixel image: 14 << 10 = 14336 and 19 << 10 =
    // 19456.
    messageBox.setSize(7 << 10, 14 << 10);
    textInput.setSize(0, 19 << 10);
    textInput.setHighlighted(true);

    ((FbMIDlet)BaseMidlet.instance).addListener(this);

    // The listener added here is removed in onExit(), so the two must stay paired.
    setInTime(2000);
  }

  /**
   * Worker that loads the image on background
   */
  public void run() {
    // load and transcode image
    final String path = imagePath;

    Image bitmap = null;

    // An empty path skips loading and leaves the placeholder icon.
    if (path.length() > 0) {
      // read original file data from disk
      InputStream in = null;
      FileConnection connection = null;

      // Any read or transcode failure leaves bitmap null, so the default height and layout below
      // still apply.
      try {
        // Open input file by filename
        connection = (FileConnection)Connector.open(path);
        in = connection.openInputStream();

        // transcode in memory
        ByteArrayOutputStream transcoded = new ByteArrayOutputStream();

        // scale and optimize colors
        AppController.transcodeImage(in, transcoded, 205, 156, true);

        // get scaled image info
        byte[] scaledData = transcoded.toByteArray();

        // create image for displaying in this preview
        bitmap = Image.createImage(new ByteArrayInputStream(scaledData));
      } catch (IOException ioe) {
        // failed to read image data
      } catch (MediaException me) {
        // failed to create image
      } finally {
        try {
          if (in != null) in.close();
        } catch (IOException e) {
          // can't do much here
        }

        try {
          if (connection != null) connection.close();
        } catch (IOException e) {
          // can't do much here
        }
      }
    }

    // adjust
    int imageHeight = 156;
    if (bitmap != null) {
      previewView.setImage(bitmap);

      // get image size
      final int width = bitmap.getWidth();
      imageHeight = bitmap.getHeight();

      // resize the cover view
      uploadButton.setFrameSize(width + 1, imageHeight + 1);
    }

    // place message box and input below the image
    int top = -33280 + (imageHeight << 8) + 7680;
    messageBox.setSize(7 << 10, top);
    textInput.setSize(0, top + 5120);

    loaderThread = null;
  }

  public void onActivated() {
    // setup sublabel
    TitledScreen.getInstance().setLabels("", Localization.getString(131), Localization.getString(107));
  }

  public void handleEvent(final KeyState keyState) {
    // The text field gets the key first. Only keys it leaves unused reach the checks below.
    if (textInput.handleInput(keyState)) {
      // event consumed by input
      return;
    }

    // what did we get
    if (keyState.isHeld(4194304) || keyState.isHeld(16)) {
      // user wants to send this
      GameLoop.getInstance().resetKeys();
      MainController.getInstance().sendPhoto(textInput.getText());
      GameLoop.getInstance().keyReleased();  // go and let go of select key
    } else if (keyState.isHeld(8388608)) {
      // user wants to exit the post
      GameLoop.getInstance().resetKeys();
      MainController.getInstance().requestTick();
    }
  }

  public boolean setHighlighted(final boolean state) {
    // Acts only while the text field is not being edited; true means it was handled.
    if (state && !textInput.editing) {
      // release select button
      GameLoop.getInstance().keyReleased();
      MainController.getInstance().ensureHomeTab();

      return true;
    }
    return false;
  }

  public void startBackward() {
    // let go of fire button so we don't chain into next screen
    GameLoop.getInstance().keyReleased();

    super.startBackward();
  }

  public void startForward() {
    GameLoop.getInstance().keyPressed();

    super.startForward();
  }

  public void paint(Graphics g) {
    super.paint(g);

    // start image load
    if (!loadStarted && imagePath != null) {
      loadStarted = true;

      loaderThread = new Thread(this);
      loaderThread.start();
    }
  }

  public void onExit() {
    ((FbMIDlet)BaseMidlet.instance).removeListener(this);

    release();
  }
}
