package hp.tt.dmapplets;

// Provides row heights and column widths for cells.

public interface ICellSizeProvider
{
  /**
   * Each size is looked up by row or column index and by level.
   */
  public int getRowHeight (int r, int level);
  public int getColWidth (int c, int level);
}
