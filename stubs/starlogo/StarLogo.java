// A plain stand-in of the host application, with only what the ptolemy plots call.
package starlogo;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class StarLogo {

  public static boolean DEBUG = false;
  // where pictures and printouts are written
  public static File folder = new File(System.getProperty("user.dir"));
  public volatile boolean running = true;

  public void stopAll() {
    running = false;
  }

  public static class PictInstance {

    /** Writes the picture to picture.png in folder. */
    public static void savePicture(StarLogo sl, Image image) throws IOException {
      BufferedImage b = new BufferedImage(image.getWidth(null), image.getHeight(null),
                                          BufferedImage.TYPE_INT_RGB);
      b.getGraphics().drawImage(image, 0, 0, null);
      ImageIO.write(b, "png", new File(folder, "picture.png"));
    }
  }
}
