/*
 * Hosts a single vertical bar chart built with the hp.tt.graph classes, configured entirely
 * through string properties, with its value read from the value1 parameter and clamped to 0..100.
 * As the chart's IChartMaker it supplies the media tracker, cached images, base URL, a reduced
 * size and page navigation. As its IChartEventSink it records threshold edits. After init,
 * setCurrentValue and redoChart change a property and refresh the chart. propListReady followed by
 * repeated getNextProperty calls lists the property names.
 */
import hp.tt.graph.IChartEventSink;
import hp.tt.graph.IChartMaker;
import hp.tt.graph.PropertyList;
import hp.tt.graph.TTBarChart;
import hp.tt.graph.TTChart;
import hp.tt.graph.Threshold;

import java.applet.Applet;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Hashtable;

public class TTVBar
    extends Applet
    implements IChartMaker, IChartEventSink {
  /**
   * Images fetched through getCachedImage, keyed by their source string; the table is created on
   * first use.
   */
  protected Hashtable imgList = null;
  DecimalFormat decFormatter;
  DecimalFormat labelFormatter;
  TTChart theChart = null;
  private int valsinset = 4;
  /**
   * Last edited threshold value reported by sinkEvent, -1 until an edit arrives; newthreshProp
   * holds the property name it came from.
   */
  int newthresh = -1;
  String newthreshProp;
  MediaTracker tracker = null;
  Panel thePanel = null;
  CardLayout zlay = null;
  PropertyList propList = null;
  /**
   * Enumeration that getNextProperty hands out one name at a time; set by propListReady.
   */
  Enumeration propNames = null;

  /**
   * Builds the single bar with fixed styling and one value, on a value axis scaled manually from 0
   * to 100 to match the clamp in setValue. initializeChart is called only after every property,
   * including those from setBarsParam, has been set.
   */
  private TTChart createBarCht() {
    TTChart cht = new TTBarChart(this, null);
    cht.setEventSink(this);
    setBarsParam(cht);
    cht.setProperty("chartwidth", "150");

    cht.setProperty("charttitlefill", "000000");
    cht.setProperty("charttitlefont", "Dialog;PLAIN;12");
    cht.setProperty("orientation", "Vertical");
    cht.setProperty("numvalues", "1");
    cht.setProperty("barwidthpct", "24");
    cht.setProperty("chartframe", "None");
    cht.setProperty("daxisscaling", "Manual");
    cht.setProperty("daxisscalingmin", "0");
    cht.setProperty("daxisscalingmax", "100");
    cht.setProperty("iaxisscaling", "Discrete");
    cht.setProperty("iaxislabelfill", "000000");
    cht.setProperty("iaxislabelfont", "Dialog;PLAIN;12");
    cht.setProperty("datalabelfill", "000000");
    cht.setProperty("saxislabelfill", "000000");
    cht.setProperty("blabelfill", "000000");

    cht.setProperty("singlethresh", "0");
    cht.setProperty("watermarkcolor", "808080");

    cht.setProperty("singlehotzone", "1");
    cht.setProperty("editablethresh", "0");
    cht.setProperty("backdropcolor", "ffffff");

    cht.initializeChart();
    return cht;
  }

  /**
   * Tries Double.valueOf, then the DecimalFormat parsers, and uses 0 if all fail, including for a
   * null string. The result is clamped to 0..100 and stored in Double.toString form, so 130
   * becomes "100.0" and -5 becomes "0.0".
   */
  private void setValue(TTChart chart, String value) {
    double amount;
    try {
      amount = Double.valueOf(value).doubleValue();
    }
    catch (Exception E) {
      try {
        // check for format
        decFormatter.parse(value).doubleValue();
        // strip for decimals
        amount = labelFormatter.parse(value).doubleValue();
      }
      catch (Exception E1) {
        amount = 0;
      }
    }
    if (amount > 100)
      amount = 100;
    else if (amount < 0)
      amount = 0;
    chart.setProperty("value1", String.valueOf(amount));
  }

  /**
   * Valid only after init, since theChart is created there.
   */
  public String getPropertyValue(String propname) {
    return theChart.getPropList().getProperty(propname);
  }


  /**
   * chartheight falls back to 150 when absent or empty, while a missing title or format is passed
   * on as returned. highwarning1 and higherror1 are both set to 100, the top of the 0..100 axis.
   */
  void setBarsParam(TTChart chart) {
    String param;
    try {
      param = this.getParameter("value1");
    }
    catch (Exception E) {
      param = "0";
    }
    setValue(chart, param);

    String DataLabelFmt;
    try {
      DataLabelFmt = this.getParameter("datalabelfmt");
    }
    catch (Exception E) {
      DataLabelFmt = "<data>";
    }
    String ChartTitle;
    try {
      ChartTitle = this.getParameter("charttitle");
    }
    catch (Exception E) {
      ChartTitle = "";
    }
    String ChartHeight;
    try {
      ChartHeight = this.getParameter("chartheight");
      if (ChartHeight == null || ChartHeight.equals("")) ChartHeight = "150";
    }
    catch (Exception E) {
      ChartHeight = "150";
    }

    chart.setProperty("color1", "00dd00");
    chart.setProperty("highwarning1", "100");
    chart.setProperty("higherror1", "100");
    chart.setProperty("label1", " ");
    chart.setProperty("charttitle", ChartTitle);
    chart.setProperty("datalabelfmt", DataLabelFmt);
    chart.setProperty("chartheight", ChartHeight);
  }


  /**
   * Logs every event. For a threshold edit, the element is a Threshold and its new value is read
   * back under the element name.
   */
  public void sinkEvent(int eventType,
                        int elementNum,
                        String elementName,
                        Object element) {
    System.out.println("just got fired an event of type " + eventType +
                       ", on element " + elementNum);
    // threshold property changed
    if (eventType == IChartEventSink.CHTEVT_THRESHEDITED) {
      Threshold thresh = (Threshold) element;
      newthresh = thresh.getProperty(elementName);
      newthreshProp = elementName;
      System.out.println(elementName + " has a value " + newthresh);
    }
  }

  /**
   * Resolves urlstr against the page address before asking the applet context to show it in the
   * named frame. In the malformed case the logged url is still null, because the constructor
   * threw.
   */
  public void showDocument(String urlstr, String frame) {
    URL url = null;
    try {
      url = new URL(this.getDocumentBase(), urlstr);
      this.getAppletContext().showDocument(url, frame);
    }
    catch (MalformedURLException mfe) {
      System.out.println("Malformed URL!-" + url);
    }
  }


  /**
   * The literal "undefined", in any case, removes the property instead of setting it. Afterwards
   * the chart is reinitialised, resized and repainted.
   */
  public void redoChart(String propname, String propvalue) {
    if (propvalue.equalsIgnoreCase("undefined")) {
      theChart.removeProperty(propname);
    }
    else {
      theChart.setProperty(propname, propvalue);
    }
    theChart.init();
    // have to recompute sizes
    theChart.computeSizes(true);
    theChart.repaint();
  }

  public MediaTracker getMediaTracker() {
    return tracker;
  }

  /**
   * Each distinct src is fetched once, relative to the document base; later calls return the same
   * Image object.
   */
  public Image getCachedImage(String src) {
    if (imgList == null) {
      imgList = new Hashtable();
    }
    Image img = (Image) imgList.get(src);
    if (img == null) {
      img = getImage(getDocumentBase(), src);
      imgList.put(src, img);
    }
    return img;
  }

  public URL getBaseURL() {
    return this.getDocumentBase();
  }

  /**
   * Reports 20 pixels less than the real size on each axis, so a 200 by 170 applet reports 180 by
   * 150.
   */
  public Dimension getSize() {
    Dimension size = super.getSize();
    return new Dimension(size.width - 20, size.height - 20);
  }

  /**
   * Passes the string straight through redoChart as value1.
   */
  public void setCurrentValue(String value) {
    redoChart("value1", value);
  }

  /**
   * The formatters must exist before createBarCht, because setValue falls back to them while the
   * chart is built. The chart then goes into a panel that is the only card, named chart1, of a
   * CardLayout.
   */
  public void init() {
    decFormatter = new DecimalFormat("0.000");
    labelFormatter = new DecimalFormat("0.0");
    theChart = createBarCht();
    tracker = new MediaTracker(this);

    if (theChart == null) {
      stop();
      return;
    }

    zlay = new CardLayout(0, 0);
    this.setLayout(zlay);
    thePanel = new Panel();

    thePanel.add("Center", theChart);
    this.add("chart1", thePanel);
    this.setBackground(Color.white);
    zlay.show(this, "chart1");


  }

  /**
   * Must be called before getNextProperty. It takes a fresh enumeration of the chart's property
   * names and reports the outcome as the string "true" or "false".
   */
  public String propListReady() {
    propList = theChart.getPropList();
    propNames = propList.propertyNames();
    if (propList != null)
      return "true";
    else
      return "false";
  }

  /**
   * Once the names are exhausted it drops the enumeration, so further calls return "" until
   * propListReady is called again.
   */
  public String getNextProperty() {
    if (propNames != null && propNames.hasMoreElements()) {
      return (String) propNames.nextElement();
    }
    else {
      propNames = null;
      return "";
    }
  }

}
