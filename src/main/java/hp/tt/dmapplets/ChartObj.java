package hp.tt.dmapplets;

import java.awt.Graphics;

/*
============================================================================
class ChartObj
----------------------------------------------------------------------------
This class defines a generic chart object with a parent, a position, a size,
an alignment and a justification. Subclasses provide content and rendering.
----------------------------------------------------------------------------
*/
class ChartObj
{
  // Constants to define the boundary alignment for this object's paint
  public static int
        ALIGN_TOP = 1,
        ALIGN_BOTTOM = 2,
        ALIGN_CENTER = 4;

  // Constants needed to define the justification for the paint
  public static int
        JUST_LEFT = 1,
        JUST_RIGHT = 2,
        JUST_CENTER = 4;

  // Parent of this object.
  protected IChartObjParent parent = null;

  //Unscaled object geometry fields in parent coordinates
  protected int
        objX, objY,  // upper left corner
        objW, objH,  // dimensions in pixels
        objAlignment,
        objJustification;

//============================================================================
  /* Constructor. Set parent object */
//----------------------------------------------------------------------------

  ChartObj(IChartObjParent pop)
  { parent = pop;
  }

  /**
   * This does nothing by default. ChartLabel fills its text from the property.
   */
  public void setContent(PropertyList propList, String propname)
  {
  }

//============================================================================
  /* Measure the obj: store its position, size, alignment and justification.
     */
//----------------------------------------------------------------------------

  public void measureObj(int x, int y, int w, int h,
                         int alignment, int justification)
  {
    // This only stores the values. ChartLabel's override also measures the text.
    objX = x;
    objY = y;
    objW = w;
    objH = h;
    objAlignment = alignment;
    objJustification = justification;
  }

//============================================================================
  /* Render this object on the graphics context. */
//----------------------------------------------------------------------------

  public void render(Graphics g)
  {  }

//============================================================================
/* Get the height of the box bounding this object.
*/
//----------------------------------------------------------------------------

  public int getHeight()
  {
    // Subclasses such as ChartLabel set objW and objH from their content.
    return objH;
  }

  public int getWidth()
  {
    return objW;
  }

} // end class ChartObj
