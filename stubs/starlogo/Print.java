// A plain stand-in of the host application, with only what the ptolemy plots call.
package starlogo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.File;

import javax.imageio.ImageIO;

/** Prints page 0 of a printable on a default page into the file <title>.png in StarLogo.folder. */
public class Print {

  private SLPrintable printable;
  private String title;

  public Print(SLPrintable printable, String title) {
    this.printable = printable;
    this.title = title;
  }

  public void print() {
    PageFormat pf = new PageFormat();
    BufferedImage page = new BufferedImage((int)pf.getWidth(), (int)pf.getHeight(),
                                           BufferedImage.TYPE_INT_RGB);
    Graphics2D g = page.createGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, page.getWidth(), page.getHeight());
    try {
      printable.print(g, pf, 0);
      ImageIO.write(page, "png", new File(StarLogo.folder, title + ".png"));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** Scales g so that a width by height picture fits the page and keeps its shape. */
  public static void scaleGraphics(Graphics2D g, double pageWidth, double pageHeight, int width,
                                   int height) {
    double s = Math.min(pageWidth / width, pageHeight / height);
    g.scale(s, s);
  }
}
