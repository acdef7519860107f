package hp.tt.graph;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/** a class for chart axes.  Part of tt.graph general-purpose charting package.
*/
public class ChartAxis {

  /**
   * Axis thickness when there are no labels. getHAxisHt and getVAxisWd still enforce at least 10%
   * of the body size.
   */
  private int bordersize = 10;
  private int minaxissize = 10;
  private int TICKLEN = 5;
  private long MILSPERDAY = 86400000L;  //24 hours * 60 secs * 60 mins * 1000 mils

  TTData chtData;

  protected boolean depAxis,
	horAxis,
	secAxis;   /* flags indicating whether this is an independent or dependent axis, whether it is horizontal, and whether it is secondary */

  public static int ST_AUTOMATIC = 0,
    	ST_MANUAL = 1,
	ST_DISCRETE = 2,
	ST_CONTINUOUS = 3;

  protected int scalingType;    /* possible values = ST_xxxx */

  public static Hashtable scalingOpts = new Hashtable();

  static {
    scalingOpts.put("Auto", new Integer(ST_AUTOMATIC));
    scalingOpts.put("Manual", new Integer(ST_MANUAL));
    scalingOpts.put("Discrete", new Integer(ST_DISCRETE));
    scalingOpts.put("Continuous", new Integer(ST_CONTINUOUS));
  }

  protected double scalingMin = 0,
	scalingMax = 0,
	scalingInc = 1;

  protected int numTicks;

  protected Point[] ticks;

  protected Rectangle axRect = new Rectangle();

  protected Color axColor = null;

  protected Color axLabelColor = null;

  protected Font axLabelFont = null;

  protected ChartLabel[] axLabels = null;
  protected ChartLabel axTitle = null;

  protected int titleY = 0;   /* y value added to axis position to get position of axis title */

  public static int TA_NONE = 0,
    	TA_DAYS = 1,
    	TA_WEEKS = 2,
	TA_MONTHS = 3,
	TA_QUARTERS = 4,
	TA_YEARS = 5;

  protected int timeInterval;  /* values from above table, or zero for non-date axis */

  public static Hashtable intervalOpts = new Hashtable();

  static {
    intervalOpts.put("None", new Integer(TA_NONE));
    intervalOpts.put("Days", new Integer(TA_DAYS));
    intervalOpts.put("Weeks", new Integer(TA_WEEKS));
    intervalOpts.put("Months", new Integer(TA_MONTHS));
    intervalOpts.put("Quarters", new Integer(TA_QUARTERS));
    intervalOpts.put("Years", new Integer(TA_YEARS));
  }

  protected Date startDate = null, endDate = null;   /* only relevant for date axis */

  protected int nMinorTicks = 1;

  protected int skipTicks = 0;

  protected int ticklenx; // tick length in X direction
  protected int tickleny; // tick length in Y direction

  protected int numLabels;

  protected String dateLabelFmt = null;

  protected IChartObjParent axParent = null;

  public ChartAxis(boolean horaxis, boolean depaxis, boolean secaxis, IChartObjParent parent) {
    axParent = parent;
    chtData = parent.getData();
    PropertyList props = parent.getPropList();
    depAxis = depaxis;
    horAxis = horaxis;
    secAxis = secaxis;
    String axis;
    if (depaxis) {
      axis = "daxis";
    } else if (secaxis) {
      axis = "saxis";
    } else {
      axis = "iaxis";
    }

    // The property prefix follows the axis role, with dependent taking precedence over secondary.
    // A secondary axis defaults to discrete scaling, so its labels come from the data rather than
    // a numeric range.
    scalingType = props.getWordProperty(axis+"scaling", scalingOpts,
      (secaxis?ST_DISCRETE:ST_AUTOMATIC));

    if (scalingType == ST_MANUAL) {
      scalingMin = props.getDblProperty(axis+"scalingmin",
        chtData.getMinValue());
      scalingMax = props.getDblProperty(axis+"scalingmax",
        chtData.getMaxValue());
      // The default increment splits the range into four steps. getDataRange already sees the
      // manual min and max read just above, so min 0 and max 100 give 25.
      scalingInc = props.getDblProperty(axis+"scalinginc",
        0.25 * getDataRange());
	} else if (scalingType == ST_AUTOMATIC) {
      scalingMin = chtData.getMinValue();
      scalingMax = chtData.getMaxValue();
      scalingInc = 0.25 * getDataRange();
    } else if (scalingType == ST_CONTINUOUS) {
      scalingMin = 0;
      // Continuous scaling spans value indices: numvalues 12 gives the range 0..11 with one unit
      // per step.
      scalingMax = props.getIntProperty("numvalues", 2) - 1;
      scalingInc = 1;
    }

    timeInterval = props.getWordProperty(axis+"timeinterval", intervalOpts, TA_NONE);

    // A date axis replaces any scaling range with epoch milliseconds. The end date defaults to the
    // start, which gives a zero-length range.
    if (timeInterval != TA_NONE) {
      startDate = props.getDateProperty(axis+"startdate", axParent.getLocale(),
        new Date());
      endDate = props.getDateProperty(axis+"enddate", axParent.getLocale(),
        startDate);
      scalingMin = startDate.getTime();
      scalingMax = endDate.getTime();
    }

    // Stored as the spacing between major ticks: minorticks 3 makes nMinorTicks 4, so every fourth
    // tick is major. A property of 0 or more keeps this at least 1, which the modulo in
    // isMajorTick needs.
    nMinorTicks = props.getIntProperty(axis+"minorticks", 0) + 1;

    String title = props.getStrProperty(axis+"title", null);

    axTitle = ((title != null)
      ? new ChartLabel(axParent, title, props.getFontProperty(axis+"titlefont", new Font("Dialog", Font.PLAIN, 14)),
        props.getColorProperty(axis+"titlecolor", Color.black, false)) : null);

    axColor = props.getColorProperty(axis+"color", null, false);
    axLabelColor = props.getColorProperty(axis+"labelfill", null, false);

    axLabelFont = props.getFontProperty(axis+"labelfont", new Font("Dialog", Font.PLAIN, 12));

    dateLabelFmt = props.getStrProperty(axis+"datelabelfmt", null);

    // Horizontal ticks point down from the top edge. Vertical ticks point left from the right
    // edge.
    if (horAxis) {   // if this is a horizontal axis
      ticklenx = 0;
      tickleny = TICKLEN;
    } else {
      ticklenx = -TICKLEN;
      tickleny = 0;
    }

    // Must run last, because it reads timeInterval, nMinorTicks and the label color and font set
    // above.
    newData();   /* initialize numTicks and labels */
  }

  /** call this method after new data is plugged into the chart
  */
  public void newData() {
    // Only calcDateRange sets skipTicks again, so non-date axes always start major ticks at index
    // 0.
    skipTicks = 0;
    int minNumTicks = 2;

    if (timeInterval != TA_NONE) {
      calcDateRange();
    } else if (depAxis) {
      // Range 100 with increment 25 gives 100/25 + 1 = 5 ticks. A fractional quotient is
      // truncated.
      numTicks = (int) (getDataRange() / scalingInc) + 1;
	} else {
      // One tick per data value. A single tick is allowed, since computeTickPositions centres
      // ticks in slots when numTicks is 1.
      numTicks = chtData.getNumValues();
      minNumTicks = 1;
	}

    numTicks = Math.max(minNumTicks, numTicks);   /* avoid divide by zero errors */

    if (axLabelColor != null) {
      // The array is sized from the count of major ticks, and again whenever that count changes.
      if (axLabels == null || numLabels != getMajTicks()) {
        numLabels = getMajTicks();
        axLabels = new ChartLabel[numLabels];
      }
      int j = 0;
      // j counts only major ticks, so label j belongs to the j-th major tick.
      // computeLabelPositions walks the ticks the same way.
      for (int i = 0; i < numTicks; i++) {
        if (isMajorTick(i)) {
          axLabels[j] = new ChartLabel(axParent, getLabelStr(i), axLabelFont, axLabelColor);
          j += 1;
        }

      }
    }
  }

  /** sets the axis rectangle, dividing bodyrect into 2 subrectangles for the plot area and the axis
  */
  public void setAxisRect(Rectangle bodyrect) {
    // Shrinks bodyrect by the space the axis takes, leaving the plot area to the caller. Labels
    // must already exist, since the axis size is measured from them.
    if (horAxis) {
      axRect.x = bodyrect.x;
      axRect.width = bodyrect.width;
      axRect.height = getHAxisHt(bodyrect.height);
      bodyrect.height -= axRect.height;
      axRect.y = bodyrect.y + bodyrect.height;   /* the axis takes the bottom part of bodyrect */
    } else {
      axRect.width = getVAxisWd(bodyrect.width);
      axRect.height = bodyrect.height;
      axRect.y = bodyrect.y;
      // A secondary axis sits at the right edge, so only the width shrinks and bodyrect.x stays
      // put.
      if (secAxis) {  // if this is a secondary axis, start from the righthand side of bodyrect
        axRect.x = bodyrect.x + bodyrect.width - axRect.width;
      } else {
        axRect.x = bodyrect.x;
        bodyrect.x += axRect.width;
      }
      bodyrect.width -= axRect.width;
    }
  }

  /** returns true if the tick corresponding to the given index is a major tick
  */
  public boolean isMajorTick(int i) {
    // skipTicks shifts the phase by nMinorTicks-1. With nMinorTicks 4 and skipTicks 1, ticks 1, 5,
    // 9 are major instead of 0, 4, 8.
    if ((i + skipTicks * (nMinorTicks - 1)) % nMinorTicks != 0)
      return false;
    return true;
  }

  /** returns minimum necessary height for this axis, in pixels
  */
  private int getHAxisHt(int bodyht) {
    int retval = bordersize;
    int talllabelh = 0;  // the height of the tallest number label
    int labh = 0;

    if (axLabels != null) {
      for (int i = 0; i < numLabels; i++) {
        labh = axLabels[i].getHeight();
        if (labh > talllabelh)
          talllabelh = labh;
      }
      // Tallest label plus the tick length. titleY keeps this offset so the title sits below the
      // labels.
      retval = talllabelh + TICKLEN;
    }

    titleY = retval;

    if (axTitle != null) {
      retval += axTitle.getHeight() + TICKLEN;
    }
    // Never less than 10% of the body: a 400-pixel body gives at least 40 pixels.
    return Math.max(retval, (int) (0.1 * bodyht));
  }

  public double getMin() {
    return scalingMin;
  }

	
  /** Returns a label for the tick corresponding to the given index.  This is for date axes only.
  */
  private String getDateLabel(int i) {
    Date curDate = new Date(startDate.getTime());
    // Ticks are a whole number of days apart, at least one. A 30-day range with 11 ticks has 10
    // intervals, so 3 days per tick.
    int dayspertick = Math.max(1, (int) ((endDate.getTime() - startDate.getTime())/((numTicks-1) * MILSPERDAY)));
    long daysfromstart = i * dayspertick;
    // setDate rolls past the end of the month, so large day offsets advance the month.
    curDate.setDate((int) (curDate.getDate() + daysfromstart));
    DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, axParent.getLocale());
    String retval = null;
    // first try the datelabelfmt that was specified as a property, if any
    if (dateLabelFmt != null) {
      // A pattern that fails leaves retval null, and the locale's short date format is used
      // instead.
      try {
        SimpleDateFormat spcldf = new SimpleDateFormat(dateLabelFmt, axParent.getLocale());
        retval = spcldf.format(curDate);
      } catch (Exception e) {}
    }
    // now try the default if that didn't work
    if (retval == null)
      retval = df.format(curDate);
    return retval;
  }

  /** returns how much the last label goes, horizontally, past the end of the axis,
      or half the label height for a vertical axis
  */
  public int getLabelOverflow() {
    computeTickPositions();
    computeLabelPositions();
    // Positions are recomputed first so the last label's rectangle matches the current axis
    // rectangle. An axis with no labels overflows by 0.
    if (axLabels == null)
      return 0;
    Rectangle r = axLabels[numLabels - 1].union(null);
    if (horAxis)
      return (r.x + r.width - (axRect.x + axRect.width));
    return (r.height / 2);
  }

  /** returns true if scaling is enabled
  */
  private boolean isScaling() {
    // Discrete is the only non-scaling type. Its range is 0 and its labels come from the data.
    return ((scalingType == ST_AUTOMATIC)
      || (scalingType == ST_MANUAL)
      || (scalingType == ST_CONTINUOUS));
  }

  /** returns axis range
  */
  public double getDataRange() {
    double dataRange = 0;
    if (isScaling())
      dataRange = scalingMax - scalingMin;
    return dataRange;
  }

  public double getMax() {
    return scalingMax;
  }

  public Color getColor() {
    return axColor;
  }

  /** returns number of major tick labels
  */
  public int getMajTicks() {
    // Ceiling of numTicks / nMinorTicks: 10 ticks with nMinorTicks 4 gives 3 major ticks.
    return ((numTicks+nMinorTicks-1)/nMinorTicks);
  }

  /** returns total number of ticks
  */
  public int getNumTicks() {
    return numTicks;
  }

  /** returns the height of the standard-sized axis rectangle
  */
  public int getHeight() {
    return axRect.height;
  }

  /** returns width of axis rectangle
  */
  public int getWidth() {
    return axRect.width;
  }

  public void render(Graphics g) {
    if (axColor != null) {
      int x1, y1, x2, y2;
      if (horAxis) {
        x1 = axRect.x;
        y1 = axRect.y;
        x2 = x1 + axRect.width;
        y2 = y1;
      } else {
        x1 = axRect.x + axRect.width;
        y1 = axRect.y;
        x2 = x1;
        y2 = y1 + axRect.height;
      }
      g.setColor(axColor);
      g.drawLine(x1, y1, x2, y2);
      // ticks is built by adjustSizes or getLabelOverflow, so one of them must run before this.
      for (int i = 0; i < numTicks; i++) {
        if (isMajorTick(i)) {
          g.drawLine(ticks[i].x, ticks[i].y, (ticks[i].x + ticklenx), (ticks[i].y + tickleny));
        }
      }
    }

    if (axLabelColor != null) {
      Rectangle currect = null;
      for (int i = 0; i < numLabels; i++) {
        axLabels[i].render(g);
        currect = axLabels[i].union(currect);
      }
    }
    if (axTitle != null)
      axTitle.render(g);
  }

  /** returns axis label for the specified tick.
    @param i index of tick
    @return label string corresponding to i'th tick. */
  public String getLabelStr(int i) {
    if (isScaling()) {
      if (timeInterval == TA_NONE) {
        double retval;
        if (horAxis) {
          // Counted across the range: range 100 with 5 ticks gives labels 0, 25, 50, 75, 100.
          retval = getDataRange()*i/(numTicks-1);
        } else {
          // Vertical ticks run top to bottom, so the index is reversed and tick 0 gets the largest
          // value. Date labels below are reversed the same way.
          retval = getDataRange() * ((numTicks-i) - 1)/(numTicks-1);
        }
        // An independent axis places values from scalingMin (see getAxisPos), so its labels start
        // there; the charts draw dependent values from zero.
        if (! depAxis)
          retval += scalingMin;
        NumberFormat nf = NumberFormat.getNumberInstance(axParent.getLocale());
        return nf.format(retval);
      } else {
        return getDateLabel(horAxis ? i : numTicks-1-i);
      }
    } else {
      return (secAxis ? chtData.getSecLabel(i) : chtData.getLabel(i));
    }
  }

  private void computeTickPositions() {
    ticks = new Point[numTicks];
    int tickpos;
    for (int i = 0; i < numTicks; i++) {
      ticks[i] = new Point(0, 0);
      if (horAxis) {
        // Non-scaling or single-tick axes put each tick in the centre of its slot: 4 ticks on 400
        // pixels give 50, 150, 250, 350. Scaling axes put ticks on both ends: 0, 133, 266, 400.
        if (! isScaling() || (numTicks == 1))
          tickpos = (2*i+1) * axRect.width/(2*numTicks);
        else
          tickpos = i*axRect.width/(numTicks-1);
        ticks[i].x = axRect.x + tickpos;
        ticks[i].y = axRect.y;
      } else {
	if (! isScaling() || (numTicks == 1)) 
	  tickpos = (2*i+1) * axRect.height/(2*numTicks);
	else
          tickpos = i * axRect.height/(numTicks - 1);
        ticks[i].x = axRect.x + axRect.width;
        ticks[i].y = axRect.y + tickpos;
      }
	
    }
  }

  // place axis labels close to the ticks, to the left if on vertical axis, down if on horizontal axis
  // place title dead center
  // see ChartLabel.setAlignment for instructions on how to use objAlignment and objJustification
  private void computeLabelPositions() {
    if (axLabels != null) {
      int j = 0;
      for (int i = 0; i < numTicks; i++) {
        if (isMajorTick(i)) {
          // Each label is anchored at the outer end of its tick.
          axLabels[j].setLocation(ticks[i].x + ticklenx, ticks[i].y + tickleny);
          axLabels[j].setAlignment(horAxis ? ChartObj.ALIGN_TOP : ChartObj.ALIGN_CENTER,
            horAxis ? ChartObj.JUST_CENTER : ChartObj.JUST_RIGHT);
          axLabels[j].measureLabel();
          j += 1;
        }
      }
    }
    if (axTitle != null) {
      if (horAxis) {
        // The title spans the axis width, titleY below the top, which is under the labels.
        axTitle.setLocation(axRect.x, axRect.y + titleY, axRect.width, axTitle.getHeight());
      } else {
        axTitle.setLocation(axRect.x, axRect.y + axRect.height/2);
      }
      axTitle.setAlignment(ChartObj.ALIGN_CENTER, horAxis ? ChartObj.JUST_CENTER : ChartObj.JUST_LEFT);
      axTitle.measureLabel();
    }
  }

  private void calcDateRange() {
    long milsper = MILSPERDAY;
    if (timeInterval == TA_WEEKS)
      milsper *= 7;
    else if (timeInterval == TA_MONTHS)
      milsper *= 30;
    else if (timeInterval == TA_QUARTERS)
      milsper *= 91;
    else if (timeInterval == TA_YEARS)
      milsper *= 365;
    // Months count as 30 days, quarters as 91 and years as 365. The count of whole intervals is
    // truncated.
    numTicks = (int) ((endDate.getTime() - startDate.getTime())/milsper);

    // This is tested before the end tick is added. When the interval count is not a multiple of
    // the major spacing, isMajorTick shifts its phase.
    if ((numTicks % nMinorTicks) != 0) {
      skipTicks = 1;
    } else {
      skipTicks = 0;
    }

    // One more tick than intervals, so both ends get a tick.
    numTicks += 1;
  }

  /** returns minimum necessary width for this axis, in pixels
  */
  private int getVAxisWd(int bodywd) {
    int retval = bordersize;
    int widelabelw = 0;  // the width of the widest label
    int labw = 0;

    if (axLabels != null) {
      for (int i = 0; i < numLabels; i++) {
        labw = axLabels[i].getWidth();
        if (labw > widelabelw)
          widelabelw = labw;
      }
      retval = widelabelw + TICKLEN;
    }

    if (axTitle != null) {
      // The title width is added beside the labels with no gap.
      retval += axTitle.getWidth();
    }

    return Math.max(retval, (int) (0.1 * bodywd));
  }

  /** returns true if this is a horizontal axis
  */
  public boolean isHorizontal() {
    return horAxis;
  }

  /** returns distance in pixels from edge of axis rectangle to axis value.  Used for quantitative axes only.
      @param i index of the data value along the independent axis
      @param trueXY if true, the true independent axis value of i is used.  Otherwise, i is index of position along axis.
  */
  public int getAxisPos(int i, boolean trueXY) {
    // Pixel offset from the axis start, only for independent scaling axes. Every other axis
    // returns 0.
    if (! depAxis && isScaling()) {
      double val = i;
      if (trueXY) {
        if (timeInterval != TA_NONE) {
          val = chtData.getDateXValue(i);
        } else {
          val = chtData.getXValue(i);
        }
      } else if (timeInterval != TA_NONE) {
        // Index i of a date axis is placed at tick i.
        val = scalingMin + getDataRange() * i / (numTicks - 1);
      } else {
        val = i;
      }

      val -= scalingMin;
	
      int axsiz = (horAxis ? axRect.width : axRect.height);

      // Proportional position: value 25 on a range of 100 over 400 pixels gives 100, truncated to
      // int.
      return (int) (axsiz * val / getDataRange());
    } else {
      return 0;
    }
  }

  /**
   * Valid only after ticks has been built.
   */
  public int getTickLoc(int i) throws ArrayIndexOutOfBoundsException {
    if (horAxis) {
      return ticks[i].x;
    } else {
      return ticks[i].y;
    }
  }

  /** call this method after specifying the plot area.  It adjusts the axis size accordingly,
    and also repositions the labels
    @param leftgap space between left of axis and left of plot
    @param topgap space between top of plot area and top of axis
    @param botgap space between bottom of plot area and bottom of axis
    @param rightgap space between right of axis and right of plot
  */
  public void adjustSizes(int leftgap, int topgap, int botgap, int rightgap) {
    // Only horizontal axes shrink. The tick array is rebuilt here, so this must run before render.
    if (horAxis) {
      axRect.x += leftgap;
      axRect.width -= leftgap + rightgap;
    }
    computeTickPositions();
    computeLabelPositions();
  }
}
