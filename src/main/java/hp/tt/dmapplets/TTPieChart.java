package hp.tt.dmapplets;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.text.NumberFormat;

/**
 * Draws a semicircular or full-circle gauge: coloured threshold zones, an axis with ticks and
 * labels, a high-water pie ring, a data label and a needle.
 */
public class TTPieChart extends TTChart {
	private int bordersize = 2;
	private int labelsize = 0;
	private int highW	= 64; // % of value pie wheel radius for threshold
	private int ticklen = 16;		// % of r for minor tics
	private int emptyW	= highW - 6;	// % of val pie radius for water hole	
	private int lablen	= 2;	// # extra pixels of r for label
	private int meterStart, meterAngle;

	 protected boolean halfPie = false;
	 protected int pieRadiusPct;
	 protected int pieRadiusH;
	 protected int pieRadiusV;
	 protected double dataTotal;
	 protected Point c;		// center in pixels
	 protected int r;		// radius in pixels
	 protected double axisMin, axisMax, axisInc;
	 protected int numIncs;
	 protected int nMinorTicks;
	 protected int axisDecs;		// Decimal places for axis labels
	 protected int dataDecs;		// Decimal places for data label
	 protected int numPies, pieStarts[], pieAngles[]; 
	 protected double curValue = 0;
	 protected double highValue = 0;
	 protected double rmdr = 100;
	 protected ChartLabel labels[] = null;
	 protected Font labelFont = null;
	 protected Color labelColor = null;
	 protected Color axisColor = null;
	 protected Color needleColor = null;
	 protected Font dlabFont = null;
	 protected Color dlabColor = null;
	 protected Point dlabOff = new Point(0,0);
	 
	 
	private void drawNeedle(Graphics g)
	{
		int ndlWidth = 5;
		int curangle;
		Point p1, p2, p3;
		// Clamped so the needle never sweeps past the end of the scale.
		double val = (curValue > axisMax) ? axisMax : curValue; 

		// Larger values turn clockwise from meterStart. E.g. start 180, sweep 180, axis 0..100,
		// value 25 gives 180-45=135 degrees.
		curangle = meterStart - (int) (meterAngle * (val-axisMin) / (axisMax - axisMin));
		p1 = getPointOnArc(r, r, curangle);
		p2 = getPointOnArc(ndlWidth, ndlWidth, curangle+135);
		p3 = getPointOnArc(ndlWidth, ndlWidth, curangle+225);
		int [] xs = new int[4];
		int [] ys = new int[4];

		// Four points: the tip at r, a 5-pixel barb at each side of the centre, and the centre
		// itself.
		xs[0] = c.x + p1.x; ys[0] = c.y + p1.y;
		xs[1] = c.x + p2.x; ys[1] = c.y + p2.y;
		xs[2] = c.x; ys[2] = c.y;
		xs[3] = c.x + p3.x; ys[3] = c.y + p3.y;
		
		g.setColor(needleColor);
		g.fillPolygon(xs, ys, 4);
	}

    public void newData() {
	super.newData();
	String valstr, valname;
	valstr = propList.getStrProperty("value1", null);
	// "value1" takes precedence over "curvalue" when it is present.
	valname = (valstr == null) ? "curvalue" : "value1";
	curValue = propList.getDblProperty(valname, 0);
	// highValue only grows, so the pie shows the high-water mark rather than the current value.
	if (curValue > highValue) highValue = curValue;
	double piePct=0;
	int ps = meterStart;
	int pa = 0;
	
	piePct = (getPieValue(0)-axisMin)/dataTotal;
	pa = (int) (piePct*meterAngle);
	pieStarts[0] = ps;
	pieAngles[0] = pa;
	ps -= pa;
	pieStarts[1] = ps;
	// The second pie covers the rest of the circle; render clips it in half-pie mode.
	pieAngles[1] = 360 - pa;
	if (labelColor != null)
	{
		double labval = axisMin;
		for (int i=0; i<numIncs; i++)
		{
			String fmtdStr = GetFormattedStr(labval, axisDecs);
			labels[i] = new ChartLabel(this, fmtdStr, labelFont, labelColor);
			labval += axisInc;
		}
		// New labels are placed where the last layout put the old ones.
		if (sizesComputed) setLabelLocations();
	}
    }

	public int onThreshArea(int x, int y){
    	return 0;
    }
	
	private void drawDataLabel(Graphics g)
	{
		String str = GetFormattedStr(curValue, dataDecs);
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(dlabFont);
		int x = c.x + dlabOff.x - fm.stringWidth(str)/2;
		int y = c.y + dlabOff.y;
		
		g.setColor(backColor);
		g.fillRect(x-10,y-2,fm.stringWidth(str)+20,fm.getHeight()+4);
		g.draw3DRect(x-10,y-2,fm.stringWidth(str)+20,fm.getHeight()+4,false);
		g.setColor(dlabColor);
		g.setFont(dlabFont);
		g.drawString(str,x,y+fm.getAscent());
	}

    public TTPieChart(){
		super();
	}

    public TTPieChart(IChartMaker maker, String inif){
		super(maker, inif);
	}

    private int getLabelAlignment(int angle)
    {
    	// Normalized to 0..359 so getQuad and the range tests below see one form.
    	angle %= 360;
    	if (angle < 0) angle += 360;

    	int quad = getQuad(angle);
    	
    	int just, align;
    	just = ChartObj.JUST_LEFT;
    	align = ChartObj.ALIGN_TOP;
    	// Left-half labels are right-justified and upper-half labels bottom-aligned, so text grows
    	// away from the circle.
    	if (quad == 2 || quad == 3) just = ChartObj.JUST_RIGHT;
    	if (quad == 1 || quad == 2 ) align = ChartObj.ALIGN_BOTTOM;
    	if (angle<10 || angle>350 || (angle>170 && angle<190))
    		align = ChartObj.ALIGN_CENTER;
    	if ((angle>80 && angle<100) || (angle>260 && angle<280))
    		just = ChartObj.JUST_CENTER;
    		
    	// Packs both settings into one int; setLabelLocations splits it with /8 and %8, so just
    	// must stay below 8.
    	int mixed = align*8 + just;
    	return mixed;
    }
	private String GetFormattedStr(double val, int ndecs)
	{
		double rVal = ((ndecs > 0) ? (Math.round(val*Math.pow(10, ndecs))/Math.pow(10, ndecs)) 
				 : Math.round(val));
		
		// Equal minimum and maximum give exactly ndecs digits, so 5 with 2 decimals prints "5.00";
		// separators follow the default locale.
		NumberFormat df = NumberFormat.getInstance();
		df.setMaximumFractionDigits(ndecs);
		df.setMinimumFractionDigits(ndecs);
		
		return df.format(rVal);
	}

    private void setLabelLocations()
	{
		if (labelColor == null) return;
		
		float inc = 0;
		Point p1;
		int angle;
		ChartLabel lab;

		for (int i=0; i<numIncs; i++)
		{
			angle = meterStart - (int) (meterAngle*inc/(axisMax-axisMin)); 
			p1 = getPointOnArc(r+lablen, r+lablen, angle);
			lab = getLabel(i);
			lab.setLocation(c.x+p1.x, c.y+p1.y);
			int mixed = getLabelAlignment(angle);
			lab.setAlignment(mixed/8,mixed%8);
			lab.measureLabel();
			inc += axisInc;
		}
	}

	private void arcit(Graphics g, int start, int angle, int pct)
	{
		// pct is a percentage of r; e.g. r=100 and pct=64 give a 64-pixel radius.
		pct = (int)((float) r * pct/100.0F);
		g.fillArc(c.x-pct,c.y-pct,2*pct,2*pct,start,angle);
	}

	private double getPieValue(int i)
	{
		if (i == 0) return Math.min(axisMax, highValue);
		return (axisMax-axisMin) - getPieValue(0); 		
	}

	private Color getPieColor(int i)
	{
		if (i==0) return (waterColor);
		return (backColor);
	}
	


	private ChartLabel getLabel(int i)
	{
		return labels[i];
	}
	
    private int getMaxLabelWidth()
    {
	int maxw = 0;
	int lw = 0;

	for (int i=0; i<numIncs; i++)
	{
	    lw = labels[i].getWidth();
	    if (maxw < lw) maxw = lw;
	}

	return maxw;
    }

	
    /** This simple utility method takes integer x and y radii
     *  for the x and y axes of an elipse and an angle in degrees and
     *  returns the point on that elipse that forms that angle with
     *  the positive x axis.  Works for any angle from -360 to 360. **/
    public static Point getPointOnArc(int xr, int yr, int angle)
    {
	    double x=0;
	    double y=0;
	    int locangle = angle;
	    locangle %= 360;
	    if (locangle < 0) locangle += 360;
	    switch (locangle) {
	    case 0: case 360: x = xr; break;
	    case 90: y = -yr; break;
	    case 180: x = -xr; break;
	    case 270: y = yr; break;
	    default:
		// The angle is negated because screen y grows downward; the exact cases above avoid tan at
		// 90 and 270. E.g. xr=yr=10, angle 45 gives x=7.07, y=-7.07, returned as (7,-7).
		double tanangle = Math.tan(-locangle*Math.PI/180.0);
		x = xr/Math.sqrt(1+tanangle*tanangle);
		int quadrant = getQuad(locangle);
		if (quadrant == 2 || quadrant == 3) x=-x;
		y = yr*x*tanangle/xr;
	    }
	
	return new Point((int) x, (int) y);
	}
	
    public void render(Graphics g)
    {
    	super.render(g);
		
		Color piecolor;
		// Later fills paint over earlier ones: zones at full radius, then pies at highW, then a
		// background disc at emptyW, leaving only rings visible.
		for (int i=threshes[0].getNumZones()-1; i>=0; i--)
		{
			int l = threshes[0].getLength(i, meterAngle);
			if (l > 0)
			{
				piecolor = threshes[0].getColor(i);
				g.setColor(piecolor);
				int s = meterStart - threshes[0].getStart(i, meterAngle);
				arcit(g, s, -l, 100);
			}
		}
		if (axisColor != null)
		{
			g.setColor(axisColor);
			g.drawArc(c.x-r, c.y-r, 2*r, 2*r, meterStart, -meterAngle);
		}

		float inc =	0;
		for (int i=0; i<numIncs; i++)
		{
			if (axisColor != null) drawTick(g, inc);
			inc += axisInc;
			if (labelColor != null)
				getLabel(i).render(g);
		}
		
		for (int i=0; i<numPies; i++)
		{
			if (pieAngles[i] > 0)
			{
				piecolor = getPieColor(i);
				g.setColor(piecolor);
				int ang = -pieAngles[i];
				// Keeps a half-pie slice from extending below the 0 degree line.
				if (halfPie && pieStarts[i] - pieAngles[i] < 0)
					ang = -pieStarts[i];
				arcit(g, pieStarts[i], ang, highW);
			}
		}
		g.setColor(backColor);
		if (halfPie)
			arcit(g, 0, 180, emptyW);
		else
			arcit(g, 0, -360, emptyW);

		drawDataLabel(g);
		drawNeedle(g);
	}
	
    public void computeSizes(boolean force)
    {
	Dimension size = getPreferredSize();
	// Layout is skipped until the component has a positive size.
	if (size.width <= 0 || size.height <= 0) return;
	FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(dlabFont);
	
	bodyRect.x = 0; bodyRect.y = 0;
	bodyRect.width = size.width;
	bodyRect.height = size.height;
	setTitleRect(bodyRect);
	
	// labels[0] is null when no label colour was set, so no label margin is reserved.
	int labelsizex = (labels[0] == null) ? 0 : getMaxLabelWidth();
	int labelsizey = (labels[0] == null) ? 0 : labels[0].getHeight();
	
	bodyRect.x += bordersize+labelsizex;
	bodyRect.y += bordersize+labelsizey;
	
	// compute widths, height and radius
	int ch, cw, cx, cy, dlaboy = fm.getHeight()/2;
	if (halfPie) {
	    bodyRect.width -= 2*(bordersize+labelsizex);
	    bodyRect.height -= 2*bordersize+labelsizey;
	    // Leaves room below the half-disc for the data label plus half its height again.
	    bodyRect.height -= fm.getHeight()+dlaboy;
	    if (bodyRect.height <= bodyRect.width/2) {
		ch = bodyRect.height;
		r = ch;
		cw = 2*r;
	    } else {
		cw = bodyRect.width;
		r = cw/2;
		ch = r;
	    }
	
	    // centered
	    cx = bodyRect.x + (bodyRect.width-cw)/2;
	    cy = bodyRect.y + (bodyRect.height-ch)/2;
	    // The half-pie centre sits on the flat bottom edge, not mid-height.
	    c = new Point(cx+cw/2, cy+ch);
	} else {
	    bodyRect.width -= 2*(bordersize+labelsizex);
	    bodyRect.height -= 2*(bordersize+labelsizey);
	    cw = ch = Math.min(bodyRect.width, bodyRect.height);
	    r = cw/2;
	    
	    // centered
	    cx = bodyRect.x + (bodyRect.width-cw)/2;
	    cy = bodyRect.y + (bodyRect.height-ch)/2;
	    c = new Point(cx+cw/2, cy+ch/2);
	    // The data label goes one font height inside the bottom of the full circle.
	    dlaboy = r - fm.getHeight();
	}
	    
	// Lay out the pie
	dlabOff = new Point(0,dlaboy);
	setLabelLocations();
	// Thresholds depend on c and r, so this must follow the layout above.
	threshes[0].setRange(c, meterStart, meterAngle, r, Threshold.CIRCULAR, TTChart.ICONSIZ);
	
	sizesComputed = true;
	if (updateBeforeCompute) {
	    repaint();
	    updateBeforeCompute = false;
	}
    }
	
    private void drawTick(Graphics g, float inc)
    {
	int angle = meterStart - (int) (meterAngle*inc/(axisMax-axisMin)); 
	Point p1 = getPointOnArc(r, r, angle);
	// Ticks run inward by ticklen percent of r; r=100 and ticklen 16 give an inner end at 84.
	int rad = (int) ((float)r*(100-ticklen)/100.0F);
	Point p2 = getPointOnArc(rad, rad, angle);
	g.drawLine(c.x+p1.x, c.y+p1.y, c.x+p2.x, c.y+p2.y);
    }

    // Read the chart properties and set up axis, labels and pies
    public void init()
    {
	super.init();
	
	axisMax = propList.getDblProperty("pieaxismax", 100.0);
	axisMin = propList.getDblProperty("pieaxismin", 0.0);
	// Starting at axisMin makes the high-water pie begin empty.
	highValue = axisMin;
	axisDecs = propList.getIntProperty("axislabeldecs", 0);
	axisInc = propList.getDblProperty("pieaxisinc", 20.0);
	// The step is rounded to the label decimals, but not below the smallest step they show: 0.4
	// with no decimals gives 1.
	double mult = Math.pow(10, axisDecs);
	axisInc = Math.max(1/mult, Math.round(axisInc*mult)/mult);
	// Counts both ends of the axis: 0..100 in steps of 20 gives 6 labels.
	numIncs = (int) ((axisMax-axisMin)/axisInc) + 1;
	labels = new ChartLabel[numIncs];
	labelFont = propList.getFontProperty("axislabelfont", new Font("Dialog",Font.PLAIN,12));
	labelColor = propList.getColorProperty("axislabelfill", null, false);
	axisColor = propList.getColorProperty("axiscolor", null, false);
	needleColor = propList.getColorProperty("needlecolor", Color.black, false);
	meterAngle = propList.getIntProperty("meterangle", 180);
	meterStart = propList.getIntProperty("meterstart", 180);
	int expandHalfPie = propList.getIntProperty("fullexpand", 0);
	if (expandHalfPie == 1 && meterStart == 180 && meterAngle == 180)
		// Then expand half pie to full pie.
		halfPie = true;

	// With the defaults, highW is 64 and emptyW is 56.
	highW = (100-propList.getIntProperty("threshwidth", 36));
	emptyW = highW - propList.getIntProperty("highwaterwidth", 8);
	nMinorTicks = 1 + propList.getIntProperty("minorticks", 0);
	numPies = 2;
	pieStarts = new int[numPies];
	pieAngles = new int[numPies];
	dataTotal = axisMax-axisMin;
	
	dlabFont = propList.getFontProperty("datalabelfont", new Font("Dialog",Font.PLAIN,12));
	dlabColor = propList.getColorProperty("datalabelfill", Color.black, false);
	dataDecs = propList.getIntProperty("datalabeldecs", 0);
	
	// Called last because it needs the pie arrays, the labels array and the meter angles set
	// above.
	newData();
    }
	
    /** This simple method takes integer x and y values from a line
     *  and returns the angle this line creates.  This method requires
     *  that: (x1,y1) is the center of the arc, (x2, y2) is the point
     *  in question from the line.  Uses the library function acos on
     *  the absolute x distance, which gives an angle between 0 and 90
     *  degrees; the signs of dx and dy are used to pick the quadrant. */
    public static int getAngleOfLine(int x1, int y1, int x2, int y2){
	//  The y value is upside down!  >>>>>>>
	int quad=0;
	int dx = x2 - x1;
	// Flips dy so the angle counts counterclockwise as on screen. E.g. centre (0,0) and point
	// (-10,-10) give 135. Coincident points give 0.
	int dy = y1 - y2;
	if (dx < 0) if (dy < 0) quad = 2; else quad = 1;
		else if (dy < 0) quad = 3; else quad = 0;
	dx = Math.abs(dx);
	double rads = Math.acos(dx/Math.sqrt(dx*dx+dy*dy));
	
	int angle = (int) (rads*180/Math.PI+0.5);
	if (quad == 1) angle = 180 - angle;
	else if (quad == 2) angle = 180 + angle;
	else if (quad == 3) angle = 360 - angle;
	return (angle);
    }

    /** Returns the quadrant (1 to 4) specified by the arc angle
     *  in degrees. */
    public static int getQuad(int angle) {
	    // Valid for 0..359: 0-89 gives 1, 135 gives 2, 270 gives 4.
	    return 1+(angle%360)/90;
    }
	
    public void reshape(int x, int y, int ww, int hh)
    {
	super.reshape(x,y,ww,hh);
	// Layout is recomputed on every size change.
	computeSizes(false);
    }

}
