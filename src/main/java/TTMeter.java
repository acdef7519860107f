/*
 * Draws a semicircular analog gauge whose needle points at a value between a minimum and a
 * maximum, with a colored ring showing a safe band between two thresholds and the critical color
 * elsewhere. init reads the applet parameters, widens the scale so both thresholds fit, and fixes
 * the applet size and the dial center. paint then draws the frame, the numeric readout, the scale,
 * the needle and the optional label. setCurrentValue parses a new value and redraws only the
 * needle through getGraphics. drawNeedle relies on lastTeta, kept across calls, to erase the
 * previous needle and repaint the parts it covered.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.text.DecimalFormat;
import java.util.Date;

public class TTMeter extends Applet {
  final int APPLET_DEFAULT_HEIGHT = 100;
  final int APPLET_DEFAULT_WIDTH = 180;
  final int NEEDLE_SIZE = 45;
  final int NEEDLEBASE_SIZE = 5;
  final int MARK_SIZE = 15;
  final int SCALE_RADIUS = 50;
  /**
   * Labels sit 5 pixels outside the scale arc, at radius 55.
   */
  final int NUMBER_DISTANCE = SCALE_RADIUS + 5;
  /**
   * Inner radius of the colored ring: 50 - 15 - 3 = 32, so the ring spans radii 32 to 50 and the
   * division marks (radii 35 to 50) lie inside it.
   */
  final int RANGE_SIZE = SCALE_RADIUS - MARK_SIZE - 3;
  final int NUMBER_DISPLAY_WIDTH = 40;
  final int NUMBER_DISPLAY_DIST = 10;
  Font scaleFaceFont;
  Font instLabelFont;
  Date currentDate;
  Color numberColor;
  Color okColor;
  Color errorColor;
  String instLabel;
  DecimalFormat decFormatter;
  /**
   * Needle angle in radians from the previous drawNeedle call; it starts at 0, the maximum end, so
   * the first draw erases a needle at that position.
   */
  double lastTeta = 0;
  double lowerThreshold;
  double upperThreshold;
  double maxScale;
  double minScale;
  double dataLabelDecs;
  double currValue;
  int xcenter;
  int ycenter;
  int appletHeight;
  int appletWidth;

  /**
   * Fills the whole upper half-disc in errorColor, then the clamped lower..upper band in okColor,
   * then a background half-disc of radius RANGE_SIZE over the middle, leaving only a ring. With
   * the defaults (min -18, max -8, thresholds -18 and -10) the band runs from 36 to 180 degrees,
   * and 0 to 36 degrees stays in the error color.
   */
  void drawRange(int x0, int y0, Graphics g) {
    Color oldColor = g.getColor();
    //fill critical area
    g.setColor(errorColor);
    g.fillArc(x0 - SCALE_RADIUS, y0 - SCALE_RADIUS,
              SCALE_RADIUS * 2, SCALE_RADIUS * 2, 0, 180);
    //fill safety area
    g.setColor(okColor);
    // Thresholds outside the scale are clamped so the band never runs past either end of the
    // semicircle.
    double upper, lower;
    if (upperThreshold > maxScale) upper = maxScale;
    else upper = upperThreshold;
    if (lowerThreshold < minScale) lower = minScale;
    else lower = lowerThreshold;

    int val1 = (int) calcAngleDeg(upper);
    int val2 = (int) calcAngleDeg(lower);

    // AWT arcs start at 3 o'clock and run counterclockwise, so the band starts at the smaller
    // angle (the upper threshold, nearer the maximum) and spans the difference.
    int diffAngle = Math.max(val1, val2) - Math.min(val1, val2);
    int startAngle = Math.min(val1, val2);

    g.fillArc(x0 - SCALE_RADIUS, y0 - SCALE_RADIUS,
              SCALE_RADIUS * 2, SCALE_RADIUS * 2,
              startAngle, diffAngle);

    // erase the center
    g.setColor(getBackground());
    // Only the upper half is erased, matching the 0-180 degree fills, so nothing below the center
    // line is touched.
    g.fillArc(x0 - RANGE_SIZE, y0 - RANGE_SIZE,
              RANGE_SIZE * 2, RANGE_SIZE * 2, 0, 180);
    g.setColor(oldColor);
  }

  /**
   * Shows currValue with exactly one decimal, e.g. -12 as -12.0, in a 40-pixel-wide box starting
   * 10 pixels below the dial center. The box is first filled with the background so a shorter new
   * number leaves no trace of the old one, then outlined, and the text is centered on x0.
   */
  void drawValue(int x0, int y0, Graphics g) {
    DecimalFormat decFormat = new DecimalFormat();
    decFormat.setMaximumFractionDigits(1);
    decFormat.setMinimumFractionDigits(1);
    String sValue = decFormat.format(currValue);


    Color oldColor = g.getColor();
    FontMetrics myFM = getFontMetrics(scaleFaceFont);
    int myW = myFM.stringWidth(sValue);

    //erase the previous number
    g.setColor(getBackground());
    g.fillRect(x0 - NUMBER_DISPLAY_WIDTH / 2, y0 + NUMBER_DISPLAY_DIST, NUMBER_DISPLAY_WIDTH,
               myFM.getHeight() + 2);

    // draw a rectangle
    g.setColor(numberColor);
    g.drawRect(x0 - NUMBER_DISPLAY_WIDTH / 2, y0 + NUMBER_DISPLAY_DIST, NUMBER_DISPLAY_WIDTH,
               myFM.getHeight() + 2);

    g.setFont(scaleFaceFont);
    g.setColor(numberColor);
    g.drawString(sValue,
                 x0 - myW / 2,
                 y0 + myFM.getHeight() + NUMBER_DISPLAY_DIST - 2);
    g.setColor(oldColor);
  }



  /**
   * The needle must be drawn after drawScale, or the ring fill, which covers radii 32 to 50, would
   * hide most of it.
   */
  public void paint(Graphics g) {
    // draw a rectangle
    g.drawRect(0, 0, appletWidth, appletHeight);
    drawValue(xcenter, ycenter, g);
    drawScale(xcenter, ycenter, g);
    drawNeedle(xcenter, ycenter, g);
    drawTitle(xcenter, ycenter, g);
  }


  //input : value in the range minScale..maxScale (included)
  double calcAngleRad(int value) {
    // Linear map from maxScale to 0 and minScale to π radians; on a -18..-8 scale, -13 gives π/2.
    return (Math.PI * ((maxScale - value) / (maxScale - minScale)));
  }

  public TTMeter() {}

  /**
   * Metadata only: init reads the parameters itself and does not consult this table.
   */
  public String[][] getParameterInfo() {
    String[][] info = {
        // Parameter Name      Kind of Value           Description
        {"bgcolor", "hexadecimal RGB number",
         "The background color. Default is the color of the browser."},
        {"max", "integer", "Scale upper value"},
        {"min", "integer", "Scale lower value"},
        {"upperthreshold", "integer", "lower bound of the upper critical zone"},
        {"lowerthreshold", "integer", "upper bound of the lower critical zone"},
        {"okcolor", "hexadecimal RGB number",
         "color in the scale for safety zone"},
        {"errorcolor", "hexadecimal RGB number",
         "color in the scale for critical zone"},
        {"datalabeldecs", "integer", "Label decimal digits"},
        {"label", "string", "instrumentation label"}
    };
    return info;
  }

  /**
   * The ring is painted after the numbers, and the outline arc and division marks go over it,
   * because the marks lie inside the ring and would be hidden if drawn first.
   */
  void drawScale(int x0, int y0, Graphics g) {
    Color oldColor = g.getColor();

    // draw the numbers
    drawNumbers(x0, y0, g);
    drawRange(x0, y0, g);
    // draw a semicircle
    g.setColor(numberColor);
    g.drawArc(x0 - SCALE_RADIUS, y0 - SCALE_RADIUS,
              SCALE_RADIUS * 2, SCALE_RADIUS * 2, 0, 180);
    // draw the division marks
    drawDivision(x0, y0, g);
    g.setColor(oldColor);
  }

  /**
   * Draws six radial marks from radius 35 to 50. The angle starts at π/2 with x from sin and y
   * from cos, so the first mark is at the right end (3 o'clock). Each step adds 0.2π (36 degrees),
   * with cos going negative, which is upward on screen, until the last mark at 3π/2 on the left
   * end.
   */
  void drawDivision(int x0, int y0, Graphics g) {
    double angle = Math.PI / 2;
    Color oldColor = g.getColor();
    int SCALE_INC = 5;

    g.setColor(numberColor);
    for (int i = 0; i <= SCALE_INC; i++) {
      g.drawLine(x0 + (int) ( (SCALE_RADIUS - MARK_SIZE) * Math.sin(angle)),
                 y0 + (int) ( (SCALE_RADIUS - MARK_SIZE) * Math.cos(angle)),
                 x0 + (int) (SCALE_RADIUS * Math.sin(angle)),
                 y0 + (int) (SCALE_RADIUS * Math.cos(angle)));
      angle += 0.1 * Math.PI * 2;
    }
    g.setColor(oldColor);
  }

  /**
   * Goes straight to paint without clearing the component first, so a repaint draws over the
   * existing picture instead of blanking it.
   */
  public void update(Graphics g) {
    paint(g);
  }

  /**
   * Same mapping as calcAngleRad, but in whole degrees for fillArc: maxScale gives 0 and minScale
   * 180; -10 on a -18..-8 scale gives round(180 * 2 / 10) = 36.
   */
  double calcAngleDeg(double value) {
    return Math.round(180 * ((maxScale - value) / (maxScale - minScale)));
  }

  void drawTitle(int x0, int y0, Graphics g) {
    // The label is centered, with its baseline two font heights below the top of the readout box
    // so it clears the box. It is skipped when empty, which is what init stores for a missing
    // label.
    if (!instLabel.equalsIgnoreCase("")) {
      Color oldColor = g.getColor();

      FontMetrics myFM = getFontMetrics(instLabelFont);
      int myW = myFM.stringWidth(instLabel);

      g.setFont(instLabelFont);
      g.setColor(numberColor);
      g.drawString(instLabel,
                   x0 - myW / 2,
                   y0 + NUMBER_DISPLAY_DIST + 2 * myFM.getHeight());
      g.setColor(oldColor);
    }
  }

  /**
   * Each parameter read is wrapped so a missing or malformed value falls back to a default instead
   * of stopping the applet.
   */
  public void init() {
    scaleFaceFont = new Font("Serif", Font.PLAIN, 12);
    instLabelFont = new Font("Serif", Font.BOLD, 14);
    numberColor = Color.black;
    // default threshold values
    lowerThreshold = -10.0;
    upperThreshold = -16.0;
    minScale = -18.0;
    int num;
    dataLabelDecs = 0;
    // A missing or non-numeric datalabeldecs makes parseInt throw, giving 0; the value caps the
    // fraction digits shown on the scale labels.
    try {
      num = Integer.parseInt(this.getParameter("datalabeldecs"), 10);
    }
    catch (Exception E) {
      num = 0;
    }
    decFormatter = new DecimalFormat();
    decFormatter.setMaximumFractionDigits(num);
    decFormatter.setMinimumFractionDigits(0);

    // Get the value for background color
    try {
      // Read as a hexadecimal RGB number such as ffffff; a bad or missing value keeps the current
      // background.
      this.setBackground(new Color(Integer.parseInt(this.getParameter("bgcolor"),
          16)));
    }
    catch (Exception E) {}
    try {
      numberColor = new Color(Integer.parseInt(this.getParameter("fgcolor"), 16));
    }
    catch (Exception E) {}


    // Get the max and min of the scale and alarm parameters
    try {
      // Each numeric parameter is tried first with Double.valueOf, then with the locale-aware
      // DecimalFormat parser for locale-formatted numbers, and only then falls back to a fixed
      // default.
      maxScale = Double.valueOf(this.getParameter("max")).doubleValue();
    }
    catch (Exception E) {
      try {
        maxScale = decFormatter.parse(this.getParameter("max")).
            doubleValue();
      }
      catch (Exception E1) {
        maxScale = -8;
      }
    }

    try {
      minScale = Double.valueOf(this.getParameter("min")).doubleValue();
    }
    catch (Exception E) {
      try {
        minScale = decFormatter.parse(this.getParameter("min")).
            doubleValue();
      }
      catch (Exception E1) {
        minScale = -18;
      }
    }

    try {
      upperThreshold = Double.valueOf(this.getParameter("upperthreshold")).
          doubleValue();
    }
    catch (Exception E) {
      try {
        upperThreshold = decFormatter.parse(this.getParameter(
            "upperthreshold")).doubleValue();
      }
      catch (Exception E1) {
        upperThreshold = -10;
      }
    }
    // The scale is widened instead of clipping the threshold: an upperthreshold of 5 with max 0
    // makes the top of the scale 5.
    if (upperThreshold > maxScale) maxScale = upperThreshold;

    try {
      lowerThreshold = Double.valueOf(this.getParameter("lowerThreshold")).
          doubleValue();
    }
    catch (Exception E) {
      try {
        lowerThreshold = decFormatter.parse(this.getParameter(
            "lowerThreshold")).doubleValue();
      }
      catch (Exception E1) {
        lowerThreshold = -18;
      }
    }
    // Likewise, a lowerthreshold below min lowers the bottom of the scale to it.
    if (lowerThreshold < minScale) minScale = lowerThreshold;


    try {
      okColor = new Color(Integer.parseInt(this.getParameter("okcolor"), 16));
    }
    catch (Exception E) {
      okColor = Color.green;
    }
    try {
      errorColor = new Color(Integer.parseInt(this.getParameter(
          "errorcolor"), 16));
    }
    catch (Exception E) {
      errorColor = Color.red;
    }

    try {
      instLabel = this.getParameter("label");
    }
    catch (Exception E) {
      instLabel = "";
    }
    // getParameter yields null for an absent label, so it is normalised to the empty string that
    // drawTitle and the height check below test for.
    if (instLabel == null) instLabel = "";


    // The needle starts at the minimum, the left end of the dial.
    currValue = minScale;

    // A label adds one label-font line height to the 100-pixel default height to make room for
    // drawTitle.
    if (instLabel.equalsIgnoreCase("")) {
      appletHeight = APPLET_DEFAULT_HEIGHT;
    }
    else {
      FontMetrics myFM = getFontMetrics(instLabelFont);
      appletHeight = APPLET_DEFAULT_HEIGHT + myFM.getHeight();
    }
    appletWidth = APPLET_DEFAULT_WIDTH;

    // Set the size of the applet
    resize(appletWidth, appletHeight);

    // The dial is centered horizontally and placed 16 pixels more than its radius from the top, so
    // the numbers at radius 55 above the arc still fit; with the defaults the center is (90, 66).
    xcenter = appletWidth / 2;
    ycenter = SCALE_RADIUS + 16;

  }

  /**
   * Parses the same way init does, but an unparseable value pins the needle at minScale.
   */
  public void setCurrentValue(String value) {
    try {
      currValue = Double.valueOf(value).doubleValue();
    }
    catch (Exception E) {
      try {
        currValue = decFormatter.parse(value).doubleValue();
      }
      catch (Exception E1) {
        currValue = minScale;
      }
    }

    // Before the applet is shown there is no graphics context; paint draws the needle then.
    Graphics g = getGraphics();
    if (g != null) {
      drawNeedle(xcenter, ycenter, g);
      // A context obtained from getGraphics must be disposed by its caller.
      g.dispose();
    }
  }

  /**
   * Prints six labels from maxScale down to minScale in steps of (max - min) / 5, at radius 55 on
   * the same angles as the division marks. On a -18..-8 scale they read -8, -10, -12, -14, -16,
   * -18 from right to left.
   */
  void drawNumbers(int x0, int y0, Graphics g) {
    double angle = Math.PI / 2;
    double value = maxScale;

    FontMetrics myFM = getFontMetrics(scaleFaceFont);
    Color oldColor = g.getColor();
    int SCALE_INC = 5;
    double inc = (maxScale - minScale) / SCALE_INC;

    g.setFont(scaleFaceFont);
    g.setColor(numberColor);

    for (int i = 0; i <= SCALE_INC; i++) {
      String sValue = decFormatter.format(value);
      int myW = myFM.stringWidth(sValue);
      // The first three labels (right side up to the top) start at their anchor point. The last
      // three are shifted left by their width so they end at it and stay outside the arc on the
      // left.
      if (i < 3) myW = 0;
      g.drawString(sValue,
                   x0 + (int) (NUMBER_DISTANCE * Math.sin(angle)) - myW,
                   y0 + (int) (NUMBER_DISTANCE * Math.cos(angle)));
      angle += 0.1 * Math.PI * 2;
      value -= inc;
    }
    g.setColor(oldColor);
  }

  /**
   * Draws the needle as a filled four-point polygon: the center, a base point 5 pixels out at teta
   * - 0.8π, the tip 45 pixels out at teta, and a base point 5 pixels out at teta + 0.8π.
   */
  void drawNeedle(int x0, int y0, Graphics g) {
    double value = currValue;
    // The value is clamped so the needle stops at either end. teta runs from 0 at maxScale to -π
    // at minScale and is negative because screen y grows downward; the midpoint -π/2 puts the tip
    // straight above the center at y0 - 45.
    if (value > maxScale) value = maxScale;
    if (value < minScale) value = minScale;
    // actually convert value in teta
    double teta = Math.PI * (value - maxScale) / (maxScale - minScale);

    Color oldColor = g.getColor();

    Point pointTop = new Point((int) (NEEDLE_SIZE * Math.cos(teta) + x0),
                               (int) (NEEDLE_SIZE * Math.sin(teta) + y0));
    Point leftBase = new Point( (int) (NEEDLEBASE_SIZE *
                                       Math.cos(teta - 0.8 * Math.PI) + x0),
                               (int) (NEEDLEBASE_SIZE *
                                      Math.sin(teta - 0.8 * Math.PI) + y0));
    Point rightBase = new Point( (int) (NEEDLEBASE_SIZE *
                                        Math.cos(teta + 0.8 * Math.PI) + x0),
                                (int) (NEEDLEBASE_SIZE *
                                       Math.sin(teta + 0.8 * Math.PI) + y0));
    // Runs only when the angle changed. The old needle is painted over in the background color,
    // which also wipes parts of the ring, marks and readout, so those are redrawn before the new
    // needle; this is the only place here where the readout is refreshed.
    if (teta != lastTeta) {
      g.setColor(getBackground());
      Point lastTop = new Point( (int) (NEEDLE_SIZE * Math.cos(lastTeta) + x0),
                                (int) (NEEDLE_SIZE * Math.sin(lastTeta) + y0));
      Point lastLBase = new Point( (int) (NEEDLEBASE_SIZE *
                                          Math.cos(lastTeta - 0.8 * Math.PI) +
                                          x0),
                                  (int) (NEEDLEBASE_SIZE *
                                         Math.sin(lastTeta - 0.8 * Math.PI) +
                                         y0));
      Point lastRBase = new Point( (int) (NEEDLEBASE_SIZE *
                                          Math.cos(lastTeta + 0.8 * Math.PI) +
                                          x0),
                                  (int) (NEEDLEBASE_SIZE *
                                         Math.sin(lastTeta + 0.8 * Math.PI) +
                                         y0));

      int x1Points[] = {
          x0, lastLBase.x, lastTop.x, lastRBase.x};
      int y1Points[] = {
          y0, lastLBase.y, lastTop.y, lastRBase.y};

      g.drawPolygon(x1Points, y1Points, x1Points.length);
      g.fillPolygon(x1Points, y1Points, x1Points.length);

      // update the meter
      drawRange(x0, y0, g);
      drawScale(x0, y0, g);
      drawDivision(x0, y0, g);
      drawValue(x0, y0, g);
    }

    g.setColor(numberColor);

    int x1Points[] = {
        x0, leftBase.x, pointTop.x, rightBase.x};
    int y1Points[] = {
        y0, leftBase.y, pointTop.y, rightBase.y};

    g.drawPolygon(x1Points, y1Points, x1Points.length);
    g.fillPolygon(x1Points, y1Points, x1Points.length);
    // Remembered so the next call can erase exactly this polygon.
    lastTeta = teta;
    g.setColor(oldColor);
  }
}
