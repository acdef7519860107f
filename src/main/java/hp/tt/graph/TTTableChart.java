/*
 * Lays out a table chart as a grid of value cell blocks, each split into sub-rows and sub-columns.
 * The grid is framed by a row header and a column header, plus block-level headers and a corner
 * block when present. init reads the grid counts from the property list, builds every block and
 * loads its data. reshape triggers computeSizes, which trims the border and header space, measures
 * every cell into the shared rowhts and colws arrays, and places each block. The chart is the
 * ICellSizeProvider handed to every block it creates, answering size queries by part code.
 */
package hp.tt.graph;

import java.awt.Dimension;
import java.awt.Graphics;

public class TTTableChart extends TTChart implements ICellSizeProvider {

  /**
   * Margin taken off every side of the chart area before headers and cells are laid out.
   */
  private int bordersize = 15;

  protected int numRows;
  protected int numCols;
  protected int numSubRows;
  protected int numSubCols;

  protected CellBlock cornerBlock = null;
  protected CellBlock[][] cellBlocks = null;
  protected CellBlock rowHeader0 = null;
  protected CellBlock rowHeader1 = null;
  protected CellBlock colHeader0 = null;
  protected CellBlock colHeader1 = null;

  /**
   * Sized per sub-row (numRows*numSubRows) and per sub-column (numCols*numSubCols) in init, and
   * filled by getCellSizes.
   */
  protected int[] rowhts = null;
  protected int[] colws = null;
  protected int colhdrh = 0;
  protected int rowhdrw = 0;
  protected int[] colhdrws = null;
  protected int[] rowhdrhs = null;
  protected int cornerw = 0;
  protected int cornerh = 0;

  // part codes: 0 corner, 1 column block header, 2 row block header,
  // 3 column header, 4 row header, 5 value cells
  public int getRowHeight (int part, int row) {
    if (part==0) {
      return cornerh;
    }
    if (part==1) {
      return (colHeader0==null) ? 0 : colHeader0.getBlockSize().height;
    }
    // A block row header spans all of its sub-rows, so its height is their sum from
    // getBlockHeight.
    if (part==2) {
      return (rowHeader0==null) ? 0 : getBlockHeight(row);
    }
    if (part==3) {
      return colhdrh;
    }
    // Parts 4 and 5 land here, so row is a flattened sub-row index, not a block row.
    return rowhts[row];
  }

  public void newData() {
    super.newData();
    if (cornerBlock!=null) { cornerBlock.newData(); }
    if (rowHeader0!=null) { rowHeader0.newData(); }
    // rowHeader1 and colHeader1 are used without null checks; they exist only after init has run.
    rowHeader1.newData();
    if (colHeader0!=null) { colHeader0.newData(); }
    colHeader1.newData();
    for (int row = 0; row < numRows; row++) {
      for (int col = 0; col < numCols; col++) {
        cellBlocks[row][col].newData();
      }
    }
  }

  public int getColWidth (int part, int col) {
    if (part==0) {
      return cornerw;
    }
    if (part==1) {
      // A block column header spans all of its sub-columns, summed by getBlockWidth.
      return (colHeader0==null) ? 0 : getBlockWidth(col);
    }
    if (part==2) {
      return (rowHeader0==null) ? 0 : rowHeader0.getBlockSize().width;
    }

    if (part==4) {
      return rowhdrw;
    }
    // Parts 3 and 5 land here, using a flattened sub-column index.
    return colws[col];
  }

  public TTTableChart() {
    super();
  }

  public TTTableChart (IChartMaker maker,String inif) {
    super (maker,inif);
  }

  // total width of the sub-columns belonging to one block column
  private int getBlockWidth (int block) {
    int w = 0;
    // With numSubCols 3, block 1 sums colws[3], colws[4] and colws[5].
    int col = block*numSubCols;
    for (int i = 0; i < numSubCols; i++,col++) {
      w += colws[col];
    }
    return w;
  }

  public void render (Graphics g) {
    Dimension d = getPreferredSize();
    if ((d.width==0)  || (d.height==0) ) {
      return;
    }
    super.render(g);
    // Value blocks are drawn first, then headers, then the corner, so later parts paint over
    // earlier ones where they overlap.
    for (int row = 0; row < numRows; row++) {
      for (int col = 0; col < numCols; col++) {
        cellBlocks[row][col].render(g);
      }
    }
    if (rowHeader0!=null) { rowHeader0.render(g); }
    rowHeader1.render(g);
    if (colHeader0!=null) { colHeader0.render(g); }
    colHeader1.render(g);
    if (cornerBlock!=null) { cornerBlock.render(g); }
  }

  public void computeSizes(boolean force) {
    Dimension d = getPreferredSize();
    if ( (savedSize.width == d.width) &&
         (savedSize.height == d.height) &&
         (force==false)) return;
    if ((d.width <=0) || (d.height <=0)) return;
    bodyRect.x = 0;
    bodyRect.y = 0;
    bodyRect.width = d.width;
    bodyRect.height = d.height;
    // The title area is set from the full chart area, before the border is removed.
    setTitleRect(bodyRect);

    bodyRect.x += bordersize;
    bodyRect.y += bordersize;
    bodyRect.width  -= 2*bordersize;
    bodyRect.height -= 2*bordersize;

    // Moves bodyRect past the headers, rounds it and fills rowhts and colws; the even shares below
    // depend on that reduced size.
    setHeaderSizes(bodyRect.width,bodyRect.height);
    int dx,dy;
    // A zero row or column count makes this integer division throw ArithmeticException.
    dx = bodyRect.width/numCols;
    dy = bodyRect.height/numRows;
    int x,y;
    x = bodyRect.x;
    y = bodyRect.y;
    // Each block row gets at least the even share and grows to its tallest block; columns
    // likewise. With a body 300 wide and 3 columns, dx is 100, and a 120-wide block in column 1
    // makes cw[1] 120.
    int[] rh = new int[numRows];
    int[] cw = new int[numCols];
    for (int i = 0; i < numCols; i++) {
      cw[i] = dx;
    }
    for (int i = 0; i < numRows; i++) {
      rh[i] = dy;
      for (int j = 0; j < numCols; j++) {
        Dimension ds = cellBlocks[i][j].getBlockSize();
        rh[i] = Math.max(rh[i],ds.height);
        cw[j] = Math.max(cw[j],ds.width);
      }
    }
    boolean yAdj = false;
    boolean xAdj = false;
    for (int i = 0; i < numRows; i++) {
      x = bodyRect.x;
      for (int j = 0; j < numCols; j++) {
        cellBlocks[i][j].setLocation(x,y,cw[j],rh[i]);
        x += cw[j];
        if ((x>bodyRect.x+bodyRect.width) && (xAdj==false)) {
          xAdj = true;
        }
      }
      y += rh[i];
      if ((y>bodyRect.y+bodyRect.height) && (yAdj==false)) {
        yAdj = true;
      }
    }
    sizesComputed = true;
    // Remembered so the next call with the same size and no force returns early.
    savedSize = d;
    // An update that came before sizes were ready is repainted once now.
    if (updateBeforeCompute==true) {
      repaint();
      updateBeforeCompute=false;
    }
    return;
  }

  private void getCellSizes() {
    // Padding added on both sides of header text.
    int hborder = 8;
    int vborder = 4;
    rowhdrw = 0;
    for (int i=0; i < numRows*numSubRows; i++) {
      Dimension d =  rowHeader1.getCellSize(i,0);
      rowhdrw = Math.max(rowhdrw,d.width+2*hborder);
      // Each sub-row is at least an even share of the body; a body 201 high with 4 header rows
      // gives 50.
      rowhts[i] = Math.max(bodyRect.height/rowHeader1.getNumRows(),d.height);
    }
    colhdrh = 0;
    for (int i=0; i < numCols*numSubCols; i++) {
      Dimension d =  colHeader1.getCellSize(0,i);
      colhdrh = Math.max(colhdrh,d.height+2*vborder);
      colws[i] = Math.max(bodyRect.width/colHeader1.getNumCols(),d.width);
    }
    // Then every value cell can widen its sub-column or heighten its sub-row. With numSubCols 2,
    // cell j=1, m=0 maps to colws[2].
    for (int i = 0; i < numRows; i++) {
      for (int j = 0; j < numCols; j++) {
        for (int k = 0; k < numSubRows; k++) {
          for (int m=0; m < numSubCols; m++) {
            Dimension dc = cellBlocks[i][j].getCellSize(k,m);
            colws[j*numSubCols+m] = Math.max(colws[j*numSubCols+m],dc.width);
            rowhts[i*numSubRows+k] = Math.max(rowhts[i*numSubRows+k],dc.height);
          }
        }
      }
    }
  }

  // total height of the sub-rows belonging to one block row
  private int getBlockHeight (int row) {
    int h = 0;
    // With numSubRows 2, block row 1 sums rowhts[2] and rowhts[3].
    int rowno = row*numSubRows;
    for (int i = 0; i < numSubRows; i++,rowno++) {
      h += rowhts[rowno];
    }
    return h;
  }

  private void setHeaderSizes(int maxw,int maxh) {
    int hborder = 8;
    int vborder = 4;
    int px = bodyRect.x;
    int py = bodyRect.y;
    // A missing block header contributes no width or height.
    int cbw = rowHeader0!=null? rowHeader0.getWidth()+(2*hborder):0;
    int cgw = rowHeader1.getWidth()+(2*hborder);
    int cbh = colHeader0!=null? colHeader0.getHeight()+(2*vborder):0;
    int cgh = colHeader1.getHeight()+(2*vborder);
    cornerw = cbw+cgw;
    cornerh = cbh+cgh;
    bodyRect.x += cbw+cgw;
    bodyRect.width -= cbw + cgw;
    bodyRect.y += cbh+cgh;
    bodyRect.height -= cbh + cgh;
    // round the body down to a whole multiple of the header rows/columns
    bodyRect.height = ((bodyRect.height-1)/rowHeader1.getNumRows())*rowHeader1.getNumRows()+1;
    bodyRect.width = ((bodyRect.width-1)/colHeader1.getNumCols())*colHeader1.getNumCols()+1;

    // Must follow the rounding, since the even shares it computes come from the rounded body.
    getCellSizes();

    // Headers are placed relative to the original origin px, py and stretch over the whole rounded
    // body.
    if (rowHeader0!=null)
      rowHeader0.setLocation(px,py + cbh+cgh,
                             cbw,
                             bodyRect.height);
    rowHeader1.setLocation(px + cbw,py + cbh+cgh,
                           cgw,
                           bodyRect.height);
    if (colHeader0!=null)
      colHeader0.setLocation(px + cbw+cgw,py,
                             bodyRect.width,
                             cbh);
    colHeader1.setLocation(px + cbw+cgw,py + cbh,
                           bodyRect.width,
                             cgh);
    if (cornerBlock!=null)
      cornerBlock.setLocation(px,py,cornerw,cornerh);
  }

  public void init() {
    super.init();
    // Every count defaults to 1 when the property is absent.
    numRows = propList.getIntProperty("numrows",1);
    numCols = propList.getIntProperty("numcols",1);
    numSubRows = propList.getIntProperty("numsubrows",1);
    numSubCols = propList.getIntProperty("numsubcols",1);

    cellBlocks = new CellBlock[numRows][numCols];
    // Block-level headers exist only for more than one block row or column; otherwise they stay
    // null, and each use checks for that.
    rowHeader0 = numRows>1? new CellBlock(this,this,2,numRows,1,"blockrow") : null;
    rowHeader1 = new CellBlock(this,this,4,numRows*numSubRows,1,"hdrrow");
    colHeader0 = numCols>1?new CellBlock(this,this,1,1,numCols,"blockcol") : null;
    colHeader1 = new CellBlock(this,this,3,1,numCols*numSubCols,"hdrcol");
    boolean showcorner = (propList.getIntProperty("showcorner",0)==1);
    cornerBlock = showcorner? new CellBlock(this,this,0,1,1,"cornerblk"): null;
    if (cornerBlock!=null) cornerBlock.init(propList);
    if (rowHeader0!=null) rowHeader0.init(propList);
    rowHeader1.init(propList);
    if (colHeader0!=null) colHeader0.init(propList);
    colHeader1.init(propList);

    rowhts = new int[numRows*numSubRows];
    colws = new int[numCols*numSubCols];
    colhdrws = new int[numCols];
    rowhdrhs = new int[numRows];

    for (int i = 0;i < numRows; i++) {
      for (int j = 0; j < numCols; j++) {
        // Value blocks are named in row-major order; with numCols 3, block i=1, j=0 is value4.
        // setStarts gives each block its first flattened sub-row and sub-column.
        cellBlocks[i][j] = new CellBlock(this,this,5,numSubRows,numSubCols,"value"+(i*numCols+j+1));
        cellBlocks[i][j].init(propList);
        cellBlocks[i][j].setStarts(i*numSubRows,j*numSubCols);
      }
    }
    // Runs last because it reaches every block created above.
    newData();
  }

   public void reshape(int x, int y, int width, int height) {
    super.reshape(x,y,width,height);
    // Passing false means a reshape to an unchanged size recomputes nothing.
    computeSizes(false);
  }

}
