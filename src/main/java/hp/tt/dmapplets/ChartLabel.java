package hp.tt.dmapplets;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.StringTokenizer;

/*
============================================================================
class ChartLabel
----------------------------------------------------------------------------
An instance of this class displays a possibly multi-line label on a chart,
optionally built from format strings wrapped around the label text.
----------------------------------------------------------------------------
*/

public class ChartLabel extends ChartObj
{
  private static int GAPX = 2; // horizontal space between text and boundary
  private static int GAPY = 5;

  /**
   * This is true when the label is placed at a point and sized from its text. It is false when the
   * label is placed in a box given by setLocation(x,y,w,h).
   */
  protected boolean simpleLab = true;

  protected int numLines = 1;

  protected String labels[] = null;

  // Format strings, one per line
  protected int numFmts = 1;

  protected String fmtStrs[] = null;

  // Further appearance parameters
  protected Font labelFont = null;
  protected Color labelColor = Color.black;

  // Derived geometric parameters
  protected int lineHeight = 0;
  /**
   * Per-line offsets from objX and objY, set by measureLabel.
   */
  protected int adjx[] = null, adjy[] = null;
  protected int ascent = 0;
  /**
   * Per-line horizontal padding, whose sign depends on justification.
   */
  private int gapx[] = null;

//============================================================================
  /* Set the bounding box within which the label is aligned. */
//----------------------------------------------------------------------------

  public void setLocation(int x, int y, int w, int h)
  {
    objX = x;
    objY = y;
    objW = w;
    objH = h;
    // setLabel resets objW and objH to the text size, so a box must be set after the label text.
    simpleLab = false;
  }

  private String getPost(String fmtstr)
  { String val = "<data>";
    String poststr;
    // The suffix is taken after the last "<data>", while the prefix is taken before the first. For
    // "a<data>b<data>c" the prefix is "a" and the suffix is "c", so "b" is dropped.
    int first = fmtstr.lastIndexOf(val);
    if ( first >= 0 )
    {
      first += val.length();
      poststr = fmtstr.substring(first);
    }
    else poststr = "";
    return poststr;
  }

//============================================================================
  /* Set the label text from the named property, falling back to the property
     name itself if the property is not set.
  */
//----------------------------------------------------------------------------

  public void setContent(PropertyList propList, String propname)
  {
    // If the property is not set, its name is shown as the label.
    String lab = propList.getStrProperty(propname,propname);
    setLabel(lab);
  }

//============================================================================
/* Draw a box around the label.
*/
//----------------------------------------------------------------------------

  public void renderBox(Graphics g)
  {
    g.setColor(Color.black);
    // The box is placed with the first line's offsets.
    g.drawRect(objX+adjx[0]+gapx[0],objY+adjy[0],
               objW,objH);
  }

//============================================================================
  /* Constructor. Set parent object */
//----------------------------------------------------------------------------

  ChartLabel(IChartObjParent pop)
  {  super(pop);
  }

//============================================================================
  /* Constructor. Set parent object, font, color and label text. */
//----------------------------------------------------------------------------

  ChartLabel(IChartObjParent pop, String lab, Font lfont, Color lcolor)
  {
    super(pop);
    setFont(lfont);
    setColor(lcolor);
    setLabel(lab);
  }

//============================================================================
  /* Constructor. Set parent object, font, color and format string. */
//----------------------------------------------------------------------------

  ChartLabel(IChartObjParent pop, Font lfont,Color lcolor, String fmtstr)
  {
    super(pop);
    setFont(lfont);
    setColor(lcolor);
    setFormatStr(fmtstr);
  }

//============================================================================
  /* Sets the label color. */
//----------------------------------------------------------------------------

  public void setColor(Color lcolor)
  {
    labelColor = lcolor;
  }

//============================================================================
  /* Sets the format strings, if any. Each line of the format string may contain
     the substring "<data>", which gets replaced by the actual data. If a line
     has no such substring, the whole line is used as a prefix.
     Should be called before setting the label.
  */
//----------------------------------------------------------------------------

  public void setFormatStr(String fmtstr)
  {
    // A null format string keeps whatever format strings are already set.
    if (fmtstr == null) return;

    // StringTokenizer skips empty tokens, so blank lines do not count as formats. setLabel reads
    // fmtStrs, so this must be called first.
    StringTokenizer stk = new StringTokenizer(fmtstr,"\n");
    numFmts = stk.countTokens();
    fmtStrs = new String[numFmts];
    int i = 0;
    while ( stk.hasMoreTokens() )
    {
      fmtStrs[i] = stk.nextToken();
      i++;
    }
  }

//============================================================================
  /* Measure the label. */
//----------------------------------------------------------------------------

  public void measureObj(int x, int y, int w, int h,
                         int alignment, int justification)
  {
    setLocation(x,y,w,h);
    setAlignment(alignment,justification);
    measureLabel();
  }

//============================================================================
  /* Get width of the widest line in the label, plus any gap. */
//----------------------------------------------------------------------------
  private int getWidest()
  {
    FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(labelFont);
    int width = 0;
    int widest = 0;
    for (int i=0; i<numLines; i++)
    {
      width = fm.stringWidth(labels[i]);
      if (width > widest) widest = width;
    }
    // GAPX is added on each side, e.g. a widest line of 50 gives 54.
    return widest+2*GAPX;
  }

//============================================================================
  /* Sets the label font. Should probably call only before measuring the label. */
//----------------------------------------------------------------------------

  public void setFont(Font lfont)
  {
    labelFont = lfont;
  }

//============================================================================
  /* Calculate the offsets of the individual lines of the label from its
     alignment and justification. */
//----------------------------------------------------------------------------

  public void measureLabel()
  {
    FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(labelFont);
    int i,diffx, diffy, strWidth;
    // A point-placed label is aligned around the point itself. A boxed label is aligned within its
    // box.
    diffx = simpleLab ? 0 : objW;
    diffy = simpleLab ? 0 : objH;
    for (i=0; i<numLines; i++)
    {
       strWidth = fm.stringWidth(labels[i]);

       // For example, a box of height 40 with two 10-pixel lines gives offsets 10 and 20. A
       // point-placed label gives -10 and 0, which centres the lines on the point.
       if ( objAlignment == ChartObj.ALIGN_CENTER )
         adjy[i] = simpleLab ? objH/2-(numLines-i)*lineHeight
                             : (objH-(numLines-2*i)*lineHeight)/2;
       else
       if ( objAlignment == ChartObj.ALIGN_BOTTOM )
         adjy[i] = simpleLab ? -(numLines-i)*lineHeight
                             : objH-(numLines-i)*lineHeight;
       else
       if ( objAlignment == ChartObj.ALIGN_TOP )
         adjy[i] = i*lineHeight;

       // A point-placed label is centred on x. A right-justified one ends GAPX short of x.
       if ( objJustification == ChartObj.JUST_CENTER )
       {
         adjx[i] = (diffx-strWidth)/2;
         gapx[i] = 0;
       }
       else
       if ( objJustification == ChartObj.JUST_RIGHT )
       {
         adjx[i] = diffx-strWidth;
         gapx[i] = -GAPX;
       }
       else
       if ( objJustification == ChartObj.JUST_LEFT )
       {
         adjx[i] = 0;
         gapx[i] = GAPX;
       }
    } //end for i<numlines
  } // end measureLabel()

//============================================================================
  /* Get prefix of format string, that is part of the format string up to but
     not including <data>, if present. */
//----------------------------------------------------------------------------
  private String getPre(String fmtstr)
  { String prestr;
    int end = fmtstr.indexOf("<data>");
    if ( end >= 0 ) prestr = fmtstr.substring(0,end);
    else prestr = fmtstr;
    return prestr;
  }

//============================================================================
  /* Render the label at its location on the graphics object. */
//----------------------------------------------------------------------------

  public void render(Graphics g)
  {
    g.setColor(labelColor);
    g.setFont(labelFont);
    for (int i=0; i<numLines; i++)
    {
      Point tp = new Point(objX+adjx[i]+gapx[i], objY+adjy[i]);
      // drawString takes a baseline, so the ascent is added to put the top of the line at its
      // offset.
      g.drawString(labels[i],tp.x,tp.y+ascent);
    }
  }

//============================================================================
  /* Returns a union of the label's rectangle united with the input rectangle. */
//----------------------------------------------------------------------------

  public Rectangle union(Rectangle r)
  {
    // The first line's offsets place a rectangle the size of the whole label.
    Rectangle newrect = new Rectangle(objX+adjx[0]+gapx[0],objY+adjy[0],
               objW,objH);
    if ( r == null ) return newrect;
    else return (newrect.union(r));
  }

//============================================================================
  /* Returns the line height of the font used for the label. */
//----------------------------------------------------------------------------

  public int getLineHeight()
  {
    return lineHeight;
  }

//============================================================================
  /* Sets alignment and justification fields for the object. */
//----------------------------------------------------------------------------

  public void setAlignment(int align, int just)
  {
    objAlignment = align;
    objJustification = just;
  }

//============================================================================
  /* Set the label text, one line per newline-separated token, each wrapped in
     the prefix and suffix of the matching format string, if any.
  */
//----------------------------------------------------------------------------

  public void setLabel(String lab)
  {
    // Lines past the last format string keep its prefix and suffix. An empty label gives zero
    // lines and a width of 2*GAPX.
    StringTokenizer stk = new StringTokenizer(lab,"\n");
    numLines = stk.countTokens();
    labels = new String[numLines];
    adjx = new int[numLines];
    gapx = new int[numLines];
    adjy = new int[numLines];
    int i = 0;
    String pre = "", post = "";
    boolean gotFmts = (fmtStrs != null);
    while ( stk.hasMoreTokens() )
    {
      gapx[i] = adjy[i] = adjx[i] = 0;
      // Without format strings, the prefix and suffix stay empty.
      if ( gotFmts && i < fmtStrs.length )
      { pre = getPre(fmtStrs[i]);
        post = getPost(fmtStrs[i]);
      }
      labels[i] = pre + stk.nextToken() + post;
      i++;
    }
    // objW and objH are overwritten from the text, and the font must be set before this.
    FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(labelFont);
    objW = getWidest();
    lineHeight = fm.getHeight();
    objH = lineHeight*numLines;
    ascent = fm.getAscent();
  }

  public void setLocation(int x, int y)
  {
    objX = x;
    objY = y;
    // objW and objH keep the text size set by setLabel.
    simpleLab = true;
  }
} // end class ChartLabel
