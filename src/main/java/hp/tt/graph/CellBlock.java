/*
 * Keeps a grid of chart objects for one block of cells. init creates each cell from a per-cell
 * type property, newData loads each cell's content and measures the block, and setLocation lays
 * out cell rectangles from row heights and column widths supplied by the size provider. The cells
 * stay null until init runs, so newData, setLocation and render need init first. render also needs
 * setLocation first, since it draws outlines from cellRects.
 */
package hp.tt.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 *  This is a cell block, and some info for how to access its data.
 *  It holds a grid of cells, addressed by row and column.
 */
public class CellBlock {

  private int bordersize = 15;

  protected PropertyList propList=null;

  protected int numRows;
  protected int numCols;
  protected ChartObj[][] cells = null;
  protected Rectangle[][] cellRects = null;

  protected int blockX;
  protected int blockY;
  protected int blockW;
  protected int blockH;
  protected String blockStr;
  protected int blockKind;

  Color cellBgColor = null;
  Color cellLineColor = null;

  protected IChartObjParent parent = null;

  protected ICellSizeProvider sizeProvider = null;

  protected int rowStart = 0;
  protected int colStart = 0;

  public void newData() {
    blockW = 0;
    blockH = 0;
    // blockW ends as the widest row's summed cell widths, and blockH as the sum of each row's
    // tallest cell. For example, rows of heights 10 and 20 give blockH 30.
    for (int r=0; r < numRows; ++r) {
      int rowW = 0;
      int rowH = 0;
      for (int c=0; c < numCols; ++c) {
        // Cells are keyed by the block prefix, a dash and a 1-based row-major index. With 3
        // columns, row 1 column 2 gives "-6" (1*3+2+1).
        String s = blockStr + "-" + (r * numCols + c + 1);
        cells[r][c].setContent(propList, s);
        rowW += cells[r][c].getWidth();
        rowH = Math.max(rowH, cells[r][c].getHeight());
      }
      blockW = Math.max(blockW, rowW);
      blockH += rowH;
    }
  }

  /**
   * The rows and cols arguments fix the grid's size for good. Both arrays are allocated here but
   * filled later.
   */
  CellBlock(IChartObjParent parent_, ICellSizeProvider sizeProvider_,
            int blockKind_, int rows, int cols, String p) {
    parent = parent_;
    sizeProvider = sizeProvider_;
    blockKind = blockKind_;

    numRows = rows;
    numCols = cols;
    cells = new ChartObj[numRows][numCols];
    cellRects = new Rectangle[numRows][numCols];
    blockStr = p;
  }

  public int getNumRows() { return numRows; }

  public void render(Graphics g) {
    g.setColor(cellBgColor);
    g.fillRect(blockX, blockY, blockW, blockH);

    for (int r=0; r < numRows; ++r) {
      for (int c=0; c < numCols; ++c) {
        cells[r][c].render(g);
        Rectangle rect = cellRects[r][c];
        g.setColor(cellLineColor);
        g.drawRect(rect.x, rect.y, rect.width, rect.height);
      }
    }
  }

  public Dimension getBlockSize() {
    return new Dimension(blockW, blockH);
  }

  public int getHeight() {  return blockH; }

  public Dimension getCellSize(int r, int c) {
    return new Dimension(cells[r][c].getWidth(), cells[r][c].getHeight());
  }

  public void setStarts(int r, int c) { rowStart = r; colStart = c; }

  public void init(PropertyList pList) {
    propList = pList;
    Font hFont = propList.getFontProperty(blockStr+"font",new Font("Dialog",Font.PLAIN,14));
    Color hColor = propList.getColorProperty(blockStr+"fill",Color.black,false);
    cellBgColor = propList.getColorProperty(blockStr+"bgfill",Color.gray,false);
    cellLineColor = propList.getColorProperty(blockStr+"outline",Color.lightGray,false);
    // Text cells are created with no text.
    String hText = null;

    for (int r=0; r < numRows; ++r) {
      for (int c=0; c < numCols; ++c) {
        // The type may be Image, Text or Blank in any case, and defaults to Text. Any other value
        // gives a blank cell.
        String kind = propList.getStrProperty(blockStr+"type-"+
                                             (r*numCols + c + 1),
                                              "Text");
        if (kind.equalsIgnoreCase("Image")) {
          int w = propList.getIntProperty("dfltimgwidth", 32);
          int h = propList.getIntProperty("dfltimgheight",32);
          cells[r][c] = new ChartImgObj(parent, w, h);
        } else if (kind.equalsIgnoreCase("Text")) {
          cells[r][c] = new ChartLabel(parent,hFont,hColor,hText);
        } else {   // Blank
          cells[r][c] = new ChartObj(parent);
        }
      }
    }

  }

  public int getWidth() { return blockW; }

  public int getNumCols() { return numCols; }

  /**
   * w and h replace the size computed by newData. Cell sizes come only from the size provider, so
   * the cells need not fill w by h.
   */
  public void setLocation(int x, int y, int w, int h) {
    blockX = x;
    blockY = y;
    int xorig = x;
    int yorig = y;

    blockW = w;
    blockH = h;

    for (int r=0; r < numRows; ++r) {
      xorig = x;
      // rowStart and colStart shift the indices passed to the provider. After setStarts(2,0), this
      // block's first row asks for row height 2.
      int rH = sizeProvider.getRowHeight(blockKind, rowStart + r);

      for (int c=0; c < numCols; ++c) {
        int cW = sizeProvider.getColWidth(blockKind, colStart + c);
        cellRects[r][c] = new Rectangle(xorig, yorig, cW, rH);
        cells[r][c].measureObj(xorig, yorig, cW, rH,
                               ChartObj.ALIGN_CENTER, ChartObj.JUST_CENTER);
        xorig += cW;
      }
      yorig += rH;
    }
  }

}
