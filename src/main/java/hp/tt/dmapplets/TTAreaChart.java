/*
 * Draws one data series as a filled area polygon. init reads orientation, truexy, grid options and
 * series colour, builds the independent and dependent ChartAxis objects, sizes the vertex arrays
 * and calls newData. computeSizes, also run from reshape, lays out body and axes and fills
 * polyx/polyy with one vertex per value plus two floor vertices on the independent axis. render
 * then draws back grids, the polygon, front grids and the axes. init must run before computeSizes
 * or render, since both use the axes and arrays it creates.
 */
package hp.tt.dmapplets;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;

public class TTAreaChart extends TTChart {

    private int bordersize = 20;

    public static int CO_VERTICAL = 0;
    public static int CO_HORIZONTAL = 1;
    protected int chtOrient;
    /**
     * Maps "orientation" property words to CO_ values via getWordProperty; an unknown or missing
     * word gives CO_VERTICAL in init.
     */
    public static Hashtable orientOpts = new Hashtable();
    static
    {
	orientOpts.put("Vertical", new Integer(CO_VERTICAL));
	orientOpts.put("Horizontal", new Integer(CO_HORIZONTAL));
    }

    public static int CGO_NONE = 0;
    public static int CGO_FRONT = 1;
    public static int CGO_BACK = 2;
    protected int vGridOpts;
    protected int hGridOpts;

    /**
     * Maps "vgrid"/"hgrid" words; "None" draws nothing because render only acts on CGO_FRONT and
     * CGO_BACK.
     */
    public static Hashtable gridOptions = new Hashtable();
    static	{
	gridOptions.put("None", new Integer(CGO_NONE));
	gridOptions.put("Front", new Integer(CGO_FRONT));
	gridOptions.put("Back", new Integer(CGO_BACK));
    } 


    /**
     * Taken from depAxis in newData and used as the divisor in getLength.
     */
    protected double dataRange;
    /**
     * Index span of the values, e.g. 5 points give 4.
     */
    protected double indepRange;
    protected int numSeries;
    protected int numPoints;
    protected ChartAxis depAxis;
    protected ChartAxis indAxis;
    /**
     * numPoints value vertices followed by two floor vertices, last index first.
     */
    protected int polyx[];
    protected int polyy[];

    protected Color serColor = null;
    protected boolean trueXY = false;


    /**
     * Body-relative x of the vertical axis; as 0, floor points of a horizontal chart sit on the
     * body's left edge.
     */
    public int getVAxisX() {
	return 0;
    }
  
    public void newData() {
	super.newData();

	dataRange = depAxis.getDataRange();

	indepRange = (numPoints - 1);

	indAxis.newData();
	depAxis.newData();
    } // newData()


    public void setAxisRect(Rectangle bodyrect, ChartAxis ax) {
	ax.setAxisRect(bodyrect);

    } // setAxisRect


    /**
     * Draws a line across the whole body at each major tick: a horizontal axis gives vertical
     * lines spanning body height, a vertical axis gives horizontal lines spanning body width. A
     * front grid uses the background colour so lines cut through the filled area; any other option
     * uses the axis colour.
     */
    void drawGrid(Graphics g, ChartAxis axis, int gridOpts) {
	int p1, p2;

	if (gridOpts == CGO_FRONT)
	    g.setColor(backColor);
	else // CGO_BACK
	    g.setColor(axis.getColor());

	for (int i=0;i < axis.getNumTicks();i++) {

	    if (axis.isMajorTick(i)) {
		int pt = axis.getTickLoc(i);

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



    } // drawgrid()


    public TTAreaChart() {
	super();
    }

    public TTAreaChart(IChartMaker maker,String inif) {
	super(maker, inif);
    }
      
    
    /**
     * Horizontal: x is the value's length and y is measured up from the bottom by the axis
     * position. Vertical: x comes from the independent axis and y from getLength. The result is
     * shifted by the body origin.
     */
    public Point getPointPos(int i) {
	Point p = new Point(0,0);

	// on horizontal chart, independent axis is vertical
	if (isHorizontal()) {

	    p.x = getLength(i);

	    p.y = getHAxisY() - indAxis.getAxisPos(i, trueXY);
	} 
	// on vertical chart, independent is horiz.
	else {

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
     * With more than one point, fills the area, then draws front grids and axes over it; with
     * fewer, draws axes first and only outlines the polygon's numPoints + 2 vertices.
     */
    public void render(Graphics g)  {
	Dimension pref = getPreferredSize();

	if (pref.width == 0 || pref.height == 0)
	    return;

	super.render(g);
	ChartAxis hAxis = isHorizontal() ? indAxis : depAxis;
	ChartAxis vAxis = isHorizontal() ? depAxis : indAxis;

	if (vGridOpts == CGO_BACK) {
	    drawGrid(g, vAxis, vGridOpts);
	}

	if (hGridOpts == CGO_BACK) {
	    drawGrid(g, hAxis, hGridOpts);
	}


	// draw polygon only if more than one point
	if (numPoints > 1) {
	    g.setColor(serColor);
	    g.fillPolygon(polyx, polyy, numPoints + 2);

	    if (hGridOpts == CGO_FRONT) {
		drawGrid(g, hAxis, hGridOpts);
	    }

	    if (vGridOpts == CGO_FRONT) {
		drawGrid(g, vAxis, vGridOpts);
	    }

	    hAxis.render(g);
	    vAxis.render(g);

	} else {
	    hAxis.render(g);
	    vAxis.render(g);

	    g.setColor(serColor);
	    g.drawPolygon(polyx, polyy, numPoints + 2);
	}
	
    }


    public void computeSizes(boolean force) {
	Point p;
	Dimension pref = getPreferredSize();

	// Skips layout when the size matches savedSize and force is false, or when either preferred
	// dimension is not positive.
	if ((savedSize.width == pref.width &&
	     savedSize.height == pref.height &&
	     force != true) ||

	    pref.width <= 0 ||
	    pref.height <= 0) {
	    return;
	}

	bodyRect.x = 0;
	bodyRect.y = 0;

	bodyRect.width = pref.width;
	bodyRect.height = pref.height;


	setTitleRect(bodyRect);

	
	setAxisRect(bodyRect,
		    isHorizontal() ? 
		    depAxis :
		    indAxis);


	setAxisRect(bodyRect,
		    isHorizontal() ? 
		    indAxis :
		    depAxis);

	int topgap = 0;
	int rightgap = 0;
	int leftgap;
	int botgap;

	// Gaps: left is the vertical axis's width, bottom the horizontal axis's height, right the
	// horizontal axis's label overflow; top stays 0.
	if (isHorizontal()) {	    
	    rightgap = depAxis.getLabelOverflow();
	    leftgap = indAxis.getWidth();
	    botgap = depAxis.getHeight();
	   
	} else {
	    rightgap = indAxis.getLabelOverflow();
	    leftgap = depAxis.getWidth();
	    botgap = indAxis.getHeight();
	}

	depAxis.adjustSizes(leftgap,
			    topgap,
			    botgap,
			    rightgap);
	indAxis.adjustSizes(leftgap,
			    topgap,
			    botgap,
			    rightgap);


	for (int i = 0;i < numPoints;i++) {
	    p = getPointPos(i);
	    polyx[i] = p.x;
	    polyy[i] = p.y;
    }

	// Floor vertices go to the last value's axis point and then the first, closing the shape along
	// the axis, e.g. 4 values fill indices 4 and 5.
	p = getAxisPoint(numPoints - 1);
	polyx[numPoints] = p.x;
	polyy[numPoints] = p.y;	

	p = getAxisPoint(0);
	polyx[numPoints + 1] = p.x;
	polyy[numPoints + 1] = p.y;

	sizesComputed = true;
	// Recorded so a later call at the same size returns early.
	savedSize = pref;


	if (updateBeforeCompute) {
	    repaint();
	    updateBeforeCompute = false;
	}

    } // computeSizes()



    public void init()  {
	super.init();

	// Read before the axes are built, because their constructors take isHorizontal().
	chtOrient = propList.getWordProperty("orientation",
					orientOpts,
					CO_VERTICAL);


	// The colour of value 0 is used for the whole series.
	serColor = chtData.getValueColor(0);
  
	numPoints = chtData.getNumValues();

	trueXY = (propList.getIntProperty("truexy", 0) == 1);

	// Axis orientations are opposite: on a vertical chart the independent axis runs horizontally
	// and the dependent one vertically.
	indAxis = new ChartAxis(!isHorizontal(),
				false, // source is not a data series
				false, // not a secondary axis
				this);

	depAxis = new ChartAxis(isHorizontal(),
				true,  // source is a data series
				false, // not a secondary axis
				this);

	vGridOpts = propList.getWordProperty("vgrid", gridOptions, CGO_NONE);
	hGridOpts = propList.getWordProperty("hgrid", gridOptions, CGO_NONE);

	// allocate 2 extra points for the points forming the 'floor'
	// of the chart
	polyx = new int[numPoints + 2];
	polyy = new int[numPoints + 2];

	// Runs last because it needs depAxis, indAxis and numPoints set above.
	newData();


    }  // init()


    // returns the point on the axis forming the floor of the fill
    public Point getAxisPoint(int which)  {

	// Same independent-axis position as getPointPos, but placed on the floor: x at getVAxisX when
	// horizontal, y at the body bottom when vertical.
	Point p = new Point(0,0);

	// on horizontal chart, independent axis is vertical
	if (isHorizontal()) {
	    p.x = getVAxisX();
	    p.y = getHAxisY() - indAxis.getAxisPos(which, trueXY);

	} 
	// on vertical chart, independent is horiz.
	else {
	    p.x = indAxis.getAxisPos(which, trueXY);
	    p.y = getHAxisY();
	}


	p.translate(bodyRect.x, bodyRect.y);

	return p;
    } // getAxisPoint



    // method for returning the result in the range of the dep. axis
    public int getLength(int i) {
	// The value's share of the value axis: from the left edge when horizontal, e.g. width 200,
	// range 100, value 25 gives 50; from the top when vertical, e.g. height 200 gives 150.
	int bodyLength = isHorizontal() ?
	    depAxis.getWidth() : bodyRect.height;

	int len = (int)((bodyLength / 
		   dataRange) * 
		  chtData.getValue(i));
	// A negative value gives a negative len, putting the vertex left of, or below, the floor.
	return isHorizontal() ? len : bodyLength - len;
    }



  public boolean isHorizontal()  {
    // Only CO_HORIZONTAL counts; any other value means vertical.
    if (chtOrient != CO_HORIZONTAL)
      return false;

    return true;
  }


  public void reshape(int x, int y, int width, int height) {
    super.reshape(x, y, width, height);
    // force is false, so layout reruns only when the preferred size differs from savedSize.
    computeSizes(false);
  }
} // class TTAreaChart
