package hp.tt.graph;

import java.awt.Graphics;

/**
 * The purpose of this class is to provide common size and rendering functions
 * to the ttgraph charting objects.  The basic ChartObj is a simple rectangular
 * area that records the alignment and justification of its content (left,
 * center, right and top, center, bottom).  This class is subclassed
 * to implement the various object types.
 * <p>
 * The subclasses of this class must implement render, and call setContent
 * and measureObj as needed.
 *
 */

class ChartObj {
	/**
	 * Each alignment value is a distinct single bit, so the codes never overlap and can be tested
	 * with a mask.
	 */
	public static int ALIGN_TOP = 0x01,
	                  ALIGN_BOTTOM = 0x02,
	                  ALIGN_CENTER = 0x04;
	/**
	 * Justification reuses the same bit values as alignment; they are kept in separate fields, so
	 * they never collide.
	 */
	public static int JUST_LEFT = 0x01,
	                  JUST_RIGHT = 0x02,
	                  JUST_CENTER = 0x04;
	protected IChartObjParent parent = null;
	protected int objX;
	protected int objY;
	protected int objW;
	protected int objH;
	protected int objAlignment;
	protected int objJustification;

/**
 * this is a purely virtual routine; a derived class may or may not implement
 * it.  this routine is provided as an interface simplification so 
 * that the derived classes can share the creation and alignment methods, but 
 * it is up to the derived class to specify the actual content.
 */

	public void setContent(PropertyList propList, String propname) { }

/**
 * the constructor has very little to do with this base class, defaults are
 * all that can be set at this point.
 * @param pop  the parent of this object
 */

	ChartObj(IChartObjParent pop) {
			parent = pop;
					}

/**
 * positions and sizes (non-graphical) a chart-object.
 * @param x       int, horizontal location of object upper left corner
 * @param y       int, vertical location of object upper left corner
 * @param w       int, width of object
 * @param h       int, height of object
 * @param alignment int, ALIGN_TOP, ALIGN_CENTER, ALIGN_BOTTOM
 * @param justification int, JUST_LEFT, JUST_CENTER, JUST_RIGHT
 */

	public void measureObj(int x,
						   int y,
						   int w,
						   int h,
						   int alignment,
						   int justification) {
		// Only records the geometry. Nothing is drawn and no argument is checked. getWidth and
		// getHeight return 0 until this is first called.
		objX = x;
		objY = y;
		objW = w;
		objH = h;
		objAlignment = alignment;
		objJustification = justification;
	}

	/**
	 * Draws nothing here; each subclass supplies its own drawing.
	 */
	public void render(Graphics g) { }

/**
 * @return int, the visual height of the object
 */

	public int getHeight() {return objH;}

/**
 * @return int, the visual width of the object
 */

	public int getWidth() {return objW;}
}
