/*
 * Cache header holding a Vector of Images. It reports their memory as two bytes per pixel and
 * writes nothing.
 */
package unnamed;

import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

final class ImageEntry implements BinaryWritable {

    Vector images;
    final ImageCache owner;

    ImageEntry(ImageCache owner) {
        this.owner = owner;
        images = new Vector();
    }

    public ImageEntry(ImageCache owner, Image image) {
        this.owner = owner;
        images = new Vector();
        images.addElement(image);
    }

    public void writeTo(DataOutputStream out) {
    }

    public int getSize() {
        int acc = 0;
        for (int i = 0; i < images.size(); ++i) {
            Image image = (Image) images.elementAt(i);
            // The shift binds looser than the multiplication, so this is (width * height) * 2. A
            // 10x20 image counts 400.
            acc += image.getWidth() * image.getHeight() << 1;
        }
        return acc;
    }
}
