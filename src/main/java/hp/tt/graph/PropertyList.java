/*
 * Loads chart properties either from a local file or from a URL relative to the chart maker's base
 * URL, and reads them back as typed values with defaults. Every typed getter goes through
 * getProperty, which falls back to the chart maker's parameters when a key is missing from the
 * loaded set. The typed getters return their default when a value is absent or can't be parsed.
 */
package hp.tt.graph;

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

public class PropertyList extends Properties {
   IChartMaker chartMaker = null;

   /**
    * A key missing from the loaded set is looked up as a maker parameter; the result is null only
    * when neither has it, or when no maker is set.
    */
   public String getProperty(String name) {
      String val = super.getProperty(name);
      if (val == null && chartMaker != null) {
         val = chartMaker.getParameter(name);
      }
      return val;
   }

   public String getStrProperty(String name, String dflt) {
      String val = getProperty(name);
      if (val == null) {
         return dflt;
      }

      return val;
   }

   public PropertyList(IChartMaker maker, String inif) {
    	    			
	  chartMaker = maker;
      // A missing name or maker, a bad URL or an I/O error is swallowed, so the list keeps
      // whatever was loaded before the failure.
      try {
         // With no file name given, the name comes from the maker's initstr parameter; a "local:"
         // prefix is stripped and selects a file path, and any other name resolves against the
         // base URL.
         String propfn = inif == null ? chartMaker.getParameter("initstr") : inif;
         String local = "local:";
         boolean islocal = false;
         if (propfn.startsWith(local)) {
            islocal = true;
            propfn = propfn.substring(local.length());
         }
         InputStream theIStream = null;
         if (islocal) {
            theIStream = new FileInputStream(propfn);
         }
         else {
            URL linkURL = new URL(chartMaker.getBaseURL(), propfn);
            theIStream = linkURL.openStream();
         }
         // The stream is closed even when load fails.
         try {
            load(theIStream);
         }
         finally {
            theIStream.close();
         }
      }
      catch (NullPointerException npe) {
      }
      catch (MalformedURLException mfe) {
      }
      catch (IOException ioe) {
      }
   }

   public int getIntProperty(String name, int dflt) {
      int val;
      try {
         // A missing or non-integer value yields dflt.
         val = Integer.parseInt(getProperty(name));
      }
      catch (NumberFormatException nfe) {
         val = dflt;
      }
      catch (NullPointerException npe) {
         val = dflt;
      }
      return val;
   }

   public double getDblProperty(String name, double dflt){
      double val;
      try {
         // A missing value or one that is not a number yields dflt.
         val = (Double.valueOf(getProperty(name))).doubleValue();
      }
      catch (NumberFormatException nfe) {
         val = dflt;
      }
      catch (NullPointerException npe) {
         val = dflt;
      }
      return val;
   }

   public Date getDateProperty(String name, Locale loc, Date dflt) {
      Date val;
      try {
         String dateStr = getProperty(name);
		// Parsed by the Date(String) constructor; a missing or unparseable string yields dflt.
		val = new Date(dateStr);
      }
      catch (NullPointerException npe) {
         val = dflt;
      }
      catch (IllegalArgumentException iae) {   // missing, or not a date
         val = dflt;
      }
      return val;
   }

   public Font getFontProperty(String name, Font dflt) {
      Font val = dflt;
      try {
         String strval = getProperty(name);
         // Expects face;style;size, so "Serif;BOLD;12" gives a 12-point bold Serif. Any style
         // other than BOLD gives plain, and fewer than three fields or a non-numeric size yield
         // dflt.
         StringTokenizer stok = new StringTokenizer(strval, ";");
         String fontface = stok.nextToken();
         String fontstyle = stok.nextToken();
         String fontsize = stok.nextToken();
         val = new Font(fontface, (fontstyle.equalsIgnoreCase("BOLD") ?
                                   Font.BOLD : Font.PLAIN), Integer.parseInt(fontsize));
      }
      catch (NullPointerException npe) {
         val = dflt;
      }
      catch (NoSuchElementException nse) {
         val = dflt;
      }
      catch (NumberFormatException nfe) {
         val = dflt;
      }
      return val;
   }

   public int getWordProperty(String name, Hashtable list, int dflt) {
      int val = dflt;
      String val2 = getProperty(name);
      if (val2 != null) {
         // A null or empty value, or one that is not a key in list, keeps dflt; the values in list
         // are cast to Integer.
         if (val2.length() > 0) {
            if (list.containsKey(val2)) {
               Integer ival = (Integer)list.get(val2);
               val = ival.intValue();
            }
         }
      }
      return val;
   }

   public Color getColorProperty(String name, Color dflt, boolean selected) {
      int[] c = {0, 0, 0};
      String colStr = getProperty(name);
      if (colStr == null) {    // default
         return dflt;
      }
      int i = 0;
      // When selected, only the text after the first semicolon is used, so "FF0000;00FF00" gives
      // 00FF00. Without a semicolon, the whole string is used in both cases.
      if (selected && (i = colStr.indexOf(';')) >= 0) {
         colStr = colStr.substring(i + 1);
      }
      try {
         // The first six characters are read as three hex pairs, so 1A80FF gives red 26, green 128
         // and blue 255. Fewer than six characters or a non-hex pair yields dflt, and any extra
         // characters are ignored.
         for (i = 0; i < 6; i += 2) {
            String compt = colStr.substring(i, i + 2);
            c[i / 2] = Integer.parseInt(compt, 16);
         }
      }
      catch (StringIndexOutOfBoundsException sie) {   // too short
         return dflt;
      }
      catch (NumberFormatException nfe) {   // not hex
         return dflt;
      }
      return new Color(c[0], c[1], c[2]);
   }
}
