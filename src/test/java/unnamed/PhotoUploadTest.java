package unnamed;

import harness.Phone;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;
import org.junit.Test;

public class PhotoUploadTest {

    @Test
    public void explore() throws Throwable {
        Phones.home().run(this, "explore");
    }

    public void explore(Phone phone) throws Exception {
        Phones.logIn(phone, "ann@example.com", "ann123", false);
        Phones.awaitScreen(phone, NotificationBadge.class, 10000);
        File dir = new File(phone.fsRoot(), "c:/pictures");
        dir.mkdirs();
        BufferedImage img = new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics(); g.setColor(Color.ORANGE); g.fillRect(0, 0, 1200, 900); g.setColor(Color.BLUE); g.fillOval(200, 100, 800, 700); g.dispose();
        ImageIO.write(img, "jpg", new File(dir, "lake.jpg"));
        Registry.getServer("com.sonyericsson.fb.FbMIDlet").deliver(new Invocation("file:///c:/pictures/lake.jpg", "image/jpeg", null, false, "open"));
        phone.sleep(4000);
        phone.saveScreen("u1");
        System.out.println("SCR " + Phones.screen());
        phone.key('4'); phone.key('4'); phone.sleep(1500); phone.key('4'); phone.key('4'); phone.key('4'); phone.sleep(1500);
        phone.saveScreen("u2");
        System.out.println("CUR " + phone.current());
        phone.key(Phone.SELECT); phone.sleep(300);
        phone.saveScreen("u3");
        phone.sleep(4000);
        phone.saveScreen("u4");
        System.out.println("SCR " + Phones.screen());
        System.out.println("CALLS " + phone.server().calls());
    }
}
