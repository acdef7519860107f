/*
 * Stand-in for the third-party plotting package "graph" that TTGraph2D imports; no registry
 * serves it. Written from TTGraph2D's calls only: a list of (x, y) points.
 */
package graph;

import java.awt.Color;
import java.util.Vector;

public class DataSet {
  public Color linecolor = Color.black;
  public int marker = 0;
  public Color markercolor = Color.black;
  public Axis yaxis = null;
  Axis xaxis = null;
  Vector points = new Vector();   // of double[2] {x, y}

  /** Appends npoints (x, y) pairs taken in order from data. */
  public void append(double[] data, int npoints) throws Exception {
    if (data == null || npoints < 0 || data.length < 2 * npoints)
      throw new Exception("not enough data for " + npoints + " points");
    for (int i = 0; i < npoints; i++)
      points.addElement(new double[] {data[2 * i], data[2 * i + 1]});
    refit();
  }

  /** Removes the points start..end, both included. */
  public void delete(int start, int end) {
    for (int i = Math.min(end, points.size() - 1); i >= Math.max(start, 0); i--)
      points.removeElementAt(i);
    refit();
  }

  double[][] getPoints() {
    double[][] p = new double[points.size()][];
    points.copyInto(p);
    return p;
  }

  private void refit() {
    if (xaxis != null) xaxis.refit();
    if (yaxis != null) yaxis.refit();
  }
}
