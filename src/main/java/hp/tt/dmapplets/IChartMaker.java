/*
 * Services a chart host supplies: media tracking, cached images, base URL, size and named
 * parameters, which PropertyList uses for unset keys.
 */
package hp.tt.dmapplets;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;

public interface IChartMaker {

    public static final int NEWTHRESHEVT = 1;


    public MediaTracker getMediaTracker();	


    public Image getCachedImage(String imgName);

    public URL getBaseURL();
    public Dimension getSize();
    public String getParameter(String param);
}
