package hp.tt.graph;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;

/**
 * An IChartMaker must be implemented and supplied to ttgraph beans
 * so that
 * those beans can communicate with the particular browser or other
 * graphical interface in which they are running.
 *
 * @see hp.tt.graph.IChartBuilder
 *
 */

public interface IChartMaker {
	/**
	 * Event code constant. PropertyList asks getParameter for "initstr" and for names missing from
	 * the file, and resolves non-local file names against getBaseURL.
	 */
	public static final int NEWTHRESHEVT = 1;

/**
 * This method is used by the ttgraph objects to get a MediaTracker, if
 * the bean wishes to use one.
 *
 * @return MediaTracker
 *
 */

	public MediaTracker getMediaTracker();

/**
 * This method is used by the ttgraph objects to get image/icon data from
 * the browser, if the bean wishes to use the browser to load images.
 *
 * @param image the name of the image to be loaded
 *
 * @return Image
 *
 */

	public Image getCachedImage(String image);

/**
 * Used by the ttgraph beans to get the base URL of the the ChartMaker
 * (browser).
 *
 * @return URL the current URL of the browser.
 *
 */

	public URL getBaseURL();

/**
 * Used by the ttgraph beans to get the size in pixels of the rendering area
 * from the browser itself.
 *
 * @return Dimension the size of the rendering area of the browser/chart maker
 *
 */

	public Dimension getSize();

/**
 * Used by the ttgraph beans to get an HTML parameter from the browser's
 * host HTML page.
 *
 * @param param the name of the parameter
 *
 * @return String the object corresponding to the given parameter name, or
 * null if the parameter was not found.
 *
 */

	public String getParameter(String param);
}
