/*
 * Draws a utilization panel with a bar for the newest sample, a line plot of past samples, and
 * three draggable threshold lines over the plot: red for critical, yellow for warning and blue for
 * informational. initializeChart must run first, because it reads the size and sample-count
 * properties, fixes every layout coordinate, places the lines and their triangle markers, and
 * registers the mouse listeners. The listeners share the press flags and marker polygons with
 * render, so dragging a marker moves its line and recomputes its percent. Each render repaints
 * everything from the data object, then compares the newest value with the thresholds and raises
 * at most one event through the sink.
 */
package hp.tt.graph;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URL;

/*
    Description - This is the driver for making the utilization chart and history.
    Methods -	initializeChart:  Called when the chart is to be initialized.
            startRefresh: Called to get data from data source.
            stopRefresh:  Called to quit getting data and to close the data source.
            render:	Does actual rendering by drawing lines and shapes on the
            		off-screen panel.
*/

public class TTUtilChart extends TTChart {

	Color lightgray = new Color(192, 192, 192);
	Color lightgreen = new Color(48, 104, 32);
	Color titlecolor = new Color(0, 0x5e, 0x8a);
	private Font titleFnt = new Font("Helvetica", Font.BOLD, 12);
	private Color titleColor = titlecolor;
	private Color lineColor = Color.green;
	private String subTitle;
	private int Cx1;
	int Cy1;
	private int Cx2;
	int Cy2;
	private int Wx1;
	int Wy1;
	private int Wx2;
	int Wy2;
	private int Ix1;
	int Iy1;
	private int Ix2;
	int Iy2;
	/**
	 * Threshold percents start at 90, 80 and 70, matching lines placed 12, 24 and 36 pixels below
	 * the top of the plot.
	 */
	int cthresh;
    int wthresh;
    int ithresh;
    /**
     * True while the pointer is inside the component; only then are the percent labels and markers
     * drawn.
     */
    boolean bEntered = false;
    /**
     * A press sets at most one flag, tested in the order critical, warning, informational when
     * markers overlap; a release clears all three.
     */
    boolean bPressCmark = false;
    boolean bPressWmark = false;
    boolean bPressImark = false;
    /**
     * Left-pointing triangles at the right end of each line; each is both the drawn handle and the
     * hit area for presses.
     */
    Polygon cmark = new Polygon();
    Polygon wmark = new Polygon();
    Polygon imark = new Polygon();
	private int dimensionWidth;
	private int dimensionHeight;
	private int chartWidth;
	int chartHeight;
	private int xDelta;
	private int yDelta;
	private int recWidth;
	private int utilXsize;
	private int utilYsize;
	private int utilDeltaHist;
	private int xHistory;
	private int yHistory;
	private int xTitle;
	private int yTitle;
	private int histDeltaLeft;
	private int histDeltaRight;
	private int histDelta;
	private int histXsize;
	private int xUtilDrawing;
	int yUtilDrawing;
	private int utilDrawingXSize;
	private int utilDrawingYSize;
	private int utilDrawingDelta;
	private int xHistDrawing;
	private int yUtilDrawingDelta;
	private int yUtilDrawingEnd;
	private int xHistDrawStart;
	private int xHistDrawEnd;
	int yHistDrawEnd;
	/**
	 * Pixels of bar per percent; with a 120-pixel drawing height it is (120-20)/100 = 1.0.
	 */
	private double ratio;
	/**
	 * Number of samples shown; it is also the plot width in pixels, one sample per column.
	 */
	private int numPoint;
	private IThreshEventSink threshEvent = null;
	private TTData uData = null;
	final int markAdjust = 8;	// Number of pixels to adjust threshold marker
	final String LongDesc = "The Device Property link from TopTools Viewing Alert UI provides more information about the device which generated the threshold event.";

	public TTUtilChart(IThreshEventSink argThreshEvent, IChartMaker chartMaker, String inif) {
		super(chartMaker, inif);
		threshEvent = argThreshEvent;
  }

	public void initializeChart()
	{
		super.init();
		uData = super.getData();
		subTitle = getProperty("subtitle");
		// Non-numeric property text makes parseInt throw here, before any layout is set.
		dimensionWidth = (Integer.parseInt(getProperty("chartwidth")));
		dimensionHeight = (Integer.parseInt(getProperty("chartheight")));
		numPoint = Integer.parseInt(getProperty("numvalues"));

		chartHeight = 120;
		xDelta = 10;
		yDelta = 20;
		recWidth = 31;
		utilXsize = recWidth + 50;
		utilYsize = chartHeight + 20;
		utilDeltaHist = 30;
		xHistory = xDelta+utilXsize + utilDeltaHist;
		yHistory = yDelta;
		xTitle = 13;
		yTitle = 15;
		histDeltaLeft = 25;
		histDeltaRight = 20;
		histDelta = histDeltaLeft + histDeltaRight;
		histXsize = numPoint;
		xUtilDrawing = 20;
		yUtilDrawing = 30;
		utilDrawingXSize = recWidth;
		utilDrawingYSize = chartHeight;
		utilDrawingDelta = 20;
		xHistDrawing = xUtilDrawing + utilDrawingXSize + 2*utilDrawingDelta + 40;
		yUtilDrawingDelta = 5;
		yUtilDrawingEnd = utilDrawingYSize + 15;
		xHistDrawStart = xHistory + histDeltaLeft;
		xHistDrawEnd = xHistDrawStart + histXsize;
		// Bottom of the plot at 120 + 30 = 150, so the plot spans y 30 to 150 and a value v lands
		// at 150 - v*120/100.
		yHistDrawEnd = utilDrawingYSize + yUtilDrawing;
		ratio =	(utilDrawingYSize -20)/100.0;
		cthresh = 90;
		wthresh = 80;
		ithresh = 70;

        // spacer is 12, so the lines start at y 42, 54 and 66; the drag formula maps these back to
        // the initial percents, e.g. 100 - (42-30)*100/120 = 90.
        int spacer = chartHeight / 10;
		Cx1 = xHistDrawStart;
		Cy1 = yUtilDrawing+spacer;
		Cx2 = xHistDrawEnd;
		Cy2 = yUtilDrawing+spacer;
        cmark.addPoint(Cx2,Cy2);
        cmark.addPoint(Cx2+markAdjust,Cy2-markAdjust);
        cmark.addPoint(Cx2+markAdjust,Cy2+markAdjust);
		Wx1 = xHistDrawStart;
        Wy1 = Cy1+spacer;
		Wx2 = xHistDrawEnd;
        Wy2 = Cy2+spacer;
        wmark.addPoint(Wx2,Wy2);
        wmark.addPoint(Wx2+markAdjust,Wy2-markAdjust);
        wmark.addPoint(Wx2+markAdjust,Wy2+markAdjust);
		Ix1 = xHistDrawStart;
        Iy1 = Wy1+spacer;
		Ix2 = xHistDrawEnd;
        Iy2 = Wy2+spacer;
        imark.addPoint(Ix2,Iy2);
        imark.addPoint(Ix2+markAdjust,Iy2-markAdjust);
        imark.addPoint(Ix2+markAdjust,Iy2+markAdjust);

        // Mouse handling starts only once the chart is initialized, because the listeners are
        // added here.
        addMouseListener(new Mouser());
        addMouseMotionListener(new mouseMotion());
	}

	private class Mouser implements MouseListener {

		public void mouseClicked(MouseEvent e)
		{
		}

        public void mousePressed(MouseEvent e)
        {
            if(cmark.contains(e.getPoint()))
                bPressCmark  = true;
            else
            if(wmark.contains(e.getPoint()))
                bPressWmark  = true;
            else
            if(imark.contains(e.getPoint()))
                bPressImark  = true;
        }

        public void mouseReleased(MouseEvent e)
        {
            bPressImark  = false;
            bPressWmark  = false;
            bPressCmark  = false;
        }

		public void mouseEntered(MouseEvent e)
		{
            bEntered = true;
			repaint();
		}

		public void mouseExited(MouseEvent e)
		{
            bEntered = false;
			repaint();
		}
	}

	private class mouseMotion implements MouseMotionListener {
		public void mouseDragged(MouseEvent e)
		{
            if(bPressCmark)
            {
                int yloc = e.getY();
                // Keeps the critical line strictly below the top of the plot and above the warning
                // line, so the lines never cross; an out-of-range drag is ignored, not clamped.
                if( (yloc >= Wy2) || (yloc <= yUtilDrawing))
                    return;

                // The marker moves by the change in y, so its shape is kept.
                int adjust = yloc - Cy2;
                Cy2= yloc;
                Cy1 = Cy2;
                cmark.translate(0, adjust);

        	    // Integer arithmetic gives y 31 a value of 100 - 1*100/120 = 100; several pixels
        	    // can round to one percent, so neighbouring lines may show equal values.
        	    cthresh = 100 - (Cy2 - yUtilDrawing)*100/chartHeight;
            }
            else if(bPressWmark)
            {
                int yloc = e.getY();
                // The warning line stays strictly between the critical and informational lines.
                if( (yloc <= Cy2) || (yloc >= Iy2))
                    return;

                int adjust = yloc - Wy2;
                Wy2= yloc;
                Wy1 = Wy2;
                wmark.translate(0, adjust);

        	    wthresh = 100 - (Wy2 - yUtilDrawing)*100/chartHeight;
            }
            else if(bPressImark)
            {
                int yloc = e.getY();
                // The informational line stays above the plot bottom at 150; y 149 gives 100 -
                // 119*100/120 = 1.
                if( (yloc <= Wy2) || (yloc >= yHistDrawEnd))
                    return;

                int adjust = yloc - Iy2;
                Iy2= yloc;
                Iy1 = Iy2;
                imark.translate(0, adjust);

        	    ithresh = 100 - (Iy2 - yUtilDrawing)*100/chartHeight;
            }

			// Repaints on every drag, even when no marker is held.
			repaint();
        }

		public void mouseMoved(MouseEvent e){}
	}


	public boolean showThreshMarkers() {
		return false;
	}

	public void startRefresh(URL HpOVServerURL) {
		// The samplerate property is scaled by 1000 before it is passed, e.g. 5 becomes 5000.
		super.startDataRefresh(HpOVServerURL, Integer.parseInt(getProperty("samplerate"))*1000, TTData.REF_SINGLE_FIFO);
	}

	public void stopRefresh() {
		super.stopDataRefresh();
	}

	/**
	 * Checks run from most to least severe, so 95 against 90/80/70 raises only the critical event,
	 * and a value below ithresh sends nothing. Since render calls this each time, an event is
	 * raised on every repaint while the value stays high.
	 */
	public void checkThreshold(int val) {
		if (val >= cthresh) {
			String tmpcmsg = (subTitle + " exceeding critical threshold " + val + "%25");
			threshEvent.handleThreshEvent(subTitle, tmpcmsg, LongDesc, IThreshEventSink.THRESH_EVENT_CRITICAL);
		}
		else if (val >= wthresh) {
			String tmpwmsg = (subTitle + " exceeding warning threshold " + val + "%25");
			threshEvent.handleThreshEvent(subTitle, tmpwmsg, LongDesc, IThreshEventSink.THRESH_EVENT_WARNING);
		}
		else if (val >= ithresh) {
			String tmpimsg = (subTitle+" exceeding informational threshold " + val + "%25");
			threshEvent.handleThreshEvent(subTitle, tmpimsg, LongDesc, IThreshEventSink.THRESH_EVENT_INFORMATIONAL);
		}
	}


	public void render(Graphics g) {	// render the bitmap...
		// Index numPoint-1 holds the newest sample, the same one the plot draws at its right edge.
		int currentValue = (int)uData.getValue(numPoint-1);

		g.setColor(lightgray);
		g.fill3DRect(0, 0, dimensionWidth, dimensionHeight, true);
		g.fill3DRect(xDelta, yDelta, xDelta+utilXsize, utilYsize, true);
        g.fill3DRect(xHistory, yDelta, histXsize+histDelta, utilYsize,true);

		// draw title
		g.setColor(titleColor);
		Font oldFont = g.getFont();
		g.setFont(titleFnt);
		g.drawString(subTitle+" History", xTitle, yTitle);
		g.setFont(oldFont);
		g.setColor(Color.black);

		// show histogram of current utilization...
		g.fill3DRect(xUtilDrawing,yUtilDrawing,utilDrawingXSize+2*utilDrawingDelta,utilDrawingYSize,true);
		g.fill3DRect(xHistDrawStart,yUtilDrawing,histXsize,utilDrawingYSize,true);


		g.setColor(lightgreen);
		// Dim bar background of 50 rows two pixels apart, going up from y 135, each split into
		// halves by a 2-pixel gap.
		for (int i = 0; i < (utilDrawingYSize -20) / 2; i++) {
			g.drawLine(xUtilDrawing+utilDrawingDelta, yUtilDrawingEnd - i*2,
				  xUtilDrawing+utilDrawingDelta + recWidth/2, yUtilDrawingEnd - i*2);
			g.drawLine(xUtilDrawing+utilDrawingDelta + recWidth/2+2,yUtilDrawingEnd - i*2,
				  xUtilDrawing+utilDrawingDelta + recWidth, yUtilDrawingEnd - i*2);
		}

 		// Horizontal grid every 10 pixels, 13 lines from y 150 up to 30.
 		for (int i = 0; i <= utilDrawingYSize / 10; i++)
		{
			g.drawLine(xHistDrawStart, yHistDrawEnd - i*10,
				 xHistDrawEnd, yHistDrawEnd - i*10);
		}

 		for (int i = 0; i < histXsize / 10; i++)
			g.drawLine(xHistDrawStart+i*10, yUtilDrawing,
		  		 xHistDrawStart+i*10, yHistDrawEnd);

		g.setColor(Color.green);
		// With ratio 1.0, a value v lights about v/2 rows, so 50% lights 25 of the 50 rows, the
		// topmost at 135 - 48 = 87.
		for (int i = 0; i < currentValue * ratio / 2; i++) {
			g.drawLine(xUtilDrawing+utilDrawingDelta, yUtilDrawingEnd - i*2,
				  xUtilDrawing+utilDrawingDelta + recWidth/2, yUtilDrawingEnd - i*2);
			g.drawLine(xUtilDrawing+utilDrawingDelta + recWidth/2+2, yUtilDrawingEnd - i*2,
				  xUtilDrawing+utilDrawingDelta + recWidth, yUtilDrawingEnd - i*2);

		}

		g.drawString(currentValue+"%", xUtilDrawing+utilDrawingDelta+5, yUtilDrawingEnd+13);

		// show plot of historic utilization...
		g.setColor(lineColor);
		int i;
		int x1, y1;
        int x2, y2;
		int arrPosition;
		// draw the line segments... numPoint - 1 segments!

        arrPosition = numPoint - 1;
		// Walks from the newest sample at the right edge leftward, one pixel per sample; the x2
		// test stops before the left edge, so at most numPoint-1 segments are drawn.
		for (i=0; i<numPoint; i++) {
			x1 = xHistDrawEnd - i;
			y1 = (30+(int)uData.getValue(arrPosition)*utilDrawingYSize/100);
			x2 = xHistDrawEnd - (i+1);
			// At index 0 the same sample is reused, so arrPosition-1 never reads index -1.
			if (arrPosition == 0) {
				y2 = (30+(int)uData.getValue(arrPosition)*utilDrawingYSize/100);
			} else {
				y2 = (30+(int)uData.getValue(arrPosition-1)*utilDrawingYSize/100);
			}
			// Subtracting 30 turns each y back into a height above the plot bottom, e.g. 50% is
			// drawn at 150 - 60 = 90.
			if (x2 > xHistDrawStart)
				g.drawLine(x1,yHistDrawEnd-(y1-30),x2,yHistDrawEnd-(y2-30));
			else
				break;
			arrPosition--;
		}
		g.setColor(Color.red);
		// The lines are always drawn; their labels and markers appear only while the pointer is
		// inside.
		g.drawLine(Cx1,Cy1,Cx2,Cy2);
		if(bEntered)
		{
    		g.drawString(cthresh+"%", xHistory+3, Cy1+5);
    		g.fillPolygon(cmark);
		}

		g.setColor(Color.yellow);
		g.drawLine(Wx1,Wy1,Wx2,Wy2);
		if(bEntered)
        {
    		g.drawString(wthresh+"%", xHistory+3, Wy1+5);
    		g.fillPolygon(wmark);
        }

		g.setColor(Color.blue);
		g.drawLine(Ix1,Iy1,Ix2,Iy2);
	     if(bEntered)
         {
   		    g.drawString(ithresh+"%", xHistory+3, Iy1+5);
    		g.fillPolygon(imark);
         }

		// The check runs after drawing, with the same value the bar shows.
		checkThreshold(currentValue);
	}

	/**
	 * The configured width and height become both the preferred and body size; forceRecompute is
	 * not consulted.
	 */
	public void computeSizes(boolean forceRecompute) {
		bodyRect.x = bodyRect.y = 0; // outer dims
		bodyRect.width = prefWidth = dimensionWidth;
		bodyRect.height = prefHeight = dimensionHeight;
		sizesComputed = true;
	}

	public void reshape(int x, int y, int w, int h) {
		System.out.println("TTUtilChart::reshape");
		// After the parent reshapes, the sizes are reset to the configured dimensions, whatever
		// size was passed.
		super.reshape(x, y, w, h);
		computeSizes(false);
	}
}
