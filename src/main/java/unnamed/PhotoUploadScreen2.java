/*
 * Screen where the user adds a caption and tags to a captured photo and then posts them.
 * onShow creates the header, photo, upload tile and the two label and input pairs once. The
 * first paint with mediaUrl set starts a thread whose run() takes a JPEG snapshot through the
 * media API, scales it toward 205 by 156 and calls showPhoto, which displays the image and moves
 * the fields below it. setStyle moves focus between the inputs and passes the text to
 * HomeController on confirm. The transition methods pause the GameEngine animator on entry and
 * resume it on exit.
 */
package unnamed;

import com.sonyericsson.fb.FbMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class PhotoUploadScreen2 extends TransitionView implements BackHandler, Runnable
{
  private BlueBar headerBar = null;
  private AnimatedImage fbIconView = null;
  private AnimatedImage photoView = null;
  private TileView uploadButton = null;
  private UrlLink captionLabel;
  private InputField captionInput;
  private UrlLink tagsLabel;
  private InputField tagsInput;
  private Thread loaderThread;
  private boolean loadStarted;
  private final int captionLabelHeight = LayoutItem.ALIGN_LEFT - 20;
  private final int tagsLabelHeight = LayoutItem.ALIGN_LEFT - 20;
  public String mediaUrl = null;
  /**
   * Set by run() on the loader thread; the local copy in run() is closed once scaling finishes.
   */
  private InputStream snapshotStream = null;
  
  public PhotoUploadScreen2()
  {
    super((byte) 0);
  }
  
  public final void onShow()
  {
    // These flags are reset on every build, before the guard below, so a rebuilt screen takes a
    // new snapshot on its next paint.
    autoRestart = true;
    loaderThread = null;
    loadStarted = false;
    if ((headerBar != null) || (photoView != null) || (uploadButton != null) || (fbIconView != null)) {
      ((FbMIDlet)AppMidlet.instance).addListener(this);
      return;
    }
    int origHeight = LayoutItem.ALIGN_LEFT;
    int origWidth = LayoutItem.ALIGN_RIGHT;
    TranslucentRect translucentRect = new TranslucentRect(16777215, origHeight, origWidth - SoftkeysBar.getInstance().getMinHeight());
    translucentRect.anchor = 20;
    translucentRect.setPositionWithDepth(LayoutItem.ANCHOR_DEFAULT << 8, LayoutItem.ALIGN_CENTER << 8, -1);
    addChild(translucentRect);
    headerBar = new BlueBar();
    addChild(headerBar);
    photoView = new AnimatedImage();
    photoView.anchor = 20;
    addChild(photoView);
    uploadButton = new TileView(ResourceLookup.find("UploadPhotoSquare"));
    uploadButton.setScroll(206, 157);
    uploadButton.anchor = 20;
    addChild(uploadButton);
    Image fb = TextUtil.loadImage("/fb_icon.png");
    fbIconView = new AnimatedImage(fb);
    addChild(fbIconView);
    captionLabel = new UrlLink(Localizer.getString(191), LauncherConfig.plainFont, LauncherConfig.plainFont, 10, captionLabelHeight, true);
    captionLabel.setLineWidth(0xFFFFFF);
    captionLabel.setSelection(0);
    captionLabel.setHeightMode(6);
    addChild(captionLabel);
    captionInput = new InputField(LayoutItem.ALIGN_LEFT - 68, "", 65, LauncherConfig.plainFont, null);
    if (LauncherConfig.isSupported())
    {
      captionInput.setInputMode(0);
      captionInput.setTitle(Localizer.getString(191));
    }
    addChild(captionInput);
    tagsLabel = new UrlLink(Localizer.getString(190), LauncherConfig.plainFont, LauncherConfig.plainFont, 10, tagsLabelHeight, true);
    tagsLabel.setLineWidth(0xFFFFFF);
    tagsLabel.setSelection(0);
    tagsLabel.setHeightMode(6);
    addChild(tagsLabel);
    tagsInput = new InputField(LayoutItem.ALIGN_LEFT - 68, "", 1024, LauncherConfig.plainFont, null);
    if (LauncherConfig.isSupported())
    {
      tagsInput.setInputMode(0);
      tagsInput.setTitle(Localizer.getString(190));
    }
    addChild(tagsInput);
    
    // Positions are pixel amounts shifted left by 8. These defaults assume a photo 156 pixels tall
    // and match what showPhoto computes for that height.
    photoView.setSize(-26368, -33280);
    uploadButton.setSize(-26369, -33281);
    fbIconView.setSize(-20480, -33280);
    captionLabel.setSize(7168, 13056);
    captionInput.setSize(0, 18176);
    tagsLabel.setSize(7168, 24576);
    tagsInput.setSize(0, 29696);
    captionInput.setFocused(true);
    ((FbMIDlet)AppMidlet.instance).addListener(this);
    setOrder(1999);
  }
  
  public final void run()
  {
    Thread.yield();
    snapshotStream = captureSnapshot();
    if (snapshotStream != null)
    {
      InputStream snapshotStream = this.snapshotStream;
      PhotoUploadScreen2 context = this;
      Image image = null;
      if (snapshotStream != null) {
        try
        {
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          // Scales the JPEG into a byte buffer and decodes it. On any failure image stays null,
          // and showPhoto then keeps the default layout.
          AppUtil.scaleImage(snapshotStream, baos, 205, 156, true);
          image = Image.createImage(new ByteArrayInputStream(baos.toByteArray()));
        }
        catch (Exception e) {}finally
        {
          try
          {
            snapshotStream.close();
          }
          catch (IOException e) {}
        }
      }
      context.showPhoto(image);
    }
    else
    {
      // No snapshot could be taken, so the bundled default image is shown instead.
      Image in = TextUtil.loadImage("/video_default.png");
      showPhoto(in);
    }
  }
  
  private InputStream captureSnapshot() {
    Player player = null;
    // A snapshot is attempted only when the device reports video capture support and lists JPEG
    // among its snapshot encodings; otherwise null is returned.
    String capture = System.getProperty("supports.video.capture");
    if ((capture != null) && (capture.equalsIgnoreCase("true")))
    {
      String snapshotEncodings = System.getProperty("video.snapshot.encodings");
      if (snapshotEncodings == null) {
        return null;
      }
      if (snapshotEncodings.indexOf("encoding=jpeg") == -1) {
        return null;
      }
      try
      {
        player = Manager.createPlayer(mediaUrl);
        player.realize();
        VideoControl vc = (VideoControl)((Controllable)player).getControl("VideoControl");
        if (vc != null)
        {
          vc.initDisplayMode(0, null);
          // A null encoding requests the device default. The snapshot array is wrapped in a
          // stream, which stays readable after the finally block closes the player.
          byte[] snapshot = vc.getSnapshot(null);
          
          ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(snapshot, 0, snapshot.length);return byteArrayInputStream;
        }
      }
      catch (Exception e) {}finally {
        if (player != null) {
          player.close();
        }
      }
    }
    return null;
  }
  
  private void showPhoto(Image image)
  {
    int height = 156;
    if (image != null)
    {
      photoView.setImage(image);
      int width = image.getWidth();
      height = image.getHeight();
      // The upload tile is set one pixel larger than the image in each direction, matching
      // buildLayout's 206, 157 for a 205 by 156 image.
      uploadButton.setScroll(width + 1, height + 1);
    }
    // Lay out the fields below the photo
    int y = -33280 + (height << 8) + 6400;
    // For a 156-pixel image, y starts at (-130 + 156 + 25) << 8 = 13056. The steps of 20 and 25
    // pixels then give 18176, 24576 and 29696, the same as the positions set at build time.
    captionLabel.setSize(7168, y);
    y += 5120;
    captionInput.setSize(0, y);
    y += 6400;
    tagsLabel.setSize(7168, y);
    y += 5120;
    tagsInput.setSize(0, y);
  }
  
  public final void onBegin()
  {
    SoftkeysBar.getInstance().setSoftkeys("", Localizer.getString(139), Localizer.getString(114));
  }
  
  public final void setStyle(KeyState keys)
  {
    // While the caption input is active, key 8 moves focus to the tags input, and key 4 below
    // moves it back. Other keys go to the active input first, and handling stops here if the input
    // consumes them.
    if (captionInput.isChecked())
    {
      if (keys.isPressed(8))
      {
        captionInput.setFocused(false);
        tagsInput.setFocused(true);
      }
      else if (captionInput.handleKey(keys)) {
        return;
      }
    }
    if (tagsInput.isChecked())
    {
      if (keys.isPressed(4))
      {
        tagsInput.setFocused(false);
        captionInput.setFocused(true);
      }
      else if (tagsInput.handleKey(keys)) {
        return;
      }
    }
    // Either key posts the caption and tags through HomeController; key 8388608 calls showRecent
    // without posting.
    if ((keys.isPressed(4194304)) || (keys.isPressed(16)))
    {
      GameEngine.getInstance();GameEngine.resetAll();
      HomeController.getInstance().postMessage(captionInput.getText(), tagsInput.getText());
      GameEngine.getInstance().resumeAnimator();
    }
    else if (keys.isPressed(8388608))
    {
      GameEngine.getInstance();GameEngine.resetAll();
      HomeController.getInstance().showRecent();
    }
  }
  
  public final boolean onBack(boolean fromKey)
  {
    // Back is handled here only when it comes from a key and neither input is being edited;
    // otherwise false is returned.
    if ((fromKey) && (!captionInput.editing) && (!tagsInput.editing))
    {
      GameEngine.getInstance().resumeAnimator();
      HomeController.getInstance().ensureScreen();return true;
    }
    return false;
  }
  
  public final void startTransitionOut()
  {
    GameEngine.getInstance().resumeAnimator();
    super.startTransitionOut();
  }
  
  public final void onHide()
  {
    ((FbMIDlet)AppMidlet.instance).removeListener(this);
    clear();
  }
  
  public final void startTransitionIn()
  {
    GameEngine.getInstance().pauseAnimator();
    super.startTransitionIn();
  }
  
  public final void paint(Graphics g)
  {
    super.paint(g);
    // The loader thread starts once per build, from the first paint after mediaUrl is set, so the
    // screen is drawn before the snapshot work begins.
    if ((!loadStarted) && (mediaUrl != null))
    {
      loadStarted = true;
      loaderThread = new Thread(this);
      loaderThread.start();
    }
  }
}
