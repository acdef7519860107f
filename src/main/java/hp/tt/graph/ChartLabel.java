package hp.tt.graph;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.StringTokenizer;

/** a class for managing sets of label lines.  Part of tt.graph general-purpose charting package.
    Usage: just call render and don't worry about anything else.
    If you want, you can call setAlignment, but you shouldn't need to.
*/
public class ChartLabel extends ChartObj {
  /**
   * GAPX pads each side of the widest line and offsets justified lines in render.
   */
  private static int GAPX = 2,
	GAPY = 5;	

  protected boolean simpleLab = true;

  protected int numLines = 1;

  protected String[] labels = null;

  protected int numFmts = 1;

  protected String[] fmtStrs = null;   // format string for each label line

  protected Font labelFont = null;

  protected Color labelColor = Color.black;

  protected int lineHeight = 0;

  protected int[] adjx = null,
	adjy = null;

  protected int ascent = 0;

  private int[] gapx = null;

  /** sets this label's location rectangle
  */
  public void setLocation(int x, int y, int w, int h) {
    objX = x;
    objY = y;
    objW = w;
    objH = h;
    // A located box makes measureLabel compute offsets inside the box. The two-argument
    // setLocation switches back to offsets from a point.
    simpleLab = false;
  }

  /** package-level constructor for ChartLabels
  */
  ChartLabel(IChartObjParent pop) {
    super(pop);
  }

  ChartLabel(IChartObjParent pop, String lab, Font lfont, Color lcolor) {
    super(pop);
    setFont(lfont);
    setColor(lcolor);
    setLabel(lab);
  }

  /** creates a label with the given font, color and format string
  */
  ChartLabel(IChartObjParent pop, Font lfont, Color lcolor, String fmtstr) {
    super(pop);
    setFont(lfont);
    setColor(lcolor);
    setFormatStr(fmtstr);
  }

	
  /** sets the label color
  */
  public void setColor(Color lcolor) {
    labelColor = lcolor;
  }

  // parse format string as follows:
  // each line of the format string takes the form "prefix<data>postfix"; the prefix and postfix
  // are put around the real data by setLabel.  So, I count the lines in fmtstr
  // and allocate my stuff accordingly.
  // if fmtstr is null, then assume simple label

  public void setFormatStr(String fmtstr) {
    // A null keeps any earlier formats.
    if (fmtstr == null)
      return;
    StringTokenizer stk = new StringTokenizer(fmtstr, "\n");
    // Format line i wraps label line i, so there must be at least as many format lines as label
    // lines. Only a later setLabel uses these formats.
    numFmts = stk.countTokens();
    fmtStrs = new String[numFmts];

    int i = 0;
    while (stk.hasMoreTokens()) {
      fmtStrs[i] = stk.nextToken();
      i += 1;
    }
  }

  /** sets the object location and determines justification and alignment
  */
  public void measureObj(int x, int y, int w, int h, int alignment, int justification) {
    setLocation(x, y, w, h);
    setAlignment(alignment, justification);
    measureLabel();
  }

  // returns width of widest label line
  private int getWidest() {
    FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(labelFont);
    int width = 0, widest = 0;
    for (int i = 0; i < numLines; i++) {
      width = fm.stringWidth(labels[i]);
      if (width > widest)
        widest = width;
    }
    // A GAPX on each side: a widest line of 40 gives 44.
    return widest + 2*GAPX;
  }

  /** sets the label font
  */
  public void setFont(Font lfont) {
    labelFont = lfont;
  }

  /** measureLabel sets the relative offset for each line of text within the label's bounding rectangle
  */
  public void measureLabel() {
    FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(labelFont);
    // Point labels measure from the point itself; box labels measure from the box size.
    int diffx = (simpleLab) ? 0 : objW;
    int diffy = (simpleLab) ? 0 : objH;
    for (int i = 0; i < numLines; i++) {
      int strWidth = fm.stringWidth(labels[i]);
      if (objAlignment == ChartObj.ALIGN_CENTER) {
        // In a 40-high box, two 12-pixel lines get tops at (40-24)/2 = 8 and 40/2 = 20.
        adjy[i] = (simpleLab ? (objH/2 - (numLines-i)*lineHeight) : ((objH - (numLines-2*i)*lineHeight)/2));
	} else if (objAlignment == ChartObj.ALIGN_BOTTOM) {
        adjy[i] = (simpleLab ? (- (numLines-i) * lineHeight) : (objH - (numLines-i)*lineHeight));
	} else if (objAlignment == ChartObj.ALIGN_TOP) {
        // Lines stack downward from the anchor.
        adjy[i] = i * lineHeight;
	}
      if (objJustification == ChartObj.JUST_CENTER) {
        adjx[i] = (diffx - strWidth)/2;
        gapx[i] = 0;
	} else if (objJustification == ChartObj.JUST_RIGHT) {
        adjx[i] = diffx - strWidth;
        // Right-justified lines are pulled GAPX further left; left-justified lines are pushed GAPX
        // right.
        gapx[i] = -GAPX;
	} else if (objJustification == ChartObj.JUST_LEFT) {
        adjx[i] = 0;
        gapx[i] = GAPX;
	}
    }
  }

  private String getPre(String fmtstr) {
    // Text before the first marker. Without a marker the whole format string becomes the prefix.
    int end = fmtstr.indexOf("<data>");
    String prestr;
    if (end >= 0)
      prestr = fmtstr.substring(0,end);
    else
      prestr = fmtstr;
    return prestr;
  }

  private String getPost(String fmtstr) {
    String val = "<data>";

    // Text after the last marker, so with several markers anything between them is dropped.
    int first = fmtstr.lastIndexOf(val);
    String poststr;
    if (first >= 0) {
      first += val.length();
      poststr = fmtstr.substring(first);
    } else {
      poststr = "";
    }
    return poststr;
  }

  public void render(Graphics g) {
    g.setColor(labelColor);
    g.setFont(labelFont);
    for (int i = 0; i < numLines; i++) {
      Point tp = new Point(this.objX + adjx[i] + gapx[i], this.objY + adjy[i]);
      // adjy gives the top of the line. Adding ascent moves it to the baseline that drawString
      // expects.
      g.drawString(labels[i], tp.x, tp.y + ascent);
    }
  }

  public void setContent(PropertyList propList, String propname) {
    // A missing property uses its own name as the text.
    String lab = propList.getStrProperty(propname, propname);
    setLabel(lab);
  }

  public void renderBox(Graphics g) {
    g.setColor(Color.black);
    g.drawRect(this.objX+adjx[0]+gapx[0],this.objY+adjy[0],
      this.objW,this.objH);
  }

  /** returns smallest rectangle covering this label and rectangle r
  */
  public Rectangle union(Rectangle r) {
    // The rectangle starts at the first line's offsets, so the label needs at least one line.
    Rectangle newrect = new Rectangle(objX+adjx[0]+gapx[0], objY+adjy[0], objW, objH);
    if (r == null)
      return newrect;
    return newrect.union(r);
  }
	
  /** returns label line height
  */
  public int getLineHeight() {
    return lineHeight;
  }

  /** sets alignment for label within its bounding rectangle.  Values of objAlignment
    handled by measureLabel are defined in ChartObj and are:
        ALIGN_BOTTOM, ALIGN_TOP, ALIGN_CENTER @see ChartObj

    Values of objJustification handled by measureLabel are:
        JUST_LEFT,
        JUST_CENTER,
        JUST_RIGHT @see ChartObj

    Axes use {alignment=ALIGN_TOP, justification=JUST_CENTER} for horizontal axis labels
    and {alignment=ALIGN_CENTER, justification=JUST_RIGHT} for vertical axis labels.
*/
  public void setAlignment(int align, int just) {
    objAlignment = align;
    objJustification = just;
  }

  public void setLabel(String lab) {
    // StringTokenizer skips empty lines, so an empty string gives no lines and a label of zero
    // height.
    StringTokenizer stk = new StringTokenizer(lab, "\n");
    numLines = stk.countTokens();
    labels = new String[numLines];
    adjx = new int[numLines];
    gapx = new int[numLines];
    adjy = new int[numLines];
    int i = 0;
    String pre = "", post = "";
    // Each line gets the prefix and postfix from its matching format line; lines past the last
    // one keep its prefix and postfix.
    boolean gotFmts = (fmtStrs != null);
    while (stk.hasMoreTokens()) {
      adjx[i] = adjy[i] = gapx[i] = 0;
      if (gotFmts && i < fmtStrs.length) {
        pre = getPre(fmtStrs[i]);
        post = getPost(fmtStrs[i]);
      }

      labels[i] = (new StringBuffer(pre)).append(stk.nextToken()).append(post).toString();
      i += 1;
    }

    FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(labelFont);

    // Sizes come from the current font, so the font must be set before this. The constructors call
    // setFont first.
    objW = getWidest();
    lineHeight = fm.getHeight();
    objH = lineHeight * numLines;
    ascent = fm.getAscent();
  }

  public void setLocation(int x, int y) {
    objX = x;
    objY = y;
    simpleLab = true;
  }
}
