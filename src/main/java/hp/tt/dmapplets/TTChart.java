/*
 * Base AWT panel for charts: it reads its settings from a PropertyList, builds a TTData and one or
 * more Threshold markers from them, paints the backdrop, frame and title through an off-screen
 * image, and turns mouse input into threshold drags and hot-area clicks that are passed to an
 * IChartEventSink. The old Event callbacks (mouseDown, mouseDrag, mouseUp and so on) and the
 * MouseListener methods both route into the same private handlers, which share draggingThresh,
 * threshIdx and visThresh. init needs propList and chartMaker to be set first, either through the
 * two-argument constructor or init(maker, inif). update draws nothing until sizesComputed is true.
 */
package hp.tt.dmapplets;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;

public class TTChart extends Panel implements IChartObjParent, IChartBuilder, MouseMotionListener, MouseListener, IDataEventSink
{
    /**
     * Printed to standard output by init when the printversion property equals "yes", ignoring
     * case.
     */
    static String	chartVersion = "Version 0.96";

    /**
     * repaintThresh pads a marker's repaint area by half of this, 5 pixels, on the sides that
     * cross the marker's axis.
     */
    protected static int   ICONSIZ = 10;

    protected Image offscreen = null;
    protected IChartMaker chartMaker = null;
    protected IChartEventSink chtEvtSink = null;
    protected TTData chtData = null;


    protected PropertyList propList = null;

    /**
     * Frame style codes: render draws a plain black outline for FO_PLAIN and a 3D outline, raised
     * or sunken, for the other non-zero codes.
     */
    public static int FO_NONE = 0;
    public static int FO_PLAIN = 1;
    public static int FO_SUNKEN = 2;
    public static int FO_RAISED = 3;

    protected int chtFrame = FO_NONE;

    /**
     * Maps chartframe property words to frame codes; init passes FO_NONE as the default.
     */
    public static Hashtable frameOpts = new Hashtable();

    static {
        frameOpts.put("Plain", new Integer(FO_PLAIN));
        frameOpts.put("Sunken", new Integer(FO_SUNKEN));
        frameOpts.put("Raised", new Integer(FO_RAISED));
	}

    public static int TL_NONE = 0;
    public static int TL_NORTH = 1;
    public static int TL_SOUTH = 2;

    protected int ttlLoc = TL_NONE;

    /**
     * Maps charttitleloc property words to title positions; init passes TL_NORTH as the default
     * whenever a title exists.
     */
    public static Hashtable ttllocOpts = new Hashtable();

    static {
        ttllocOpts.put("None", new Integer(TL_NONE));
        ttllocOpts.put("North", new Integer(TL_NORTH));
        ttllocOpts.put("South", new Integer(TL_SOUTH));
	}

    protected ChartLabel titleLab = null;

    /**
     * Space left for the chart body after insets and title; setTitleRect shrinks it and
     * clickedHotArea tests clicks against it.
     */
    protected Rectangle bodyRect = new Rectangle();

    /** Have sizes for the various chart elements been computed */
    protected boolean sizesComputed = false;

    /** Has an update been received before the sizes where computed? */
    protected boolean updateBeforeCompute = false;

    protected Dimension savedSize = new Dimension(0, 0);


    /**
     * When singleThresh is true, getAThresh returns threshes[0] for every index.
     */
    protected boolean singleThresh = true;
    protected int numThreshes = 1;
    protected Threshold[] threshes = null;
    protected Threshold visThresh = null;
    /**
     * Marker index returned by onThresh while a drag is in progress, or -1 when no drag is under
     * way.
     */
    protected int draggingThresh = -1;
    protected int threshIdx = -1;   // the index of the current region the cursor is on

    protected Color waterColor = null;
    protected Color backColor = null;

    /**
     * When true, getAHotURL returns hotURL[0] for every index.
     */
    protected boolean singleHotzone = true;

    protected String tgtFrame = null;

    /**
     * 1, or the number of data values plus one when hot zones are separate.
     */
    protected int numHotAreas = 1;
    protected String[] hotURL = null;

    /**
     * Zero means not set; init then falls back to the chart maker's size, and preferredSize falls
     * back to the superclass.
     */
    protected int prefWidth = 0;             // From either propList or associated IChartMaker
    protected int prefHeight = 0;

    protected Locale theLocale = null;

    /**
     * Margins used by setTitleRect, and again as the gap around the title.
     */
    protected Insets chtInsets = new Insets(6, 10, 3, 10); // top, left, bottom, right


    protected boolean  bEnabled = true;

    protected boolean  bAlerts = true;



    public boolean mouseMove(Event evt, int x, int y)
    {
        return mouseMoved(x, y);
    }

    /**
     * No bounds check: i must be below numThreshes.
     */
    public Threshold getThreshold(int i) {
        return threshes[i];
    }


    /**
	 * Set the value of the named IChartBuilder property to the supplied string.
	 */
	public String setProperty(String propname, String propvalue) {
        String		retval;

    	// A NullPointerException, such as when propList is still null, is caught, logged with the
    	// property name and turned into an empty-string result; otherwise the previous value is
    	// returned.
    	try {
    		retval = (String) propList.put(propname, propvalue);

		} catch (NullPointerException npe) {
    		retval = "";

			System.out.println("npe on " + propname);
			}

        return retval;
    }

    /**
	 * Retrieve the value of the named IChartBuilder property.
	 */
	public String getProperty(String propname) {
        return propList.getProperty(propname);
    }


    private void repaintThresh(Threshold thrsh)
    {
    	Rectangle	trect = thrsh.getRect();
		int orient = thrsh.getOrientation();
    	int deltax, deltay;

		// Both sides are padded for circular or unknown orientations. For a horizontal marker with
		// rect (20,30,100,4), deltay is 0, so repaint(15,30,110,4) is called.
		deltax = ICONSIZ / 2;
    	deltay = ICONSIZ / 2;

		if (orient == Threshold.HORIZ)
		    deltay = 0;

		else if (orient == Threshold.VERT)
		    deltax = 0;

		else if (orient == Threshold.CIRCULAR)
            ;

        repaint(trect.x - deltax, trect.y - deltay,
			    trect.width + 2 * deltax, trect.height + 2 * deltay);
    }

    /** Handle a data event from TTData - rebuild the chart */
    public void handleDataEvent(int eventType, Object param)
    {
        // Every event type gets the same handling: a full rebuild, then a repaint.
        rebuildChart();
		repaint();
    }


    /** Initialize chart - must have already associated a IChartMaker before
        calling this method */
    public void initializeChart() {
    	// Relies on propList and chartMaker already being set.
    	init();
	}

    /** Initialize chart with given IChartMaker and initialization file. */
    public void initializeChart(IChartMaker maker, String inif) {
    	init(maker, inif);
	}

    /** Rebuild the chart display. */
	public void rebuildChart()
    {
	   	// Order matters: the data is re-read from the properties, then newData refreshes the data
	   	// and thresholds, and only then are sizes recomputed.
	   	chtData.init(propList);
       	newData();
        computeSizes(true);
  	}

    public void mouseReleased(MouseEvent e)
    {
        Point p = e.getPoint();
        mouseReleased(p.x, p.y);
    }

    /**
     * Ends a threshold drag, or follows the hot area URL under the point.
     */
    private boolean mouseReleased(int x, int y) {
	    // A release after a marker drag applies the value at the release point to every threshold
	    // and reports it. The index sent is 0 for a single threshold, otherwise the current region
	    // plus one, so region 0 is reported as 1. The drag and region state are then reset.
	    if (visThresh != null && visThresh.isEditable()) {
    		if (draggingThresh >= 0) {
    	    	int	pct = visThresh.getThreshValue(x, y);

    			setAllThreshValue(draggingThresh, pct);
                if (chtEvtSink != null) {
                	threshIdx = singleThresh ? 0 : threshIdx + 1;
                    chtEvtSink.sinkEvent(IChartEventSink.CHTEVT_THRESHEDITED, threshIdx,
                    		             visThresh.getMarkerName(draggingThresh), visThresh);
				}
				repaint();
    			draggingThresh = -1;
                threshIdx = -1;
        		return true;
        	}
        }
        // Any other release is treated as a hot-area click. A URL such as "event:refresh" fires
        // CHTEVT_HOTZONECLICKED with "refresh", while any other URL is passed to showDocument with
        // tgtFrame. The click counts as handled even when the URL or the sink is null.
        int idx = -1;
        if ((idx = clickedHotArea(x, y)) >= 0) {
            String hoturl = getAHotURL(idx);
            String prefix = "event:";

            if (hoturl != null && chtEvtSink != null) {
            	if (hoturl.startsWith(prefix)) {
            		String firestr = hoturl.substring(prefix.length());
                    chtEvtSink.sinkEvent(IChartEventSink.CHTEVT_HOTZONECLICKED, idx, firestr, null);
        		} else {
		            chtEvtSink.showDocument(hoturl, tgtFrame);
				}
            }
            return true;
        }
        return false;
    }

    public void showAllThreshes(Graphics g)
    {
    	// Draws each marker; update calls this after render so markers sit above the chart body.
    	for (int i = 0; i < numThreshes; i++) {
	    	threshes[i].showThresh(g);
	    }
    }


    /**
	 * Get the PropertyList for this instance.
	 */
    public PropertyList getPropList() {
        return propList;
    }

    /**
	 * Get the TTData for this instance.
	 */
    public TTData getData() {
        return chtData;
    }

    /** Update the component. */
    public void update(Graphics g) {
        // Until sizes exist, the request is only recorded in updateBeforeCompute and nothing is
        // drawn.
        if (!sizesComputed) {
        	System.out.println("update before compute");

            updateBeforeCompute = true;

            return;
        }

        updateBeforeCompute = false;

        Dimension d = getPreferredSize();
        Graphics	og = null;

        // The buffer is rebuilt whenever it is absent or its size differs from the preferred size.
        // createImage returns null when the component is not displayable, and drawing then goes
        // straight to g.
        if ((offscreen == null) ||
        	(d.width != offscreen.getWidth(this)) || (d.height != offscreen.getHeight(this))) {

        	offscreen = createImage(d.width, d.height);
        }

        if (offscreen == null) {
            og = g;

        } else {
        	// The buffer gets the same clip as g, so only the damaged area is redrawn before the
        	// whole image is copied at 0,0.
        	Rectangle clip = g.getClipRect();
			og = offscreen.getGraphics();
	        og.clipRect(clip.x, clip.y, clip.width, clip.height);
		}

        render(og);
        showAllThreshes(og);

        if (offscreen != null) {
	    	og.dispose();
            g.drawImage(offscreen, 0, 0, this);
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    	mouseExited();
    }

    private boolean mouseExited()
    {
	    // A drag in progress keeps its region index so that the release can still report it.
	    if (draggingThresh < 0 && visThresh != null) {
            threshIdx = -1;
		}
        return false;
    }


    /**
     * Sets the value on every threshold; the result is true if any of them reports a change, and
     * the callers use it to decide whether to repaint.
     */
    public boolean setAllThreshValue(int draggingThresh, int pct)
    {
        boolean bRet = false;
        for (int i = 0; i < numThreshes; i++)
        {
            bRet |= threshes[i].setThreshValue(draggingThresh, pct);
        }
        return bRet;
    }


    public IChartMaker getChartMaker()
    {
		return chartMaker;
	}


    /**
	 * Returns the preferred size of this component.
	 */
    public Dimension preferredSize()
    {
        // AWT's getPreferredSize goes through this method, so render and update use these
        // dimensions when both are non-zero.
        if (prefWidth != 0 && prefHeight != 0)
        	return new Dimension(prefWidth, prefHeight);

      	return super.preferredSize();
    }


    /** Return the hot area URL for the given index. */
    protected String getAHotURL(int i)
    {
		// No bounds check: i must be below numHotAreas unless singleHotzone is set.
		if (singleHotzone)
			return hotURL[0];

        return hotURL[i];
    }

    public void repaintAllThresh()
    {
	    for (int i = 0; i < numThreshes; i++) {
	    	repaintThresh(threshes[i]);
	    }
    }

    public void newData()
    {
    	// Each threshold is refreshed after the data. An invalid one is replaced by threshes[0],
    	// so that slot then shares the first object; an invalid threshes[0] stays in place.
    	chtData.newData(propList);
        for (int i = 0; i < numThreshes; i++) {
			threshes[i].newData();
            if (!threshes[i].isValid()) {
	      	    threshes[i] = threshes[0];
			}
		}
	}


    /**
     * Returns -1 in every case here, so mouseMoved never selects a region.
     */
    public int onThreshArea(int x, int y) {
        /* Check to see if mouse is over a slider */
        /* return codes:  0 ... num hotzone regions - 1	*/
        /*		  -1	no hotzone at all	*/
        return -1 ;
    }

    public boolean mouseExit(Event evt, int x, int y)
    {
		return mouseExited();
    }

    public void mouseDragged(MouseEvent e)
    {
        Point p = e.getPoint();
        mouseDragged(p.x, p.y);
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e)
    {
        Point p = e.getPoint();
        mousePressed(p.x, p.y);
    }

    private boolean mouseDragged(int x, int y)
    {
        // visThresh is already set, because mousePressed only starts a drag through it. Only
        // marker areas are repainted, and only when some value changed.
        if (draggingThresh >= 0)
        {
            int pct = visThresh.getThreshValue(x, y);
            if (setAllThreshValue(draggingThresh, pct))
                repaintAllThresh();
            return true;
        }
        return false;
    }

    /**
     * With this constructor, init(maker, inif) must be called before init() can work.
     */
    TTChart()
    {
        addMouseListener(this);
	    addMouseMotionListener(this);
    }


    public void mouseMoved(MouseEvent e)
    {
        Point p = e.getPoint();
        mouseMoved(p.x, p.y);
    }


    TTChart(IChartMaker maker, String inif)
    {
        setMaker(maker);
		propList = new PropertyList(maker, inif);
        addMouseListener(this);
	    addMouseMotionListener(this);
    }

    public void addNotify() {
        // Once the peer exists, sizes are computed without forcing.
        super.addNotify();
        computeSizes(false);
    }

    public void paint(Graphics g) {
        // Routes painting through update so that both paths use the off-screen buffer.
        update(g);
    }

	public boolean mouseUp(Event evt, int x, int y)
    {
        return mouseReleased(x, y);
    }

    public Locale getLocale()
    {
	    // Null until init has run.
	    return theLocale;
    }

    /**
     * Tracks which threshold region the cursor is over and repaints it.
     */
	private boolean mouseMoved(int x, int y)
    {
		// Nothing is tracked unless the first threshold is editable. Moving within the same region
		// does nothing. Moving to another region repaints the old marker and selects the new one.
		// Moving off every region repaints the old marker but keeps threshIdx and visThresh.
		if (!showThreshMarkers())
        	return false;

		int i = onThreshArea(x, y);

		if (threshIdx >= 0) {
			if (i >= 0 && i == threshIdx) {
            	return true;
            }

			if (visThresh != null) {
                repaintThresh(visThresh);
            }

			if (i >= 0) {
                threshIdx = i;
                visThresh = getAThresh(threshIdx);
				repaintThresh(visThresh);
			}

		} else if (i >= 0) {
            threshIdx = i;
            visThresh = getAThresh(threshIdx);
	    	repaintThresh(visThresh);
		}
        return true;
    }

    protected Threshold getAThresh(int i)
    {
		// Any index maps to the shared first threshold in single mode.
		if (singleThresh) 
			return threshes[0];
	    
        return threshes[i];
    }

    public void startDataRefresh(URL refurl, int refperiod, int reftype){
		// This chart is passed as the IDataEventSink that receives refresh events.
		chtData.startDataRefresh(refurl, refperiod, reftype, this);
	}

    public void init(IChartMaker maker, String inif)
    {
        // Any earlier property list is cleared and dropped before the new maker and file are read.
        if (propList != null) {
        	propList.clear();
            propList = null;
        }

		setMaker(maker);
		propList = new PropertyList(maker, inif);

    	init();
    }

	public void init()
    {
		// The locale defaults to language en, country US.
		String	locCStr = propList.getStrProperty("loccountry", "US");
		String	locLStr = propList.getStrProperty("loclanguage", "en");
		theLocale = new Locale(locLStr, locCStr);

    	// Lookup order is chartwidth, then width, then the maker's width; for example, with
    	// chartwidth absent and width=300 the result is 300.
    	prefWidth = propList.getIntProperty("chartwidth", propList.getIntProperty("width", 0));
    	prefHeight = propList.getIntProperty("chartheight", propList.getIntProperty("height", 0));

        if (prefWidth == 0)
        	prefWidth = chartMaker.getSize().width;

        if (prefHeight == 0)
        	prefHeight = chartMaker.getSize().height;

		// The TTData is created once and reused on later init calls.
		if (chtData == null) {
	        chtData = new TTData();
		}

   		chtData.init(propList);
        // singlethresh defaults to 1; otherwise there is one threshold per data value.
        singleThresh = propList.getIntProperty("singlethresh", 1) == 1;

        if (!singleThresh)
	        numThreshes = chtData.getNumValues();

	    // The array is reused when its length matches, but every element is recreated below.
	    if (threshes == null || threshes.length != numThreshes)
            threshes = new Threshold[numThreshes];

        for (int i = 0; i < numThreshes; i++) {
			// Names are "" in single mode, otherwise "1", "2" and so on. All are marked non-main,
			// then only threshes[0] is made main.
			threshes[i] = new Threshold(singleThresh ? "" : String.valueOf(i + 1), this);
    		threshes[i].init(propList);

			/* only want	to animate main	threshmarker */
			threshes[i].setMain(false);
		}

		threshes[0].setMain(true);

     	singleHotzone = propList.getIntProperty("singlehotzone", 1) == 1;

     	// Separate hot zones get one more area than there are data values.
     	if (!singleHotzone)
	        numHotAreas = chtData.getNumValues() + 1;

		if (hotURL == null || hotURL.length != numHotAreas)
            hotURL = new String[numHotAreas];

		// Reads hoturl0, hoturl1 and so on, with null for any that are missing.
		for (int i = 0; i < numHotAreas; i++)
			hotURL[i] = propList.getStrProperty("hoturl" + i, null);

        if (propList.getStrProperty("printversion", "").equalsIgnoreCase("yes"))
			System.out.println(chartVersion);

        chtFrame = propList.getWordProperty("chartframe", frameOpts, FO_NONE);

		// Get the water mark color.
		waterColor = propList.getColorProperty("watermarkcolor", Color.blue.brighter(), false);

		// Get the background color.
		backColor = propList.getColorProperty("backdropcolor", Color.lightGray, false);

        /* Create the label for the title, if needed */
		String chtTitle = propList.getStrProperty("charttitle", null);

		// A title label exists only when charttitle is set; it defaults to plain 16-point Dialog
		// in black, centered.
		if (chtTitle != null) {
       		titleLab = new ChartLabel(this, chtTitle,
									  propList.getFontProperty("charttitlefont", new Font("Dialog", Font.PLAIN, 16)),
			 				  		  propList.getColorProperty("charttitlefill", Color.black, false));

    	    titleLab.setAlignment(ChartObj.ALIGN_CENTER, ChartObj.JUST_CENTER);

        	// Position the title.
			ttlLoc = propList.getWordProperty("charttitleloc", ttllocOpts, TL_NORTH);

		} else {
    		titleLab = null;
		}


		// Initialize the target frame for the browser
		tgtFrame = propList.getStrProperty("targetframe", "_self");
	}
	
    public void stopDataRefresh() {
		chtData.stopDataRefresh();
	}
	
    /**
     * bEnabled keeps the flag so that getEnabled can return it.
     */
    public void setEnabled(boolean b){
		bEnabled = b;
        super.setEnabled(b);
	}
	
	public void setEventSink(IChartEventSink sink) {
		chtEvtSink = sink;
	}

    public boolean mouseDrag(Event evt, int x, int y) {
       	return mouseDragged(x, y);
	}

    public boolean getEnabled()	{
		return bEnabled;
	}

    public void render(Graphics g)
    {
		// Fills the preferred-size area with backColor, draws the frame one pixel inside the edge,
		// and draws the title last.
		Dimension	s = getPreferredSize();

	    g.setColor(backColor);
   		g.fillRect(0, 0, s.width, s.height);

		if (chtFrame == FO_PLAIN) {
			g.setColor(Color.black);
			g.drawRect(0, 0, s.width - 1, s.height - 1);
   	    } else if (chtFrame != FO_NONE) {
			g.setColor(Color.lightGray);
			g.draw3DRect(0, 0, s.width - 1, s.height - 1, chtFrame == FO_RAISED);
		}

		if (titleLab != null) {
			titleLab.render(g);
		}
	}

    public boolean showThreshMarkers()
    {
		// Depends only on whether threshes[0] is editable.
		return threshes[0].isEditable();
	}

    public void setAlerts(boolean b)
    {
        bAlerts = b;

    	// Enables or disables every threshold to match the alert flag.
    	for (int i = 0; i < numThreshes; i++) {
	    	threshes[i].setEnabled(b);
		}
	}


	public boolean getAlerts() {
		return bAlerts;
	}

    public void setTitleRect(Rectangle bodyrect)
	{
	    /* set those which don't require actual computation */
        Insets	bdr = chtInsets;

        // Works on the bodyRect field rather than the parameter, and shrinks its current size, so
        // bodyRect must hold the full size first. With 200x100 it becomes x=10, y=6, 180x91.
        bodyRect.x = bdr.left;
        bodyRect.y = bdr.top;
        bodyRect.width -= bdr.left + bdr.right;
        bodyRect.height -= bdr.top + bdr.bottom;

	    if (titleLab != null) {
    	    int		posy = bodyRect.y;

            // With a 20-pixel south title, posy = 6+91-20-3 = 74 and the height becomes 91-3-20 =
            // 68. With a north title, y becomes 6+20+6 = 32 and the height 91-6-20 = 65.
            if (ttlLoc == TL_SOUTH)
            	posy = bodyRect.y + bodyRect.height - titleLab.getHeight() - bdr.bottom;

            titleLab.setLocation(bodyRect.x, posy, bodyRect.width, titleLab.getHeight());
            titleLab.measureLabel();

            if (ttlLoc == TL_NORTH) {
                bodyRect.y += titleLab.getHeight() + bdr.top;
            	bodyRect.height -= bdr.top;

			} else {
				bodyRect.height -= bdr.bottom;
			}

    		bodyRect.height -= titleLab.getHeight();
		}

	}

	public void removeAllProperties() {
		propList.clear();
	}

    public void finalize()
	{
		// Unregisters the listeners that the constructors added.
		this.removeMouseListener(this);
		this.removeMouseMotionListener(this);
	}

    /**
	 * Do any computing necessary to determine chart element sizes and positions.
	 */
	public void computeSizes(boolean force) { }

    /** Associate the specified IChartMaker with this object. */
    public void setMaker(IChartMaker maker) {
		chartMaker = maker;
	}

  	public boolean mouseDown(Event evt, int x, int y)
    {
        return mousePressed(x, y);
    }

    private boolean mousePressed(int x, int y)
    {
        int thr = -1;

    	// A drag starts only when the press lands on a marker of the visible, editable threshold;
    	// the marker index from onThresh is stored.
    	if (visThresh != null && visThresh.isEditable()) {
        	if ((thr = visThresh.onThresh(x, y)) >= 0) {
            	draggingThresh = thr;

                return true;
        	}
        }

        return false;
    }

	/**
	 * Remove a named property.
	 */
	public String removeProperty(String propname)
    {
		// Returns the removed value cast to String.
		return (String) propList.remove(propname);
	}

    public int clickedHotArea(int x, int y)
    {
    	// The whole body rectangle is the single hot area 0; anything outside it gives -1.
    	if (bodyRect.inside(x, y))
        	return 0;

		return -1;
	}
}
