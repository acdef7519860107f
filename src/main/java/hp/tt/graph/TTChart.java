package hp.tt.graph;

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

//=======================================================//
/**
* TTChart class is a component which draws a chart
* from the properties in its property list.
*/

public class TTChart extends Panel implements IChartObjParent, IChartBuilder,
    MouseMotionListener, MouseListener, IDataEventSink {
    /**
     * Printed to standard output by init when the "printversion" property is "yes".
     */
    static String chartVersion = "Version 0.95";
    /**
     * Half of this (5 pixels) is added around a threshold marker's rectangle when it is repainted.
     */
    protected static int ICONSIZ = 10;
    protected Image offscreen = null;
    protected IChartMaker chartMaker = null;
    protected IChartEventSink chtEvtSink = null;
    protected TTData chtData = null;
    protected PropertyList propList = null;

    /** Chart Frame */
    public static int
    FO_NONE = 0, FO_PLAIN = 1, FO_SUNKEN = 2, FO_RAISED = 3;
    protected int chtFrame = FO_NONE;
    public static Hashtable frameOpts = new Hashtable();
    static {
        // Maps words of the "chartframe" property to the FO_ constants. "None" has no entry here;
        // FO_NONE is the default that init passes in.
        frameOpts.put( "Plain", new Integer( FO_PLAIN ) );
        frameOpts.put( "Sunken", new Integer( FO_SUNKEN ) );
        frameOpts.put( "Raised", new Integer( FO_RAISED ) );
    }
    /** Title Lables */
    public static int
    TL_NONE = 0, TL_NORTH = 1, TL_SOUTH = 2;
    protected int ttlLoc = TL_NONE;
    public static Hashtable ttllocOpts = new Hashtable();
    static {
        // Maps words of the "charttitleloc" property to the TL_ constants. When a title is given,
        // init uses TL_NORTH as the default.
        ttllocOpts.put( "None", new Integer( TL_NONE ) );
        ttllocOpts.put( "North", new Integer( TL_NORTH ) );
        ttllocOpts.put( "South", new Integer( TL_SOUTH ) );
    }
    protected ChartLabel titleLab = null;
    protected Rectangle bodyRect = new Rectangle();
    /**
     * update draws nothing until this is true. updateBeforeCompute records that a paint was
     * skipped for that reason.
     */
    protected boolean sizesComputed = false;
    protected boolean updateBeforeCompute = false;
    protected Dimension savedSize = new Dimension( 0, 0 );

    /** Threshold markers and state */
    protected boolean singleThresh = true;
    /**
     * Stays 1 when singleThresh is set. Otherwise init sets it to the number of data values.
     */
    protected int numThreshes = 1;
    protected Threshold threshes[] = null;
    protected Threshold visThresh = null;
    /**
     * Index of the marker being dragged, as returned by Threshold.onThresh, or -1 when no drag is
     * in progress.
     */
    protected int draggingThresh = -1;
    /** The thresh index in view, or -1 not in view */
    protected int threshIdx = -1;

    protected Color waterColor = null;
    protected Color backColor = null;

    protected boolean singleHotzone = true;
    protected String tgtFrame = null;
    /**
     * 1 when singleHotzone is set, otherwise numValues + 1. hotURL is allocated to this length.
     */
    protected int numHotAreas = 1;
    protected String[] hotURL = null;
    protected int prefWidth = 0;
    protected int prefHeight = 0;
    protected Locale theLocale = null;
    /**
     * Top 6, left 10, bottom 3, right 10 pixels, applied by setTitleRect.
     */
    protected Insets chtInsets = new Insets( 6, 10, 3, 10 );

    //---------------------------------------------------//

    TTChart( )
    {
        addMouseListener( this );
        addMouseMotionListener( this );
    }

    TTChart( IChartMaker maker, String inif )
    {
        setMaker( maker );
        propList = new PropertyList( maker, inif );
        addMouseListener( this );
        addMouseMotionListener( this );
    }

    /** Set the maker of this chart.
    * @param maker object
    */
    public void setMaker( IChartMaker maker )
    {
        chartMaker = maker;
    }

    /** Get the maker of this chart.
    * @return IChartMaker object
    */
    public IChartMaker getChartMaker( )
    {
        return chartMaker;
    }

    /**
    * Set the property of this chart.
    * @param propname name of property
    * @param propvalue value for property
    * @return old value of property
    * @exception ClassCastException
    */

    public String setProperty( String propname, String propvalue )
    {
        // propList is null after the no-argument constructor. The NullPointerException is reported
        // and "" is returned.
        String retval = "";
        try {
            retval = (String)propList.put( propname, propvalue );
        } catch ( NullPointerException npe )
        {
            retval = "";
            System.out.println( "npe on " + propname );
        }
        return retval;
    }

    /**
    * Get the property of this chart.
    * @param propname name of property
    * @return value for property
    */
    public String getProperty( String propname )
    {
        return propList.getProperty( propname );
    }

    /**
    * Remove the property of this chart.
    * @param propname name of property
    * @return current value for property associated with 'propname'
    */
    public String removeProperty( String propname )
    {
        return (String)propList.remove( propname );
    }

    /** Remove all properties in this chart.
    */
    public void removeAllProperties( )
    {
        propList.clear( );
    }

    /*
    * Compute the chart sizes once the peer has been created
    */
    public void addNotify( )
    {
        // Called after super.addNotify so that the peer exists. createImage in update returns null
        // without a peer.
        super.addNotify( );
        computeSizes( false );
    }

    /*
    * Called when object is about to be garbage-collected
    */
    public void finalize( )
    {
        removeMouseListener( this );
        removeMouseMotionListener( this );
    }

    /*
    *  Paint the chart to a screen, or to a Graphics context such as an
    *  image object.
    *  @param g Graphics object
    */
    public void paint( Graphics g )
    {
        // Routes every paint through update so that both paths use the offscreen image.
        update( g );
    }

    //---------------------------------------------------//

    public int clickedHotArea( int x, int y )
    {
        // Any point inside bodyRect is hot area 0. A point outside it gives -1, which means no hot
        // area.
        if ( bodyRect.inside( x, y ) )
        {
            return 0;
        }
        return -1;
    }

    /**
     * Returns -1 here, so mouseMoved never selects a threshold unless this returns a marker index.
     */
    public int onThreshArea( int x, int y )
    {
        return -1;
    }

    /** Stop data refresh */
    public void stopDataRefresh( )
    {
        // chtData is created in init. This must not be called before init.
        chtData.stopDataRefresh( );
    }

    /*
    * Start periodic data refresh
    * @param refurl URL from which data is refreshed
    * @param refperiod Periodic time between each fetch for data
    * @param reftype Type of refresh
    */
    public void startDataRefresh( URL refurl, int refperiod, int reftype )
    {
        chtData.startDataRefresh( refurl, refperiod, reftype, this );
    }

    /** Update the properties and data within this chart. */
    public void rebuildChart( )
    {
        // Data is parsed before sizes are computed, so the sizes reflect the new values.
        newData( );
        computeSizes( true );
    }

    public boolean showThreshMarkers( )
    {
        // The first threshold decides for all of them. threshes exists only after init.
        return threshes[0].isEditable( );
    }

    //============================================//

    protected Threshold getAThresh( int i )
    {
        // In single-threshold mode every index maps to the one shared threshold.
        if ( singleThresh )
        {
            return threshes[0];
        }
        return threshes[i];
    }

    /**
     * In single-hot-zone mode every hot area uses hoturl0.
     */
    protected String getAHotURL( int i )
    {
        if ( singleHotzone )
        {
            return hotURL[0];
        }
        return hotURL[i];
    }

    //============================================//


    private void repaintThresh( Threshold thrsh )
    {
        Rectangle trect = thrsh.getRect( );
        int orient = thrsh.getOrientation( );
        // Widens the repaint area only across the marker's axis. For example, a HORIZ marker at
        // x=40, width 100 repaints x=35, width 110, with the height unchanged. A CIRCULAR marker
        // is widened on both axes.
        int deltax = ICONSIZ/2;
        int deltay = ICONSIZ/2;
        if ( orient == Threshold.HORIZ )
        {
            deltay = 0;
        } else if ( orient == Threshold.VERT )
        {
            deltax = 0;
        } else if ( orient == Threshold.CIRCULAR )
        {
            // Do nothing
        }
        repaint( trect.x - deltax, trect.y - deltay, trect.width + 2 * deltax, trect.height + 2 * deltay );
    }

    //----------------------------------------------------------------------//

    /** From MouseMotionListener: called when mouse is dragged */
    public void mouseDragged( MouseEvent e )
    {
        Point p = e.getPoint( );
        mouseDragged( p.x, p.y );
    }

    /** From MouseMotionListener: called on mouseover */
    public void mouseMoved( MouseEvent e )
    {
        Point p = e.getPoint( );
        mouseMoved( p.x, p.y );
    }

    /** From MouseListener: called when mouse is clicked */
    public void mouseClicked( MouseEvent e )
    {
    }

    /** From MouseListener: called when mouse is pressed */
    public void mousePressed( MouseEvent e )
    {
        Point p = e.getPoint( );
        mousePressed( p.x, p.y );
    }

    /** From MouseListener: called when mouse is released */
    public void mouseReleased( MouseEvent e )
    {
        Point p = e.getPoint( );
        mouseReleased( p.x, p.y );
    }

    /** From MouseListener: called when mouse goes into this area */
    public void mouseEntered( MouseEvent e )
    {
    }

    /** From MouseListener: called when mouse leaves this area */
    public void mouseExited( MouseEvent e )
    {
        mouseExited( );
    }

    //----------------------------------------------------------------------//

    /** Old-style event handler: called on mouseover */
    public boolean mouseMove( Event evt, int x, int y )
    {
        return mouseMoved( x, y );
    }

    /** Old-style event handler: called when mouse leaves this area */
    public boolean mouseExit( Event evt, int x, int y )
    {
        return mouseExited( );
    }

    /** Old-style event handler: called when mouse is pressed */
    public boolean mouseDown( Event evt, int x, int y )
    {
        return mousePressed( x, y );
    }

    /** Old-style event handler: called when mouse is released */
    public boolean mouseUp( Event evt, int x, int y )
    {
        return mouseReleased( x, y );
    }

    /** Old-style event handler: called when mouse is dragged */
    public boolean mouseDrag( Event evt, int x, int y )
    {
        return mouseDragged( x, y );
    }

    //----------------------------------------------------------------------//

    private boolean mouseMoved( int x, int y )
    {
        // When markers are not editable, moves are not consumed.
        if ( ! showThreshMarkers( ) )
        {
            return false;
        }
        int i = onThreshArea( x, y );
        if ( threshIdx >= 0 )
        {
            // When the pointer has moved off the marker in view, that marker is repainted without
            // its highlight first. Then a newly hit marker is shown.
            if ( i >= 0 && i == threshIdx ) // On this thresh
            {
                // Do nothing
                return true;
            }
            if ( visThresh != null )
            {
                repaintThresh( visThresh );
                visThresh = null;
                threshIdx = -1;
            }
            if ( i >= 0 ) // new thresh
            {
                threshIdx = i;
                visThresh = getAThresh( threshIdx );
                repaintThresh( visThresh );
            }
        } else if ( i >= 0 ) // new thresh
        {
            threshIdx = i;
            visThresh = getAThresh( threshIdx );
            repaintThresh( visThresh );
        }
        return true; // Always eat these events
    }

    /**
     * While a drag is in progress the visible marker is kept, so that a release outside the chart
     * can still drop it.
     */
    private boolean mouseExited( )
    {
        // If not dragging thresh, then
        if ( draggingThresh < 0 )
        {
            if ( visThresh != null )
            {
                // The field is cleared before the repaint is requested, so the redrawn area no
                // longer includes the marker.
                Threshold thrsh = visThresh;
                visThresh = null;
                repaintThresh( thrsh );
                threshIdx = -1;
            }
        }
        return false;
    }

    private boolean mousePressed( int x, int y )
    {
        // A drag starts only on an editable marker in view, at a handle for which onThresh returns
        // a non-negative index.
        int thr = -1;
        // If we are in a region, then see if
        // we have a draggable handle
        if ( visThresh != null && visThresh.isEditable( ) &&
            (thr = visThresh.onThresh( x, y )) >= 0 )
        {
            draggingThresh = thr;
            return true;
        }
        return false;
    }

    private boolean mouseReleased( int x, int y )
    {
        // If we are in a region, then see if
        // we have a draggable handle
        if ( visThresh != null && visThresh.isEditable( ) )
        {
            if ( draggingThresh >= 0 )
            {
                // Converts the release point into a threshold value and stores it in the dragged
                // marker.
                int pct = visThresh.getThreshValue( x, y );
                visThresh.setThreshValue( draggingThresh, pct );
                if ( chtEvtSink != null )
                {
                    // The reported index is 0 in single mode, otherwise 1-based. Event type 2 is
                    // used for threshold drops and type 1 for "event:" hot areas.
                    threshIdx = singleThresh ? 0 : threshIdx + 1;
                    chtEvtSink.sinkEvent( IChartEventSink.CHTEVT_THRESHEDITED, threshIdx, visThresh.getMarkerName(draggingThresh), visThresh );
                }
                repaint( );
                // Drag state is reset after every drop, whether or not a sink is set.
                draggingThresh = -1;
                threshIdx = -1;
                return true;
            }
        }
        // Let his flow through to the event area test
        int idx = -1;
        // A release that does not end a drag is treated as a click on a hot area. mouseClicked
        // does nothing.
        if ((idx = clickedHotArea( x, y )) >= 0 )
        {
            String hoturl = getAHotURL( idx );
            // For example, "event:reload" fires "reload" to the sink with the hot-area index. Any
            // other URL is opened in tgtFrame. With no URL or no sink the click is still consumed.
            String prefix = "event:";
            if ( hoturl != null && chtEvtSink != null )
            {
                if ( hoturl.startsWith( prefix ) )
                {
                    String firestr = hoturl.substring( prefix.length( ) );
                    chtEvtSink.sinkEvent( IChartEventSink.CHTEVT_HOTZONECLICKED, idx, firestr, null );
                } else {
                    chtEvtSink.showDocument( hoturl, tgtFrame );
                }
            }
            return true;
        }
        return false;
    }

    /** Move the threshold marker being dragged to the mouse position.
    */
    private boolean mouseDragged( int x, int y )
    {
        if ( draggingThresh >= 0 )
        {
            int pct = visThresh.getThreshValue( x, y );
            // The area is repainted only when setThreshValue reports that the value changed.
            if ( visThresh.setThreshValue( draggingThresh, pct ) )
            {
                repaintThresh( visThresh );
            }
            return true;
        }
        return false;
    }

    //=============================================//

    /** Event receiver for data specific events */
    public void handleDataEvent( int eventType, Object param )
    {
        // The event type and parameter are ignored. Any data event rebuilds the chart from the
        // property list and repaints it.
        rebuildChart( );
        repaint( );
    }

    public void update( Graphics g )
    {
        // Nothing is drawn until the sizes have been computed.
        if ( ! sizesComputed )
        {
            System.out.println( "update before compute" );
            updateBeforeCompute = true;
            return;
        }
        updateBeforeCompute = false;
        // The offscreen image follows the preferred size and is recreated whenever that size
        // changes.
        Dimension d = getPreferredSize( );
        Graphics og = null;
        // Apply to entire image area
        if ( offscreen == null || d.width != offscreen.getWidth( this ) ||
                d.height != offscreen.getHeight( this ) )
        {
            offscreen = createImage( d.width, d.height );
        }
        // createImage returns null before the peer exists. In that case the chart is drawn
        // straight to the screen.
        if ( offscreen == null )
        {
            // If we can't do offscreen, get straight to the screen
            og = g;
        } else {
            // Render into the offscreen image, clipped like the screen
            Rectangle clip = g.getClipRect( );
            og = offscreen.getGraphics( );
            og.clipRect( clip.x, clip.y, clip.width, clip.height );
        }
        // The threshold highlight is drawn after the chart so that it appears on top.
        render( og );
        // Now render additional thresh info
        if ( visThresh != null )
        {
            visThresh.showThresh( og );
        }
        if ( offscreen != null )
        {
            // Render image directly from offscreen
            og.dispose( );
            g.drawImage( offscreen, 0, 0, this );
        }
    }

    /** Parse data and prepare for rebuild of the chart */
    public void newData( )
    {
        int i;
        // The data is parsed first, then each threshold refreshes from it.
        chtData.newData( propList );
        for ( i = 0; i < numThreshes; i++ )
        {
            threshes[i].newData( );
            // Guard against situations where we erase the dedicated markers
            if ( ! threshes[i].isValid( ) )
            {
                // An invalid threshold is replaced by the shared first threshold object, not by a
                // copy.
                threshes[i] = threshes[0];
            }
        }
    }

    /*
    * Initialize the chart for its MVC elements from the current
    * property list.
    */
    public void init( )
    {
        // The locale defaults to en_US.
        String locCStr = propList.getStrProperty( "loccountry", "US" );
        String locLStr = propList.getStrProperty( "loclanguage", "en" );
        theLocale = new Locale( locLStr, locCStr );
        // "chartwidth" takes precedence over "width". A result of 0 falls back to the maker's
        // size.
        prefWidth = propList.getIntProperty( "chartwidth", propList.getIntProperty( "width", 0 ) );
        prefHeight = propList.getIntProperty( "chartheight", propList.getIntProperty( "height", 0 ) );
        if ( prefWidth == 0 )
        {
            prefWidth = chartMaker.getSize( ).width;
        }
        if ( prefHeight == 0 )
        {
            prefHeight = chartMaker.getSize( ).height;
        }
        // An existing data object is kept and reinitialised from the current property list.
        if ( chtData == null )
        {
            chtData = new TTData( );
        }
        chtData.init( propList );
        singleThresh = propList.getIntProperty( "singlethresh", 1 ) == 1;
        if ( ! singleThresh )
        {
            // This depends on chtData.init above, which sets the value count.
            numThreshes = chtData.getNumValues( );
        }
        if ( threshes == null || threshes.length != numThreshes )
        {
            threshes = new Threshold[ numThreshes];
        }
        for ( int i = 0; i < numThreshes; i++ )
        {
            // The suffix is "" for the single threshold and "1", "2", ... for per-value
            // thresholds.
            threshes[i] = new Threshold( singleThresh ? "" : String.valueOf( i+1 ) );
            threshes[i].init( propList );
        }
        // These var's are shared among components of the chart
        singleHotzone = propList.getIntProperty( "singlehotzone", 1 ) == 1;
        if ( ! singleHotzone )
        {
            // For example, 3 values give 4 hot areas, read from "hoturl0" through "hoturl3".
            numHotAreas = chtData.getNumValues( ) + 1;
        }
        if ( hotURL == null || hotURL.length != numHotAreas )
        {
            hotURL = new String[numHotAreas];
        }
        for ( int i = 0; i < numHotAreas; i++ )
        {
            hotURL[i] = propList.getStrProperty( "hoturl"+i, null );
        }
        if ( propList.getStrProperty( "printversion", "" ).equalsIgnoreCase( "yes" ) )
        {
            System.out.println( chartVersion );
        }
        chtFrame = propList.getWordProperty( "chartframe", frameOpts, FO_NONE );
        waterColor = propList.getColorProperty( "watermarkcolor", Color.blue.brighter(), false );
        backColor = propList.getColorProperty( "backdropcolor", Color.lightGray, false );
        String chtTitle = propList.getStrProperty( "charttitle", null );
        if ( chtTitle != null )
        {
            // The title defaults to Dialog, plain, 16 point, in black, and is centred.
            titleLab = new ChartLabel( this, chtTitle,
                propList.getFontProperty( "charttitlefont", new Font( "Dialog", Font.PLAIN, 16 ) ),
                propList.getColorProperty( "charttitlefill", Color.black, false ) );
            titleLab.setAlignment( ChartObj.ALIGN_CENTER, ChartObj.JUST_CENTER );
            ttlLoc = propList.getWordProperty( "charttitleloc", ttllocOpts, TL_NORTH );
        } else {
            titleLab = null;
        }
        // "_self" is the default target passed to showDocument for hot URLs.
        tgtFrame = propList.getStrProperty( "targetframe", "_self" );
    }

    /**
    * Initialize the chart for its MVC elements setting the parent of this
    * chart, the configuration file which contains required property variables.
    * @param chartclient parent of this chart component
    * @param inifile file which serves as a configuration file for this chart
    * @see IChartMaker
    */
    public void init( IChartMaker chartclient, String inifile )
    {
        if ( propList != null )
        {
            // The old property list is cleared before it is replaced by one read from inifile.
            propList.clear( );
            propList = null;
        }
        setMaker( chartclient );
        propList = new PropertyList( chartclient, inifile );
        init( );
    }

    public void initializeChart( )
    {
        init( );
    }

    public void initializeChart( IChartMaker maker, String inif )
    {
        init( maker, inif );
    }

    /**
    * Set Chart Event Listener.
    * @param sink object for listening an event.
    */
    public void setEventSink( IChartEventSink sink )
    {
        chtEvtSink = sink;
    }


    /** Lay out the title and the body area inside the chart insets */
    public void setTitleRect( Rectangle bodyrect )
    {
        // bodyRect must hold the full chart size on entry. Its size is reduced in place, so a
        // second call shrinks it again. The parameter is not read.
        int posy = 0;
        Insets bdr = chtInsets;
        bodyRect.x = bdr.left;
        bodyRect.y = bdr.top;
        bodyRect.width -= bdr.left + bdr.right;
        bodyRect.height -= bdr.top + bdr.bottom;
        // For example, a 200x100 chart has body (10,6,180,91). A north title of height 20 is
        // placed at y=6, and the body becomes y=32, height 65. A south title goes at y=74, and the
        // body becomes height 68.
        if ( titleLab != null )
        {
            posy = bodyRect.y;
            if ( ttlLoc == TL_SOUTH )
            {
                posy = bodyRect.y + bodyRect.height - titleLab.getHeight( ) - bdr.bottom;
            }
            titleLab.setLocation( bodyRect.x, posy, bodyRect.width, titleLab.getHeight( ) );
            titleLab.measureLabel( );
            if ( ttlLoc == TL_NORTH )
            {
                bodyRect.y += titleLab.getHeight( ) + bdr.top;
                bodyRect.height -= bdr.top;
            } else {
                bodyRect.height -= bdr.bottom;
            }
            bodyRect.height -= titleLab.getHeight( );
        }
    }

    //=============================================//
    /**
    * Compute the sizes of the chart elements.
    * @param force
    */
    public void computeSizes( boolean force )
    {

    }

    /**
     * AWT's getPreferredSize reaches this method, so update and render use this size. Both
     * dimensions must be non-zero to override the default.
     */
    public Dimension preferredSize( )
    {
        if ( prefWidth != 0 && prefHeight != 0 )
        {
            return new Dimension( prefWidth, prefHeight );
        } else {
            return super.preferredSize( );
        }
    }


    /**
     * Returns null until init has set the locale.
     */
    public Locale getLocale( )
    {
         return theLocale;
    }

    /**
    * Draw the chart frame
    * @param Graphics object
    */
    public void render( Graphics g )
    {
        // Fills the preferred size, not the current size.
        Dimension s = getPreferredSize( );
        g.setColor( backColor );
        g.fillRect( 0, 0, s.width, s.height );
        if ( chtFrame == FO_PLAIN )
        {
            g.setColor( Color.black );
            // The width and height are reduced by 1 so that the right and bottom edges of the
            // frame fall inside the area.
            g.drawRect( 0, 0, s.width - 1, s.height - 1 );
        } else if ( chtFrame != FO_NONE )
        {
            g.setColor( Color.lightGray  );
            // Raised only for FO_RAISED; any other non-plain frame is sunken.
            g.draw3DRect( 0, 0, s.width - 1, s.height - 1, chtFrame == FO_RAISED );
        }
        if ( titleLab != null )
        {
            titleLab.render( g );
        }
    }

    //=============================================//

    public TTData getData( )
    {
        return chtData;
    }

    public PropertyList getPropList( )
    {
        return propList;
    }

}
