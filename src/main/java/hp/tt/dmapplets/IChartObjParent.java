/*
 * Gives a chart object its locale, properties, data, graphics and chart host.
 */
package hp.tt.dmapplets;

import java.awt.Graphics;
import java.util.Locale;

public interface IChartObjParent {

  public Locale getLocale();
  public PropertyList getPropList();
  public TTData getData();

  public Graphics getGraphics();
  public IChartMaker getChartMaker();
}
