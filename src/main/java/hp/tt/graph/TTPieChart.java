/*
 * Draws a dial meter: coloured threshold zones on the outer ring, a high-water pie showing the
 * largest value seen so far, axis ticks and labels, a boxed numeric readout, and a needle at the
 * current value. init reads the axis range, colours and ring widths from the property list, then
 * calls newData. newData reads the value and recomputes the two pie angles and the labels.
 * computeSizes, run from reshape, fixes centre c and radius r and places the labels. render paints
 * from those shared fields. Angles are degrees counterclockwise from three o'clock, as in
 * Graphics.fillArc, and values advance clockwise.
 */
package hp.tt.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.text.NumberFormat;

/*************************************************************************/
/*	A class to represent a dashboard meter										 */
/*************************************************************************/
public class TTPieChart extends TTChart {
	private int bordersize = 2;
	private int labelsize = 0;
	/**
	 * Outer radius of the high-water pie as a percentage of r; init replaces this with 100 minus
	 * threshwidth.
	 */
	private int highW = 64;
	/**
	 * Tick length as a percentage of r, measured inward from the axis arc.
	 */
	private int ticklen = 16;
	/**
	 * Radius, in percent of r, of the background disk painted over the centre so the high-water
	 * pie shows only as a ring; init sets it to highW minus highwaterwidth.
	 */
	private int emptyW = 58;
	/**
	 * Pixels beyond r at which axis labels are anchored.
	 */
	private int lablen = 2;
	/**
	 * Angle of axisMin on the dial; axisMax lies meterAngle degrees clockwise from it.
	 */
	private int meterStart;
	private int meterAngle;

	/**
	 * Set by init only when fullexpand is 1 and the dial is the default upper semicircle (start
	 * 180, sweep 180).
	 */
	protected boolean halfPie = false;

	protected int pieRadiusPct;
	protected int pieRadiusH;
	protected int pieRadiusV;
	/**
	 * axisMax minus axisMin, the divisor that turns a value into a fraction of the sweep.
	 */
	protected double dataTotal;

	// derived 
	protected Point c;
	protected int r;
	protected double axisMin;
	protected double axisMax;
	protected double axisInc;
	protected int numIncs;
	protected int nMinorTicks; // number of minor ticks between major ticks 
	protected int axisDecs;
	
	protected int numPies;
	protected int pieStarts[];
	protected int pieAngles[];

	protected double curValue = 0;
	/**
	 * Largest value passed to newData, starting at axisMin; this, not curValue, sets the size of
	 * pie 0.
	 */
	protected double highValue = 0;
	protected double rmdr = 100;
	protected ChartLabel labels[] = null;	// for axis labels 
	protected Font labelFont = null;
	protected Color labelColor = null;
	protected Color axisColor = null;
	protected Color needleColor = null;

	protected Font dlabFont = null;
	protected Color dlabColor = null;
	protected Point dlabOff = new Point(0, 0);

	/******************************************************/
	/*		drawNeedle  											*/
	/*		Draw the needle pointing at the current value		*/
	/******************************************************/
	private void drawNeedle(Graphics gr) 
	{   
		int ndlWidth = 5;
		// Only the top is clamped; the angle is linear in the value. With the defaults (start 180,
		// sweep 180, range 0 to 100), 50 gives 180 - 90 = 90, pointing straight up.
		double val = (curValue > axisMax) ? axisMax : curValue;
		int curangle = meterStart - (int) (meterAngle * (val - axisMin) / (axisMax - axisMin));

		// The tip lies on the axis arc, the two base corners 5 pixels from the centre at 135
		// degrees either side, and the centre itself closes the four-point shape.
		Point p1 = getPointOnArc(r, r, 	curangle);
		Point p2 = getPointOnArc(ndlWidth, ndlWidth, curangle + 135);
		Point p3 = getPointOnArc(ndlWidth, ndlWidth, curangle + 225);
		int xs[] = new int[4];
		int ys[] = new int[4];

		xs[0] = c.x + p1.x;
		ys[0] = c.y + p1.y;
		xs[1] = c.x + p2.x;
		ys[1] = c.y + p2.y;
		xs[2] = c.x;
		ys[2] = c.y;
		xs[3] = c.x + p3.x;
		ys[3] = c.y + p3.y;

		gr.setColor(needleColor);
		gr.fillPolygon(xs, ys, 4);
	}

	/******************************************************/
	/*		newData  												*/
	/*		do computation to convert value to pie angle		*/
	/******************************************************/
	public void newData() {
		super.newData();

		String valstr = propList.getStrProperty("value1", null);
		// A configured value1 takes precedence over curvalue.
		String valname = valstr == null ? "curvalue" : "value1";

		curValue = propList.getDblProperty(valname, 0);
		if (curValue > highValue)
			highValue = curValue;

		// compute the angles for the pies 

		int ps = meterStart;
		int pa = 0;
		double piePct = 0.0;

		// Example: highValue 40, range 0 to 100, sweep 180 gives 0.4 * 180 = 72 degrees, so pie 0
		// spans 180 down to 108 and pie 1 starts at 108.
		piePct = (getPieValue(0) - axisMin) / dataTotal;
		pa = (int) (piePct * meterAngle);

		pieStarts[0] = ps;
		pieAngles[0] = pa;
		ps -= pa;

		pieStarts[1] = ps;
		// The remainder is measured against a full circle, not meterAngle; render trims it at 0
		// degrees in half-pie mode.
		pieAngles[1] = 360 - pa;

		// recreate data labels (for values only) -- slow, but OK

		if (labelColor != null) {
			double labval = axisMin;
			String fmtdStr;

			// Needs labels, allocated by init, to hold numIncs entries.
			for (int i = 0; i < numIncs; i++) {
				fmtdStr = GetFormattedStr(labval, axisDecs);
				labels[i] = new ChartLabel(this, fmtdStr, labelFont, labelColor);

				labval += axisInc;
			}
			// New labels are placed where the last layout put the old ones.
			if (sizesComputed)
				setLabelLocations();
		}
	}

	/*************************************************************************/
	/* 	See if point is on threshold area 											 */
	/*************************************************************************/
	public int onThreshArea(int x, int y) 
	{
		// No point counts as a threshold area; 0 is returned whatever the coordinates.
		return 0;
	}

	private void drawDataLabel(Graphics gr) {

		String str = GetFormattedStr(curValue, axisDecs);
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(dlabFont);
		// The text is centred horizontally on the dial centre and its top sits dlabOff.y below it;
		// the box pads 10 pixels left and right and 2 above and below.
		int x = c.x + dlabOff.x - fm.stringWidth(str) / 2;
		int y = c.y + dlabOff.y;
		gr.setColor(backColor);
		gr.fillRect(x - 10, y - 2, fm.stringWidth(str) + 20, fm.getHeight() + 4);
		gr.draw3DRect(x - 10, y - 2, fm.stringWidth(str) + 20, fm.getHeight() + 4, false);
		gr.setColor(dlabColor);
		gr.setFont(dlabFont);
		gr.drawString(str, x, y + fm.getAscent());
	}

	/*************************************************************************/
	/* 	constructor 																		 */
	/*************************************************************************/
	public TTPieChart() {
	}
	/*************************************************************************/
	/* 	constructor 																		 */
	/*************************************************************************/
	public TTPieChart(IChartMaker icm, String inif) {
		super(icm, inif);
	}
	/*************************************************************************/
	/* 	getLabelAlignment						  										 */
	/*************************************************************************/
	private int getLabelAlignment(int angle) 
	{

		// Java's % keeps the sign, so -90 becomes -90 and is then lifted to 270.
		angle %= 360;
		if (angle < 0)
			angle += 360;

		int quad = getQuad(angle);
		int just = ChartObj.JUST_LEFT;
		int align = ChartObj.ALIGN_TOP;

		// With getQuad's numbering, quadrants 2 and 3 are the left half (90 to 269), so labels
		// there extend leftward from their anchor.
		if (quad == 2 || quad == 3)
			just = ChartObj.JUST_RIGHT;
		if (quad == 1 || quad == 2)
			align = ChartObj.ALIGN_BOTTOM;

		// Within 10 degrees of horizontal the label is centred vertically, and within 10 of
		// vertical it is centred horizontally.
		if (((angle < 10 || angle > 350) || ((angle > 170) && angle < 190)))
			align = ChartObj.ALIGN_CENTER;

		if (((angle > 80) && (angle < 100)) || ((angle > 260) && (angle < 280)))
			just = ChartObj.JUST_CENTER;

		// Packs both codes into one int that setLabelLocations splits with / 8 and % 8.
		return (align * 8 + just);
	}

	/*************************************************************************/
	/* 	GetFormattedStr													 */
	/*************************************************************************/
	private String GetFormattedStr(double val, int ndecs) 
	{
		NumberFormat df = NumberFormat.getInstance();

		// Drops trailing zeros and uses the default locale's separators, so 20.0 with ndecs 0
		// prints "20".
		df.setMaximumFractionDigits(ndecs);
		df.setMinimumFractionDigits(0);

		return (df.format(val));
	}

	/*************************************************************************/
	/* 	setLabelLocations													 */
	/*************************************************************************/
	private void setLabelLocations() 
	{

		if (labelColor == null)
			return;

		float inc = 0;

		for (int i = 0; i < numIncs; i++) {

			// inc counts from 0 rather than axisMin, so the first label sits at meterStart.
			// Defaults give six labels at 180, 144, 108, 72, 36 and 0 degrees.
			int angle = meterStart - (int) (meterAngle * inc / (axisMax - axisMin));
			Point p1 = getPointOnArc(r + lablen, r + lablen, angle);
			ChartLabel lab = getLabel(i);

			lab.setLocation(c.x + p1.x, c.y + p1.y);
			int mixed = getLabelAlignment(angle);
			lab.setAlignment(mixed / 8, mixed % 8);
			lab.measureLabel();

			inc += axisInc;
		}
	}

	private void arcit(Graphics gr, int start, int angle, int pct) {
		// pct is a percentage of r: with r 100 and pct 64 the filled arc has radius 64.
		pct = (int) ((float) r * pct / 100);
		gr.fillArc(c.x - pct, c.y - pct, 2 * pct, 2 * pct, start, angle);
	}

	private double getPieValue(int i) {
		if (i == 0)
			return (Math.min(axisMax, highValue));
		else
			return (axisMax - axisMin - getPieValue(0));
	}

	private Color getPieColor(int i) {
		if (i == 0)
			return (waterColor);
		else
			return (backColor);
	}

	/***************************************************************/
	/*		getMaxLabelWidth									 */
	/*	Return max label width so we allow enough for labels	 */
	/***************************************************************/
	private int getMaxLabelWidth() {
		int maxw = 0, lw = 0;
		for (int i = 0; i < numIncs; i++) {
			// Requires every label to exist, which newData ensures only when labelColor is set.
			lw = labels[i].getWidth();
			if (maxw < lw) {
				maxw = lw;
			}
		}
		return maxw;
	}

	/*************************************************************************/
	/* 	getPointOnArc														 */
	/*	offset from the centre of the point at the given angle on an		 */
	/*	ellipse with radii xr and yr										 */
	/*************************************************************************/
	public static Point getPointOnArc(int xr, int yr, int angle) {
		double x = 0, y = 0;
		int locangle = angle;
		// Normalises the angle to 0..359 before choosing an exact axis point or the general
		// formula.
		locangle %= 360;
		if (locangle < 0)
			locangle += 360;

		switch (locangle) {
			case 0 :
			case 360 :
				x = xr;
				break;
			case 90 :
				y = -yr;
				break;
			case 180 :
				x = -xr;
				break;
			case 270 :
				y = yr;
				break;

			default: {

					// Screen y grows downward, hence the negated angle. For a circle this gives x
					// = r*|cos a| with its sign fixed by quadrant, and y = -r*sin a; radius 100 at
					// 45 degrees yields (70, -70) after truncation.
					double tanangle = Math.tan(((-locangle) * Math.PI) / 180.0);
					x = xr / Math.sqrt(1.0 + tanangle * tanangle);
					int quadrant = getQuad(locangle);
					if ((quadrant == 2) || (quadrant == 3))
						x = -x;
					y = (yr * x * tanangle) / xr;
					break;
				}
		}

		return new Point((int) x, (int) y);
	}

	/*************************************************************************/
	/* 	render																 */
	/*************************************************************************/
	public void render(Graphics gr) {
		Color piecolor;
		int l, s, ang;
		super.render(gr);

		// Zones are painted from last to first at full radius and skipped when their length is not
		// positive. Later layers cover the inner part, leaving a threshold ring between highW and
		// 100 percent.
		for (int i = threshes[0].getNumZones() - 1; i >= 0; i--) {
			l = threshes[0].getLength(i, meterAngle);
			if (l <= 0)
				continue;
			piecolor = threshes[0].getColor(i);
			gr.setColor(piecolor);
			s = meterStart - threshes[0].getStart(i, meterAngle);
			arcit(gr, s, -l, 100);
		}

		// axis 
		if (axisColor != null) {
			gr.setColor(axisColor);
			gr.drawArc(c.x - r, c.y - r, 2 * r, 2 * r, meterStart, -meterAngle);
		}
		float inc = 0;

		// draw ticks 

		for (int i = 0; i < numIncs; i++) {
			if (axisColor != null)
				drawTick(gr, inc);
			inc += axisInc;
			if (labelColor != null)
				getLabel(i).render(gr);
		}

		// Pies sweep clockwise from their start. In half-pie mode a sweep that would pass 0
		// degrees is cut at 0, so pie 1 from 108 draws only 108 degrees.
		for (int i = 0; i < numPies; i++) {
			if (pieAngles[i] <= 0)
				continue;
			piecolor = getPieColor(i);
			gr.setColor(piecolor);
			ang = -pieAngles[i];
			if (halfPie && (pieStarts[i] - pieAngles[i]) < 0) {
				ang = -pieStarts[i];
			}
			arcit(gr, pieStarts[i], ang, highW);
		}

		// Covering the centre turns the pies into a ring. The readout and needle are drawn
		// afterwards so they stay on top.
		gr.setColor(backColor);
		if (halfPie) {
			arcit(gr, 0, 180, emptyW);
		} else {
			arcit(gr, 0, -360, emptyW);
		}

		drawDataLabel(gr);

		drawNeedle(gr);
	}

	/*************************************************************************/
	/* 	computeSizes														 */
	/*	sets real, scaled, extents of chart on screen							 */
	/*************************************************************************/
	public void computeSizes(boolean force) {
		Dimension d = getPreferredSize();
		// Nothing is laid out until the preferred size is positive; sizesComputed then stays
		// false.
		if (d.width <= 0 || d.height <= 0)
			return;

		int labelsizex, labelsizey;
		int dlaboy;

		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(dlabFont);

		bodyRect.x = 0;
		bodyRect.y = 0;
		bodyRect.width  = d.width;
		bodyRect.height = d.height;


		setTitleRect(bodyRect);
		// inset for axis labels 

		labelsizex = labels[0] == null ? 0 : getMaxLabelWidth();
		labelsizey = labels[0] == null ? 0 : labels[0].getHeight();

		bodyRect.x += (bordersize + labelsizex);
		bodyRect.y += (bordersize + labelsizey);
		dlaboy = fm.getHeight() / 2;

		// leave room for the labels (limit area to this) 
		// but still center the pie in area 

		if (halfPie) {
			bodyRect.width -= 2 * (bordersize + labelsizex);	 // leave room for axis labels 
			// A half dial needs label room only above, plus room below the centre for the readout
			// (font height and a half).
			bodyRect.height -= 2 * bordersize + labelsizey;
			bodyRect.height -= fm.getHeight() + dlaboy;

			int ch, cw, cx, cy;

			// A half disk is as tall as its radius, so width 200 and height 80 give r 80 and width
			// 160, with the centre at the bottom middle.
			if (bodyRect.height <= (bodyRect.width / 2)) { // height is limiter 
				r = ch = bodyRect.height;
				cw = 2 * r;
			} else { // width is limiter 
				r = (ch = (cw = bodyRect.width) / 2);
			}

			cx = bodyRect.x + (bodyRect.width - cw) / 2;
			cy = bodyRect.y + (bodyRect.height - ch) / 2;
			c = new Point(cx + (cw / 2), cy + ch);
		} else {
			bodyRect.width -= 2 * (bordersize + labelsizex);
			bodyRect.height -= 2 * (bordersize + labelsizey);

			int ch, cw, cx, cy;

			// A full dial fits the largest square. The readout is placed r minus one line below
			// the centre, near the bottom of the disk.
			ch = cw = Math.min(bodyRect.width, bodyRect.height);
			r = ch / 2;

			cx = bodyRect.x + (bodyRect.width - cw) / 2;
			cy = bodyRect.y + (bodyRect.height - ch) / 2;
			c = new Point(cx + cw / 2, cy + ch / 2);
			dlaboy = r - fm.getHeight();
		}

		dlabOff = new Point(0, dlaboy);

		setLabelLocations();
		threshes[0].setRange(c, meterStart, meterAngle, r, Threshold.CIRCULAR, TTChart.ICONSIZ);

		sizesComputed = true;
		// If a paint was requested before sizes existed, it is repeated once now.
		if (updateBeforeCompute) {
			repaint();
			updateBeforeCompute = false;
		}
	}

	/*************************************************************************/
	/* 	drawTick															 */
	/*************************************************************************/
	private void drawTick(Graphics gr, float inc) 
	{

		int angle = meterStart - (int) (meterAngle * inc / (axisMax - axisMin));
		Point p1 = getPointOnArc(r, r, angle);

		// draw tick

		int rad = (int) (r * (100.0f - ticklen) / 100.0f);
		Point p2 = getPointOnArc(rad, rad, angle);

		gr.drawLine(c.x + p1.x, c.y + p1.y, c.x + p2.x, c.y + p2.y);
	}

	/*************************************************************************/
	/* 	init																 */
	/*************************************************************************/
	public void init() {
		super.init();
		
		axisMax = propList.getDblProperty("pieaxismax", 100.0);
		axisMin = propList.getDblProperty("pieaxismin", 0.0);
		highValue = axisMin;
		axisInc = propList.getDblProperty("pieaxisinc", 20.0);

		// Labels from axisMin up to axisMax inclusive: defaults give 100 / 20 + 1 = 6, and an
		// increment that does not divide the range drops the last partial step.
		numIncs = (int) ((axisMax - axisMin) / axisInc) + 1;
		labels = new ChartLabel[numIncs];

		labelFont = propList.getFontProperty("axislabelfont", new Font("Dialog", Font.PLAIN, 12));
		labelColor = propList.getColorProperty("axislabelfill", null, false);
		axisDecs = propList.getIntProperty("axislabeldecs", 0);
		axisColor = propList.getColorProperty("axiscolor", null, false);
		needleColor = propList.getColorProperty("needlecolor", Color.black, false);

		meterAngle = propList.getIntProperty("meterangle", 180);
		meterStart = propList.getIntProperty("meterstart", 180);
		int expandHalfPie = propList.getIntProperty("fullexpand", 0);
		if (expandHalfPie == 1 && meterStart == 180 && meterAngle == 180) {
			halfPie = true;
		}
		highW = 100 - propList.getIntProperty("threshwidth", 36);
		emptyW = highW - propList.getIntProperty("highwaterwidth", 8);

		nMinorTicks = 1 + propList.getIntProperty("minorticks", 0);

		numPies = 2;
		pieStarts = new int[numPies];
		pieAngles = new int[numPies];
		dataTotal = axisMax - axisMin;

		dlabFont = propList.getFontProperty("datalabelfont", new Font("Dialog", Font.PLAIN, 12));
		dlabColor = propList.getColorProperty("datalabelfill", Color.black, false);

		// newData must come last, as it needs the pie arrays, range and label settings set above.
		newData();
	}

	/*************************************************************************/
	/* 	getAngleOfLine														 */
	/*	returns angle (0-359) of line defined by p1, p2							 */
	/*	standard convention (counterclockwise positive wrt +x axis)				 */
	/*************************************************************************/
	public static int getAngleOfLine(int x1, int y1, int x2, int y2) {
		int quad = 0;
		int dx = x2 - x1;
		// Reversing y turns screen coordinates into the counterclockwise convention.
		int dy = y1 - y2;

		if (dx < 0) {
			if (dy < 0)
				quad = 2;
			else
				quad = 1;
		} else {
			if (dy < 0)
				quad = 3;
			else
				quad = 0;
		}

		int angle;
		dx = Math.abs(dx);

		// The acute angle to the x axis comes from acos of |dx| over the length and is rounded.
		// The quadrant then maps it onto 0 to 359; (0,0) to (10,-10) gives 45.
		double rads = Math.acos(((double) dx) / (Math.sqrt(((double) (dx * dx)) + ((double) (dy * dy)))));
		angle = (int) (((rads * 180.0) / Math.PI) + 0.5);

		switch (quad) {
			case 0 :
				break;
			case 1 :
				angle = 180 - angle;
				break;
			case 2 :
				angle = 180 + angle;
				break;
			case 3 :
				angle = (360 - angle);
				break;
		}
		return angle;
	}

	/*************************************************************************/
	/* 	getQuad																	 */
	/* 	returns quadrant angle is in (1-4)									 */
	/*************************************************************************/
	public static int getQuad(int angle) 
	{
		// Quadrant 1 is 0 to 89 degrees, 2 is 90 to 179, and so on. Callers pass angles already in
		// 0..359.
		return 1 + (angle % 360) / 90;
	}

	/*************************************************************************/
	/* 	getLabel																	 */
	/*************************************************************************/
	private ChartLabel getLabel(int i) 
	{
		return labels[i];
	}

	/*************************************************************************/
	/* 	reshape 																	 */
	/*************************************************************************/
	public void reshape(int x, int y, int ww, int hh) {
		super.reshape(x, y, ww, hh);
		// Every reshape redoes the layout, so c, r and the label positions follow the component
		// size.
		computeSizes(false);
	}

}
