/*
 * Opens hp.tt.graph charts through ExampleHost from the example ini files and checks the colours
 * they paint, the axis ticks, labels and area polygon points they compute, and what ChartExample
 * prints when a test clicks or drags on them. Helper methods turn threshold markers and pie
 * percentages into screen points so tests can aim the mouse. A property change is followed by
 * rebuildChart for new data, or by init and computeSizes(true) when counts or layout change; the
 * @After method closes the host open made last.
 */
package hp.tt.graph;

import static org.junit.Assert.*;

import static hp.tt.ExampleHost.assertNear;

import hp.tt.ExampleHost;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Proxy;
import java.util.Date;

import org.junit.After;
import org.junit.Test;

/** hp.tt.graph's charts, made and shown by the example caller from the example ini files. */
public class GraphChartsTest {
  ExampleHost host;

  TTChart open(String chart, String ini) throws Exception {
    host = new ExampleHost("hp.tt.graph." + chart, "examples/" + ini);
    return (TTChart) host.chart;
  }

  @After
  public void close() {
    if (host != null) host.close();
  }


  /** Where marker i of a bar's threshold strip is drawn. */
  static Point barMarker(Threshold t, int i) {
    Rectangle r = t.getRect();
    // x is the middle of the strip; y is the top edge of marker i's zone, measured up from the
    // strip's bottom.
    return new Point(r.x + r.width / 2, r.y + r.height - t.getStart(i, r.height) - t.getLength(i, r.height));
  }

  /** The point of a pie at radius rad and pct percent of its sweep: 270 degrees from 225 in
      pie.ini, 180 from 180 in piehalf.ini. */
  static Point piePoint(TTPieChart pie, int rad, double pct) {
    // pie.ini sweeps 270 degrees from 225 and piehalf.ini 180 from 180, so 95% gives −32 degrees
    // on the full pie and 180 − 171 = 9 on the half pie.
    int start = pie.halfPie ? 180 : 225, sweep = pie.halfPie ? 180 : 270;
    Point p = TTPieChart.getPointOnArc(rad, rad, start - (int) Math.round(pct * sweep / 100));
    return new Point(pie.c.x + p.x, pie.c.y + p.y);
  }

  @Test
  public void barColoursEachBarByItsZoneWithHighWaterAndLabels() throws Exception {
    TTBarChart bar = (TTBarChart) open("TTBarChart", "bar.ini");
    BufferedImage img = host.paint();
    Color[] zone = {Color.green.darker(), null, Color.yellow.brighter(), Color.red.darker()};
    // Visits bars 0, 2 and 3 and skips bar 1, whose zone colour is not checked.
    for (int i = 0; i < 4; i += (i == 0 ? 2 : 1)) {
      Point b = bar.getBarBottomRight(i, 0);
      assertEquals("bar " + i, zone[i].getRGB(), img.getRGB(b.x - 5, b.y - 3));
    }
    Point top = bar.getBarTopLeft(0, 0);
    // Five pixels above bar 0's top, the high-water colour 0x9999ff is expected.
    assertEquals(new Color(0x9999ff).getRGB(), img.getRGB(top.x + 5, top.y - 5));
    assertEquals("35%", bar.dataLabels[0].labels[0]);
    // Halfway between bars 0 and 1, tick 1's grid line is expected in black.
    int gap = (bar.getBarBottomRight(0, 2).x + bar.getBarTopLeft(1, 2).x) / 2;
    assertEquals("grid line in the axis colour", Color.black.getRGB(), img.getRGB(gap, bar.depAxis.getTickLoc(1)));

    close();
    bar = (TTBarChart) open("TTBarChart", "barh.ini");
    assertTrue(bar.isHorizontal());
    // barh.ini lays bars horizontally with text labels and a secondary axis that reads "96 GB" at
    // tick 3.
    assertEquals("35 GB used", bar.barLabels[0].labels[0]);
    assertEquals("96 GB", bar.secAxis.getLabelStr(3));
  }

  @Test
  public void horizontalAreaShowsEachValueAtItsOwnLabel() throws Exception {
    TTAreaChart area = (TTAreaChart) open("TTAreaChart", "areah.ini");
    int[] values = {10, 80, 40, 60, 20, 90};
    for (int i = 0; i < values.length; i++) {
      // Value i is expected at tick length − 1 − i, so the first value sits at the last, lowest
      // tick.
      assertNear(area.indAxis.getTickLoc(values.length - 1 - i), area.polyy[i]);
      assertEquals(String.valueOf(i), area.indAxis.getLabelStr(values.length - 1 - i));
    }
    assertNear(area.depAxis.getTickLoc(4), area.polyx[1]);   // 80
    assertNear(area.depAxis.getTickLoc(0), area.polyx[6]);   // closing points on the axis
    assertEquals(area.polyy[5], area.polyy[6]);
    assertEquals(area.polyy[0], area.polyy[7]);
  }

  @Test
  public void verticalAreaPlacesValuesAtTheirDates() throws Exception {
    TTAreaChart area = (TTAreaChart) open("TTAreaChart", "area.ini");
    assertNear(area.indAxis.getTickLoc(0), area.polyx[0]);
    assertNear(area.indAxis.getTickLoc(area.indAxis.getNumTicks() - 1), area.polyx[7]);
    int zero = area.depAxis.getTickLoc(4), hundred = area.depAxis.getTickLoc(0);
    // polyy[0] is expected 20% of the way from the 0 tick toward the 100 tick, e.g. 160 if those
    // ticks are at 200 and 0.
    assertNear(zero - (zero - hundred) * 20 / 100, area.polyy[0]);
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
    // Turned horizontal, the first date, Dec 1, moves to the bottom tick beside the first value.
    assertEquals("Dec 1", area.indAxis.getLabelStr(last));
    assertNear(area.indAxis.getTickLoc(last), area.polyy[0]);
  }

  @Test
  public void axesLabelAndPlaceValuesByTheirIntervalAndMinimum() throws Exception {
    TTAreaChart area = (TTAreaChart) open("TTAreaChart", "area.ini");
    area.setProperty("xvalue8", "soon");
    area.rebuildChart();
    // xvalue8 is not a date, so index 7 falls back to 0.
    assertEquals(0, area.getData().getDateXValue(7), 0);

    area.setProperty("iaxistimeinterval", "Weeks");
    area.setProperty("iaxisminorticks", "0");
    area.setProperty("truexy", "0");
    area.init();
    area.computeSizes(true);
    host.paint();
    // Weekly ticks with no minor ticks give five ticks seven days apart, Dec 8 at tick 1 through
    // Dec 29 at tick 4.
    assertEquals(5, area.indAxis.getNumTicks());
    assertEquals("Dec 8", area.indAxis.getLabelStr(1));
    assertEquals("Dec 29", area.indAxis.getLabelStr(4));
    assertNear(area.indAxis.getTickLoc(1), area.polyx[1]);   // index 1 at tick 1
    area.setProperty("iaxistimeinterval", "Quarters");
    area.setProperty("iaxisenddate", "12/01/2027");
    area.init();
    // A quarterly interval with a later end date still yields five ticks.
    assertEquals(5, area.indAxis.getNumTicks());

    close();
    area = (TTAreaChart) open("TTAreaChart", "areah.ini");
    area.setProperty("iaxisscaling", "Manual");
    area.setProperty("iaxisscalingmin", "50");
    area.setProperty("iaxisscalingmax", "150");
    area.init();
    // The horizontal axis counts ticks from the top, so manual scaling puts 150 on tick 0 and 50
    // on tick 5.
    assertEquals("150", area.indAxis.getLabelStr(0));
    assertEquals("50", area.indAxis.getLabelStr(5));
  }

  @Test
  public void areaWithoutAxisLabelsStillShows() throws Exception {
    TTAreaChart area = (TTAreaChart) open("TTAreaChart", "area.ini");
    area.removeProperty("iaxislabelfill");
    area.removeProperty("daxislabelfill");
    // Cleared so that only the recomputation can set it again once the label fills are gone.
    area.sizesComputed = false;
    area.init();
    area.computeSizes(true);
    assertTrue(area.sizesComputed);
  }

  @Test
  public void pieMeterPaintsEveryZoneAndItsNeedleInBothStyles() throws Exception {
    TTPieChart pie = (TTPieChart) open("TTPieChart", "pie.ini");
    BufferedImage img = host.paint();
    Point band = piePoint(pie, pie.r * 82 / 100, 95);
    assertEquals("high-nonrecover band", Color.red.darker().getRGB(), img.getRGB(band.x, band.y));
    Point warn = piePoint(pie, pie.r * 82 / 100, 75);
    // 75% at 82% of the radius falls in the brighter yellow band.
    assertEquals(Color.yellow.brighter().getRGB(), img.getRGB(warn.x, warn.y));
    Point needle = piePoint(pie, pie.r / 2, 64);
    assertEquals(Color.black.getRGB(), img.getRGB(needle.x, needle.y));
    Point label = new Point(pie.labels[2].objX, pie.labels[2].objY);
    // The axis label must stay where the first paint placed it after newData.
    pie.newData();
    assertEquals(label, new Point(pie.labels[2].objX, pie.labels[2].objY));

    close();
    pie = (TTPieChart) open("TTPieChart", "piehalf.ini");
    assertTrue(pie.halfPie);
    img = host.paint();
    band = piePoint(pie, pie.r * 82 / 100, 95);
    assertEquals(Color.red.darker().getRGB(), img.getRGB(band.x, band.y));
  }

  @Test
  public void tableShowsCornerHeadersImageAndBlankCells() throws Exception {
    TTTableChart table = (TTTableChart) open("TTTableChart", "table.ini");
    // sizesComputed is already true after ExampleHost's construction, before any paint.
    assertTrue(table.sizesComputed);
    host.paint();
    assertEquals("Site", ((ChartLabel) table.cornerBlock.cells[0][0]).labels[0]);
    assertEquals(1, table.colHeader0.getNumRows());
    assertEquals(2, table.colHeader0.getNumCols());
    // Header cell 1 shares the row of cell 0 and lines up with the first cell of block [0][1];
    // colHeader1's third cell lines up there too.
    Rectangle second = table.colHeader0.cellRects[0][1];
    assertEquals(table.colHeader0.cellRects[0][0].y, second.y);
    assertEquals(table.cellBlocks[0][1].cellRects[0][0].x, second.x);
    assertEquals(table.cellBlocks[0][1].cellRects[0][0].x, table.colHeader1.cellRects[0][2].x);
    ChartImgObj image = (ChartImgObj) table.cellBlocks[0][0].cells[0][1];
    assertTrue(image.imgready);
    assertEquals(24, image.imgW);
    // An empty cell is a plain ChartObj rather than a label or image.
    assertEquals(ChartObj.class, table.cellBlocks[1][0].cells[1][1].getClass());

    final IChartMaker frame = (IChartMaker) host.frame;
    // The proxy maker answers null for getMediaTracker and hands every other call to the frame;
    // the image cell must still report ready after init.
    table.setMaker((IChartMaker) Proxy.newProxyInstance(IChartMaker.class.getClassLoader(), new Class[] {IChartMaker.class},
        (proxy, m, args) -> m.getName().equals("getMediaTracker") ? null : m.invoke(frame, args)));
    table.init();
    assertTrue(((ChartImgObj) table.cellBlocks[0][0].cells[0][1]).imgready);
  }

  @Test
  public void utilChartRaisesThresholdEventsAfterALineIsDragged() throws Exception {
    TTUtilChart util = (TTUtilChart) open("TTUtilChart", "util.ini");
    host.paint();
    // util.ini's value, 33%, lies under all three lines, so the first paint prints no threshEvent.
    assertEquals(0, host.printed("threshEvent").size());   // 33% is under all three lines
    Rectangle mark = util.imark.getBounds();
    // Dragging the marker from three quarters across it to its left edge at y 130 sets ithresh to
    // 17, below 33, so the next paint prints a severity-1 event whose text carries the percent
    // sign as %25.
    host.drag(new Point(mark.x + mark.width * 3 / 4, mark.y + mark.height / 2), new Point(mark.x, 130));
    assertEquals(17, util.ithresh);
    host.paint();
    assertEquals("threshEvent 1 CPU exceeding informational threshold 33%25", host.printed("threshEvent").lastElement());
  }

  @Test
  public void draggingALowAndAHighBarMarkerReportsTheirNewValues() throws Exception {
    TTBarChart bar = (TTBarChart) open("TTBarChart", "bar.ini");
    Threshold t = bar.threshes[0];
    Rectangle r = t.getRect();
    // Each drag ends one pixel above the target share of the strip, measured from its bottom.
    host.drag(barMarker(t, Threshold.TH_LOWARN), new Point(r.x + 5, r.y + r.height - r.height * 30 / 100 - 1));
    host.drag(barMarker(t, Threshold.TH_SAFE), new Point(r.x + 5, r.y + r.height - r.height * 60 / 100 - 1));
    host.assertMarkersMovedTo30And60();
  }

  @Test
  public void draggingALowAndAHighPieMarkerReportsTheirNewValues() throws Exception {
    TTPieChart pie = (TTPieChart) open("TTPieChart", "pie.ini");
    int[] from = {20, 70}, to = {30, 60};
    for (int k = 0; k < 2; k++) {
      // Each drag starts 5 pixels beyond the rim, nudged up and left, and ends at twice the radius
      // at the new percentage.
      Point p = piePoint(pie, pie.r + 5, from[k]);
      p.translate(-5, -5);
      host.drag(p, piePoint(pie, 2 * pie.r, to[k]));
    }
    host.assertMarkersMovedTo30And60();
  }

  @Test
  public void thresholdReportsLowMarkersAtTheirZoneEndAndReadsPieAnglesFromTheStart() throws Exception {
    open("TTBarChart", "bar.ini");
    Threshold t = new Threshold("");
    t.init(((TTChart) host.chart).getPropList());
    t.newData();
    assertEquals(20, t.getProperty("lowwarning"));
    // bar.ini's markers read lowwarning 20, lownonrecover 5 and highwarning 70; setThreshValue on
    // TH_LOWARN returns true and moves lowwarning to 30.
    assertEquals(5, t.getProperty("lownonrecover"));
    assertEquals(70, t.getProperty("highwarning"));
    assertTrue(t.setThreshValue(Threshold.TH_LOWARN, 30));
    assertEquals(30, t.getProperty("lowwarning"));
    ((TTChart) host.chart).removeProperty("higherror");   // the zone above marker 4 is empty
    Threshold e = new Threshold("");
    e.init(((TTChart) host.chart).getPropList());
    e.newData();
    // With higherror gone, its empty zone follows the moved marker, so both higherror and
    // highnonrecover read 97.
    assertTrue(e.setThreshValue(Threshold.TH_HIWARN, 97));
    assertEquals(97, e.getProperty("higherror"));
    assertEquals(97, e.getProperty("highnonrecover"));

    t.setRange(new Point(100, 100), 180, 180, 50, Threshold.CIRCULAR, 10);
    Point p = TTPieChart.getPointOnArc(80, 80, 135);
    // Under the CIRCULAR range, a point 80 pixels from the centre at 135 degrees reads 25.
    assertEquals(25, t.getThreshValue(100 + p.x, 100 + p.y));
  }

  @Test
  public void clicksOnHotAreasFireEventsOrShowDocuments() throws Exception {
    TTBarChart bar = (TTBarChart) open("TTBarChart", "barh.ini");
    host.click(new Point(bar.getBarTopLeft(0, 2).x + 5, bar.getBarTopLeft(0, 2).y + 5));
    host.click(new Point(bar.getBarTopLeft(2, 2).x + 5, bar.getBarTopLeft(2, 2).y + 5));
    // The first click prints code 1 with index 1 and name drive-c; the second shows drive-e.html
    // in _self.
    assertEquals("sinkEvent 1 1 drive-c null", host.printed("sinkEvent").lastElement());
    assertEquals("showDocument drive-e.html _self", host.printed("showDocument").lastElement());

    close();
    bar = (TTBarChart) open("TTBarChart", "bar.ini");
    // Two pixels inside the body's top right corner falls in bar.ini's hot area that opens
    // detail.html.
    host.click(new Point(bar.bodyRect.x + bar.bodyRect.width - 2, bar.bodyRect.y + 2));
    assertEquals("showDocument detail.html _self", host.printed("showDocument").lastElement());
  }

  @Test
  public void propertiesCanBeChangedAndTheChartInitializedAgainWithOtherCounts() throws Exception {
    TTBarChart bar = (TTBarChart) open("TTBarChart", "bar.ini");
    bar.setProperty("value1", "90");
    // rebuildChart is enough for a new value; the count changes below need init and
    // computeSizes(true).
    bar.rebuildChart();
    assertEquals(90.0, bar.getData().getValue(0), 0);
    bar.removeProperty("charttitle");
    bar.setProperty("numvalues", "6");
    bar.setProperty("singlethresh", "0");
    bar.setProperty("singlehotzone", "0");
    bar.init();
    bar.computeSizes(true);
    // Without charttitle no title label is made, and six values give six thresholds and seven hot
    // URLs.
    assertNull(bar.titleLab);
    assertEquals(6, bar.threshes.length);
    assertEquals(7, bar.hotURL.length);
    // The paint must complete with the new counts.
    host.paint();
  }

  @Test
  public void aChartReadsItsIniFileThroughTheMakerItIsGiven() throws Exception {
    open("TTBarChart", "bar.ini");
    IChartMaker maker = (IChartMaker) host.frame;
    // PropertyList reads the ini path through the maker; getDateProperty hands back the very
    // default object for a missing name.
    PropertyList list = new PropertyList(maker, "examples/bar.ini");
    assertEquals("Disk usage", list.getProperty("charttitle"));
    Date dflt = new Date(0);
    assertSame(dflt, list.getDateProperty("nosuchdate", null, dflt));
    File ini = File.createTempFile("nosize", ".ini");
    ini.deleteOnExit();
    FileWriter w = new FileWriter(ini);
    w.write("numvalues=2\nvalue2=40\n");
    w.close();
    TTBarChart bar = new TTBarChart();
    bar.initializeChart(maker, "local:" + ini.getPath());
    assertEquals(40.0, bar.getData().getValue(1), 0);
    // An ini without a size leaves the preferred size equal to the maker's size.
    assertEquals(maker.getSize(), bar.getPreferredSize());
  }
}
