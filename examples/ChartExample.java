/*
 * Example caller of the chart libraries: a window that hosts one chart, as an applet or another
 * program would, and prints the events the chart sends.
 *
 *   java -cp target/classes ChartExample <chart class> <ini file> [refresh URL [period ms [refresh type]]]
 *
 * The chart class is hp.tt.graph.TTBarChart, TTAreaChart, TTPieChart, TTTableChart or
 * TTUtilChart, or hp.tt.dmapplets.TTBarChart, TTAreaChart or TTPieChart. The refresh type is -1
 * (FIFO, the default), -2 (full) or the index of the one value to refresh.
 */
import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

public class ChartExample extends Frame
    implements hp.tt.graph.IChartMaker, hp.tt.graph.IChartEventSink, hp.tt.graph.IThreshEventSink,
               hp.tt.dmapplets.IChartMaker, hp.tt.dmapplets.IChartEventSink {
  Hashtable images = new Hashtable();
  MediaTracker tracker = new MediaTracker(this);
  Component chart;

  /** Creates the named chart with inif as its ini file and initializes it. */
  public ChartExample(String chartClass, String inif) throws Exception {
    super(chartClass + " " + inif);
    setSize(400, 300);   // the size a chart without chartwidth/chartheight takes
    Constructor[] cons = Class.forName(chartClass).getConstructors();
    for (int i = 0; i < cons.length; i++) {
      if (cons[i].getParameterCount() == 3)        // TTUtilChart(sink, maker, inif)
        chart = (Component) cons[i].newInstance(this, this, inif);
      else if (cons[i].getParameterCount() == 2)   // (maker, inif)
        chart = (Component) cons[i].newInstance(this, inif);
    }
    chart.getClass().getMethod("setEventSink", Class.forName(chart.getClass().getPackage().getName()
        + ".IChartEventSink")).invoke(chart, this);
    chart.getClass().getMethod("initializeChart").invoke(chart);
    add("Center", chart);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });
    pack();
  }

  /** Starts the chart's data refresh from url. */
  public void startRefresh(URL url, int period, int type) throws Exception {
    if (chart instanceof hp.tt.graph.TTUtilChart)
      ((hp.tt.graph.TTUtilChart) chart).startRefresh(url);
    else
      chart.getClass().getMethod("startDataRefresh", URL.class, int.class, int.class)
          .invoke(chart, url, period, type);
  }

  public static void main(String[] args) throws Exception {
    if (args.length < 2) {
      System.out.println("usage: ChartExample <chart class> <ini file> [refresh URL [period ms [refresh type]]]");
      return;
    }
    ChartExample example = new ChartExample(args[0], args[1]);
    example.setVisible(true);
    if (args.length > 2)
      example.startRefresh(new URL(args[2]), args.length > 3 ? Integer.parseInt(args[3]) : 2000,
                           args.length > 4 ? Integer.parseInt(args[4]) : -1);
  }

  // IChartMaker (both libraries)
  public String getParameter(String name) { return null; }
  public MediaTracker getMediaTracker() { return tracker; }
  public URL getBaseURL() {
    try {
      return new File(System.getProperty("user.dir")).toURI().toURL();
    } catch (MalformedURLException e) {
      return null;
    }
  }
  public Image getCachedImage(String name) {
    Image img = (Image) images.get(name);
    if (img == null) {
      img = Toolkit.getDefaultToolkit().getImage(name);
      images.put(name, img);
    }
    return img;
  }

  // IChartEventSink (both libraries): a threshold event also prints the marker's new value
  public void sinkEvent(int code, int index, String name, Object value) {
    if (value instanceof hp.tt.graph.Threshold)
      value = Integer.valueOf(((hp.tt.graph.Threshold) value).getProperty(name));
    else if (value instanceof hp.tt.dmapplets.Threshold)
      value = Integer.valueOf(((hp.tt.dmapplets.Threshold) value).getProperty(name));
    System.out.println("sinkEvent " + code + " " + index + " " + name + " " + value);
  }
  public void showDocument(String url, String target) {
    System.out.println("showDocument " + url + " " + target);
  }

  // IThreshEventSink
  public void handleThreshEvent(String title, String value, String message, int severity) {
    System.out.println("threshEvent " + severity + " " + value);
  }
}
