/*
 * Declares lookups for row heights and column widths, each addressed by a box index.
 */
package hp.tt.graph;

public interface ICellSizeProvider {
	public int getRowHeight(int boxIdx, int rowIdx);
	public int getColWidth(int boxIdx, int colIdx);
}
