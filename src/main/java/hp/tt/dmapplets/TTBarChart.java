/*
 * Draws a bar chart in either orientation, with optional value labels, bar labels, grid lines and
 * a threshold marker strip beside each bar. init reads the chart properties, builds the axes and
 * label arrays, and ends by calling newData, which caches the dependent-axis range and refreshes
 * the label text. computeSizes must run before drawing: it lays out the axes, bar thickness and
 * gap, label positions and threshold marker rectangles, and skips the work unless the size changed
 * or a recompute is forced. render then paints the back grids, three layers per bar, the front
 * grids and the axes, all using the geometry from getBarTopLeft, getBarBottomRight and
 * getBarLength.
 */
package hp.tt.dmapplets;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.NumberFormat;
import java.util.Hashtable;

/**
 * Bar chart with threshold markers, high-water bars and optional labels.
 */

public class TTBarChart extends TTChart {

    // =================== start constants and properties =======================
    private int bordersize=15;

    /**
     * Chart orientation horizontal ("horizontal")
     */
    static public int CO_HORIZONTAL=0;

    /**
     * Chart orientation vertical ("vertical")
     */
    static public int CO_VERTICAL =1;
    protected int chtOrient;

    /**
     * Keywords for the orientation property ("Horizontal" or "Vertical")
     */
    static public Hashtable orientOpts = new Hashtable();
    static {
        // These keywords are looked up by getWordProperty when init reads the "orientation"
        // property.
        orientOpts.put("Vertical", new Integer(CO_VERTICAL));
        orientOpts.put("Horizontal", new Integer(CO_HORIZONTAL));
    }

    /**
     * Option keyword token, none (grid lines)
     */
    static public int CGO_NONE=0;
    /**
     * Option keyword token, front (grid lines)
     */
    static public int  CGO_FRONT=1;
    /**
     * Option keyword token, back (grid lines)
     */
    static public int  CGO_BACK=2;

    /**
     * Vertical grid line placement (back, front or none).
     */
    protected int vGridOpts;

    /**
     * Horizontal grid line placement (back, front or none).
     */
    protected int hGridOpts;

    /**
     * Keywords for grid line placement ("None", "Front" or "Back").
     */
    static public Hashtable gridOptions = new Hashtable();
    static {
        gridOptions.put("None", new Integer(CGO_NONE));
        gridOptions.put("Front", new Integer(CGO_FRONT));
        gridOptions.put("Back", new Integer(CGO_BACK));
    }

    /**
     * Percentage of each bar's slot taken by the bar, with the rest left as gap; for example, 80
     * turns a 20-pixel slot into a 16-pixel bar and a 4-pixel gap.
     */
    protected float barwPct;
    protected int barThickness;
    protected int barGap;
    /**
     * Range of the dependent axis, cached by newData, and the divisor that maps values to pixel
     * lengths and alert percentages.
     */
    protected double dataRange;
    /**
     * Number of bars, equal to the count of data values when init runs; it sizes the label arrays
     * and every per-bar loop.
     */
    protected int numBars;


    /**
     * The dependent axis runs along the bars. The independent axis runs across them, and the
     * secondary axis exists only while secLabelsOn is set.
     */
    protected ChartAxis depAxis;
    protected ChartAxis indAxis;
    protected ChartAxis secAxis = null;
    /**
     * Value labels, one per bar. An entry stays null until newData runs with dlabColor non-null.
     */
    protected ChartLabel[] dataLabels = null;

    protected Font dlabFont;
    /**
     * A null fill color turns data labels off everywhere in this class.
     */
    protected Color dlabColor;  // fill color
    protected String dlabFmt;

    /**
     * Labels for each bar, maintained as ChartLabel objects.
     */
    protected ChartLabel[] barLabels = null; // array of labels (maintained as ChartLabel objects)

    /**
     * Bar label font.
     */
    protected Font blabFont = null;

    /**
     * Bar label fill color.
     */
    protected Color blabColor = null;
    /**
     * Bar label NumberFormat string.
     */
    protected String blabFmt = null;


    /**
     * True if secondary label mode is on.
     */
    protected boolean secLabelsOn = false;

    /**
     * True if primary bar labels are in use.  (True if barlabelfill is not null)
     */
    protected boolean bLabelsOn = false;

    protected boolean bEnabled = true;
    protected boolean bAlerts = true;
    /**
     * Alert setting saved by setAlerts, so that setEnabled(true) can restore it after disabling
     * turned alerts off.
     */
    private boolean bAlertsBak = true;
    // =================== end constants and properties =======================

    public TTBarChart () {
    }

    public TTBarChart(IChartMaker maker, String inif) {
        super(maker, inif);
    }

    /*
     * Return the x coordinate for the vertical axis, if one is to be
     * displayed.  Used to position a bar in horizontal mode.
     */
    public int getVAxisX() {
        return 0;
    }

//  Sets/gets axis-dependent information after trend data is initialized or
//  changed.

    public void newData() {
        int i;

        // The data-label and bar-label loops below must not run before init has allocated the
        // label arrays.
        super.newData();
        // dataRange is refreshed before anything else so that later length and color calculations
        // use the new range.
        dataRange=depAxis.getDataRange();
        for (i=0; i<numBars; i++) {
            if (dlabColor != null) {
                // Labels are created on the first pass and then reused, so only their text changes
                // on later updates.
                if (dataLabels[i] == null)
                    dataLabels[i] = new ChartLabel(this, dlabFont, dlabColor, dlabFmt);
                NumberFormat nf = NumberFormat.getNumberInstance(getLocale());
                // The value is cast to int before locale formatting, so any fraction is dropped:
                // for example, 1234.7 becomes "1,234" in a US English locale.
                dataLabels[i].setLabel(nf.format((int)chtData.getValue(i)));
            }
            if (bLabelsOn) {
                if (barLabels[i] == null)
                    barLabels[i] = new ChartLabel(this, blabFont, blabColor, blabFmt);
                barLabels[i].setLabel(chtData.getSecLabel(i));
            }
        }
        indAxis.newData();
        if (secLabelsOn)
            secAxis.newData();
        depAxis.newData();
    }

//  Tell the axis object where it is.

    public void setAxisRect(Rectangle bodyrect, ChartAxis axis) {
        axis.setAxisRect(bodyrect);
    }

    /**
     * Determine which bar's threshold marker area (if any) contains the specified
     * window coordinates.
     *
     * @param x int    The x coordinate
     * @param y int    The y coordinate
     * @return int     The index of the bar referenced by the x and y coordinates,
     * or -1 if no bar's marker area contains them.
     *
     */
    public int onThreshArea (int x, int y) {
        int i;
        for (i=0; i<numBars; i++) {
            // The hit area is the full-scale bar (which=2), widened by ICONSIZ on the side where
            // computeSizes places the threshold marker strip.
            Point tl = getBarTopLeft(i,2);
            Point br = getBarBottomRight(i,2);
            if (isHorizontal())
                tl.y -= ICONSIZ;
            else
                tl.x -= ICONSIZ;
            Rectangle r = new Rectangle(tl.x,tl.y,br.x-tl.x,br.y-tl.y);
            r.add(br);
            // The first matching bar in index order wins.
            if (r.inside(x,y))
                return i;
        }
        return -1;
    }

    /*
     * Enable or disable threshold alerts.
     */
    public void setAlerts2(boolean alerts) {
        bAlerts = alerts;
        if (!alerts) {
            // When alerts are turned off, layout is recomputed before the repaint; when they are
            // turned on, only a repaint is done.
            computeSizes(true);
            repaint();
        }
        else
            repaint();
        super.setAlerts(alerts);
    }

    private void drawGrid(Graphics g,ChartAxis axis, int gridOpts) {
        int i, pt, p1, p2;

        // A front grid is drawn in the background color, so it cuts gaps through the bars. A back
        // grid uses the axis color behind them.
        if (gridOpts == CGO_FRONT)
            g.setColor(backColor);
        else
            g.setColor(axis.getColor());

        for (i=0; i<axis.getNumTicks(); i++)
            if (axis.isMajorTick(i)) {
                pt = axis.getTickLoc(i);
                if (axis.isHorizontal()) {
                    p1 = bodyRect.y;
                    p2 = p1 + bodyRect.height;
                    g.drawLine (pt, p1, pt, p2);
                } else {
                    p1 = bodyRect.x;
                    p2 = p1 + bodyRect.width;
                    g.drawLine (p1, pt, p2, pt);
                }
            }
    }

//  Return the bottom right of the given bar on the specified map.

    public Point getBarBottomRight (int i, int which) {
        // The bar sits centered in its slot of width barThickness+barGap. For example, thickness
        // 16, gap 4 and i=1 give a slot center of 3*20/2=30, so the bar ends at 30+8=38.
        int barloc = (2*i+1)*(barThickness+barGap)/2+barThickness/2;
        Point apt;

        if (isHorizontal())
            apt = new Point(getVAxisX()+getBarLength(i,which),barloc);
        else
            apt = new Point(barloc,getHAxisY());
        // The coordinates above are relative to the body; translating by the body origin turns
        // them into window coordinates.
        apt.translate(bodyRect.x, bodyRect.y);
        return apt;
    }

    public int clickedHotArea (int x,int y) {
        int i;

        int hotarea = -1;
        // Hot area i maps to bar i-1, and the loop keeps the last match. Area 0 and clicks outside
        // every bar are resolved by the superclass.
        for (i=1; i<numHotAreas; i++) {
            Point tl = getBarTopLeft(i-1,2);
            Point br = getBarBottomRight(i-1,2);
            Rectangle r = new Rectangle(tl.x,tl.y,br.x-tl.x,br.y-tl.y);
            r.add(br);
            if (r.inside(x,y))
                hotarea = i;
        }
        if (hotarea == -1)
            hotarea = super.clickedHotArea(x,y);
        return hotarea;
    }

    public boolean showThreshMarkers() {
        return true;
    }

    public int getHAxisY() {
        // This is the baseline of vertical bars in body-relative coordinates, before getBarTopLeft
        // and getBarBottomRight translate by the body origin.
        return bodyRect.height;
    }

    public int getBarLength(int i,int which) {
        double data;
        int bodyLength;

        bodyLength = isHorizontal() ? bodyRect.width : bodyRect.height;
        // Here which selects the layer: 1 is the high-water mark, 2 is the axis maximum (the
        // full-scale background bar) and any other value is the current value.
        if (which == 1)
            data = chtData.getHighWater(i);
        else if (which == 2)
            data = depAxis.getMax();
        else
            data = chtData.getValue(i);
        // bodyLength is divided by the double dataRange, so there is no integer truncation until
        // the final cast: a body 200 high, a range of 100 and a value of 25 give 50 pixels.
        return(int)(bodyLength/dataRange*data);
    }

//------------------------------ rendering methods -------------------------------

    public void render(Graphics g) {
        Dimension size = getPreferredSize();
        // Nothing is drawn while the component has no area, which matches the guard in
        // computeSizes.
        if ((size.width == 0) || (size.height == 0))
            return;
        int i;
        ChartAxis hAxis, vAxis;

        super.render(g);

        hAxis = (isHorizontal()) ? indAxis : depAxis;
        vAxis = (isHorizontal()) ? depAxis : indAxis;

        if (vGridOpts == CGO_BACK)
            drawGrid(g, vAxis, vGridOpts);
        if (hGridOpts == CGO_BACK)
            drawGrid(g, hAxis, hGridOpts);

        // Layers are painted from background to foreground: the full-scale bar, then the
        // high-water bar, then the value bar, so each one overwrites the one before.
        for (i=0; i < numBars; i++) {
            drawBar(g, i, 2);
            drawBar(g, i, 1);
            drawBar(g, i, 0);
        }

        if (hGridOpts == CGO_FRONT)
            drawGrid(g, hAxis, hGridOpts);
        if (vGridOpts == CGO_FRONT)
            drawGrid(g, vAxis, vGridOpts);

        depAxis.render(g);
        if (secLabelsOn)
            secAxis.render(g);
        indAxis.render(g);
    }

    public void computeSizes(boolean force) {
        Dimension size = getPreferredSize();
        // Layout is cached against savedSize, so it is only redone when the size changes or force
        // is set, and never for an empty size.
        if (((savedSize.width != size.width) || (savedSize.height != size.height) || force)
            && (size.width > 0) && (size.height > 0)) {

            int i, topgap, botgap, leftgap, rightgap, indsize, perbar, alignment, just, orient;
            Point p, tl, br;

            bodyRect.x=0;
            bodyRect.y=0;
            bodyRect.width=size.width;
            bodyRect.height=size.height;
            setTitleRect(bodyRect);

            // The axis that lies vertically for the current orientation is positioned first, then
            // the secondary axis, then the horizontal one.
            setAxisRect(bodyRect, isHorizontal() ? depAxis : indAxis);
            if (secLabelsOn)
                setAxisRect(bodyRect, secAxis);
            setAxisRect(bodyRect, isHorizontal() ? indAxis : depAxis);

            topgap = 0; // Does both H and V
            // Gaps reserve room for the axes: the vertical axis width on the left, the horizontal
            // axis height at the bottom, and the secondary axis width on the right.
            rightgap=(secLabelsOn) ? secAxis.getWidth() : 0;
            if (isHorizontal()) {
                leftgap=indAxis.getWidth();
                botgap=depAxis.getHeight();
            } else {
                leftgap=depAxis.getWidth();
                botgap=indAxis.getHeight();
            }
            indsize=(isHorizontal()) ? bodyRect.height : bodyRect.width;
            // numBars must be positive because it is a divisor here. Integer division leaves any
            // remainder pixels unused: 205 pixels over 10 bars gives 20 each, so 80 percent gives
            // a gap of 4 and a thickness of 16.
            perbar=indsize/numBars;
            barGap=(int)((100.0F-barwPct)*perbar/100.0F);
            barThickness=perbar-barGap;
            depAxis.adjustSizes(leftgap, topgap, botgap, rightgap);
            if (secLabelsOn)
                secAxis.adjustSizes(leftgap, topgap, botgap, rightgap);
            indAxis.adjustSizes(leftgap, topgap, botgap, rightgap);

            for (i=0; i < numBars; i++) {

                if (dlabColor != null) {
                    if (isHorizontal()) {
                        p=getBarBottomRight(i, 0);
                        // The label is anchored at the end of the bar. If the label's width,
                        // measured back from that end, would reach the body's left edge, left
                        // justification is used instead of right.
                        just=((p.x-dataLabels[i].getWidth()) <= bodyRect.x) ?
                                ChartObj.JUST_LEFT : ChartObj.JUST_RIGHT;
                        dataLabels[i].setLocation(p.x, p.y - (barThickness/2));
                        dataLabels[i].setAlignment(ChartObj.ALIGN_CENTER,just);
                    } else {
                        p=getBarTopLeft(i, 0);
                        // The label hangs below the bar top unless that would cross the body
                        // bottom, in which case it is bottom-aligned.
                        alignment=((p.y+dataLabels[i].getHeight()) >= (bodyRect.y+bodyRect.height)) ?
                                ChartObj.ALIGN_BOTTOM : ChartObj.ALIGN_TOP;
                        dataLabels[i].setLocation(p.x + (barThickness/2), p.y);
                        dataLabels[i].setAlignment(alignment, ChartObj.JUST_CENTER);
                    }
                    dataLabels[i].measureLabel(); // get maximum sizes
                }

                if (bLabelsOn) {
                    p=this.getBarTopLeft(i, 0);
                    // The bar label is raised by one line height so that it sits just above the
                    // bar's top-left corner.
                    barLabels[i].setLocation(p.x, p.y - (barLabels[i].getLineHeight()));
                    barLabels[i].setAlignment(ChartObj.ALIGN_TOP, ChartObj.JUST_LEFT);
                    barLabels[i].measureLabel(); // get maximum sizes
                }
            }

            orient = isHorizontal() ? Threshold.HORIZ : Threshold.VERT ;
            // Threshold i is placed against bar i. Its marker strip is ICONSIZ wide and runs along
            // the full-scale bar: above it when horizontal, left of it when vertical.
            for (i=0; i < numThreshes; i++) {
                tl = getBarTopLeft(i,2);
                br = getBarBottomRight(i,2);
                if (isHorizontal()) {
                    br.y=tl.y;
                    tl.y-=ICONSIZ;
                } else {
                    br.x=tl.x;
                    tl.x-=ICONSIZ;
                }
                threshes[i].setLocation(tl.x,tl.y,br.x-tl.x,br.y-tl.y,orient,ICONSIZ);
            }

            sizesComputed=true;
            savedSize=size;
            // A repaint requested before the first layout is carried out now, and the flag is then
            // cleared.
            if (updateBeforeCompute) {
                repaint();
                updateBeforeCompute=false;
            }
        }
    }

    public Point getBarTopLeft(int i,int which) {
        // The start edge is the slot center minus half the thickness, which gives 30-8=22 for the
        // example in getBarBottomRight.
        int barloc=(2*i+1)*(barThickness+barGap)/2-barThickness/2;
        Point apt;

        if (isHorizontal())
            apt = new Point(getVAxisX(),barloc);
        else
            apt = new Point(barloc,getHAxisY()-getBarLength(i,which));
        apt.translate(bodyRect.x, bodyRect.y);
        return apt;
    }

    public void drawBar(Graphics g,int i,int which) {
        Point topLeft, bottomRight;
        topLeft = getBarTopLeft(i,which);
        bottomRight = getBarBottomRight(i,which);

        g.setColor(getBarColor(i,which));
        g.fillRect(topLeft.x, topLeft.y,
                bottomRight.x-topLeft.x,
                bottomRight.y-topLeft.y);
        if (which == 0) {
            if (dlabColor != null)
                dataLabels[i].render(g);
            if (bLabelsOn)
                barLabels[i].render(g);
        }
        // Dark gray and black edges give a bevel. Which ends are closed depends on the layer: the
        // value bar closes its start end, and the full-scale bar closes its far end.
        g.setColor(Color.darkGray);
        if (isHorizontal()) {
            g.drawLine(topLeft.x, topLeft.y, bottomRight.x, topLeft.y);
            if (which == 0)
                g.drawLine(topLeft.x, topLeft.y, topLeft.x, bottomRight.y);
        } else {
            g.drawLine(topLeft.x, topLeft.y, topLeft.x, bottomRight.y);
            if (which == 2)
                g.drawLine(topLeft.x, topLeft.y, bottomRight.x, topLeft.y);
        }
        g.setColor(Color.black);
        if (isHorizontal()) {
            g.drawLine(topLeft.x, bottomRight.y, bottomRight.x, bottomRight.y);
            if (which == 2)
                g.drawLine(bottomRight.x, topLeft.y, bottomRight.x, bottomRight.y);
        } else {
            g.drawLine(bottomRight.x, topLeft.y, bottomRight.x, bottomRight.y);
            if (which == 0)
                g.drawLine(topLeft.x, bottomRight.y, bottomRight.x, bottomRight.y);
        }
        // On a white background, a light gray outline is drawn one pixel outside the same edges.
        if (backColor.equals(Color.white)) {
            g.setColor(Color.lightGray);
            topLeft.x--;
            topLeft.y--;
            bottomRight.x++;
            bottomRight.y++;

            if (isHorizontal()) {
                g.drawLine(topLeft.x, topLeft.y, bottomRight.x, topLeft.y);
                if (which == 0)
                    g.drawLine(topLeft.x, topLeft.y, topLeft.x, bottomRight.y);
            } else {
                g.drawLine(topLeft.x, topLeft.y, topLeft.x, bottomRight.y);
                if (which == 2)
                    g.drawLine(topLeft.x, topLeft.y, bottomRight.x, topLeft.y);
            }
            if (isHorizontal()) {
                g.drawLine(topLeft.x, bottomRight.y, bottomRight.x, bottomRight.y);
                if (which == 2)
                    g.drawLine(bottomRight.x, topLeft.y, bottomRight.x, bottomRight.y);
            } else {
                g.drawLine(bottomRight.x, topLeft.y, bottomRight.x, bottomRight.y);
                if (which == 0)
                    g.drawLine(topLeft.x, bottomRight.y, bottomRight.x, bottomRight.y);
            }
        }
    }

    public void setAlerts (boolean alerts) {
        setAlerts2(alerts);
        // The state is read back after the change, so setEnabled can later restore whatever alerts
        // the superclass reports.
        bAlertsBak=this.getAlerts();
    }

    public boolean getAlerts() {
        return super.getAlerts();
    }

    /**
     * One-time run-level initialization code.  This method should be called before an applet
     * is displayed.
     */
    public void init() {

        super.init();

        // Orientation defaults to vertical when the property is missing.
        chtOrient = propList.getWordProperty("orientation", orientOpts, CO_VERTICAL);
        // Bar labels and the secondary axis are turned on only in horizontal mode, and only when
        // their fill color property is present.
        if (isHorizontal()) {
            bLabelsOn = (propList.getColorProperty("barlabelfill", null, false) != null);
            secLabelsOn = (propList.getColorProperty("saxislabelfill", null, false) != null);
        } else {
            // sec axis labels & secondary values not supported when vertical.
            secLabelsOn = false;
            bLabelsOn = false;
        }

        numBars=chtData.getNumValues();
        // Bar width defaults to 80 percent of each slot.
        barwPct=propList.getIntProperty("barwidthpct",80);

        // Set up the independent, secondary (if labelled) and dependent axes.
        indAxis=new ChartAxis(!isHorizontal(), false, false,this);
        if (secLabelsOn)
            secAxis=new ChartAxis(!isHorizontal(), false, true,this);
        depAxis=new ChartAxis(isHorizontal(), true, false,this);

        // The data label array is always allocated, but its entries are created only when a data
        // label fill color is set.
        dataLabels=new ChartLabel[numBars];
        dlabFont=propList.getFontProperty("datalabelfont", new Font("Dialog", Font.PLAIN, 12));
        dlabColor=propList.getColorProperty("datalabelfill", null, false);
        dlabFmt=propList.getStrProperty("datalabelfmt", null);
        if (bLabelsOn) {
            barLabels=new ChartLabel[numBars];
            blabFont=propList.getFontProperty("barlabelfont", new Font("Dialog", Font.PLAIN, 12));
            blabColor=propList.getColorProperty("barlabelfill", null, false);
            blabFmt=propList.getStrProperty("barlabelfmt", null);
        } else
            barLabels = null;

        vGridOpts=propList.getWordProperty("vgrid", gridOptions, CGO_NONE);
        hGridOpts=propList.getWordProperty("hgrid", gridOptions, CGO_NONE);
        // Calling newData last loads the label text and dataRange from the configured data.
        newData();
    }

    public void setEnabled(boolean enabled) {
        bEnabled=enabled;
        if (!enabled) {
            // Disabling goes through setAlerts2 rather than setAlerts, so bAlertsBak keeps the
            // earlier alert setting and enabling restores it.
            setAlerts2(enabled);
            computeSizes(true);
            repaint();
        } else {
            repaint();
            setAlerts2(bAlertsBak);
        }
        super.setEnabled(enabled);
    }

    public boolean getEnabled() {
        return bEnabled;
    }

    public boolean isHorizontal() {
        if (chtOrient != CO_HORIZONTAL)
            return false;
        else
            return true;
    }

    /**
     * Return default, enabled or highwater bar color for bar whose index is "i".
     */
    private Color getBarColor(int i, int which) {
        // The full-scale layer takes the background color, so it shows the empty part of the
        // scale.
        if (which == 2)
            return this.backColor;
        if (which == 1)
            return (getEnabled() ? waterColor : Color.darkGray.darker());
        if (!getEnabled())
            return Color.gray.darker();
        if (getAlerts()) {
            int v;
            Threshold barthresh;

            barthresh=getAThresh(i);
            // The value is passed as a percentage of the range: a value of 40 in a range of 80
            // gives 50.
            v=(int)(chtData.getValue(i)*100.0/dataRange);
            return barthresh.getValueColor(v, chtData.getValueColor(i));
        } else {
            // With alerts off, every bar takes the safe color of the first threshold.
            return super.getThreshold(0).getColor(Threshold.TH_SAFE);
        }
    }

//------------------------------ end rendering methods ------------------------------

}
