/*
 * Splash screen that makes itself current on construction and paints a bundled image stretched to
 * the canvas size. When shown it schedules a TickTask for this canvas after five seconds; dismiss
 * cancels the timer, clears mid.splash and switches to the next displayable.
 */
package hello;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas {
  private Display display;
  private Displayable nextDisplayable;

  private Timer timer = new Timer();
  private int width;
  private int height;
  private HelloMIDlet mid;
  
  public SplashCanvas(Display display, Displayable nextDisplayable,HelloMIDlet mid) {
    this.display = display;
    this.nextDisplayable = nextDisplayable;
    this.mid = mid;
    this.display.setCurrent(this);
  }

  protected final void keyPressed(int keyCode) {
  }
  
  protected final void paint(Graphics g) {
	  try {
		  	width = getWidth();
		  	height = getHeight();
	        // The image is loaded and rescaled on every paint.
	        Image imgLogo = Image.createImage("/Grafik1.png");
		  	imgLogo= stretch(imgLogo, width, height);
		      g.drawImage(imgLogo, 0, 0, Graphics.TOP | Graphics.LEFT);
	    } catch (IOException e) {
	      e.printStackTrace();
	    }

	 }

  /**
   * Nearest-neighbour scaling in two passes, first width then height, using 16.16 fixed-point
   * steps; width and height must be positive or the ratio division fails. Example: oldWidth 100,
   * width 200 gives x_ratio 32768 (0.5) and d starting at 16384, so target columns 0,1,2,3 read
   * source columns 0,0,1,1.
   */
  private Image stretch(Image img, int width, int height)
  {
    int oldWidth  = img.getWidth();
    int oldHeight = img.getHeight();

    Image newImage = Image.createImage(width, oldHeight);
    Graphics others = newImage.getGraphics();

    int x_ratio = (oldWidth << 16) / width;
    int d = x_ratio / 2;

    for(int x = 0; x < width; x++) {
      others.setClip(x, 0, 1, oldHeight);
      // Offsetting the whole image by the source column and clipping to one target column copies
      // just that column.
      others.drawImage(img, x - (d >> 16), 0, Graphics.LEFT | Graphics.TOP);
      d += x_ratio;
    }

    img = newImage;


    newImage = Image.createImage(width, height);
    others = newImage.getGraphics();

    int y_ratio = (oldHeight << 16) / height;
    d = y_ratio / 2;

    for(int y = 0; y < height; y++) {
      others.setClip(0, y, width, 1);
      others.drawImage(img, 0, y - (d >> 16), Graphics.LEFT | Graphics.TOP);
      d += y_ratio;
    }

    return newImage;
  }

  protected final void pointerPressed(int x, int y) {
  }

  protected final void showNotify() {
    timer.schedule(new TickTask(this), 5000);
  }

  void dismiss() {
    timer.cancel();
    mid.splash = false;
    display.setCurrent(nextDisplayable);
  }
}
