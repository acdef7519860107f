package hp.tt.graph;

import java.awt.Graphics;
import java.util.Locale;

/**
 * A ttgraph object needs access to a few common resources when it is
 * being rendered.  IChartObjParent groups these critical resources into
 * an interface.
 *
 */

public interface IChartObjParent {
	/**
	 * These are the shared resources a chart object reads from its parent while it is being
	 * rendered.
	 */
	public Locale getLocale();
	public PropertyList getPropList();
	public TTData getData();
	public Graphics getGraphics();
	public IChartMaker getChartMaker();
}
