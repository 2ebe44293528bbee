/*
 * Shows a photo read from a file path, with a caption field and a send or cancel choice. onShow
 * builds the widgets on first show and registers with the midlet. Each show, paint starts one
 * background thread that reads photoPath, scales the photo to 205 by 156, shows it and moves the
 * caption label and field below it. setStyle passes keys to the caption field first; key 4194304
 * or 16 posts the caption text through HomeController.postStatus, and 8388608 returns to the
 * recent view. The animator is paused while the screen transitions in and resumed when it leaves
 * or the caption is sent.
 */
package unnamed;

import com.sonyericsson.fb.FbMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

public final class PhotoUploadScreen extends TransitionView implements BackHandler, Runnable {

    private BlueBar content = null;
    private AnimatedImage logoIcon = null;
    private AnimatedImage photoView = null;

    private TileView uploadButton = null;
    private UrlLink photoFrame;
    private InputField captionField;
    private Thread loaderThread;
    private boolean loaderStarted;
    private final int imageSize = LayoutItem.ALIGN_LEFT - 20;

    /**
     * Read once by the loader thread; an empty path keeps the placeholder and the default layout.
     */
    public String photoPath = "";

    public PhotoUploadScreen() {
        super((byte) 0);
    }

    public final void onShow() {
        autoRestart = true;
        loaderThread = null;
        loaderStarted = false;
        // Widgets are built only while all four fields are null; once they are set, later shows
        // skip this block, but the listener below is registered on every show.
        if ((content == null) && (photoView == null) && (uploadButton == null) && (logoIcon == null)) {
            // background
            TranslucentRect rect = new TranslucentRect(0xFFFFFF, LayoutItem.ALIGN_LEFT, LayoutItem.ALIGN_RIGHT - SoftkeysBar.getInstance().getMinHeight());
            LayoutItem bgItem = rect;
            rect.anchor = 20;
            bgItem.setPositionWithDepth(LayoutItem.ANCHOR_DEFAULT << 8, LayoutItem.ALIGN_CENTER << 8, -1);

            addChild(bgItem);

            content = new BlueBar();
            addChild(content);

            photoView = new AnimatedImage();
            photoView.anchor = 20;
            addChild(photoView);

            uploadButton = new TileView(ResourceLookup.find("UploadPhotoSquare"));
            uploadButton.setScroll(206, 157);
            uploadButton.anchor = 20;
            addChild(uploadButton);

            Image image = TextUtil.loadImage("/fb_icon.png");
            logoIcon = new AnimatedImage(image);
            addChild(logoIcon);

            photoFrame = new UrlLink(Localizer.getString(77), LauncherConfig.plainFont, LauncherConfig.plainFont, 10, imageSize, true);
            photoFrame.setLineWidth(0xFFFFFF);
            photoFrame.setSelection(0);
            photoFrame.setHeightMode(6);
            addChild(photoFrame);

            captionField = new InputField(LayoutItem.ALIGN_LEFT - 68, "", 1024, LauncherConfig.plainFont, null);
            if (LauncherConfig.isSupported()) {
                captionField.setInputMode(0);
                captionField.setTitle(Localizer.getString(77));
            }
            addChild(captionField);

            // These starting sizes match a 156-pixel photo height; run recomputes the caption
            // label and field from the real height.
            photoView.setSize(-26368, -33280);
            uploadButton.setSize(-26369, -33281);
            logoIcon.setSize(-20480, -33280);
            photoFrame.setSize(7168, 14336);
            captionField.setSize(0, 19456);

            captionField.setFocused(true);
            setOrder(1999);
        }
        ((FbMIDlet) AppMidlet.instance).addListener(this);
    }

    public final void run() {
        Image image = null;
        // Height used for the layout when no image loads.
        int imageHeight = 156;
        Thread.yield();
        String str = photoPath;
        if (str.length() > 0) {
            InputStream stream = null;
            Connection connection = null;

            try {
                FileConnection fileConnection = (FileConnection) Connector.open(str);
                connection = fileConnection;
                stream = fileConnection.openInputStream();
                ByteArrayOutputStream scaledImageStream = new ByteArrayOutputStream();

                // The file data is scaled with bounds 205 and 156 into a byte stream, and only
                // that result is decoded.
                AppUtil.scaleImage(stream, scaledImageStream, 205, 156, true);
                image = Image.createImage(new ByteArrayInputStream(scaledImageStream.toByteArray()));
            } catch (IOException e) {
            } catch (MediaException e) {
            } finally {
                // The stream and the connection are closed in separate try blocks, so a failure
                // closing one still lets the other close.
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (IOException e) {
                }

                try {
                    if (connection != null) {
                        connection.close();
                    }
                } catch (IOException e) {
                }
            }
        }

        if (image != null) {
            photoView.setImage(image);
            int imageWidth = image.getWidth();
            imageHeight = image.getHeight();

            // The button area is set one larger than the photo in each dimension.
            uploadButton.setScroll(imageWidth + 1, imageHeight + 1);
        }
        // With the default 156: -33280 + 39936 + 7680 = 14336, and the caption field gets 19456,
        // the same values onShow used; each extra pixel of photo height adds 256.
        int height = -33280 + (imageHeight << 8) + 7680;

        photoFrame.setSize(7168, height);
        captionField.setSize(0, height + 5120);

        // loaderStarted stays true, so paint starts no other thread before the next onShow resets
        // it.
        loaderThread = null;
    }

    public final void onBegin() {
        SoftkeysBar skbar = SoftkeysBar.getInstance();
        skbar.setSoftkeys("", Localizer.getString(139), Localizer.getString(114));
    }

    public final void setStyle(KeyState stateObj) {
        // process inputfield
        if (captionField.handleKey(stateObj)) {
            return;
        }

        // Keys 4194304 and 16 fall through to sending, key 8388608 alone cancels, and any other
        // key is ignored.
        if (!stateObj.isPressed(4194304) && !stateObj.isPressed(16)) {
            if (stateObj.isPressed(8388608)) {
                // cancel button pressed
                GameEngine.getInstance();
                GameEngine.resetAll();
                HomeController.getInstance().showRecent();
            }
            return;
        }
        // send button pressed
        GameEngine.getInstance();
        GameEngine.resetAll();
        HomeController.getInstance().postStatus(captionField.getText());
        GameEngine.getInstance().resumeAnimator();
    }

    /**
     * Acts only when asked to close while the caption field is not being edited; otherwise returns
     * false without acting.
     */
    public final boolean onBack(boolean close) {
        if (close && !captionField.editing) {
            GameEngine.getInstance().resumeAnimator();
            HomeController.getInstance().ensureScreen();
            return true;
        }
        return false;
    }

    public final void startTransitionOut() {
        GameEngine.getInstance().resumeAnimator();
        super.startTransitionOut();
    }

    public final void onHide() {
        ((FbMIDlet) AppMidlet.instance).removeListener(this);
        clear();
    }

    public final void startTransitionIn() {
        // The animator stays paused during the incoming transition; startTransitionOut, onBack and
        // sending resume it.
        GameEngine.getInstance().pauseAnimator();
        super.startTransitionIn();
    }

    public final void paint(Graphics g) {
        super.paint(g);
        // Starts the loader at most once per show, because onShow resets loaderStarted.
        if (!loaderStarted) {
            if (photoPath != null) {
                loaderStarted = true;
                loaderThread = new Thread(this);
                loaderThread.start();
            }
        }
    }
}
