/*
 * Runs ChartExample, which sits in the default package and so is reached only by reflection, with
 * System.out redirected into a buffer so tests can search the lines it prints. The chart field is
 * read reflectively as well, since it is not visible from hp.tt. Mouse helpers dispatch events
 * straight to that chart, and paint renders it off screen; close must follow each host to put
 * System.out back and dispose the frame.
 */
package hp.tt;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Vector;

/** Runs examples/ChartExample, the libraries' caller, on one chart and collects what it prints. */
public class ExampleHost {
  /**
   * Captured once when the class loads, so close restores the real stream however many hosts have
   * replaced it.
   */
  static final PrintStream STDOUT = System.out;
  public final Frame frame;
  public final Component chart;
  final ByteArrayOutputStream out = new ByteArrayOutputStream();

  public ExampleHost(String chartClass, String ini) throws Exception {
    // Redirected before the frame is built, so lines printed during construction are caught too;
    // autoflush keeps the buffer current.
    System.setOut(new PrintStream(out, true));
    frame = (Frame) Class.forName("ChartExample").getConstructor(String.class, String.class)
        .newInstance(chartClass, ini);
    java.lang.reflect.Field field = frame.getClass().getDeclaredField("chart");
    field.setAccessible(true);
    chart = (Component) field.get(frame);
  }

  public void startRefresh(URL url, int period, int type) throws Exception {
    frame.getClass().getMethod("startRefresh", URL.class, int.class, int.class).invoke(frame, url, period, type);
  }

  /** The lines printed so far that start with prefix. */
  public Vector printed(String prefix) {
    Vector v = new Vector();
    String[] lines = out.toString().split("\n");
    for (int i = 0; i < lines.length; i++)
      if (lines[i].startsWith(prefix)) v.addElement(lines[i]);
    return v;
  }

  public static void assertNear(int expected, int actual) {
    assertTrue(expected + " ~ " + actual, Math.abs(expected - actual) <= 1);
  }

  /** Asserts that the drags printed lowwarning moved to 30, then highwarning to 60. */
  public void assertMarkersMovedTo30And60() {
    // Expects exactly two code-2, index-0 events, lowwarning first, and reads each new value from
    // the last space-separated word, allowing a difference of 1.
    Vector events = printed("sinkEvent 2 0 ");
    assertEquals(2, events.size());
    String low = events.elementAt(0).toString(), high = events.elementAt(1).toString();
    assertTrue(low, low.startsWith("sinkEvent 2 0 lowwarning "));
    assertNear(30, Integer.parseInt(low.substring(low.lastIndexOf(' ') + 1)));
    assertTrue(high, high.startsWith("sinkEvent 2 0 highwarning "));
    assertNear(60, Integer.parseInt(high.substring(high.lastIndexOf(' ') + 1)));
  }

  public void close() {
    System.setOut(STDOUT);
    frame.dispose();
  }

  public void mouse(int id, Point p) {
    // dispatchEvent delivers the event on the calling thread; only drags carry the button-1
    // modifier, and every event has a click count of 1.
    chart.dispatchEvent(new MouseEvent(chart, id, 0, id == MouseEvent.MOUSE_DRAGGED ? InputEvent.BUTTON1_DOWN_MASK : 0,
                                       p.x, p.y, 1, false));
  }

  /** Moves over from, presses, drags to to and releases there. */
  public void drag(Point from, Point to) {
    // The move comes before the press, as a real pointer's would.
    mouse(MouseEvent.MOUSE_MOVED, from);
    mouse(MouseEvent.MOUSE_PRESSED, from);
    mouse(MouseEvent.MOUSE_DRAGGED, to);
    mouse(MouseEvent.MOUSE_RELEASED, to);
  }

  public void click(Point p) {
    mouse(MouseEvent.MOUSE_PRESSED, p);
    mouse(MouseEvent.MOUSE_RELEASED, p);
  }

  /** The chart as it paints itself on the screen, on the event thread after the repaints it asked for. */
  public BufferedImage paint() throws Exception {
    final BufferedImage img = new BufferedImage(chart.getPreferredSize().width, chart.getPreferredSize().height,
                                                BufferedImage.TYPE_INT_RGB);
    final Graphics g = img.getGraphics();
    // Painting code that reads the clip then gets the full image bounds.
    g.setClip(0, 0, img.getWidth(), img.getHeight());
    // invokeAndWait runs the paint only after events already queued, such as requested repaints,
    // and blocks until it finishes.
    EventQueue.invokeAndWait(new Runnable() {
      public void run() {
        chart.paint(g);
      }
    });
    return img;
  }
}
