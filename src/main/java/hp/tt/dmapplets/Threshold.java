package hp.tt.dmapplets;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
  This holds the threshold markers for a threshold chart, laid out
  horizontally, vertically or along a circular arc.
  */

public class Threshold {
  /**
   * Seven zones are separated by six markers. Marker i sits at the upper end of zone i, so thresh
   * holds one bound per marker and the top zone always runs on to 100.
   */
  private static int numZones = 7;
  private static int numMarkers = 6;
  public static int TH_LONRERR = 0;
  public static int TH_LOERROR = 1;
  public static int TH_LOWARN = 2;
  public static int TH_SAFE = 3;
  public static int TH_HIWARN = 4;
  public static int TH_HIERROR = 5;
  public static int TH_HINRERR = 6;
  /**
   * Indexed by zone. A property key is the zone name followed by this threshold's name. Markers
   * 3..5 use names 4..6, so "safe" never names a marker.
   */
  protected static String[] threshNames=new String[numZones];
  public static int HORIZ=0;
  public static int VERT=1;
  public static int CIRCULAR=2;
  protected int orientation=VERT;	// orientation
  protected boolean threshValid=false;	// if we can display
  protected int[] starts;		// where each zone starts
  protected int[] lengths;		// length of each zone
  protected int[] thresh;		// upper bound for each threshold
  protected Color[] colors;		// color for each zone
  protected PropertyList propList=null;// source of the threshold values
  // fields for a circular layout
  protected Point threshC=null;		// center of the circle
  protected Rectangle threshRect=null;	// area the markers are drawn in
  protected int iconsize=20;		// size of the little marker
  protected String name=null;		// name of this threshold
  protected int threshRad=0;		// pixels away from the center to draw chart
  protected int startAngle=0;		// at which angle does it start
  protected int sweepAngle=0;		// how the angles sweep (Java rules)
  boolean editable=false;		// whether this threshold should be
  				// editable
  protected boolean bEnabled = true;
  protected boolean bMain = true;
  protected Object parent;
  private static int DOWN=0, UP=1;
  private int iDirection = UP;	// 1 = up, 0 = down

  static {			// static initializer
    threshNames[TH_LONRERR]="lownonrecover";
    threshNames[TH_LOERROR]="lowerror";
    threshNames[TH_LOWARN]="lowwarning";
    threshNames[TH_SAFE]="safe";
    threshNames[TH_HIWARN]="highwarning";
    threshNames[TH_HIERROR]="higherror";
    threshNames[TH_HINRERR]="highnonrecover";
  }
  public void setLocation(int x,int y,int w,int h,int orient,int iconsz) {
    threshRect=new Rectangle(x,y,w,h);
    orientation=orient;
    iconsize=iconsz;
  }
  /**
   * A main threshold is widened 25 pixels to the left, which leaves room for the value labels
   * drawn 20 pixels left of each marker.
   */
  public Rectangle getRect() {
    Rectangle r=new Rectangle(threshRect);
    if (getMain()) {
      r.x-=25; r.width+=25;
    }
    return r;
  }
  public int getOrientation() { return orientation; }
  public int getNumZones() { return numZones; }
  /** call this when there's new stuff to render or display */
  public void newData() {
    if (!threshValid) {
      thresh[0]=propList.getIntProperty(threshNames[0]+name,0);
      thresh[1]=propList.getIntProperty(threshNames[1]+name,
                    thresh[0]);
      thresh[2]=propList.getIntProperty(threshNames[2]+name,
                    thresh[1]);
      // High bounds are read top-down so a missing one defaults to the bound above it. With only
      // highnonrecover=95 set, thresh[3..5] are all 95 and the warning and error zones are empty.
      thresh[5]=propList.getIntProperty(threshNames[6]+name,100);
      thresh[4]=propList.getIntProperty(threshNames[5]+name,
                    thresh[5]);
      thresh[3]=propList.getIntProperty(threshNames[4]+name,
                    thresh[4]);
    }
    // Zone i spans [starts[i], thresh[i]). For thresh {5,10,20,80,90,95}, starts are
    // {0,5,10,20,80,90,95} and lengths are {5,5,10,60,10,5,5}.
    starts[0]=0;
    lengths[0]= thresh[0];
    lengths[6]= 100-thresh[5];
    starts[6]=100-lengths[6];
    for (int i=1; i<numZones-1; i++) {		// do middle ones
      starts[i]=starts[i-1]+lengths[i-1];
      lengths[i]=thresh[i]-starts[i];
    }
    // If every zone is empty, this stays false and showThresh draws nothing.
    for (int i=numZones-1; i>=0; i--) {	// if any is good, then valid
      if (lengths[i]>0) { threshValid=true; break; }
    }
  }
  /**
    Set up things for a circular layout. x,y,rad specify the
    circle the entire graphic is in, the added iconsize is for
    room for icons to be displayed in.
    */
  public void setRange(Point c,int start,int sweep, int r, int orient,
  	int iconsz) {
    threshC=c;
    // For r=100 and iconsz=20, the rectangle is a 280-pixel square around c and threshRad stays
    // 100.
    r+=2*iconsz;			// extend for the icons
    threshRect=new Rectangle(c.x-r,c.y-r,r*2,r*2);
    threshRad=r-2*iconsz;
    startAngle=start;
    sweepAngle=sweep;
    orientation=orient;
    iconsize=iconsz;
  }
  // return where this marker stands on its scale: the end of a low zone, the start of a high one
  public int getProperty(String propname) {
    for (int i=0; i<numZones; i++) {
      if (propname.equals(threshNames[i]+name)) return (i < TH_SAFE) ? starts[i]+lengths[i] : starts[i];
    }
    return -1;
  }
  // true if threshold i is set and its zone is not empty
  public boolean isValid(int i) throws ArrayIndexOutOfBoundsException {
    return (thresh[i]>0 && lengths[i]>0);
  }
  public boolean isValid() { return threshValid; }
  Threshold(String label,Object parent) {
    name=label;
    this.parent=parent;
  }
  /**
   * Scales a 0..100 value to range and truncates: a start of 25 over range 200 gives 50.
   */
  public int getStart(int i,int range) throws ArrayIndexOutOfBoundsException {
    int s=starts[i];
    return (int)((float)s*range/100.0f);
  }
  public Color getColor(int i) throws ArrayIndexOutOfBoundsException {
    return colors[i];
  }
  public Color getMarkerColor(int i) throws ArrayIndexOutOfBoundsException {
    if (!getEnabled()) return Color.gray.darker();
    // Each marker takes the color of the non-safe zone it borders: the zone below it for low
    // markers, the zone above it for markers 3..5.
    if (i>=TH_SAFE) return colors[i+1];
    else return colors[i];
  }
  /**
   * Zones are half-open and searched from the top. Empty zones never match, and v=100 falls past
   * zone 6 to dflt.
   */
  public Color getValueColor(int v, Color dflt) {
    if (!getEnabled()) return Color.green;
    for (int i=numZones-1; i>=0; i--) {
      if (v>=starts[i] && v<starts[i]+lengths[i]) return colors[i];
    }
    return dflt;
  }
  public void drawIcon(Graphics g, Point p, int i) {
    Polygon pol=new Polygon();
    if (orientation==HORIZ) {
      pol.addPoint(p.x-iconsize/2,p.y-iconsize/2);
      pol.addPoint(p.x+iconsize/2,p.y-iconsize/2);
      pol.addPoint(p.x,p.y+iconsize/2);
    }
    else {
      pol.addPoint(p.x-iconsize/2,p.y-iconsize/2);
      pol.addPoint(p.x-iconsize/2,p.y+iconsize/2);
      pol.addPoint(p.x+iconsize/2,p.y);
    }
    // The label shows starts[i], so callers pass the marker index plus one to label the marker's
    // own position. The Graphics is left set to black.
    if (getMain())
      g.drawString(""+starts[i],p.x-20,p.y+iconsize/2); 
    g.fillPolygon(pol);
    g.setColor(Color.black);
    g.drawPolygon(pol);
  }
  // assumes x,y are scaled relative to threshRect.
  public int getThreshValue(int x, int y) {
    int pos;			// position from start, 0..range
    int range;		// range along x axis or angle
    if (orientation==HORIZ) {
      pos=x-threshRect.x;
      range=threshRect.width;
    }
    else if (orientation==VERT) {
      pos=(threshRect.y+threshRect.height)-y;
      range=threshRect.height;
    }
    else if (orientation==CIRCULAR) {
      int angle=TTPieChart.getAngleOfLine(threshC.x,threshC.y,x,y);
      pos=angleToPos(angle);
      range=sweepAngle;
    }
    else return 0;	// error!!
    return((int)((float)pos/range*100.0)); // value is 0..100
  }
  // i is the number of the marker, pct is the desired
  // position of the marker on a scale
  // of 0 to 100. returns true if it set a new value,
  // false if out of bounds or unchanged.
  public boolean setThreshValue(int i, int pct) {
    // pct must lie strictly between the previous marker and the end of the next non-empty zone.
    // Moving zone 2 [10,20) to 25 gives chg 5 and lengths[2] 15, and zone 3 then starts at 25 and
    // is 5 shorter.
    int prevmkr= i == 0 ? 0 : starts[i];
    int nextmkr=100;
    for (int j=i+1; j<numMarkers; j++) {
      if (lengths[j]>0) { nextmkr=starts[j]+lengths[j]; break; }
    }
    int chg = pct-starts[i]-lengths[i];
    if (pct < prevmkr+1 || pct > nextmkr-1) return false;
    if (chg== 0) return false;
    thresh[i] = pct;
    lengths[i] += chg;
    // Moving up, the empty zones above move along, and the next non-empty zone gives up chg.
    int j = i+1;
    for (; chg > 0 && j < numMarkers && lengths[j] == 0; j++) {
      starts[j] += chg;
      thresh[j] = pct;
    }
    if (j < numZones) {	// j is the zone that gives up chg
      starts[j] += chg;
      lengths[j] -= chg;
    }
    // Where the safe zone ends decides the hit-test and drawing order of the markers.
    if ((thresh[3] > 50)) iDirection = UP;
    else iDirection = DOWN;      
    return true;
  }
  /**
   * Positions run toward lower angles from startAngle and wrap past 0: with start 30, angle 10
   * gives 20. If startAngle is not below sweepAngle, no wrap is needed: start 180, angle 135 gives
   * 45.
   */
  private int angleToPos(int angle) {
    if (startAngle < sweepAngle) {
      int strt = startAngle + 360;

      if (angle < startAngle) {
        angle += 360;
      }
      return strt - angle;
    } else {
      return startAngle - angle;
    }
  }
  public boolean isEditable() { return editable; }

  public void dump() {
      for(int i=0; i<numZones; ++i) {
        System.out.print(starts[i] + "(" + lengths[i] + "),");
      }
      System.out.println(" ");
  }

  public String getMarkerName(int i) throws ArrayIndexOutOfBoundsException {
    if (i>=TH_SAFE) return threshNames[i+1]+name;
    else return threshNames[i]+name;
  }

  /**
   *  return which marker we're on, or -1 if none.
   */
  public int onThresh(int x, int y) {
    // The hit box is an iconsize square centered on each marker. The order here is the reverse of
    // showThresh's drawing order, so the marker drawn on top is found first.
    if (!getEnabled()) return -1;
    Point p=new Point(0,0);
    Rectangle r = new Rectangle(p.x, p.y, iconsize, iconsize);

    if (iDirection == UP) {
      for (int i = 0; i < numMarkers; i++) {
        if (getMarkerLocation(i, p)) {
          p.translate(-iconsize/2, -iconsize/2);
          r.x = p.x; r.y = p.y;
          if (r.inside(x, y)) return i;
        }
      }
      return -1;
    } else {
      for (int i = numMarkers-1; i >= 0; --i) {
        if (getMarkerLocation(i, p)) {
          p.translate(-iconsize/2, -iconsize/2);
          r.x = p.x; r.y = p.y;
          if (r.inside(x, y)) return i;
        }
      }
      return -1;
    }
  }
  /**
   *  this is where we get our array sizes, properties,
   *  colors, etc. from the given property list.
   */
  public void init(PropertyList props) {
    // Must run before newData or any drawing. Low and high zones at the same distance from safe
    // share a color. Editing is enabled only when editablethresh is exactly 1.
    starts = new int[numZones];
    lengths = new int[numZones];
    thresh = new int[numMarkers];
    colors = new Color[numZones];

    colors[0] = colors[6] = props.getColorProperty("nonrecfill", Color.red.darker(),false);
    colors[1] = colors[5] = props.getColorProperty("errorfill", Color.red, false);
    colors[2] = colors[4] = props.getColorProperty("warnfill",Color.yellow.brighter(),false);
    colors[3] = props.getColorProperty("safefill",Color.green,false);
    propList=props;
    editable=(props.getIntProperty("editablethresh",0)==1);
  }
  public void setEnabled(boolean b) { bEnabled = b; }
  public boolean getEnabled() { return bEnabled; }
  public void showThresh(Graphics g) {
    // A threshold that no chart has laid out yet (an area chart's) draws nothing.
    if (!isValid() || threshRect == null) return;
    Point p=new Point(0,0);
    if ((thresh[3] > 50)) iDirection = UP;
    else iDirection = DOWN;

    if (iDirection == UP) {
      for(int i = numMarkers-1; i >= 0; i--) {
        if (getMarkerLocation(i, p)) {
          g.setColor(getMarkerColor(i));
          drawIcon(g, p, i+1);
        }
      }
    } else {
      for (int i = 0; i < numMarkers; i++) {
        if (getMarkerLocation(i, p)) {
          g.setColor(getMarkerColor(i));
          drawIcon(g, p, i+1);
        }
      }
    }
  }
  public int getLength(int i,int range) throws ArrayIndexOutOfBoundsException {
    int l=lengths[i];
    return (int)((float)l*range/100.0f);
  }
  public void setMain(boolean b) { bMain = b; }
  public boolean getMain() { return bMain; }

  /**
   * Marker i sits at the end of zone i. No location is given when that zone is empty, where it
   * would overlap the previous marker, or when the marker is at 100.
   */
  private boolean getMarkerLocation(int i, Point p) {
    int range= orientation == HORIZ ?
               threshRect.width :
               (orientation==VERT ? threshRect.height : sweepAngle);

    int mkrpos = starts[i]+lengths[i];
    if (i < numMarkers && mkrpos < 100 && lengths[i] > 0) {
      // Start and length are truncated separately, so the result can differ by one from scaling
      // their sum.
      int pos = getStart(i, range)+getLength(i, range);
      if (orientation == HORIZ) {
        p.x = threshRect.x+pos;
        p.y = threshRect.y+iconsize/2;
      }
      else if (orientation == VERT) {
        p.y = threshRect.y+threshRect.height-pos;
        p.x = threshRect.x+iconsize/2;
      }
      else if (orientation == CIRCULAR) {
        Point p2=TTPieChart.getPointOnArc(threshRad+iconsize/2,
                                          threshRad+iconsize/2,
                                          startAngle-pos);
        p.x = threshC.x + p2.x - iconsize/2;
        p.y = threshC.y + p2.y - iconsize/2;
        // this isn't quite right, but then its not the precision
        // judgement we want anyway
      }
      return true;
    }
    return false;
  }
}
