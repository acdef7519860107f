package hp.tt.graph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

public class Threshold {

	private static int numZones = 7;
	private static int numMarkers = 6;
	// the offsets of marker objects in all the following arrays
	public static int TH_LONRERR = 0;
	public static int TH_LOERROR = 1;
	public static int TH_LOWARN = 2;
	public static int TH_SAFE = 3;
	public static int TH_HIWARN = 4;
	public static int TH_HIERROR = 5;
	public static int TH_HINRERR = 6;
	protected static String[] threshNames = new String[numZones];

	static {
		threshNames[TH_LONRERR] = "lownonrecover";
		threshNames[TH_LOERROR] = "lowerror";
		threshNames[TH_LOWARN] = "lowwarning";
		threshNames[TH_SAFE] = "safe";
		threshNames[TH_HIWARN] = "highwarning";
		threshNames[TH_HIERROR] = "higherror";
		threshNames[TH_HINRERR] = "highnonrecover";
	}

	//what kind of display are we using?
	public static int HORIZ = 0, VERT = 1, CIRCULAR = 2;
	protected int orientation = HORIZ;
	protected boolean threshValid = false;

	protected int[] starts, lengths; // marker size and start positions
	protected int[] thresh; // threshold values
	protected Color[] colors;

	protected PropertyList propList = null;

	// meaning of following fields depends on orientation
	protected Point threshC = null; // chart center or threshRect.x, y of left
	// end of threshold bar
	protected Rectangle threshRect = null; // bounding rect or
	// threshRect.x, y,
	// width, iconsize
	protected int iconsize = 10; // pixel size of threshold icon

	// params used for creating threshold strings
	protected String name = null;

	// params used only for circular chart
	protected int threshRad = 0, startAngle = 0, sweepAngle = 0;

	boolean editable = false;

	//	 assumes location does not move
	public void setLocation(int x,  int y,  int w,
													int h, int orient, int iconsz) {
		threshRect = new Rectangle(x, y, w, h);
		orientation = orient;
		iconsize = iconsz;
	}

	public Rectangle getRect() {
		return threshRect;
	}

	public int getOrientation() {
		return orientation;
	}

	public int getNumZones() {
		return numZones;
	}

	/**
	 * Six markers, with marker i at the top end of zone i. Low values default upward from 0 and
	 * high values default downward from 100, so a missing property yields an empty zone. The
	 * "safe" name is never read.
	 */
	public void newData() {
		thresh[0] = propList.getIntProperty(threshNames[0] + name, 0);
		thresh[1] = propList.getIntProperty(threshNames[1] + name, thresh[0]);
		thresh[2] = propList.getIntProperty(threshNames[2] + name, thresh[1]);
		thresh[5] = propList.getIntProperty(threshNames[6] + name, 100);
		thresh[4] = propList.getIntProperty(threshNames[5] + name, thresh[5]);
		thresh[3] = propList.getIntProperty(threshNames[4] + name, thresh[4]);

		starts[0] = 0;
		lengths[0] = thresh[0];
		lengths[6] = 100 - thresh[5];

		starts[6] = 100 - lengths[6];

		// Zone i ends at thresh[i], so the seven zones always cover 0..100. For example, thresh
		// 10,20,30,70,80,90 gives starts 0,10,20,30,70,80,90 and lengths 10,10,10,40,10,10,10.
		for (int i = 1; i < numMarkers; i++) {
			starts[i] = starts[i-1] + lengths[i-1];
			lengths[i] = thresh[i] - starts[i];
		}

		for (int i = 0; i < numZones; i++) {
			if (lengths[i] > 0) {
				threshValid = true;
				break;
			}
		}
	}

	// this is only for pie chart ( circular chart )
	public void setRange(Point c, int start,
											 int sweep, int r, int orient, int iconsz) {
		threshC = c;
		// The bounding rect grows by two icon sizes so the markers fit outside the arc. With r=50
		// and iconsz=10 it is 140 square, and threshRad stays 50.
		r += 2 * iconsz;
		threshRect = new Rectangle(c.x - r, c.y - r, r * 2, r * 2);
		threshRad = r - 2 * iconsz;
		startAngle = start;
		sweepAngle = sweep;
		orientation = orient;
		iconsize = iconsz;
	}

	public int getProperty(String propname) {
	  // A low marker is the end of its zone; a high marker is the start of its zone.
	  for (int i = 0; i < numZones; i++) {
	  	if (propname.equals(threshNames[i] + name)) {
	  	  return (i < TH_SAFE) ? starts[i] + lengths[i] : starts[i];
	  	}
	  }
	  return -1;
	}

	public boolean isValid(int i) throws ArrayIndexOutOfBoundsException {
		return ((thresh[i] > 0) && (lengths[i] > 0));
	}
	public boolean isValid() {
		return threshValid;
	}

	// constructor
	Threshold (String name) {
		this.name = name;
	}

	public int getStart(int i, int range)
	throws ArrayIndexOutOfBoundsException {
		int s = starts[i];
		return (int)((float)s * (float)range / 100.0f);
	}

	public Color getColor(int i)
			throws ArrayIndexOutOfBoundsException {
			return colors[i];
	}

	public Color getMarkerColor(int i)
			throws ArrayIndexOutOfBoundsException {
		// Markers from TH_SAFE up skip the safe zone and take the colour of the zone above them.
		if (i >= TH_SAFE)
			return colors[i+1];
		return colors[i];
	}

	/*
	 * get color for the section of the bar graph
	 * which this value fits into. If no section use
	 * the default color
	 */
	public Color getValueColor(int v, Color dflt) {
		for (int i = 0; i < numZones; i++) {
			// The lower bound is exclusive, so v=0 and zero-length zones always fall through to
			// dflt.
			if (v > starts[i] && v <= (starts[i]+lengths[i]))
				return colors[i];
		}
		return dflt;
	}

	public void drawIcon(Graphics g, Point p) {
		Polygon pol = new Polygon();
		pol.addPoint(p.x-iconsize/2, p.y-iconsize/2);
		pol.addPoint(p.x + iconsize/2, p.y - iconsize / 2);
		pol.addPoint(p.x, p.y + iconsize / 2);
		g.fillPolygon(pol);
		g.setColor(Color.black);
		g.drawPolygon(pol);
	}

	public int getThreshValue(int x, int y) {
		int pos, range;
		if (orientation == HORIZ) {
			pos = x - threshRect.x;
			range = threshRect.width;
		}
		else if (orientation == VERT) {
			pos = threshRect.y + threshRect.height - y;
			range = threshRect.height;
		}
		else if (orientation == CIRCULAR) {
			int angle = TTPieChart.getAngleOfLine(
				threshC.x, threshC.y, x, y);
			pos = angleToPos(angle);
			range = sweepAngle;
		}
		else return 0;

		// The result is a percentage along the bar. For width 200 and pos 50 it is 25.
		return (int)((float)pos/range*100.0);
	}

	/*
	 * returns true if anything changed
	 */
	public boolean setThreshValue(int i, int pct) {
		// check if any neighbors are nonzero
		int chg = 0;
		// The new end must stay strictly between this zone's start and the end of the next
		// non-empty zone. Otherwise the change is refused.
		int prevmkr = (i == 0) ? 0 : starts[i];
		int nextmkr = 100;
		for (int j = i+1; j < numMarkers; j++) {
			if (lengths[j] > 0) {
				nextmkr = starts[j]+lengths[j];
				break;
			}
		}
		chg = pct - starts[i] - lengths[i];
		if (pct >= (prevmkr+1) && pct <= (nextmkr-1)) {
			if (chg == 0) return false; // nothing changed
			else {
				// Zone i grows by chg and the next zone shrinks by the same amount, so the total
				// stays 100. For zone 20(10) with pct 25 the zones become 20(5) and 25(+5). Moving
				// up, empty zones above move along and the next non-empty zone shrinks. thresh[]
				// is not updated.
				lengths[i++] += chg;
				for (; chg > 0 && i < numMarkers && lengths[i] == 0; i++)
					starts[i] += chg;
				if (i < numZones) {
					starts[i] += chg;
					lengths[i] -= chg;
				}
				return true;
			}
		}
		return false;
	}

	private int angleToPos(int angle) {
		// This counts degrees from startAngle with the angle decreasing, wrapping past 0. With
		// start 90, angle 60 gives 30.
		if (startAngle < sweepAngle) {
			int strt = 360 + startAngle;
			if (angle < startAngle)
				angle += 360;
			return strt - angle;
		}
		return startAngle - angle;
	}

	// whether the thresholds may be edited
	public boolean isEditable() {
		return editable;
	}

	public void dump() {
		for (int i = 0; i < numZones; i++)
			System.out.print(starts[i] + "(" + lengths[i] + "),");
		System.out.println(" ");
	}

	public String getMarkerName(int i)
		throws ArrayIndexOutOfBoundsException {
		// This uses the same index shift as newData, so marker 3 maps to the highwarning property.
		if (i >= TH_SAFE)
			return threshNames[i+1]+name;
		return threshNames[i]+name;
	}

	/*
	 * if req point is on threshold , return its index,
	 * else return -1
	 */
	public int onThresh(int x,  int y) {
		Point p = new Point(0,0);
		Rectangle r = new Rectangle(p.x, p.y, iconsize, iconsize);
		// Markers are tested from the top down, so where icons overlap the higher marker is
		// picked.
		for (int i = numMarkers-1  ; i >= 0; i--) {
			if (getMarkerLocation(i, p)) {
				p.translate(-iconsize/2, -iconsize/2);
				r.x = p.x; r.y = p.y;
				if (r.inside(x, y)) return i;
			}
		}
		return -1;
	}

	public void init(PropertyList props) {
		// This must run before newData or any drawing, since those index these arrays.
		starts = new int[numZones];
		lengths = new int[numZones];
		thresh = new int[numMarkers];

		colors = new Color[numZones];
		// The colours are symmetric about the safe zone.
		colors[0] = colors[6] =
									 props.getColorProperty("nonrecfill", Color.red.darker(), false);
		colors[1] = colors[5] =
									props.getColorProperty("errorfill", Color.red, false);
		colors[2] = colors[4] =
									props.getColorProperty("warnfill", Color.yellow.brighter(), false);
		colors[3] =
									props.getColorProperty("safefill", Color.green.darker(), false);

		propList = props;
		editable = (props.getIntProperty("editablethresh", 0) == 1);
	}

	public void showThresh(Graphics g) {
		if (!isValid()) return;
		Point p = new Point(0,0);
		for (int i = 0; i < numMarkers; i++) {
			if (getMarkerLocation(i, p)) {
				g.setColor(getMarkerColor(i));
				drawIcon(g, p);
			}
		}
	}

	// length of zone i scaled to the given range
	public int getLength(int i, int range)
	throws ArrayIndexOutOfBoundsException {
		int l = lengths[i];
		return (int)((float)l * (float)range / 100.0f);
	}

	// this is for an instant in the life of a threshold
	// and not valid if threshold is adjusted
	private boolean getMarkerLocation(int i, Point p) {
		int range = (orientation == HORIZ) ?
			threshRect.width :
			(orientation == VERT) ? threshRect.height :
			sweepAngle;
		int mkrpos = starts[i] + lengths[i];
		// No icon is placed for an empty zone or for a marker at 100.
		if (i >= numMarkers ||
				mkrpos >= 100 ||
				lengths[i] <= 0)
			return false;
		int pos = getStart(i, range) + getLength(i, range);
		if (orientation == HORIZ) {
			p.x = threshRect.x + pos;
			p.y = threshRect.y + iconsize / 2;
		}
		else if (orientation == VERT) {
			p.y = threshRect.y + threshRect.height - pos;
			p.x = threshRect.x + iconsize / 2;
		}
		else if (orientation == CIRCULAR) {
			// Angles decrease from startAngle, which matches angleToPos.
			Point p2 = TTPieChart.getPointOnArc(
				threshRad + iconsize / 2,
				threshRad + iconsize / 2,
				startAngle - pos);
			p.x = threshC.x + p2.x - iconsize / 2;
			p.y = threshC.y + p2.y - iconsize / 2;
		}
		return true;
	}

}
