/*
 * Holds a named series of numeric values, each with a label, colour, secondary label, x value and
 * high-water mark, read from a PropertyList and optionally refreshed over HTTP. init must run
 * first: it sizes every array from "numvalues", fills the per-value settings, loads the values
 * through newData and creates the timer. startDataRefresh stores the URL, period, refresh type and
 * listener and starts that timer, whose wakeupCall runs refreshOnce while the period is positive.
 * refreshOnce fetches all values or one, writes them into valueArray and back into the shared
 * PropertyList, recomputes min, max and high-water marks, then notifies the listener.
 */
package hp.tt.dmapplets;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Properties;

	public class TTData implements ITimerClient
{
    /**
     * Read from "datasetname" (default "Data") and posted as the dataset name in a full refresh.
     */
    String  dataName;
    /**
     * Length of every per-value array once init has run.
     */
    int numValues=1;
    
    double maxValue=Double.NaN; // NaN marks an unset maximum
    double minValue=Double.NaN;
    double valueArray[];
    String labelArray[];
    String seclabelArray[];
    String xvalueArray[];
    Color  colorArray[];
    /**
     * Only ever raised, by newData and updateStatistics, never lowered.
     */
    double highwaterArray[];
    
    
    /**
     * Zero means wakeupCall fetches nothing.
     */
    long  refreshPeriod = 0;
    /**
     * Either one of the two negative constants below or a value index from 0 to numValues-1.
     */
    int refreshType = REF_SINGLE_FIFO;	// See constants for the different behaviours
    IDataEventSink refreshListener = null;
    URL           refreshURL = null;
    TTTimer       refreshTimer=null;
    /**
     * Negative so neither can clash with a value index.
     */
    public static final int REF_SINGLE_FIFO = -1 ;
    public static final int REF_FULL = -2;

   
       
	/**
	 * The list passed to init; refreshes write fetched values back into it under
	 * "value1".."valueN".
	 */
	private PropertyList propList=null;

    public int getNumValues() 
    { 
        return numValues;
    }
    


    /**
     * Needs the arrays from init. Keys are 1-based: for numValues 3 it reads value1..value3
     * (missing ones count as 0.0), so values 3, 7, 5 give min 3 and max 7.
     */
    public void newData(PropertyList props)
    {
        minValue=Double.NaN; // NaN marks an unset value
        maxValue=Double.NaN;
        for (int i=0; i<numValues; i++) 
        {
            double newval = props.getDblProperty("value"+(i+1),0.0);
            if (Double.isNaN(maxValue)||newval>maxValue) maxValue=newval;
            if (Double.isNaN(minValue)||newval<minValue) minValue=newval;
            valueArray[i] = newval;        
            if (highwaterArray[i]<newval) highwaterArray[i]=newval;
            // A missing xvalue becomes "0", while a missing slabel keeps the current secondary
            // label.
            xvalueArray[i] = props.getStrProperty("xvalue"+(i+1),"0");
            seclabelArray[i] = props.getStrProperty("slabel"+(i+1),seclabelArray[i]);
        }
    }
    /**
     * Sends a POST body when whichvals is given and parses the reply as Java properties. A failure
     * before the Properties object exists returns null; a failure while reading returns what was
     * loaded so far.
     */
    private Properties requestMultiParmRefresh(URL refurl, String whichvals)
    {
        Properties props=null;
        BufferedWriter bw = null;
        try 
        {
            System.out.println( "refurl="+refurl.toString() );
            URLConnection conn = refurl.openConnection();
            if (whichvals!=null) 
            {
                conn.setDoOutput(true);
                // For the dataset name "My Data" this posts
                // "datasetname=My%20Data&itemnames=value1,value2".
                String parms="datasetname="+encodeUrlParm(getDataName())+"&itemnames="+encodeUrlParm(whichvals);
                System.out.println("posting parameters=\""+parms+"\"");
                // The body is written and closed before getInputStream, because the request must
                // be complete before the reply is read.
                bw = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()));
                try {
                    bw.write(parms);
                } finally {
                    bw.close();
                }
                bw=null;
            }
            props = new Properties();
            InputStream theistrm=conn.getInputStream();
            System.out.println("Got the input stream from the connection.");
            try {
                props.load(theistrm);
            } finally {
                theistrm.close();
            }
            System.out.println("finished reading from the input stream.");
        }
        catch ( NullPointerException npe )
        {
            System.out.print( "npe" );
        }
        catch ( MalformedURLException mfe )
        {
            System.out.println( "mfe" );
        }
        catch( IOException ioe ) 
        {
            System.out.println( "ioe"+ioe );
        }
        return props;
    }
    public double  getValue(int i) throws ArrayIndexOutOfBoundsException
    {
        return valueArray[i];
    }

    /**
     * Parses the stored text; a null or non-numeric entry gives 0, so "2.5" gives 2.5 and "abc"
     * gives 0.
     */
    public double  getXValue(int i) throws ArrayIndexOutOfBoundsException
    {
        double result=0;
        try
        {
            result= Double.valueOf(xvalueArray[i]).doubleValue();
        }
        catch (NumberFormatException nfe)
        {
            result=0;
        }
        
        catch (NullPointerException npe)
        {
            result=0;
        }
        return result;
    }

    public double 	getMinValue()
    {
        return minValue;
    }

    public Color  getValueColor(int i) throws ArrayIndexOutOfBoundsException
    {
        return colorArray[i];
    }

	// This is used by the internal timer; do not call directly
	// it calls refreshOnce()
	public synchronized long wakeupCall()
	{
		if (refreshPeriod>0)
			refreshOnce(refreshURL, refreshType, refreshListener);
        return refreshPeriod;
	}

    // Attempt to run only one time
	public synchronized void refreshOnce(URL refurl, int reftype, IDataEventSink refsink)
	{
		String retstr;
		double newval;
        if (reftype==REF_FULL)
        {
            // For numValues 3 this requests "value1,value2,value3".
            StringBuffer vals=new StringBuffer("");
            for (int i=0;i<numValues;i++) 
            {
                vals.append("value"+(i+1));
                if (i<numValues-1) vals.append(",");
            }
            Properties props=requestMultiParmRefresh(refurl,vals.toString());
            // Each entry is handled alone, so a missing, empty or unparsable one leaves just that
            // slot unchanged; with a null reply every lookup fails and no slot changes.
            for (int i=0; i<numValues; i++)
                try 
                {
                    String newvalstr= (String) props.get( "value"+(i+1) );
                    if (newvalstr!=null&&newvalstr.length()>0)
                    {
                        newval = Double.valueOf(newvalstr).doubleValue();
                        valueArray[i]=newval;
                        propList.put("value"+(i+1),Double.toString(newval));
                    }
                }
                catch (Exception e){}
            // Runs and fires the event even if no value changed.
            updateStatistics();
            if (refsink!=null) refsink.handleDataEvent(IDataEventSink.EVT_DATACHANGED,null);
        }
        else
            try 
            {
                    
                // Both negative constants pass this test; an index at or above numValues is
                // skipped without a fetch or event.
                if (reftype<numValues)
                {
                    String whichval=null;
                    if (reftype==REF_SINGLE_FIFO) whichval="value"+numValues; // FIFO mode fetches the newest (last) value
                                            else  whichval="value"+(reftype+1);
                    retstr=requestRefresh(refurl, whichval);
                    // A non-numeric reply, including the "" returned on failure, throws here, so
                    // no value changes and no event fires; surrounding whitespace such as a
                    // trailing newline is accepted.
                    newval=Double.valueOf(retstr).doubleValue();
                    System.out.println("newval = "+newval);
                
                    if (reftype==REF_SINGLE_FIFO)
                    {
                        // Shifts left one place: with values [1,2,3] and a new 4 the array becomes
                        // [2,3,4], and value1 and value2 are updated as it moves.
                        for (int i=0; i<numValues-1; i++)
                        {
                            valueArray[i]=valueArray[i+1];
                            propList.put("value"+(i+1),Double.toString(valueArray[i]));
                        }
                        valueArray[numValues-1]=newval;
                    }
                    else valueArray[reftype]=newval;
                    // In FIFO mode whichval names the last slot, so this stores the newest value
                    // there.
                    propList.put(whichval,Double.toString(newval));
                    updateStatistics();
                    if (refsink!=null) refsink.handleDataEvent(IDataEventSink.EVT_DATACHANGED,null);
                }
            }
            catch ( Exception e )
            {
            }
	}
        
    /**
     * Parses the x value with the Date(String) constructor and returns milliseconds since the
     * epoch; unparsable or null text gives 0.
     */
    public double getDateXValue(int i) throws ArrayIndexOutOfBoundsException
    {
        double result=0;
        try
        {
            String dateStr=xvalueArray[i];
            Date val=new Date(dateStr);
            result=val.getTime();
        }
        catch (NullPointerException npe)
        {
            result=0;
        }
        catch (IllegalArgumentException iae)	// not a date, e.g. the default "0"
        {
            result=0;
        }
        return result;
    }    
    public double 	getMaxValue()
    {
        return maxValue;
    }

    private void updateStatistics()
    {
        // Min and max are taken afresh from the values held now, so a value shifted out no longer
        // counts.
        minValue=Double.NaN;
        maxValue=Double.NaN;
        for (int i=0; i<numValues; i++)    
        {
            double newval = valueArray[i];
            if (Double.isNaN(maxValue)||newval>maxValue) maxValue=newval;
            if (Double.isNaN(minValue)||newval<minValue) minValue=newval;
            // High-water marks are kept across refreshes even though min and max are recomputed.
            if (highwaterArray[i]<newval) highwaterArray[i]=newval;
        }
    }

              
    /**
     * Escapes only space, &, =, +, % and #, each as % plus its lowercase hex code, so "a b&c"
     * becomes "a%20b%26c"; every other character is copied unchanged.
     */
    public static String encodeUrlParm(String in)
    {
        String szChars=" &=+%#";
        String out="";
        for (int i=0;i<in.length();i++)
        {
            char ch=in.charAt(i);
            int idx=szChars.indexOf(ch);
            if (idx>=0)
            {
                out+="%"+Integer.toHexString(ch);
                //   + is a special character that some web servers decode as a space so it needs to be escaped.
            }
            else out+=ch;
        }
        return out;        
    }


    
	public double 	getHighWater(int i) throws ArrayIndexOutOfBoundsException
    {
		return highwaterArray[i];
    }
    
	
	/**
	 * refreshTimer is created in init, so init must have run first.
	 */
	public synchronized void 	startDataRefresh(URL refurl, int refperiod, int reftype, IDataEventSink reflistener)
	{
		refreshURL=refurl;
		refreshPeriod=refperiod;
        refreshType=reftype;
		refreshListener=reflistener;
        refreshTimer.start(refreshPeriod);
	}
    
	/**
	 * refreshType is reset to 0, which names index 0, but with the period at 0 wakeupCall makes no
	 * fetch.
	 */
	public synchronized void 	stopDataRefresh()
	{
        refreshTimer.stop();
		refreshURL=null;
		refreshPeriod=0;
        refreshType=0;
		refreshListener=null;
	}

    /**
     * The arrays must exist before newData fills them and before the timer is created.
     */
    public void init(PropertyList props)
    {
        dataName = props.getStrProperty("datasetname", "Data");
        numValues = props.getIntProperty("numvalues",1);
        valueArray =new double[numValues];
        labelArray =new String[numValues];
        colorArray = new Color[numValues];
        highwaterArray=new double[numValues];
        seclabelArray =new String[numValues];
        xvalueArray =new String[numValues];
        propList=props;
        for (int i=0; i<numValues; i++)
        {
            labelArray[i] = propList.getStrProperty("label"+(i+1), "Value "+(i+1));
            colorArray[i] = propList.getColorProperty("color"+(i+1), Color.black,false);
            // valueArray still holds zeros here, so the default high-water mark is 0.0; newData
            // then raises it to the loaded value if higher.
            highwaterArray[i] = propList.getDblProperty("highwater"+(i+1),valueArray[i]);
            seclabelArray[i] = propList.getStrProperty("slabel"+(i+1), "Value "+(i+1));
        }
        newData(propList);
        refreshTimer=new TTTimer(this,0L);
    }

 
	/**
	 * Sends a GET with "&dataname=" and the encoded value name appended to the URL, and reads the
	 * whole reply as text.
	 */
	private String requestRefresh(URL refurl, String whichval)
	{
		StringBuffer buf = new StringBuffer("");
		BufferedReader br = null;
        BufferedWriter bw = null;
		try 
		{
            URL tmpurl=refurl;
            // Only the value name is encoded; the '&' and '=' that join it stay as they are.
            if (whichval!=null) tmpurl=new URL(refurl.toString()+"&dataname="+encodeUrlParm(whichval));
            URLConnection conn = tmpurl.openConnection();
            System.out.println("Opening connection:"+tmpurl.toString());
            br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            int ch;
            try {
                while ((ch=br.read()) != -1) buf.append((char) ch);
            } finally {
                br.close();
            }
            String pair=buf.toString();
            // A reply such as "value3=42.5" is cut to "42.5"; a reply not starting with the name
            // is returned whole.
            if (whichval!=null)
            {
                int idx=pair.indexOf("=");
                if (pair.indexOf(whichval)==0&&idx>=0) pair=pair.substring(idx+1);
            }
            return pair;
		}
		catch ( NullPointerException npe )
		{
			System.out.print( "npe" );
		}
		catch ( MalformedURLException mfe )
		{
			System.out.println( "mfe" );
		}
		catch( IOException ioe ) 
		{
			System.out.println( "ioe"+ioe );
		}
 
        // On failure this returns "", which is no number, so nothing is taken from a broken reply.
        return "";
	}

	public String 	getLabel(int i) throws ArrayIndexOutOfBoundsException
    {
		return labelArray[i];
    }

	public String  getSecLabel(int i) throws ArrayIndexOutOfBoundsException
    {
		return seclabelArray[i];
    }
    public String 	getDataName()
    {
        return dataName;
    }
}
