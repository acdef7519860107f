package hp.tt.dmapplets;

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

/*
============================================================================
class ChartAxis
----------------------------------------------------------------------------
This class defines an axis which is to be drawn on a chart. This will include
things like the rectangle where the axis is to be drawn, the range, major
tick-marks and labels, etc.

An axis is either horizontal or vertical, dependent or independent, and may
be a secondary axis. It scales values to positions along the dimension on
which the axis lies and labels values across its range.
----------------------------------------------------------------------------
*/

public class ChartAxis
{
  // Default sizes of border for axis labels and of minimum axis size.
  private int bordersize = 10,
              minaxissize = 10,
              TICKLEN = 5;

  // Constants
  private long MILSPERDAY = (24L*60L*60L*1000L);  // number of milliseconds in a day


  TTData chtData;

  protected boolean depAxis,
                    horAxis,
                    secAxis;

  public static int
    ST_AUTOMATIC = 0,
    ST_MANUAL = 1,
    ST_DISCRETE = 2,
    ST_CONTINUOUS = 3;
  protected int scalingType;

  public static Hashtable scalingOpts = new Hashtable();
  static {
    scalingOpts.put("Auto", new Integer(ST_AUTOMATIC));
    scalingOpts.put("Manual", new Integer(ST_MANUAL));
    scalingOpts.put("Discrete", new Integer(ST_DISCRETE));
    scalingOpts.put("Continuous", new Integer(ST_CONTINUOUS));
  }

  protected double scalingMin = 0,
                   scalingMax = 0,
                   scalingInc = 1.0;

  protected int numTicks;
  protected Point ticks[];

  protected Rectangle axRect = new Rectangle();

  protected Color axColor = null,
                  axLabelColor = null;
  protected Font axLabelFont = null;

  protected ChartLabel axLabels[] = null,
                       axTitle = null;
  protected int titleY = 0;

  public static int
    TA_NONE = 0,
    TA_DAYS = 1,
    TA_WEEKS = 2,
    TA_MONTHS = 3,
    TA_QUARTERS = 4,
    TA_YEARS = 5;
  protected int timeInterval;
  public static Hashtable intervalOpts;
  static {
    intervalOpts = new Hashtable();
    intervalOpts.put("None", new Integer(TA_NONE));
    intervalOpts.put("Days", new Integer(TA_DAYS));
    intervalOpts.put("Weeks", new Integer(TA_WEEKS));
    intervalOpts.put("Months", new Integer(TA_MONTHS));
    intervalOpts.put("Quarters", new Integer(TA_QUARTERS));
    intervalOpts.put("Years", new Integer(TA_YEARS));
  }
  protected Date startDate = null,
                 endDate = null;
  protected int nMinorTicks = 1,
                skipTicks = 0,
                ticklenx, tickleny,
                numLabels;

  protected String dateLabelFmt = null;

  protected IChartObjParent axParent = null;

//============================================================================
  /* Recalculate axis parameters whenever the data in the chart changes. */
//----------------------------------------------------------------------------

  public void newData()
  {
    // Reset here so that only a date axis, through calcDateRange, can shift which ticks are major.
    skipTicks = 0;
    int minNumTicks = 2;
    // A date axis counts ticks from its interval. A dependent axis gets one tick per scalingInc
    // step plus one for the far end, e.g. range 100 with increment 25 gives 5 ticks. Otherwise
    // there is one tick per data value.
    if (timeInterval != TA_NONE )
      calcDateRange();
    else if (depAxis)
      numTicks = (int)(getDataRange()/scalingInc)+1;
    else
    {
      numTicks = chtData.getNumValues();
      minNumTicks = 1;
    }
    // A dependent or date axis keeps at least two ticks, one for each end of its range. An
    // independent axis may have a single tick.
    numTicks = Math.max(minNumTicks,numTicks);


    // Labels are built only when a label color is set. A null label color means the axis has no
    // labels at all.
    if (axLabelColor != null)
    {
      // The array is sized from the count of major ticks, and again whenever that count changes.
      if (axLabels == null || numLabels != getMajTicks())
      {
        numLabels = getMajTicks();
        axLabels = new ChartLabel[numLabels];
      }
      int i, j;
      // j counts only major ticks, so label j belongs to the j-th major tick.
      // computeLabelPositions walks the ticks the same way and must stay in step with this loop.
      for (j=0, i=0; i<numTicks; i++)
        if (isMajorTick(i))
        {
          axLabels[j] = new ChartLabel(axParent,getLabelStr(i),
                                          axLabelFont, axLabelColor);
          j++;
        }
    }
  }

//============================================================================
  /* Calculate the axis updating the bodyrect, minus the space needed for this axis. */
//----------------------------------------------------------------------------

  public void setAxisRect(Rectangle bodyrect)
  {
  // Each axis takes its space out of bodyrect, so the axes are placed one after another on the
  // shrinking body. A horizontal axis takes the bottom strip.
  if (horAxis)  // horizontal axis
  {
    axRect.x = bodyrect.x;
    axRect.width = bodyrect.width;
    axRect.height = getHAxisHt(bodyrect.height);
    bodyrect.height -= axRect.height;
    // The body height is reduced first, so the axis starts at the new bottom of the body.
    axRect.y = bodyrect.y + bodyrect.height;
  } else        // vertical axis
  {
    axRect.width = getVAxisWd(bodyrect.width);
    axRect.height = bodyrect.height;
    axRect.y = bodyrect.y;
    // A secondary vertical axis sits at the right edge. A primary one sits at the left edge and
    // pushes the body to the right.
    if ( secAxis )
    {
      axRect.x = bodyrect.x + bodyrect.width - axRect.width;
    } else
    {
      axRect.x = bodyrect.x;
      bodyrect.x += axRect.width;
    }
    bodyrect.width -= axRect.width;
  }
  } //end setAxisRect

//============================================================================
  /* Return true if i-th tick mark represents a major tick, false if it represents a
     minor tick. Note that if there are no minor ticks, all are major ticks. */
//----------------------------------------------------------------------------
  public boolean isMajorTick(int i)
  {
    // nMinorTicks must be at least 1. With nMinorTicks 3 and skipTicks 0, ticks 0, 3, 6 are major.
    // With skipTicks 1, ticks 1, 4, 7 are major. With nMinorTicks 1, every tick is major.
    if ( (i+skipTicks*(nMinorTicks-1))%nMinorTicks != 0 ) return false;
    else return true;
  }

//============================================================================
  /* Calculate the height of this axis. */
//----------------------------------------------------------------------------
  private int getHAxisHt(int bodyht)
  {
    // Without labels, the height is just bordersize.
    int retval = bordersize,
        talllabelh = 0, labh = 0, i;

    if (axLabels != null)
    {
      for (i=0; i<numLabels; i++)
        if ((labh=axLabels[i].getHeight()) > talllabelh)
          talllabelh = labh;
      retval = talllabelh + TICKLEN;
    }
    // titleY is the offset below the labels where computeLabelPositions places the title. It is
    // only valid after this has run.
    titleY = retval;
    if (axTitle != null)
      retval += axTitle.getHeight()+TICKLEN;
    // The height is never less than a tenth of the body, e.g. a body of 300 gives at least 30.
    return Math.max(retval,(int)(0.1*bodyht));
  }

//============================================================================
  /* Return the minimum value displayed on this axis's scale. */
//----------------------------------------------------------------------------
  public double getMin()
  {
    return scalingMin;
  }

//============================================================================
  /* Construct a label for the specified data point based on a date range
     specified for this axis. */
//----------------------------------------------------------------------------
  private String getDateLabel(int i)
  {
    Date curDate = new Date(startDate.getTime());
    // The step is whole days per interval between ticks, at least 1. For example, a 30-day span
    // over 11 ticks gives 3 days per tick, so tick 4 is 12 days after the start.
    int dayspertick = Math.max(1, (int)((endDate.getTime() - startDate.getTime())/((numTicks-1)*MILSPERDAY)));
    long daysfromstart = i*dayspertick;
    // Date.setDate normalizes a day past the end of the month into the following month.
    curDate.setDate((int)(curDate.getDate() + daysfromstart));
    SimpleDateFormat df =
       (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT,
                                                    axParent.getLocale());
    String retval = null;
    // An invalid dateLabelFmt pattern makes the SimpleDateFormat constructor throw, which leaves
    // retval null.
    if (dateLabelFmt != null)
      try
      {
        SimpleDateFormat spcldf =
            new SimpleDateFormat(dateLabelFmt,axParent.getLocale());
        retval = spcldf.format(curDate);
      } catch (Exception e) { } // use default date format below
    if (retval == null)
      retval = df.format(curDate);
    return retval;
  }

//============================================================================
  /* Class constructor. The parent supplies the chart data and the property
     list holding the settings for the axis. */
//----------------------------------------------------------------------------
  public ChartAxis(boolean horaxis, boolean depaxis, boolean secaxis,
                   IChartObjParent parent)
  {
    axParent = parent;
    chtData = parent.getData();
    PropertyList props = parent.getPropList();
    String axis;

    depAxis = depaxis;
    horAxis = horaxis;
    secAxis = secaxis;
    // This prefix names the properties. A dependent axis uses "daxis" even if it is also
    // secondary.
    if (depaxis) axis = "daxis";
    else if (secaxis) axis = "saxis";
    else axis = "iaxis";

    // When no scaling is set, a secondary axis is discrete and the other axes are automatic.
    scalingType = props.getWordProperty(axis+"scaling", scalingOpts,
                                        secaxis ? ST_DISCRETE : ST_AUTOMATIC);
    if (scalingType == ST_MANUAL)
    {   // user has specified scaling
      scalingMin = props.getDblProperty(axis+"scalingmin",chtData.getMinValue());
      scalingMax = props.getDblProperty(axis+"scalingmax",chtData.getMaxValue());
      // Each default reads scalingMin and scalingMax as set just above, so the increment must come
      // last. A quarter of the range gives five ticks on a dependent axis.
      scalingInc = props.getDblProperty(axis+"scalinginc",0.25*getDataRange());
    } else if (scalingType == ST_AUTOMATIC)
    {   // initialize scaling to data range
      scalingMin = chtData.getMinValue();
      scalingMax = chtData.getMaxValue();
      scalingInc = 0.25*getDataRange();
    } else if (scalingType == ST_CONTINUOUS)
    {   // set up dummy discrete scaling for continuous x data
      scalingMin = 0;
      // A continuous axis scales over value indexes 0 to numvalues-1. The default of 2 values
      // gives a range of 0 to 1.
      scalingMax = props.getIntProperty("numvalues", 2) - 1;
      scalingInc = 1.0;
    }

    timeInterval = props.getWordProperty(axis+"timeinterval", intervalOpts,
                                         TA_NONE);
    // A date axis replaces the scaling range with the start and end times in milliseconds. The end
    // date defaults to the start date, which gives a zero range.
    if (timeInterval != TA_NONE)
    {
      startDate = props.getDateProperty(axis+"startdate", axParent.getLocale(),
                                        new Date());
      endDate = props.getDateProperty(axis+"enddate", axParent.getLocale(),
                                      startDate);
      scalingMin = startDate.getTime();
      scalingMax = endDate.getTime();
    }

    // A minorticks value of 0 gives nMinorTicks 1, so every tick is major. A value of -1 would
    // make the modulus in isMajorTick zero.
    nMinorTicks = props.getIntProperty(axis+"minorticks", 0) + 1;

    String title = props.getStrProperty(axis+"title",null);
    axTitle = (title != null) ?
      new ChartLabel(axParent,title,
                     props.getFontProperty(axis+"titlefont",
                                           new Font("Dialog",Font.PLAIN,14)),
                     props.getColorProperty(axis+"titlecolor",Color.black,false))
              : null;
    // A null axis color means the axis line and ticks are not drawn.
    axColor = props.getColorProperty(axis+"color",null,false);
    axLabelColor = props.getColorProperty(axis+"labelfill",null,false);
    axLabelFont = props.getFontProperty(axis+"labelfont",
                                        new Font("Dialog",Font.PLAIN,12));

    dateLabelFmt = props.getStrProperty(axis+"datelabelfmt", null);

    // Ticks on a horizontal axis point down from the axis line. Ticks on a vertical axis point
    // left from its right edge.
    if (horAxis)
    {
      ticklenx = 0;
      tickleny = TICKLEN;
    }
    else
    {
      ticklenx = -TICKLEN;
      tickleny = 0;
    }

    // This must come last because newData reads every setting made above.
    newData();
  }

//============================================================================
  /* Return the axis color. */
//----------------------------------------------------------------------------
  public Color getColor()
  {
    return axColor;
  }

//============================================================================
  /* Return the position along this axis of the input point i, in pixels */
//----------------------------------------------------------------------------
  public int getAxisPos(int i, boolean trueXY)
  { //Depends on scaling
    // A dependent or discrete axis gives position 0 for every point.
    if (depAxis || !isScaling()) return 0;
    double val = i;
    if (trueXY)
    {
      if (timeInterval != TA_NONE)
        val = chtData.getDateXValue(i);
      else val = chtData.getXValue(i);
    } else
    {
      // On a date axis, index i is placed at tick i.
      if (timeInterval != TA_NONE)
        val = scalingMin + getDataRange()*i/(numTicks-1);
      else val = i;
    }
    val -= scalingMin;
    int axsiz = horAxis ? axRect.width : axRect.height;
    // The result is an offset in pixels from the start of axRect, not an absolute coordinate. For
    // example, width 400, range 10 and val 2.5 give 100.
    return (int)(axsiz * val / getDataRange());
  }

//============================================================================
  /* Return the location of tick i along the axis. */
//----------------------------------------------------------------------------
  public int getTickLoc(int i)
      throws ArrayIndexOutOfBoundsException
  {
    // This is valid only after computeTickPositions. i must lie in 0 to numTicks-1.
    if (horAxis) return ticks[i].x;
    else return ticks[i].y;
  }

//============================================================================
  /* Adjust the axis sizes using the specified gaps. Only the left and right
     gaps are used, and only for a horizontal axis. Tick and label positions
     are then recomputed.
  */
//----------------------------------------------------------------------------
  public void adjustSizes(int leftgap,int topgap,int botgap,int rightgap)
  {
    // A vertical axis keeps its size, but its ticks and labels are still recomputed.
    if (horAxis)
    {
      axRect.x += leftgap;
      axRect.width -= leftgap+rightgap;
    }
    computeTickPositions();
    computeLabelPositions();
  }

//============================================================================
  /* Return the data range displayed on this axis's scale. */
//----------------------------------------------------------------------------
  public double getDataRange()
  {
    double dataRange = 0;
    // A discrete axis has a range of 0.
    if (isScaling())
      dataRange = scalingMax - scalingMin;
    return dataRange;
  }

//============================================================================
  /* Compute the number of ticks for the date range. */
//----------------------------------------------------------------------------
  private void calcDateRange()
  {
    // Days step by one day; weeks, months, quarters and years by their approximate length.
    long milsper = MILSPERDAY;
    if (timeInterval == TA_WEEKS)
      milsper *= 7;
    else if (timeInterval == TA_MONTHS)
      milsper *= 30;   // approximate month length
    else if (timeInterval == TA_QUARTERS)
      milsper *= 91;
    else if (timeInterval == TA_YEARS)
      milsper *= 365;
    // Partial intervals are dropped, e.g. 10 days on a weekly axis count as 1 interval.
    numTicks = (int)((endDate.getTime() - startDate.getTime())/milsper);
    // When the interval count is not a multiple of nMinorTicks, major ticks are shifted by one.
    // nMinorTicks must already be set.
    if ((numTicks%nMinorTicks) != 0) skipTicks = 1;
    else skipTicks = 0;
    // The tick for the end point is added after the skip test, so the test counts intervals rather
    // than ticks.
    numTicks++;
  }

//============================================================================
  /* Return how many pixels the last label extends beyond the axis. */
//----------------------------------------------------------------------------
  public int getLabelOverflow()
  {
    // Positions are recomputed first, so the last label's rectangle is current. An axis without
    // labels overflows by 0.
    computeTickPositions();
    computeLabelPositions();
    if (axLabels == null) return 0;

    Rectangle r = axLabels[numLabels-1].union(null);
    // For a horizontal axis, the overflow is how far the last label passes the right end. For a
    // vertical axis, it is half the label height.
    if (horAxis) return r.x + r.width - (axRect.x + axRect.width);
    else return r.height/2;
  }

  /**
   * Discrete is the only scaling type that does not map values to positions.
   */
  private boolean isScaling()
  {
    return ((scalingType == ST_AUTOMATIC) || (scalingType == ST_MANUAL)
            || (scalingType == ST_CONTINUOUS));
  }

//============================================================================
  /* Return the maximum value displayed on this axis's scale. */
//----------------------------------------------------------------------------
  public double getMax()
  {
    return scalingMax;
  }

//============================================================================
  /* Return number of ticks for this axis. */
//----------------------------------------------------------------------------
  public int getNumTicks()
  {
    return numTicks;
  }

//============================================================================
  /* Return number of major ticks for this axis. */
//----------------------------------------------------------------------------
  public int getMajTicks()
  {
    return (numTicks+nMinorTicks-1)/nMinorTicks;
  }

//============================================================================
  /* Render the axis, its labels and tick marks */
//----------------------------------------------------------------------------
  public void render(Graphics g)
  {
    int i, x1, y1, x2, y2;
    if (axColor != null)
    {
      if (horAxis)
      {
        x1 = axRect.x;
        y1 = axRect.y;
        x2 = x1+axRect.width;
        y2 = y1;
      } else
      {
        // The line of a vertical axis lies on the right edge of its rectangle, next to the body.
        x1 = axRect.x+axRect.width;
        y1 = axRect.y;
        x2 = x1;
        y2 = y1+axRect.height;
      }
      g.setColor(axColor);
      g.drawLine(x1,y1,x2,y2);
      // Minor ticks get positions but are not drawn.
      for (i=0; i<numTicks; i++)
        if (isMajorTick(i))
          g.drawLine(ticks[i].x,ticks[i].y,
                     ticks[i].x + ticklenx, ticks[i].y + tickleny);
    }
    if (axLabelColor != null)
    {
      Rectangle currect = null;
      for (i=0; i<numLabels; i++)
      {
        axLabels[i].render(g);
        currect = axLabels[i].union(currect);
      }
    } // end if axLabelcolor != null
    if (axTitle != null)
      axTitle.render(g);
  }

//============================================================================
  /* Return the label for the i-th tick along this axis. */
//----------------------------------------------------------------------------
  public String getLabelStr(int i)
  {
    if (isScaling())
      if (timeInterval == TA_NONE)
      {
        double retval;
        // A label shows the value placed at its tick. On a horizontal axis it counts up from the
        // left, e.g. range 100 with 5 ticks gives 25 at tick 1. A vertical axis counts down from
        // the top, so tick 1 gives 75. Date labels are reversed the same way. An independent axis
        // places values from scalingMin (see getAxisPos); the charts draw dependent values from 0.
        if (horAxis) retval = getDataRange()*i/(numTicks-1);
        else retval = getDataRange()*(numTicks-i-1)/(numTicks-1);
        if (!depAxis) retval += scalingMin;
        NumberFormat nf = NumberFormat.getNumberInstance(axParent.getLocale());
        return nf.format(retval);
      }
      else
        return getDateLabel(horAxis ? i : numTicks-1-i);
    else if (secAxis)
      return chtData.getSecLabel(i);
    else return chtData.getLabel(i);
  }

//============================================================================
  /* Calculate the actual positions of the ticks for an axis; i.e., x,y points
     for each tick on the axis. */
//----------------------------------------------------------------------------
  private void computeTickPositions()
  {
    int i;

    int tickpos = 0;
    ticks = new Point[numTicks];
    for (i=0; i<numTicks; i++)
    {
      ticks[i] = new Point(0,0);
      if (horAxis)
      {
        // A scaled axis puts ticks at both ends, e.g. width 400 with 5 ticks gives 0, 100, 200,
        // 300, 400. Otherwise each tick is centred in an equal slot, e.g. 4 ticks give 50, 150,
        // 250, 350.
        if (isScaling() && numTicks > 1)
          tickpos = i*axRect.width/(numTicks-1);
        else tickpos = (2*i+1)*axRect.width/(2*numTicks);
        ticks[i].x = axRect.x + tickpos;
        ticks[i].y = axRect.y;
      }
      else
      {
        if (isScaling() && numTicks > 1)
          tickpos = i*axRect.height/(numTicks-1);
        else tickpos = (2*i+1)*axRect.height/(2*numTicks);
        ticks[i].x = axRect.x + axRect.width;
        ticks[i].y = axRect.y + tickpos;
      }
    }
  }

//============================================================================
  /* Return the height of this axis. */
//----------------------------------------------------------------------------
  public int getHeight()
  {
    return axRect.height;
  }

//============================================================================
  /* Calculate the positions for the labels of the major ticks, as well as
     for the title. */
//----------------------------------------------------------------------------
  private void computeLabelPositions()
  {
      int i, j;

      if (axLabels != null)
      {
        // This is the same walk over major ticks as in newData, so label j lands on the j-th major
        // tick.
        for (j=0, i=0; i<numTicks; i++)
          if (isMajorTick(i))
          {
            // Each label is anchored at the outer end of its tick.
            axLabels[j].setLocation(ticks[i].x+ticklenx,
                                     ticks[i].y+tickleny);
            axLabels[j].setAlignment(horAxis ? ChartObj.ALIGN_TOP
                                             : ChartObj.ALIGN_CENTER,
                                     horAxis ? ChartObj.JUST_CENTER
                                             : ChartObj.JUST_RIGHT);
            axLabels[j].measureLabel();
            j++;
          }
      }
      if (axTitle != null)
      {
        // The title is centred in a box as wide as the axis, at titleY below the axis line. This
        // relies on getHAxisHt having run.
        if (horAxis)
        {
          int regWd = axRect.width;
          axTitle.setLocation(axRect.x,axRect.y+titleY,regWd,axTitle.getHeight());
        }
        else
          axTitle.setLocation(axRect.x,axRect.y+axRect.height/2);
        axTitle.setAlignment(ChartObj.ALIGN_CENTER,
                             horAxis ? ChartObj.JUST_CENTER
                                     : ChartObj.JUST_LEFT);
        axTitle.measureLabel();
      }
  }

//============================================================================
  /* Calculates the width of this axis. */
//----------------------------------------------------------------------------
  private int getVAxisWd(int bodywd)
  {
    // This mirrors getHAxisHt. Without labels, the width is bordersize.
    int retval = bordersize,
        widelabelw = 0, labw = 0, i;

    if (axLabels != null)
    {
      for (i=0; i<numLabels; i++)
        if ((labw=axLabels[i].getWidth()) > widelabelw)
          widelabelw = labw;
      retval = widelabelw + TICKLEN;
    }
    if (axTitle != null)
      retval += axTitle.getWidth();
    // The width is never less than a tenth of the body, e.g. a body of 500 gives at least 50.
    return Math.max(retval,(int)(0.1*bodywd));
  }

//============================================================================
  /* Gets the width of this axis, for use in determining sizes for other chart objects. */
//----------------------------------------------------------------------------
  public int getWidth()
  {
    return axRect.width;
  }

  public boolean isHorizontal()
  {
    return horAxis;
  }
}
