/*
 * Draws a horizontal bar chart of percentages read from applet parameters and lets a page change
 * chart properties, list them and open documents. init builds the number formatters first, then
 * calls createBarCht, which sets the chart's fixed styling. createBarCht uses setBarsParam to set
 * one value, color, label and side label per bar, with each value clamped to 0..100. sinkEvent
 * holds threshold edits in newthresh and newthreshProp, and init applies and clears any pending
 * one. propListReady and getNextProperty share the propNames enumeration and must be called in
 * that order to walk property names.
 */
import hp.tt.graph.IChartEventSink;
import hp.tt.graph.IChartMaker;
import hp.tt.graph.PropertyList;
import hp.tt.graph.TTBarChart;
import hp.tt.graph.TTChart;
import hp.tt.graph.Threshold;

import java.applet.Applet;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;

public class TTHDBar extends Applet implements IChartMaker, IChartEventSink {

    /**
     * Cache of loaded images keyed by source string, created on first use by getCachedImage.
     */
    protected Hashtable imgList = null;

    DecimalFormat decFormatter;

    DecimalFormat labelFormatter;

    TTChart theChart    = null;

    /**
     * Holds the bar count read back from the chart in init, or 1 if that property does not parse.
     */
    private int valsinset  =  4;

    /**
     * -1 means no threshold change is pending; sinkEvent stores an edited threshold value here.
     */
    int newthresh = -1;

    String newthreshProp;

    MediaTracker tracker = null;

    Panel thePanel      = null;

    CardLayout zlay     = null;

    PropertyList propList = null;

    Enumeration propNames = null;


    private TTChart createBarCht(){


        TTChart cht   = new TTBarChart(this,null);
        // Registers this applet so that threshold edits reach sinkEvent.
        cht.setEventSink(this);

        cht.setProperty("chartwidth","400");
        cht.setProperty("chartheight","300");

        cht.setProperty("charttitle","Logical Disk(s)");
        cht.setProperty("charttitlefill","000000");
        cht.setProperty("charttitlefont","Dialog;BOLD;12");

	cht.setProperty("orientation","Horizontal");
        // Zero when the numvalues parameter is missing or not an integer, which makes setBarsParam
        // add no bars.
        int numvalues = getNumOfValues();
        cht.setProperty("numvalues",""+numvalues);

        setBarsParam(cht, numvalues);

        cht.setProperty("barwidthpct","12");
        cht.setProperty("chartframe","None");

        cht.setProperty("daxisscaling","Manual");
        cht.setProperty("daxisscalingmin","0");
        cht.setProperty("daxisscalingmax","100");
        cht.setProperty("daxistitle","Usage");
        cht.setProperty("daxislabelfill","000000");

        cht.setProperty("iaxisscaling","Discrete");
        cht.setProperty("iaxislabelfill","000000");
        cht.setProperty("iaxislabelfont","Dialog;PLAIN;12");

        cht.setProperty("saxislabelfill","000000");
        cht.setProperty("blabelfill","000000");
        cht.setProperty("singlethresh","0");
        cht.setProperty("watermarkcolor","808080");
        cht.setProperty("singlehotzone","1");
        cht.setProperty("editablethresh","0");
        cht.setProperty("backdropcolor","ffffff");

        // Called only after every property is set, so the chart is built from the complete list.
        cht.initializeChart();

        return cht;

    }

    public String getPropertyValue(String propname){
       return theChart.getPropList().getProperty(propname);
    }


    void setBarsParam( TTChart chart, int numofvalues ){

            double value;

	    for ( int i=0; i < numofvalues; i++ ) {

		try {
       		// Parameters are numbered from 1, so loop index i reads value(i+1); a missing or
       		// unparsable value falls through the DecimalFormat parse and ends as 0.0.
       		value = Double.valueOf(getParameter("value"+ (i+1))).doubleValue();

		} catch (Exception ex) {
			try {

				value = decFormatter.parse(getParameter("value"+ (i+1))).doubleValue();

			} catch (Exception ex2) {

				value = 0.0;

			}
		}

           	// Clamps to the 0..100 data axis range set in createBarCht, so 120 becomes 100 and -5
           	// becomes 0.
           	if (value > 100 ) value = 100;
            	else if (value < 0) value = 0;

		String label;
      		try {
      		 	label = getParameter("label"+ (i+1));
		} catch (Exception ex){
			label = "";
		}
                // Stores the value with at most one fraction digit, so 42.37 becomes "42.4"; the
                // side label adds a leading space and a percent sign, giving " 42.4%".
                chart.setProperty("value"+(i+1),getFormattedStr(value,1));
                chart.setProperty("color"+(i+1),"00cc00");
                chart.setProperty("highwarning"+(i+1),"100");
                chart.setProperty("higherror"+(i+1),"100");
                chart.setProperty("label"+(i+1),label);
                chart.setProperty("slabel"+(i+1)," "+getFormattedStr(value,1)+"%");

            }

    }

    public void sinkEvent(int eventType, int elementNum, String elementName, Object element){
        System.out.println("just got fired an event of type " + eventType + ", on element " + elementNum);

        // event type 2: a threshold was changed
        if ( eventType == IChartEventSink.CHTEVT_THRESHEDITED){
            Threshold thresh = (Threshold)element;
            // Kept until init runs again, which writes it back to the chart and resets newthresh
            // to -1.
            newthresh = thresh.getProperty(elementName);
            newthreshProp = elementName;
            System.out.println(elementName+" has a value "+newthresh);

        }

    }


    public void showDocument(String urlstr, String frame) {
	URL url = null;
	try {
		// Relative paths resolve against the page's document base; on a malformed URL, url is
		// still null, so the message prints null.
		url = new URL(getDocumentBase(),urlstr);
		getAppletContext().showDocument(url,frame);
	} catch (MalformedURLException mfe){
		System.out.println("Malformed URL!-"+url);
	}
    }


    public void redoChart(String propname, String propvalue){

	// The case-insensitive string "undefined" removes the property instead of setting it;
	// propvalue must not be null.
	if (propvalue.equalsIgnoreCase("undefined"))
		theChart.removeProperty(propname);

	else theChart.setProperty(propname,propvalue);

       	// Reinitialises, recomputes sizes, then repaints, so the change shows with an updated
       	// layout.
       	theChart.init();

       	theChart.computeSizes(true);

       	theChart.repaint();

    }

    public MediaTracker getMediaTracker(){
        return tracker;
    }


    public Image getCachedImage(String src) {
	Image img = null;
	if (imgList == null) {
		imgList = new Hashtable();
	}
	// Each src is loaded once through getImage against the document base and later served from the
	// cache.
	img = (Image) imgList.get(src);
	if (img == null) {
		img = getImage(getDocumentBase(),src);
		imgList.put(src, img);
	}
	return img;
    }

    public URL getBaseURL() {
        return getDocumentBase();
    }

    public Dimension getSize() {
        Dimension size = super.getSize();
        // Reports 20 pixels less than the real size in each dimension, so 420x320 becomes 400x300.
        return new Dimension(size.width-20, size.height-20);
    }

    private String getFormattedStr(double val, int ndecs){

        // Uses the default locale, so the grouping and decimal separators follow it.
        NumberFormat df = NumberFormat.getInstance();
        df.setMaximumFractionDigits(ndecs);
        df.setMinimumFractionDigits(0);
        return df.format(val);

    }


   /**
    * It retrieves the number of values from the html file.
    *
    * @return int (the number of values to display)
    */
    int getNumOfValues(){

        int numofvalues =  0;
        try {

            // Integer.parseInt also throws NumberFormatException on a null parameter, so an absent
            // numvalues yields 0 as well.
            numofvalues = Integer.parseInt(getParameter("numvalues"),10);

        } catch (Exception ex){
           numofvalues = 0;
        }

        return numofvalues;
    }


    public void init(){

	// Must exist before createBarCht, because setBarsParam uses it as its fallback parser.
	decFormatter = new DecimalFormat("0.00");
	decFormatter.setMaximumFractionDigits(3);
	decFormatter.setMinimumFractionDigits(0);

        labelFormatter = new DecimalFormat("0.0");
        labelFormatter.setMaximumFractionDigits(1);
        labelFormatter.setMinimumFractionDigits(0);

        theChart = createBarCht();

        // Created after the chart, so getMediaTracker returns null while createBarCht runs.
        tracker = new MediaTracker(this);

        if (theChart == null) {
            stop();
            return;
        }

        // Card layout with a single card named chart1, which holds the panel wrapping the chart.
        zlay = new CardLayout(0, 0);
        setLayout(zlay);

        thePanel = new Panel();
        thePanel.add("Center", theChart);
        add("chart1", thePanel);

        setBackground(Color.white);
        zlay.show(this,"chart1");

        try {
            // Reads back the count that createBarCht stored from getNumOfValues.
            valsinset = Integer.parseInt(theChart.getProperty("numvalues"));
        } catch (NumberFormatException nfe){
            valsinset = 1;
        }

        // Apply a threshold change that is still pending.
        if (newthresh >= 0 ){
                theChart.setProperty(newthreshProp,String.valueOf(newthresh));
                newthresh = -1;
        }


    }

    public String propListReady(){

        // Captures the names enumeration for getNextProperty; the method returns the result as the
        // string "true" or "false".
        propList  = theChart.getPropList();

        propNames = propList.propertyNames();

	 if ( propList != null)
            return "true";
	 else
            return "false";

    }

    public String getNextProperty(){
	 // Returns the next name, or "" once the names run out; propNames is then cleared, so every
	 // later call returns "" until propListReady is called again.
	 if ( propNames !=  null && propNames.hasMoreElements() )
           return (String)propNames.nextElement();
	 else{
           propNames = null;
	   return "";
	 }
    }

}
