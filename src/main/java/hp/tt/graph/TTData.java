package hp.tt.graph;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

/**
* Stores data values
*/

public class TTData implements ITimerClient {
    /**
     * Negative values select a refresh mode. A non-negative refreshType is the index of the single
     * value that is refreshed.
     */
    public static final int REF_FULL    = -2,
            REF_SINGLE_FIFO = -1;
    int numValues = 1;
    /**
     * This is a NaN, meaning no value has been seen yet. newData and updateStatistics replace it
     * on the first value.
     */
    double maxValue = Double.NaN;
    double minValue = Double.NaN;
    double[] valueArray;
    String[] labelArray;
    String[] seclabelArray;
    String[] xvalueArray;
    Color[] colorArray;
    double[] highwaterArray;

    long refreshPeriod = 0;
    int refreshType = REF_SINGLE_FIFO;
    IDataEventSink refreshListener = null;
    URL refreshURL = null;
    TTTimer refreshTimer = null;

    private PropertyList propList = null;

    /** Get the number of values of this chart */
    public int getNumValues( )
    {
        return numValues;
    }

    /** Update the data for a new frame */
    public void newData( PropertyList props )
    {
        double newval;
        minValue = Double.NaN;
        maxValue = Double.NaN;
        for ( int i = 0; i < numValues; i++ )
        {
            // Missing values read as 0.0. A missing "xvalue" becomes "0", and a missing "slabel"
            // keeps its previous text.
            newval = props.getDblProperty( "value"+(i+1), 0.0 );
            if ( Double.isNaN( maxValue ) || newval > maxValue )
            {
                maxValue = newval;
            }
            if ( Double.isNaN( minValue ) || newval < minValue )
            {
                minValue = newval;
            }
            valueArray[i] = newval;
            // High-water marks only ever rise. newData does not reset them.
            if ( highwaterArray[i] < newval )
            {
                highwaterArray[i] = newval;
            }
            xvalueArray[i] = props.getStrProperty( "xvalue"+(i+1), "0" );
            seclabelArray[i] = props.getStrProperty( "slabel"+(i+1), seclabelArray[i] );
        }
    }

    /** Get Y Value of the indexed position */
    public double getValue( int i ) throws ArrayIndexOutOfBoundsException
    {
        return valueArray[i];
    }

    /** Get Indexed X Value of the indexed position */
    public double getXValue( int i ) throws ArrayIndexOutOfBoundsException
    {
        double result;

        try
        {
            // A null or unparsable string gives 0.
            result = Double.valueOf( xvalueArray[i] ).doubleValue( );
        }
        catch ( NumberFormatException nfe ) { result = 0; }
        catch ( NullPointerException npe ) { result = 0; }

        return result;
    }

    /** Get Date X value of the indexed position, in milliseconds.
    */
    public double getDateXValue( int i ) throws ArrayIndexOutOfBoundsException
    {
        double result;
        try
        {
            String dateStr = xvalueArray[i];
            // Parsed with the Date(String) constructor. A null string or one that is no date gives
            // 0.
            Date val = new Date( dateStr );
            result = val.getTime( );
        }
        catch ( NullPointerException npe ) { result = 0; }
        catch ( IllegalArgumentException iae ) { result = 0; }
        return result;
    }

    /** Get Indexed Label.  If none exists in the property list,
    * then "Value 1", "Value 2" ... etc. is returned.
    */
    public String getLabel( int i ) throws ArrayIndexOutOfBoundsException
    {
        return labelArray[i];
    }

    /** Get Indexed Secondary Label.  If none exists in the property list,
    * then "Value 1", "Value 2" ... etc. is returned.
    */
    public String getSecLabel( int i ) throws ArrayIndexOutOfBoundsException
    {
        return seclabelArray[i];
    }

    /** Get maximum value of data */
    public double getMaxValue( )
    {
        return maxValue;
    }

    /** Get minimum value of data */
    public double getMinValue( )
    {
        return minValue;
    }

    /**
    * Get color of the bar of indexed position.
    * @param i index of color
    */
    public Color getValueColor( int i ) throws ArrayIndexOutOfBoundsException
    {
        return colorArray[i];
    }

    /*
    * When timer is fired, this class is called back
    */
    public synchronized long wakeupCall( )
    {
        // refreshPeriod is returned on every path, including after failures.
        if ( refreshPeriod <= 0 || refreshType == REF_FULL )
        {
            return refreshPeriod;
        }
        try
        {
            // FIFO (-1) always passes. An index refresh runs only if the index is below numValues.
            if ( refreshType < numValues )
            {
                String retstr;
                double newval;
                String whichval = null;
                // FIFO fetches the last slot and shifts the others down. For example, with 3
                // values [a,b,c] and a new value d, the result is [b,c,d] with value1=b, value2=c
                // and value3=d.
                if ( refreshType == REF_SINGLE_FIFO )
                {
                    whichval = "value" + numValues;
                } else {
                    whichval = "value" + (refreshType+1);
                }
                retstr = requestRefresh( whichval );
                // A non-numeric reply throws here, before any value is moved. The exception is
                // swallowed by the catch below, leaving the data unchanged.
                newval = Double.valueOf( retstr ).doubleValue( );
System.out.println( "newval = " + newval );
                if ( refreshType == REF_SINGLE_FIFO )
                {
                    for ( int i = 0; i < numValues - 1; i++ )
                    {
                        valueArray[i] = valueArray[i+1];
                        propList.put( "value" + (i+1), Double.toString( valueArray[i] ) );
                    }
                    valueArray[numValues-1] = newval;
                } else {
                    valueArray[refreshType] = newval;
                }
                propList.put( whichval, Double.toString( newval ) );
                // Update statistics
                updateStatistics( );
                if ( refreshListener != null )
                {
                    refreshListener.handleDataEvent( IDataEventSink.EVT_DATACHANGED, null );
                }
            }
        }
        catch ( Exception e ) { }
        return refreshPeriod;
    }

    /** Get cumulative High Water Mark of indexed value */
    public double getHighWater( int i ) throws ArrayIndexOutOfBoundsException
    {
        return highwaterArray[i];
    }

    /*
    * Start type of data refresh
    * @param refurl URL of refresh data
    * @param refperiod period between refreshes
    */
    public synchronized void startDataRefresh( URL refurl, int refperiod, int reftype, IDataEventSink reflistener )
    {
        refreshURL = refurl;
        refreshPeriod = refperiod;
        refreshType = reftype;
        refreshListener = reflistener;
        refreshTimer.start( refreshPeriod );
    }

    /** Stop data refreshing */
    public synchronized void stopDataRefresh( )
    {
        refreshTimer.stop( );
        refreshURL = null;
        refreshPeriod = 0;
        // Resets the type to 0, not to REF_SINGLE_FIFO.
        refreshType = 0;
        refreshListener = null;
    }

    //-------------------------------------------------//

    private void updateStatistics( )
    {
        // Min and max are taken afresh from the values held now, so a value shifted out no longer
        // counts.
        minValue = Double.NaN;
        maxValue = Double.NaN;
        for ( int i = 0; i < numValues; i++ )
        {
            double newval = valueArray[i];
            if ( Double.isNaN( maxValue ) || newval > maxValue )
            {
                maxValue = newval;
            }
            if ( Double.isNaN( minValue ) || newval < minValue )
            {
                minValue = newval;
            }
            if ( highwaterArray[i] < newval )
            {
                highwaterArray[i] = newval;
            }
        }
    }

    private String requestRefresh( String whichval )
    {
        StringBuffer buf = new StringBuffer( "" );
        int ch;
        BufferedReader br = null;
        BufferedWriter bw = null;

        try
        {
            URL tmpurl = refreshURL;
            if ( whichval != null )
            {
                // The value name is appended as "&dataname=value3", so refreshURL is expected to
                // already carry a query string.
                tmpurl = new URL( refreshURL.toString( ) + "&dataname=" + whichval );
            }
            URLConnection conn = tmpurl.openConnection( );
                System.out.println( "Opening connection:" + tmpurl.toString( ) );
            br = new BufferedReader( new InputStreamReader( conn.getInputStream( ) ) );
            try
            {
                while ( (ch = br.read( )) != -1 )
                {
                    buf.append( (char)ch );
                }
            }
            finally
            {
                br.close( );
            }
            String pair = buf.toString( );
            // Strip a leading "name=" from the reply
            if ( whichval != null )
            {
                // A reply of "value3=42.5" becomes "42.5". The name is stripped only when the
                // reply starts with it.
                int idx = pair.indexOf( "=" );
                if ( pair.indexOf( whichval ) == 0 && idx >= 0 )
                {
                    pair = pair.substring( idx + 1 );
                }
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
        catch ( IOException ioe )
        {
            System.out.println( "ioe" + ioe );
        }
        // On failure this returns "", not what was read so far. wakeupCall then fails to parse it
        // and keeps the values.
        return "";
    }


    /** To be called before building the data model of this chart */
    public void init( PropertyList props )
    {
        // numvalues defaults to 1. Every array is reallocated to that length.
        numValues = props.getIntProperty( "numvalues", 1 );
        valueArray = new double[numValues];
        labelArray = new String[numValues];
        colorArray = new Color[numValues];
        highwaterArray = new double[numValues];
        seclabelArray = new String[numValues];
        xvalueArray = new String[numValues];
        propList = props;
        for ( int i = 0; i < numValues; i++ )
        {
            labelArray[i] = propList.getStrProperty( "label"+(i+1), "Value "+(i+1) );
            colorArray[i] = propList.getColorProperty( "color"+(i+1), Color.black, false );
            // valueArray is freshly allocated, so the default high-water value is 0.0.
            highwaterArray[i] = propList.getDblProperty( "highwater"+(i+1), valueArray[i] );
            seclabelArray[i] = propList.getStrProperty( "slabel"+(i+1), "Value "+(i+1) );
        }
        newData( props );
        // The timer is created here with period 0. Refreshing begins only when startDataRefresh
        // starts it.
        refreshTimer = new TTTimer( this, 0L );
    }
}
