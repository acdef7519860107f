package hp.tt.graph;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

/** class for chart objects consisting exclusively of images.
  */
public class ChartImgObj extends ChartObj implements ImageObserver {
  protected String imgName = null;
  protected Image objImg = null;
  protected int imgW = 0, imgH = 0;
  protected boolean imgready = false;

  /**
   * With a tracker this blocks until the image loads. Without one, the image is prepared with
   * this as its observer; imgready stays false until imageUpdate sets it, unless it is loaded
   * already, and render draws nothing until then.
   */
  public void setContent(PropertyList props, String key) {
    imgName = props.getStrProperty(key, null);
    if (imgName != null) {
      objImg = parent.getChartMaker().getCachedImage(imgName);
      MediaTracker tracker = parent.getChartMaker().getMediaTracker();
      if (tracker != null) {
        tracker.addImage(objImg, 0);
        try {
          tracker.waitForID(0);
        } catch (InterruptedException e) {}
        imgready = true;
        imgW = objImg.getWidth(this);
        imgH = objImg.getHeight(this);
      } else {
        imgready = Toolkit.getDefaultToolkit().prepareImage(objImg, -1, -1, this);
      }
    }
  }

  /** package-level constructor for the ChartImgObj.
    @param parent the parent object
    @param w width of object
    @param h height of object */
  ChartImgObj(IChartObjParent parent, int w, int h) {
    super(parent);
    objW = imgW = w;
    objH = imgH = h;
  }

  /**
   * The first matching flag wins. Returning false ends further updates, which happens only once
   * all bits have arrived.
   */
  public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
    if ((infoflags & ImageObserver.WIDTH) != 0) {
      imgW = width;
      objW = width;
      return true;
    } else if ((infoflags & ImageObserver.HEIGHT) != 0) {
      imgH = height;
      objH = height;
      return true;
    } else if ((! imgready) && ((infoflags & ImageObserver.ALLBITS) != 0)) {
      if (! imgready) {
        imgready = true;
        imgW = width;
        objW = width;
        imgH = height;
        objH = height;
      }
      return false;
    }
    return true;
  }

  public void render(Graphics g) {
    if ((imgready) && (objImg != null)) {
      // The image is centred in the object's box.
      int drawX = objX + (objW - imgW)/2;
      int drawY = objY + (objH - imgH)/2;
      g.drawImage(objImg, drawX, drawY, this);
    }
  }

}
