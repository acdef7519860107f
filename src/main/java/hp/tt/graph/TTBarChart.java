package hp.tt.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.NumberFormat;
import java.util.Hashtable;

/**
 * Create a Bar Chart
 */

public class TTBarChart extends TTChart
{
    private int              bordersize = 15;

    public static int        CO_VERTICAL = 0;
    public static int        CO_HORIZONTAL = 1;

    /** chart orientation */
    protected int chtOrient;

    /**
     * Maps the "orientation" property word to its constant.
     */
    public static Hashtable orientOpts  = new Hashtable();

    static {
        orientOpts.put("Vertical", new Integer(CO_VERTICAL));
        orientOpts.put("Horizontal", new Integer(CO_HORIZONTAL));
    }

    public static int        CGO_NONE = 0;
    public static int        CGO_FRONT = 1;
    public static int        CGO_BACK = 2;

    protected int            vGridOpts, hGridOpts;

    /**
     * Maps the "vgrid" and "hgrid" property words to their constants.
     */
    public static Hashtable  gridOptions = new Hashtable();

    static {
        gridOptions.put("None", new Integer(CGO_NONE));
        gridOptions.put("Front", new Integer(CGO_FRONT));
        gridOptions.put("Back", new Integer(CGO_BACK));
    }

    // Percent out of 100% that bar width can be
    protected float barwPct;
    // Actual bar width in pixels
    protected int barThickness;
    // Gap between individual bars in pixels
    protected int barGap;

    // The full range of data value
    protected double dataRange;

    // The number of bars to be displayed
    protected int numBars;

    // Chart axes
    // Dependent axis
    protected ChartAxis depAxis;
    // Independent axis
    protected ChartAxis indAxis;
    // Secondary axis
    protected ChartAxis secAxis = null;

    // Data labels for each bar
    protected ChartLabel[] dataLabels = null;
    // Optional bar labels for each bar
    protected ChartLabel[] barLabels = null;

    // Options for data labels
    protected Font dlabFont;
    protected Color dlabColor;
    protected String dlabFmt;

    // Options for bar labels
    protected Font blabFont = null;
    protected Color blabColor = null;
    protected String blabFmt = null;

    // Is a secondary axis in use?
    protected boolean secLabelsOn = false;
    // Are bar labels in use?
    protected boolean bLabelsOn = false;

    /**
     * Load data and compute ranges for a new bar chart.
     */
    public void newData()
        {
            // Let superclass handle generics
            super.newData();

            // The range of data which will be displayed
            dataRange = depAxis.getDataRange();

            // (re)load the data and bar labels for each bar
            for (int i = 0; i < numBars; i++) {
                // Data labels exist only when a datalabelfill color is set, and every other use of
                // dataLabels checks the same condition.
                if (dlabColor != null) {
                    // Labels are created once and then reused. Only their text is refreshed. The
                    // value is truncated to an int before the locale formats it with grouping.
                    if (dataLabels[i] == null) {
                        dataLabels[i] = new ChartLabel(this,
                                                       dlabFont, dlabColor, dlabFmt);
                    }
                    NumberFormat nf = NumberFormat.getNumberInstance(getLocale());
                    dataLabels[i].setLabel(nf.format((int)chtData.getValue(i)));
                }
                if (bLabelsOn) {
                    if (barLabels[i] == null) {
                        barLabels[i] = new ChartLabel(this,
                                                      blabFont, blabColor, blabFmt);
                    }
                    barLabels[i].setLabel(chtData.getSecLabel(i));
                }
            }
            
            // The axes are created in init before this first call, so they must not be null here.
            indAxis.newData();
            if (secLabelsOn) {
                secAxis.newData();
            }
            depAxis.newData();
        }


    /**
     * @return the X-position of the zero axis which is used for horizontal bar charts.
     */
    public int getVAxisX()
        {
            return 0;
        }



    /**
     * Set up the given axis to correspond with the bodyrect.
     * @param bodyrect - the Rect for drawing the graph
     * @param ax       - the axis to set up
     **/

    public void setAxisRect(Rectangle bodyrect, ChartAxis ax)
        {
            ax.setAxisRect(bodyrect);
        }


    public boolean showThreshMarkers()
        {
            return true;
        }


    /**
     * Compute the bottom-right corner of a bar
     */
    public Point getBarBottomRight(int i, int which)
        {
            Point apt;

            // Slot i is centred at (2i+1)*(barThickness+barGap)/2, and this corner lies half a bar
            // past that centre. With thickness 40 and gap 10, bar 1 is centred at 75 and ends at
            // 95. Integer division can shift this by a pixel.
            int barloc = (2*i+1) * (barThickness + barGap) / 2 +
                barThickness / 2;

            if ( isHorizontal() ) {
                apt = new Point(getVAxisX() + getBarLength(i, which), barloc);
            } else {
                apt = new Point(barloc, getHAxisY());
            }
            apt.translate(bodyRect.x, bodyRect.y);
            return apt;
        }


    /**
     * Determine which hot area, if any, contains the given screen point.
     *
     * @param x      - x-coordinate of point
     * @param y      - y-coordinate of point
     *
     * @see TTChart
     */
    public int clickedHotArea(int x, int y)
        {
            int i;
            int hotarea = -1;

            // Check whether the point lies within the full area of a bar
            for ( i=1; i<numHotAreas; i++ ) {
                Point tl = getBarTopLeft(i-1, 2);
                Point br = getBarBottomRight(i-1, 2);
                Rectangle r = new Rectangle(tl.x, tl.y,
                                            br.x - tl.x, br.y - tl.y);
                r.add(br);
                if ( r.inside(x,y) ) {
                    hotarea = i;
                }
            }

            if (hotarea == -1) {
                hotarea = super.clickedHotArea(x, y);
            }
            return hotarea;
        }

    
    /**
     * Determine which bar's threshold area, if any, contains the given point.
     *
     * @param x      - x-coordinate of point
     * @param y      - y-coordinate of point
     * @return the bar index, or -1 if none
     *
     * @see TTChart
     */
    public int onThreshArea(int x, int y)
        {
            int hotarea = -1;
            
            // Unlike clickedHotArea, this returns the 0-based bar index, and the first match wins.
            // The area reaches ICONSIZ before the bar across its thickness, so it covers the
            // threshold strip as well.
            for (int i = 0; i < numBars; i++) {
                Point tl = getBarTopLeft(i, 2);
                Point br = getBarBottomRight(i, 2);
                if (isHorizontal()) {
                    tl.y -= ICONSIZ;
                } else {
                    tl.x -= ICONSIZ;
                }
                Rectangle r = new Rectangle(tl.x, tl.y,
                                            br.x - tl.x, br.y - tl.y);
                r.add(br);
                if (r.inside(x,y)) {
                    hotarea = i;
                    break;
                }
            }

            return hotarea;
        }


    /**
     * Draw gridlines at the major ticks of the given axis
     */
    private void drawGrid(Graphics g, ChartAxis axis, int gridOpts)
        {
            int i;

            if ( gridOpts == CGO_FRONT ) {
                // Front gridlines are drawn in the background color, so they cut gaps through the
                // bars instead of lying over them as lines.
                g.setColor(backColor);
            } else {
                g.setColor(axis.getColor());
            }
            for (i = 0; i < axis.getNumTicks(); i++) {
                if (axis.isMajorTick(i)) {
                    int pt = axis.getTickLoc(i);
                    int p1, p2;
                    if (axis.isHorizontal()) {
                        p1 = bodyRect.y;
                        p2 = p1 + bodyRect.height;
                        g.drawLine(pt, p1, pt, p2);
                    } else {
                        p1 = bodyRect.x;
                        p2 = p1 + bodyRect.width;
                        g.drawLine(p1, pt, p2, pt);
                    }
                }
            }
        }

    /**
     * Create a new bar chart object.
     */
    public TTBarChart()
        {
            super();
        }


    /**
     * Create a new bar chart object.
     * @param maker The object that made this chart
     * @param inif Chart infile
     */
        public TTBarChart(IChartMaker maker, String inif)
        {
            super(maker, inif);
        }


    /**
     * @return the Y-position of the independent axis which is used for horizontal bar charts
     * Height of body is the Height of the graph area, despite the fact that
     * this is a horizontal bar chart.
     */
    public int getHAxisY()
        {
            // Positions are relative to bodyRect, and callers translate them by bodyRect.x and
            // bodyRect.y. In vertical mode bars grow upward from the body's bottom edge.
            return bodyRect.height;
        }


    /**
     * Compute the length of a bar in pixels.
     * @param i        - the bar
     * @param which    - 0 - Bar, 1 - Waterlevel, 2 - background
     * @return length   - how long in pixels the bar is
     */
    public int getBarLength(int i, int which)
        {
            int bodyLength;

            bodyLength = isHorizontal() ? bodyRect.width : bodyRect.height;
            double data;
            if ( which == 1 ) {
                data = chtData.getHighWater(i);
            } else if ( which == 2 ) {
                data = depAxis.getMax();
            } else {
                data = chtData.getValue(i);
            }
            // Length grows from zero and scales by dataRange, not by the axis minimum. With a 300
            // px body, a range of 150 and a value of 75, the bar is 150 px long. Which 2 uses the
            // axis maximum, so the background fills the whole value span.
            return (int)(bodyLength / dataRange * data );
        }
    

    /**
     * Compute the top-left corner of a bar
     */
    public Point getBarTopLeft(int i, int which)
        {
            Point apt;

            // This is the same slot centre as in getBarBottomRight, minus half a bar. With
            // thickness 40 and gap 10, bar 1 starts at 55, so the 20 px gap is split evenly around
            // each bar.
            int barloc = (2*i+1) * (barThickness + barGap) / 2 -
                barThickness / 2;

            if ( isHorizontal() ) {
                apt = new Point(getVAxisX(), barloc);
            } else {
                apt = new Point(barloc, getHAxisY() - getBarLength(i, which));
            }
            apt.translate(bodyRect.x, bodyRect.y);
            return apt;
        }


    /**
     * Draw the graph.
     */
    public void render(Graphics g)
        {
            ChartAxis hAxis, vAxis;

            Dimension a = getPreferredSize();
            // A zero preferred size means there is no layout to draw into, so nothing is rendered.
            if ( a.width == 0 || a.height == 0 ) {
                return;
            }

            super.render(g);

            hAxis = isHorizontal() ? indAxis : depAxis;
            vAxis = isHorizontal() ? depAxis : indAxis;

            if ( vGridOpts == CGO_BACK ){
                drawGrid(g, vAxis, vGridOpts);
            }
            if (hGridOpts == CGO_BACK ) {
                drawGrid(g, hAxis, hGridOpts);
            }
            // The order is background, then water level, then value, so the value bar stays on
            // top. Back grids are drawn before the bars, front grids after them, and the axes
            // last.
            for (int i = 0; i < numBars; i++) {
                drawBar(g, i, 2);
                drawBar(g, i, 1);
                drawBar(g, i, 0);
            }
            if (hGridOpts == CGO_FRONT ) {
                drawGrid(g, hAxis, hGridOpts);
            }
            if ( vGridOpts == CGO_FRONT ){
                drawGrid(g, vAxis, vGridOpts);
            }
            depAxis.render(g);
            if (secLabelsOn) {
                secAxis.render(g);
            }
            indAxis.render(g);

        }

    /**
     * The method to define how label sizes are calculated.
     * @param force force to compute regardless of size.
     */
    public void computeSizes(boolean force)
        {
            Dimension a = getPreferredSize();

            // Layout is cached by preferred size. savedSize is only updated after a complete pass,
            // so a skipped or zero-sized pass gets retried on the next call.
            if ( savedSize.width == a.width && savedSize.height == a.height &&
                 !force ) {
                return;
            }
            if ( a.width <= 0 || a.height <= 0 )
                return;

            bodyRect.x = 0;
            bodyRect.y = 0;
            bodyRect.width = a.width;
            bodyRect.height = a.height;

            setTitleRect(bodyRect);
            // In horizontal mode the dependent axis runs along the bottom, and in vertical mode
            // the independent one does. The gaps below follow the same swap.
            setAxisRect(bodyRect, isHorizontal() ? depAxis : indAxis);
            if ( secLabelsOn ) {
                setAxisRect(bodyRect, secAxis);
            }
            setAxisRect(bodyRect, isHorizontal() ? indAxis : depAxis);
            int topgap = 0;

            int rightgap = secLabelsOn ? secAxis.getWidth() : 0;

            // 
            // Determine size and width of bar
            //
            int leftgap, botgap;
            if ( isHorizontal() ) {
                leftgap = indAxis.getWidth();
                botgap = depAxis.getHeight();
            } else {
                leftgap = depAxis.getWidth();
                botgap = indAxis.getHeight();
            }

            int indsize = isHorizontal() ? bodyRect.height : bodyRect.width;
            // numBars must be positive here. Each bar owns an equal slot, and barwPct percent of
            // that slot is bar. For a 500 px body with 10 bars and 80%, perbar is 50, barGap is 10
            // and barThickness is 40.
            int perbar = indsize / numBars;
            barGap = (int)((100.0F-barwPct) * perbar / 100.0F);
            barThickness = perbar - barGap;

            //
            // Adjust the axes to fit the gaps
            //
            depAxis.adjustSizes(leftgap, topgap, botgap, rightgap);
            if ( secLabelsOn ) {
                secAxis.adjustSizes(leftgap, topgap, botgap, rightgap);
            }
            indAxis.adjustSizes(leftgap, topgap, botgap, rightgap);
            
            // Calculate the position of each bar label
            for (int i = 0; i < numBars; i++) {
                Point p;
                if (dlabColor != null) {
                    if (isHorizontal()) {
                        p = getBarBottomRight(i, 0);
                        // If the label would extend left of the body when placed at the bar end,
                        // the justification flips. p.y is the bar's far edge, so subtracting half
                        // the thickness centres the label on the bar.
                        int just = 
                            p.x - dataLabels[i].getWidth() <= bodyRect.x ? 
                            ChartObj.JUST_LEFT : ChartObj.JUST_RIGHT;
                        dataLabels[i].setLocation(p.x, p.y - barThickness / 2);
                        dataLabels[i].setAlignment(ChartObj.ALIGN_CENTER, just);
                    } else {
                        p = getBarTopLeft(i, 0);
                        // A label that would run past the bottom of the body is aligned from its
                        // bottom edge instead of its top.
                        int alignment = 
                            p.y + dataLabels[i].getHeight() >= 
                            bodyRect.y + bodyRect.height ? 
                            ChartObj.ALIGN_BOTTOM :
                            ChartObj.ALIGN_TOP;
                        dataLabels[i].setLocation(p.x + barThickness / 2, p.y);
                        dataLabels[i].setAlignment(alignment, ChartObj.JUST_CENTER);
                    }
                    dataLabels[i].measureLabel();
                }
                if (bLabelsOn) {
                    p = getBarTopLeft(i, 0);
                    // The bar label sits one line height above the bar's top-left corner.
                    barLabels[i].setLocation(p.x, p.y - barLabels[i].getLineHeight());
                    barLabels[i].setAlignment(ChartObj.ALIGN_TOP, ChartObj.JUST_LEFT);
                    barLabels[i].measureLabel();
                }
            }

            int orient = isHorizontal() ? Threshold.HORIZ : Threshold.VERT;

            // Calculate the size of each threshhold bar
            for (int i = 0; i < numThreshes; i++) {
                Point tl = getBarTopLeft(i, 2);
                Point br = getBarBottomRight(i, 2);
                if (isHorizontal()) {
                    // The far corner is moved onto the bar's leading edge, so the threshold strip
                    // is exactly ICONSIZ thick and sits just before the bar. Thresholds are placed
                    // by bar slot, so threshold i lines up with bar i.
                    br.y = tl.y;
                    tl.y -= ICONSIZ;
                } else {
                    br.x = tl.x;
                    tl.x -= ICONSIZ;
                }
                threshes[i].setLocation(tl.x, tl.y, br.x - tl.x, br.y - tl.y,
                        orient, ICONSIZ);
            }

            sizesComputed = true;
            savedSize = a;

            if ( updateBeforeCompute ) {
                repaint();
                updateBeforeCompute = false;
            }
        }


    /**
     * Draws one part of bar i as a 3D-looking rectangle: the background
     * (full range), the water level, or the bar itself, whose color is
     * based on the bar's threshold.
     * @param g the graphics context
     * @param i the bar to draw
     * @param which - 0 - Bar, 1 - Waterlevel, 2 - background
     */
    public void drawBar(Graphics g, int i, int which)
    {
        Point t = getBarTopLeft(i, which);
        Point b = getBarBottomRight(i, which);

        // 
        // Just draw 3D-looking rectangle
        //
        g.setColor(getBarColor(i, which));
        // Labels are drawn right after the value fill so they sit on it, but before the edge
        // lines.
        g.fillRect(t.x, t.y, b.x-t.x, b.y-t.y);
        if ( which == 0 ) {
            if ( dlabColor != null ) {
                dataLabels[i].render(g);
            }
            if ( bLabelsOn ) {
                barLabels[i].render(g);
            }
        }
        // Dark top/left and white bottom/right edges give the raised look. Which edges are drawn
        // depends on the part, so the stacked parts share outlines.
        g.setColor(Color.darkGray);
        if ( isHorizontal() ) {
            g.drawLine(t.x, t.y, b.x, t.y);
            if ( which == 0 ) {
                g.drawLine(t.x, t.y, t.x, b.y);
            }
        } else {
            g.drawLine(t.x, t.y, t.x, b.y);
            if ( which == 2 ) {
                g.drawLine(t.x, t.y, b.x, t.y);
            }
        }
        g.setColor(Color.white);
        if ( isHorizontal() ) {
            g.drawLine(t.x, b.y, b.x, b.y);
            if ( which == 2 ) {
                g.drawLine(b.x, t.y, b.x, b.y);
            }
        } else {
            g.drawLine(b.x, t.y, b.x, b.y);
            if ( which == 0 ) {
                g.drawLine(t.x, b.y, b.x, b.y);
            }
        }
        // On a white background the white edges would not show, so a light gray outline is drawn
        // one pixel outside the bar.
        if ( backColor.equals(Color.white) ) {
            g.setColor(Color.lightGray);
            t.x--;
            t.y--;
            b.x++;
            b.y++;
            if ( isHorizontal() ) {
                g.drawLine(t.x, t.y, b.x, t.y);
                if ( which == 0 ) {
                    g.drawLine(t.x, t.y, t.x, b.y);
                }
            } else {
                g.drawLine(t.x, t.y, t.x, b.y);
                if ( which == 2 ) {
                    g.drawLine(t.x, t.y, b.x, t.y);
                }
            }
            if ( isHorizontal() ) {
                g.drawLine(t.x, b.y, b.x, b.y);
                if ( which == 2 ) {
                    g.drawLine(b.x, t.y, b.x, b.y);
                }
            } else {
                g.drawLine(b.x, t.y, b.x, b.y);
                if ( which == 0 ) {
                    g.drawLine(t.x, b.y, b.x, b.y);
                }
            }
        }
    }
        
    // Initialize the graph
    public void init()
        {
            super.init();
            chtOrient = propList.getWordProperty("orientation",
                                                 orientOpts, CO_VERTICAL);

            if ( isHorizontal() ) {
                // Bar labels and the secondary axis are only possible in horizontal mode. Each one
                // is switched on just by having its fill color property present.
                bLabelsOn =
                    propList.getColorProperty("barlabelfill", null, false) != null;
                secLabelsOn =
                    propList.getColorProperty("saxislabelfill", null, false) != null;
            } else {
                secLabelsOn = false;
                bLabelsOn = false;
            }

            // # of bars to chart
            numBars = chtData.getNumValues();
            barwPct = propList.getIntProperty("barwidthpct", 80);

            indAxis = new ChartAxis(!isHorizontal(), false, false, this);
            if (secLabelsOn) {
                secAxis = new ChartAxis(!isHorizontal(), false, true, this);
            }
            depAxis = new ChartAxis(isHorizontal(), true, false, this);
            dataLabels = new ChartLabel[numBars];

            dlabFont = 
                propList.getFontProperty("datalabelfont", new Font("Dialog", Font.PLAIN, 12));
            dlabColor = propList.getColorProperty("datalabelfill", null, false);
            dlabFmt = propList.getStrProperty("datalabelfmt", null);
            if (bLabelsOn) {
                barLabels = new ChartLabel[numBars];
                blabFont = 
                    propList.getFontProperty("barlabelfont", new Font("Dialog", Font.PLAIN, 12));
                blabColor = propList.getColorProperty("barlabelfill", null, false);
                blabFmt = propList.getStrProperty("barlabelfmt", null);
            } else {
                barLabels = null;
            }

            vGridOpts = propList.getWordProperty("vgrid", gridOptions, CGO_NONE);
            hGridOpts = propList.getWordProperty("hgrid", gridOptions, CGO_NONE);

            newData();
        }


    /**
     * IsHorizontal -
     * @return true if the graph is horizontal.
     */
    public boolean isHorizontal()
        {
            if (chtOrient == CO_HORIZONTAL) {
                return true;
            }
            return false;
        }



    private Color getBarColor(int i, int which)
        {
            if ( which == 2 ) {
                return backColor;
            } else if ( which == 1 ) {
                return waterColor;
            }

            Threshold barthresh = getAThresh(i);
            // The value is expressed as a truncated percent of dataRange for the threshold lookup.
            // A value of 45 in a range of 150 gives 30. The data's own color is the fallback.
            int v = (int)(chtData.getValue(i) * 100 / dataRange);
            
            return barthresh.getValueColor(v, chtData.getValueColor(i));
        }
}
