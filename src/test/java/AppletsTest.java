/*
 * Hosts each applet in an AppletViewer with page-style name=value parameters, then drives it
 * through the calls a page makes, such as setCurrentValue, redoChart followed by propListReady,
 * and getNextProperty, and checks the values, labels, needle angles or painted pixels that follow.
 * host keeps the newest viewer in a field that the @After method disposes, so a test that hosts
 * more than one applet calls close() before each later host. Document requests never leave the
 * test: the viewer's showDocument is overridden to record them in shown.
 */
import static org.junit.Assert.*;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/** The four applets, each hosted as a page hosts it: parameters, init(), a window, page calls. */
public class AppletsTest {
  AppletViewer viewer;
  Vector shown = new Vector();

  Applet host(Applet applet, int w, int h, String... params) throws Exception {
    // The override appends "url target" to shown, which the hot-URL test reads back.
    viewer = new AppletViewer(applet, params) {
      public void showDocument(URL url, String target) {
        shown.addElement(url + " " + target);
      }
    };
    viewer.show(w, h);
    return applet;
  }

  @After
  public void close() {
    if (viewer != null) viewer.frame.dispose();
  }

  /** y of the topmost line-coloured pixel in the rightmost column that has one. */
  static int lastPointY(graph.Graph2D graph, Color line) {
    // Paints the graph straight into an off-screen image of its current size, then scans columns
    // from the right and each column from the top; the first exact RGB match wins, so a smaller
    // result means a higher point and -1 means the colour was not drawn at all.
    BufferedImage img = new BufferedImage(graph.getWidth(), graph.getHeight(), BufferedImage.TYPE_INT_RGB);
    Graphics g = img.getGraphics();
    graph.paint(g);
    for (int x = img.getWidth() - 1; x >= 0; x--)
      for (int y = 0; y < img.getHeight(); y++)
        if (img.getRGB(x, y) == line.getRGB()) return y;
    return -1;
  }

  @Test
  public void graph2dPlotsEachNewValueAndKeepsItsRange() throws Exception {
    TTGraph2D a = (TTGraph2D) host(new TTGraph2D(), 400, 250, "title=CPU load");
    assertEquals("CPU load", a.title.getText());
    a.setCurrentValue("100");
    int top = lastPointY(a.graph, a.data1.linecolor);
    a.setCurrentValue("50");
    int middle = lastPointY(a.graph, a.data1.linecolor);
    // An unparseable value still adds a point; the assertion below expects it lower than the one
    // for 50.
    a.setCurrentValue("not a number");
    int bottom = lastPointY(a.graph, a.data1.linecolor);
    assertTrue(top + " < " + middle + " < " + bottom, top < middle && middle < bottom);
    // The y axis is expected to stay at 0 to 100 after all three values.
    assertEquals(100.0, a.data1.yaxis.maximum, 0);
    assertEquals(0.0, a.data1.yaxis.minimum, 0);
  }

  @Test
  public void vbarShowsItsValueAndAnswersThePage() throws Exception {
    TTVBar a = (TTVBar) host(new TTVBar(), 200, 200, "value1=42", "charttitle=Disk", "hoturl0=detail.html");
    assertEquals(42.0, a.theChart.getData().getValue(0), 0);
    assertEquals("Disk", a.theChart.getProperty("charttitle"));
    a.setCurrentValue("85");
    assertEquals(85.0, a.theChart.getData().getValue(0), 0);
    a.redoChart("charttitle", "New title");
    a.propListReady();
    assertEquals("New title", a.getPropertyValue("charttitle"));

    // Only a release is dispatched, at the centre of the chart's bounds; the test expects exactly
    // one recorded document whose URL ends in /detail.html with target _self.
    Rectangle body = a.theChart.getBounds();
    a.theChart.dispatchEvent(new java.awt.event.MouseEvent(a.theChart,
        java.awt.event.MouseEvent.MOUSE_RELEASED, 0, 0, body.width / 2, body.height / 2, 1, false));
    assertEquals(1, shown.size());
    assertTrue(shown.elementAt(0).toString().endsWith("/detail.html _self"));
  }

  @Test
  public void vbarClampsAndFallsBackToZero() throws Exception {
    // Out-of-range and unparseable value1 parameters: 150 is held at 100, while -5 and lots both
    // give 0. Each applet's frame is disposed before the next is hosted.
    assertEquals(100.0, ((TTVBar) host(new TTVBar(), 200, 200, "value1=150")).theChart.getData().getValue(0), 0);
    close();
    assertEquals(0.0, ((TTVBar) host(new TTVBar(), 200, 200, "value1=-5")).theChart.getData().getValue(0), 0);
    close();
    assertEquals(0.0, ((TTVBar) host(new TTVBar(), 200, 200, "value1=lots")).theChart.getData().getValue(0), 0);
  }

  @Test
  public void vbarLoadsChartPropertiesFromItsInitstrFile() throws Exception {
    TTVBar a = (TTVBar) host(new TTVBar(), 200, 200, "initstr=examples/bar.ini");
    assertEquals("detail.html", a.theChart.getProperty("hoturl0"));
    assertEquals("Manual", a.theChart.getProperty("daxisscaling"));
  }

  @Test
  public void propertyEnumerationEndsInEmptyAndUndefinedRemoves() throws Exception {
    TTVBar a = (TTVBar) host(new TTVBar(), 200, 200);
    a.redoChart("backdropcolor", "undefined");
    // redoChart with "undefined" removes the property; propListReady answers the string "true",
    // and getPropertyValue then gives null.
    assertEquals("true", a.propListReady());
    assertNull(a.getPropertyValue("backdropcolor"));
    // getNextProperty hands out one name per call and an empty string once the list is done, and
    // keeps returning empty after that.
    Vector names = new Vector();
    String name;
    while ((name = a.getNextProperty()).length() > 0) names.addElement(name);
    assertTrue(names.contains("value1"));
    assertFalse(names.contains("backdropcolor"));
    assertEquals(a.theChart.getPropList().size(), names.size());
    assertEquals("", a.getNextProperty());
  }

  @Test
  public void hdbarShowsEachValueClampedWithItsLabel() throws Exception {
    TTHDBar a = (TTHDBar) host(new TTHDBar(), 420, 320, "numvalues=3", "value1=42.37", "label1=C:",
        "value2=abc", "label2=D:", "value3=120", "label3=E:");
    assertEquals(3, a.theChart.getData().getNumValues());
    // 42.37 is kept to one decimal as 42.4, abc becomes 0 and 120 is held at 100; redoChart on
    // value2 or numvalues changes the chart directly.
    assertEquals(42.4, a.theChart.getData().getValue(0), 1e-9);
    assertEquals(0.0, a.theChart.getData().getValue(1), 0);
    assertEquals(100.0, a.theChart.getData().getValue(2), 0);
    assertEquals("E:", a.theChart.getData().getLabel(2));
    a.redoChart("value2", "55");
    assertEquals(55.0, a.theChart.getData().getValue(1), 0);
    a.redoChart("numvalues", "5");
    assertEquals(5, a.theChart.getData().getNumValues());
  }

  @Test
  public void meterMovesItsNeedleAndParksUnparseableAtMin() throws Exception {
    TTMeter a = (TTMeter) host(new TTMeter(), 200, 140, "max=100", "min=0", "upperthreshold=80",
        "lowerThreshold=20", "label=CPU");
    assertEquals("CPU", a.instLabel);
    a.setCurrentValue("65");
    assertEquals(65.0, a.currValue, 0);
    // The expected angles fit π·(value − max)/(max − min) radians: 65 gives −0.35π, and the
    // unparseable value, parked at min 0, gives −π.
    assertEquals(Math.PI * -35 / 100, a.lastTeta, 1e-9);
    a.setCurrentValue("junk");
    assertEquals(0.0, a.currValue, 0);
    assertEquals(-Math.PI, a.lastTeta, 1e-9);
  }

  @Test
  public void meterWidensItsScaleToTheThresholds() throws Exception {
    // Thresholds beyond max and min widen the scale to 120 and -10.
    TTMeter a = (TTMeter) host(new TTMeter(), 200, 140, "max=100", "min=0", "upperthreshold=120",
        "lowerthreshold=-10");
    assertEquals(120.0, a.maxScale, 0);
    assertEquals(-10.0, a.minScale, 0);
  }
}
