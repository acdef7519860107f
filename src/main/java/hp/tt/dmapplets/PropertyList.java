package hp.tt.dmapplets;

import java.awt.Color;
import java.awt.Font;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
This class is akin to java.util.Properties. It has a few extra statements
in getProperty for building chart objects in a declarative manner.
If the thing its is called on has a reference to an IChartMaker,
it will search the IChartMakers HTML parameters to fill all requests
for a parameter.
*/

public class PropertyList extends Properties {

  IChartMaker chartMaker = null;
  
  
  /**
   * Own entries win; the chart maker's HTML parameters are asked only when the key is absent, and
   * null comes back if neither has it.
   */
  public String getProperty(String what)
  {
    String val = super.getProperty(what);
    if (null == val && chartMaker != null) {
      val = chartMaker.getParameter(what);
    }
    return val;
  }





    public String getStrProperty(String param,
				 String dflt)
    {
	String val = getProperty(param);
	if (null == val)
	    val = dflt;
	return val;
    } // getStrProperty


    /**
     * Read failures are swallowed, so the list may be empty but still falls back to the chart
     * maker's parameters. A null initstr takes the "initstr" parameter instead.
     */
    public PropertyList(IChartMaker cm, String initstr) {
	
	super();
	chartMaker = cm;
	

        try {

	    String propfn = (initstr == null) ?
		chartMaker.getParameter("initstr") :
		initstr;

	    String local = "local:";

	    boolean islocal = false;
	    // A "local:" prefix reads a local file, e.g. "local:chart.props" opens "chart.props";
	    // otherwise the name resolves against the base URL.
	    if (propfn.startsWith(local)) {
		islocal = true;
		propfn = propfn.substring(local.length());
	    }

	    InputStream theIStream = null;
	    if (islocal) {
		theIStream = new FileInputStream(propfn);
	    } else {
		URL linkURL = new URL(chartMaker.getBaseURL(), propfn);

		theIStream = linkURL.openStream();
	    }

	    try {
		load(theIStream);
	    } finally {
		theIStream.close();
	    }

	} // try reading the property file

	catch (NullPointerException npe) {
	    // ha ha, just ignore this.
	} catch (MalformedURLException mfe) {
	} catch (IOException ioe) {
	}


    }


    public int getIntProperty(String param,
			      int dflt) {
	int val = 0;

	// A missing or non-numeric value yields dflt.
	try {
	    val = Integer.parseInt(getProperty(param));
	} catch (NumberFormatException nfe) {
	    val = dflt;
	} catch (NullPointerException npe) {
	    val = dflt;
	}


	return val;
    } // getIntProperty



    public double getDblProperty(String param,
					   double dflt) {
	double val = 0;

	// A missing or non-numeric value yields dflt.
	try {
	    val = Double.valueOf(getProperty(param)).doubleValue();
	} catch (NumberFormatException nfe) {
	    val = dflt;
	} catch (NullPointerException npe) {
	    val = dflt;
	}

	return val;

    } // getDoubleProperty




    public Date getDateProperty(String param,
				Locale loc,
				Date defval) {

	Date val;

	try {
	    String dateStr = getProperty(param);
	    val = new Date(dateStr);
	} catch (NullPointerException npe) {
	    val = defval;
	} catch (IllegalArgumentException iae) {
	    val = defval;	// missing, or not a date
	}

	return val;

    } // getDateProperty




    /**
      expects a string like "Helvetica;bold;20". If not defined or if anything
      hoses or smells like a hose, keep the default
    */
    public Font getFontProperty(String param,
				Font dflt) {

	Font val = dflt;

	try {

	  String strval = getProperty(param);
	  StringTokenizer stok = new StringTokenizer(strval, ";");

	  String fontface = stok.nextToken();

	  String fontstyle = stok.nextToken();

	  String fontsize = stok.nextToken();

	  // Only "bold", in any case, gives BOLD; every other style gives PLAIN. Tokens after the
	  // third are ignored.
	  val = new Font(fontface,
			 fontstyle.equalsIgnoreCase("BOLD") ?
			 Font.BOLD :
			 Font.PLAIN,
			 Integer.parseInt(fontsize));

	} catch (NullPointerException npe) {
	    ; // option not defined, keep val as dflt
	} catch (NoSuchElementException nse) {
	    ; // garbled string, keep val as dflt
	} catch (NumberFormatException nfe) {
	    ; // garbled string, keep val as dflt
	}

	return val;


    } // getFontProperty







    /**
       param	name of property
       list  list of word to integer pairs to lookup.
       If unfound or null, map to dflt
    */
    public int getWordProperty(String param,
			       Hashtable list,
			       int dflt) {
    
	String val = getProperty(param);

	// Lookup is exact and case-sensitive; the table's values must be Integer.
	if (val != null && val.length() > 0 && list.containsKey(val)) {
	    Integer ival = (Integer)list.get(val);

	    return ival.intValue();
	}

	return dflt;
  }







    /**
       param	name of property
        dflt  default color
       selected if true, use the highlight color appended after ';'
    */
    public Color getColorProperty(String param,
				  Color dflt,
				  boolean selected) {
    
        int i = 0;
	int c[] = { 0, 0, 0 };
	String colStr = getProperty(param);

	if (colStr == null)
	    return dflt;

	// With selected, "FF0000;00FF00" yields 00FF00; without a ';' the whole string is used.
	if (selected) {
	    // found ';' separated selected color after unselected
	    if ((i = colStr.indexOf(';')) >= 0) {
		colStr = colStr.substring(i + 1);
	    }

	}

	// Reads the first six characters as RRGGBB hex, e.g. "FF8000" gives (255,128,0). When not
	// selected, any ";..." suffix is ignored. A shorter or non-hex value gives dflt.
	try {
	    for (i = 0;i < 6;i+=2) {
		String compt = colStr.substring(i, i + 2);

		c[i/2] = Integer.parseInt(compt, 16);

	    }
	} catch (StringIndexOutOfBoundsException sie) {
	    return dflt;	// too short
	} catch (NumberFormatException nfe) {
	    return dflt;	// not hex
	}

    return new Color(c[0], c[1], c[2]);

  } // getColorProperty



} // class PropertyList
