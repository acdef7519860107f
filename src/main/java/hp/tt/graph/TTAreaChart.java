package hp.tt.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;

/**
 * Fills one polygon between the series points and the independent axis.
 */
public class TTAreaChart extends TTChart {

 // distance from edge of panel to edge of chart
 private int bordersize = 20;

/**
 * HORIZONTAL or VERTICAL chart
 */
 public static int 
			       CO_VERTICAL = 0,
                   CO_HORIZONTAL = 1;

 protected int chtOrient;
 /**
  * Keys are the exact words accepted by the "orientation" property.
  */
 public static Hashtable orientOpts = new Hashtable();
 static {
	orientOpts.put("Vertical", new Integer(CO_VERTICAL));
    orientOpts.put("Horizontal", new Integer(CO_HORIZONTAL));
 }

 public static int CGO_NONE = 0, CGO_FRONT = 1, CGO_BACK = 2;
 protected int vGridOpts, hGridOpts;
 /**
  * Keys are the exact words accepted by the "vgrid" and "hgrid" properties.
  */
 public static Hashtable gridOptions = new Hashtable();
 static {
	gridOptions.put("None", new Integer(CGO_NONE));
	gridOptions.put("Front", new Integer(CGO_FRONT));
	gridOptions.put("Back", new Integer(CGO_BACK));
 }

 protected double dataRange;  // span of values on dependent axis
 protected double indepRange;  // span of values on independent axis
 protected int numSeries;
 protected int numPoints;
 protected ChartAxis depAxis;  // axis along which the series length is measured
 protected ChartAxis indAxis;  // axis along which the series order dimension
 protected int[] polyx;
 protected int[] polyy;
 protected Color serColor = null;

 // distinguishes between true X,Y coordinate charts (scatter plot)
 //  and ordinal charts (bar, line, area)
 protected boolean trueXY = false;

 public int getVAxisX()  { return 0; }

 public void newData() {
 	super.newData();

 	dataRange = depAxis.getDataRange();
 	// The span of n points is n-1 intervals, so 5 points span 4.
 	indepRange = numPoints - 1;
 	indAxis.newData();
 	depAxis.newData();
 }

 public void setAxisRect(Rectangle bodyrect, ChartAxis ax) {
	ax.setAxisRect(bodyrect);
 }

 void drawGrid(Graphics g, ChartAxis axis, int gridOpts) {
	// A front grid is drawn in the background color, so it shows as gaps cut through the fill. A
	// back grid uses the axis color. Only major ticks get a line.
	if (gridOpts == CGO_FRONT) g.setColor(backColor);
	else g.setColor(axis.getColor());

    for (int i=0; i<axis.getNumTicks(); i++) {
		if (!axis.isMajorTick(i))
			continue;

        int pt = axis.getTickLoc(i);
        int p1;
        int p2;
        if (axis.isHorizontal()) {
  			// line point is horizontal
          	p1 = bodyRect.y;
          	p2 = p1 + bodyRect.height;
          	g.drawLine(pt, p1, pt, p2);
        } else {
  			// line point is vertical
          	p1 = bodyRect.x;
          	p2 = p1 + bodyRect.width;
          	g.drawLine(p1, pt, p2, pt);
        }
    }

 }  // drawGrid

 public TTAreaChart() { }

 public TTAreaChart(IChartMaker maker, String inif) {
	super(maker, inif);
 }


/**
 * returns the position of data point i within the chart
*/
 public Point getPointPos(int i) {
 	Point p = new Point(0, 0);
  	if (isHorizontal()) {
    	p.x = getLength(i);
    	p.y = getHAxisY() - indAxis.getAxisPos(i, trueXY);
    } else {
    	p.x = indAxis.getAxisPos(i, trueXY);
    	p.y = getLength(i);
	}

	p.translate(bodyRect.x, bodyRect.y);
	return p;
 }

 public int getHAxisY() {
	return bodyRect.height;
 }


 /**
  * Zero-size charts draw nothing. The order is back grids, then fill, then front grids and axes,
  * so front elements stay visible over the area.
  */
 public void render(Graphics g) {
	Dimension a = getPreferredSize();
	if (a.width == 0 || a.height == 0)
		return;

	super.render(g);

 	ChartAxis hAxis = isHorizontal() ? indAxis : depAxis;
 	ChartAxis vAxis = isHorizontal() ? depAxis : indAxis;

 	if (vGridOpts == CGO_BACK)
    	drawGrid(g, vAxis, vGridOpts);

 	if (hGridOpts == CGO_BACK)
 		drawGrid(g, hAxis, hGridOpts);

 	if (numPoints > 1) {
 		g.setColor(serColor);
 		// There are numPoints+2 vertices: the data points plus two axis points that close the
 		// shape.
 		g.fillPolygon(polyx, polyy, numPoints+2);

 		// draw front grids and axes over the filled area
		if (hGridOpts == CGO_FRONT)
			drawGrid(g, hAxis, hGridOpts);

		if (vGridOpts == CGO_FRONT)
			drawGrid(g, vAxis, vGridOpts);

		hAxis.render(g);
 		vAxis.render(g);
 	} else {
		hAxis.render(g);
 		vAxis.render(g);
 		g.setColor(serColor);
 		g.drawPolygon(polyx, polyy, numPoints+2);
 	}
 }

 // measures the axes and computes the outline polygon of the filled area
 public void computeSizes(boolean force) {

 	Dimension a = getPreferredSize();

 	// Unchanged size skips the work unless forced; reshape relies on this.
 	if ((savedSize.width == a.width) &&
		(savedSize.height == a.height) && !force)
 			return;

 	// A zero or negative size keeps the previous geometry.
 	if (a.width <= 0 || a.height <= 0)
 		return;

 	// the origin is assumed to be 0,0
 	bodyRect.x = 0;
 	bodyRect.y = 0;

    bodyRect.width = a.width;
    bodyRect.height = a.height;

 	setTitleRect(bodyRect);
 	setAxisRect(bodyRect, isHorizontal()?depAxis:indAxis);
 	setAxisRect(bodyRect, isHorizontal()?indAxis:depAxis);

 	// get gap recommendations from the axis for placing labels
 	int topgap = 0;
 	int rightgap = 0;
 	int botgap;
 	int leftgap;

 	if (isHorizontal()) {
	 	rightgap  = depAxis.getLabelOverflow();
		leftgap   = indAxis.getWidth();
		botgap     = depAxis.getHeight();
	} else {
		rightgap   = indAxis.getLabelOverflow();
		leftgap    = depAxis.getWidth();
		botgap     = indAxis.getHeight();
	}

 	// now adjust the axes to compensate for showing the labels
 	depAxis.adjustSizes(leftgap, topgap, botgap, rightgap);
 	// Both axes get the same gaps so they stay aligned with each other.
 	indAxis.adjustSizes(leftgap, topgap, botgap, rightgap);

 	Point p;

 	// Positions are taken only after adjustSizes, since they depend on the adjusted axes.
 	for (int i=0; i<numPoints; i++) {
 		p = getPointPos(i);
 		polyx[i] = p.x;
 		polyy[i] = p.y;
 	}

 	// The closing points run back along the axis from the last point to the first, so the outline
 	// does not cross itself.
 	p = getAxisPoint(numPoints-1);
 	polyx[numPoints] = p.x;
 	polyy[numPoints] = p.y;
 	p = getAxisPoint(0);
 	polyx[numPoints+1] = p.x;
 	polyy[numPoints+1] = p.y;

 	sizesComputed = true;

 	// This is the reference for the unchanged-size check above.
 	savedSize = a;

	// A repaint that was requested before sizes existed is issued now, once.
	if (updateBeforeCompute) {
		repaint();	
		updateBeforeCompute = false;
	}
 }

/**
 * initialize
 */
 public void init() {
    super.init();

 	// get orientation right away
 	chtOrient = propList.getWordProperty("orientation",
			   				orientOpts, CO_VERTICAL);


	// The whole area uses the color of value 0.
	serColor = chtData.getValueColor(0);

 	numPoints = chtData.getNumValues();

 	// Only exactly 1 enables true X,Y positioning.
 	trueXY = propList.getIntProperty("truexy", 0) == 1;

 	// Orientation must already be read, because the axis construction depends on isHorizontal.
 	indAxis = new ChartAxis(!isHorizontal(), false, false, this);
 	depAxis = new ChartAxis( isHorizontal(), true, false, this);

 	vGridOpts = propList.getWordProperty("vgrid", gridOptions, CGO_NONE);
 	hGridOpts = propList.getWordProperty("hgrid", gridOptions, CGO_NONE);

 	// The arrays hold each data point plus the two closing axis points.
 	polyx = new int[numPoints+2];
 	polyy = new int[numPoints+2];
	
	newData();
 }

/**
 * converts axis data index to point on the axis
 * @param which index to the datapoint of the axis in question
 * @return Point point translated to the appropriate axis
 */
 public Point getAxisPoint(int which) {
 	Point p = new Point(0, 0);
  	if (isHorizontal()) {
    	// The closing point sits on the axis line: x = 0 when horizontal, the body bottom when
    	// vertical.
    	p.x = getVAxisX();
    	p.y = getHAxisY() - indAxis.getAxisPos(which, trueXY);
    } else {
    	p.x = indAxis.getAxisPos(which, trueXY);
    	p.y = getHAxisY();
	}

	p.translate(bodyRect.x, bodyRect.y);
	return p;
 }


/**
 * converts a length magnitude to a pixel length
 * @param i index to the datapoint whose value is to be converted
 * @return int equivalent pixel length
 */

 public int getLength(int i) {
 	// A horizontal value axis is narrower than the body by its label overflow.
 	int bodyLength = (isHorizontal() ?
						depAxis.getWidth() :
						bodyRect.height);
 	// The value's share of the body length: with a length of 200, dataRange 100 and a value of
 	// 25, 50 px from the left when horizontal, or y = 200 - 50 = 150 when vertical.
 	int len = (int)(bodyLength / dataRange * chtData.getValue(i));
 	return (isHorizontal() ? len : bodyLength - len);
 }

 public boolean isHorizontal() {
 	if (chtOrient != CO_HORIZONTAL) return false;
 	return true;
 }

 public void reshape(int x, int y, int ww, int hh) {
    // Geometry is recomputed on every reshape; an unchanged size returns early.
    super.reshape(x, y, ww, hh);
    computeSizes(false);
}
}
