/*
 * Opens hp.tt.dmapplets charts through ExampleHost from the example ini files and checks them
 * three ways: pixels of an off-screen paint, the geometry the chart computed (ticks, polygon
 * points, label positions), and the events ChartExample prints after mouse input. After a property
 * change the tests call init and, where layout matters, computeSizes(true) before reading
 * positions. The @After method closes whichever host open created last, so a test that reopens
 * calls close() first.
 */
package hp.tt.dmapplets;

import static org.junit.Assert.*;

import static hp.tt.ExampleHost.assertNear;

import hp.tt.ExampleHost;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Test;

/** hp.tt.dmapplets's charts, made and shown by the example caller from the example ini files. */
public class DmChartsTest {
  ExampleHost host;

  TTChart open(String chart, String ini) throws Exception {
    host = new ExampleHost("hp.tt.dmapplets." + chart, "examples/" + ini);
    return (TTChart) host.chart;
  }

  @After
  public void close() {
    if (host != null) host.close();
  }

  static int pixel(BufferedImage img, Point p) {
    return img.getRGB(p.x, p.y);
  }

  /** A point inside bar i, near its base. */
  static Point inBar(TTBarChart bar, int i) {
    // getBarBottomRight(i, 0) is the bar's lower right corner; 5 pixels left and 3 up lands inside
    // the bar near its base.
    Point b = bar.getBarBottomRight(i, 0);
    return new Point(b.x - 5, b.y - 3);
  }

  /** The point of pie.ini's meter (270 degrees from 225) at radius rad and pct percent. */
  static Point piePoint(TTPieChart pie, int rad, double pct) {
    // The angle is 225 − pct·270/100 degrees, rounded, offset from the chart's centre c; for
    // example 95 gives 225 − 257 = −32 and 64 gives 52.
    Point p = TTPieChart.getPointOnArc(rad, rad, 225 - (int) Math.round(pct * 270 / 100));
    return new Point(pie.c.x + p.x, pie.c.y + p.y);
  }

  @Test
  public void barShowsLabelsTicksAndZonesAndObeysAlertsAndEnabled() throws Exception {
    TTBarChart bar = (TTBarChart) open("TTBarChart", "bar.ini");
    BufferedImage img = host.paint();
    int dark = 0;
    // Counts pure-black pixels inside the title label's box; more than 20 shows the text was drawn
    // in black.
    for (int x = bar.titleLab.objX; x < bar.titleLab.objX + bar.titleLab.objW; x++)
      for (int y = bar.titleLab.objY; y < bar.titleLab.objY + bar.titleLab.objH; y++)
        if (img.getRGB(x, y) == Color.black.getRGB()) dark++;
    assertTrue("title drawn in its colour", dark > 20);
    ChartAxis axis = bar.depAxis;
    assertEquals(5, axis.getNumTicks());
    // Five ticks, 0 to 4, should span the axis height, and tick 2 should sit at half of it, each
    // within one pixel.
    assertNear(axis.getHeight(), axis.getTickLoc(4) - axis.getTickLoc(0));
    assertNear(axis.getHeight() / 2, axis.getTickLoc(2) - axis.getTickLoc(0));
    assertEquals(Color.green.getRGB(), pixel(img, inBar(bar, 0)));
    assertEquals(Color.red.darker().getRGB(), pixel(img, inBar(bar, 3)));

    // The order matters: with alerts off bar 3 loses its red zone colour, disabling greys it, and
    // enabling again brings back green because alerts are still off.
    bar.setAlerts(false);
    assertEquals(Color.green.getRGB(), pixel(host.paint(), inBar(bar, 3)));
    bar.setEnabled(false);
    assertEquals(Color.gray.darker().getRGB(), pixel(host.paint(), inBar(bar, 3)));
    bar.setEnabled(true);
    assertEquals(Color.green.getRGB(), pixel(host.paint(), inBar(bar, 3)));   // alerts stay off
  }

  @Test
  public void horizontalAreaShowsEachValueAtItsOwnLabel() throws Exception {
    TTAreaChart area = (TTAreaChart) open("TTAreaChart", "areah.ini");
    host.paint();
    for (int i = 0; i < 6; i++) {
      // areah.ini's value i sits at tick 5 − i, so the first value is at the last tick, labelled
      // by its index.
      assertNear(area.indAxis.getTickLoc(5 - i), area.polyy[i]);
      assertEquals(String.valueOf(i), area.indAxis.getLabelStr(5 - i));
    }
    assertNear(area.depAxis.getTickLoc(4), area.polyx[1]);   // 80
    assertEquals(area.polyy[5], area.polyy[6]);
    assertEquals(area.polyy[0], area.polyy[7]);
  }

  @Test
  public void horizontalAreaOverDatesShowsTheFirstDateAtTheBottomBesideTheFirstValue() throws Exception {
    TTAreaChart area = (TTAreaChart) open("TTAreaChart", "area.ini");
    area.setProperty("orientation", "Horizontal");
    area.init();
    area.computeSizes(true);
    host.paint();
    int last = area.indAxis.getNumTicks() - 1;
    assertTrue(area.indAxis.getTickLoc(last) > area.indAxis.getTickLoc(0));
    assertEquals("Dec 1", area.indAxis.getLabelStr(last));
    assertNear(area.indAxis.getTickLoc(last), area.polyy[0]);
  }

  @Test
  public void axesLabelAndPlaceValuesByTheirIntervalAndMinimum() throws Exception {
    TTAreaChart area = (TTAreaChart) open("TTAreaChart", "area.ini");
    area.setProperty("xvalue8", "soon");
    area.rebuildChart();
    assertEquals(0, area.getData().getDateXValue(7), 0);

    area.setProperty("iaxistimeinterval", "Weeks");
    area.setProperty("iaxisminorticks", "0");
    area.setProperty("truexy", "0");
    area.init();
    area.computeSizes(true);
    host.paint();
    assertEquals(5, area.indAxis.getNumTicks());
    // Labels step by 7 days, Dec 8 at tick 1 to Dec 29 at tick 4, and truexy 0 puts index 1 on
    // tick 1.
    assertEquals("Dec 8", area.indAxis.getLabelStr(1));
    assertEquals("Dec 29", area.indAxis.getLabelStr(4));
    assertNear(area.indAxis.getTickLoc(1), area.polyx[1]);   // index 1 at tick 1
    area.setProperty("iaxistimeinterval", "Quarters");
    area.setProperty("iaxisenddate", "12/01/2027");
    area.init();
    assertEquals(5, area.indAxis.getNumTicks());

    close();
    area = (TTAreaChart) open("TTAreaChart", "areah.ini");
    // Manual scaling from 50 to 150 on the horizontal chart labels tick 0, the top, 150 and the
    // last tick 50.
    area.setProperty("iaxisscaling", "Manual");
    area.setProperty("iaxisscalingmin", "50");
    area.setProperty("iaxisscalingmax", "150");
    area.init();
    assertEquals("150", area.indAxis.getLabelStr(0));
    assertEquals("50", area.indAxis.getLabelStr(5));
  }

  @Test
  public void areaWithoutAxisLabelsStillShows() throws Exception {
    TTAreaChart area = (TTAreaChart) open("TTAreaChart", "area.ini");
    area.removeProperty("iaxislabelfill");
    area.removeProperty("daxislabelfill");
    // Cleared first so the assertion shows computeSizes set it again without the label fills.
    area.sizesComputed = false;
    area.init();
    area.computeSizes(true);
    assertTrue(area.sizesComputed);
  }

  @Test
  public void pieShowsEveryZoneAndRoundsToItsDecimals() throws Exception {
    TTPieChart pie = (TTPieChart) open("TTPieChart", "pie.ini");
    BufferedImage img = host.paint();
    // At 82% of the radius, 95% lies in the high-nonrecover band; at half the radius, 64% lies on
    // the black needle.
    assertEquals("high-nonrecover band", Color.red.darker().getRGB(), pixel(img, piePoint(pie, pie.r * 82 / 100, 95)));
    assertEquals(Color.black.getRGB(), pixel(img, piePoint(pie, pie.r / 2, 64)));
    Point label = new Point(pie.labels[2].objX, pie.labels[2].objY);
    pie.newData();
    assertEquals(label, new Point(pie.labels[2].objX, pie.labels[2].objY));

    pie.setProperty("pieaxismax", "1");
    pie.setProperty("pieaxisinc", "0.333");
    pie.setProperty("axislabeldecs", "2");
    pie.init();
    // 0.333 with two decimals becomes 0.33, so label 2 reads 0.66; 0.4 with no decimals is
    // expected as 1.0, not 0.
    assertEquals(0.33, pie.axisInc, 1e-9);
    assertEquals("0.66", pie.labels[2].labels[0]);
    pie.setProperty("pieaxisinc", "0.4");
    pie.setProperty("axislabeldecs", "0");
    pie.init();
    assertEquals(1.0, pie.axisInc, 0);
  }

  @Test
  public void draggingALowAndAHighBarMarkerReportsTheirNewValues() throws Exception {
    TTBarChart bar = (TTBarChart) open("TTBarChart", "bar.ini");
    Threshold t = bar.getThreshold(0);
    Rectangle r = t.threshRect;
    int[] markers = {Threshold.TH_LOWARN, Threshold.TH_SAFE}, to = {30, 60};
    for (int k = 0; k < 2; k++) {
      int i = markers[k];
      // Each drag starts in the marker's icon at the top of its zone and ends one pixel above to
      // percent of the strip; for example 30% of a 200-pixel strip ends 61 pixels above its
      // bottom.
      host.drag(new Point(r.x + t.iconsize / 2, r.y + r.height - t.getStart(i, r.height) - t.getLength(i, r.height)),
                new Point(r.x + 5, r.y + r.height - r.height * to[k] / 100 - 1));
    }
    host.assertMarkersMovedTo30And60();
  }

  @Test
  public void draggingALowAndAHighPieMarkerReportsTheirNewValues() throws Exception {
    TTPieChart pie = (TTPieChart) open("TTPieChart", "pie.ini");
    int[] from = {20, 70}, to = {30, 60};
    for (int k = 0; k < 2; k++) {
      // Drags start 5 pixels outside the rim, shifted 5 up and left, at 20% and 70%, and end at
      // twice the radius at 30% and 60%.
      Point p = piePoint(pie, pie.r + 5, from[k]);
      p.translate(-5, -5);
      host.drag(p, piePoint(pie, 2 * pie.r, to[k]));
    }
    host.assertMarkersMovedTo30And60();
  }

  @Test
  public void thresholdReportsLowMarkersAtTheirZoneEndAndReadsPieAnglesFromTheStart() throws Exception {
    open("TTBarChart", "bar.ini");
    Threshold t = new Threshold("", null);
    t.init(((TTChart) host.chart).getPropList());
    t.newData();
    assertEquals(20, t.getProperty("lowwarning"));
    assertEquals(70, t.getProperty("highwarning"));
    ((TTChart) host.chart).removeProperty("higherror");   // the zone above marker 4 is empty
    Threshold e = new Threshold("", null);
    e.init(((TTChart) host.chart).getPropList());
    e.newData();
    // With higherror removed, moving marker TH_HIWARN to 97 sets both higherror and highnonrecover
    // to 97.
    assertTrue(e.setThreshValue(Threshold.TH_HIWARN, 97));
    assertEquals(97, e.getProperty("higherror"));
    assertEquals(97, e.getProperty("highnonrecover"));
    t.setRange(new Point(100, 100), 180, 180, 50, Threshold.CIRCULAR, 10);
    Point p = TTPieChart.getPointOnArc(80, 80, 135);
    // After setRange with the CIRCULAR shape, a point 80 pixels out at 135 degrees reads as 25.
    assertEquals(25, t.getThreshValue(100 + p.x, 100 + p.y));
  }

  @Test
  public void clicksOnHotAreasFireEventsOrShowDocuments() throws Exception {
    TTBarChart bar = (TTBarChart) open("TTBarChart", "barh.ini");
    host.click(new Point(bar.getBarTopLeft(0, 2).x + 5, bar.getBarTopLeft(0, 2).y + 5));
    host.click(new Point(bar.getBarTopLeft(2, 2).x + 5, bar.getBarTopLeft(2, 2).y + 5));
    // On barh.ini the click on bar 0 part 2 prints code 1, index 1, name drive-c and a null value,
    // and the click on bar 2 shows drive-e.html in _self.
    assertEquals("sinkEvent 1 1 drive-c null", host.printed("sinkEvent").lastElement());
    assertEquals("showDocument drive-e.html _self", host.printed("showDocument").lastElement());
  }

  @Test
  public void newDataWithMoreValuesOrLabelLinesLabelsThemAll() throws Exception {
    TTBarChart bar = (TTBarChart) open("TTBarChart", "barh.ini");
    bar.setProperty("slabel1", "35 GB\nfree");
    bar.setProperty("numvalues", "5");
    bar.rebuildChart();
    // A two-line slabel1 and a larger numvalues are both labelled after rebuildChart; the fifth
    // axis label falls back to "Value 5".
    assertEquals("free used", bar.barLabels[0].labels[1]);
    assertEquals("Value 5", bar.indAxis.axLabels[4].labels[0]);
  }

  @Test
  public void aChartMadeWithoutAMakerIsInitializedFromItsIniFileAndAgainWithOtherCounts() throws Exception {
    open("TTBarChart", "bar.ini");
    // The ChartExample frame serves only as the maker for a chart built with no maker and
    // initialized later from a local: ini path.
    IChartMaker maker = (IChartMaker) host.frame;
    File ini = File.createTempFile("nosize", ".ini");
    ini.deleteOnExit();
    FileWriter w = new FileWriter(ini);
    w.write("numvalues=2\nvalue2=40\n");
    w.close();
    TTBarChart bar = new TTBarChart();
    assertNotNull(bar.getPreferredSize());
    bar.initializeChart(maker, "local:" + ini.getPath());
    assertEquals(40.0, bar.getData().getValue(1), 0);
    // The ini has no size, so the chart's preferred size is expected to equal the maker's size.
    assertEquals(maker.getSize(), bar.getPreferredSize());

    bar.setProperty("numvalues", "5");
    bar.setProperty("singlethresh", "0");
    bar.setProperty("singlehotzone", "0");
    bar.init();
    bar.computeSizes(true);
    // With single thresholds and hot zones off, five values give five thresholds and six hot URLs.
    assertEquals(5, bar.threshes.length);
    assertEquals(6, bar.hotURL.length);
  }
}
