/*
 * Stand-in for the third-party plotting package "graph" that TTGraph2D imports; no registry
 * serves it. Written from TTGraph2D's calls only: an axis whose range fits its data sets.
 */
package graph;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

public class Axis {
  public static final int LEFT = 2;
  public static final int BOTTOM = 3;

  public Color gridcolor = null;
  public Color axiscolor = Color.black;
  public int label_number = 4;
  public double minimum = 0.0;
  public double maximum = 1.0;

  int position;
  Font labelFont = new Font("Dialog", Font.PLAIN, 10);
  Color labelColor = Color.black;
  Vector dataSets = new Vector();

  Axis(int position) {
    this.position = position;
  }

  boolean isVertical() {
    return position == LEFT;
  }

  /** A left axis becomes the set's y axis, a bottom axis its x axis. */
  public void attachDataSet(DataSet d) {
    dataSets.addElement(d);
    if (isVertical()) d.yaxis = this;
    else d.xaxis = this;
    refit();
  }

  public void setLabelFont(Font f) {
    labelFont = f;
  }

  public void setLabelColor(Color c) {
    labelColor = c;
  }

  /** Sets minimum and maximum to the range of the attached data. */
  void refit() {
    double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
    int c = isVertical() ? 1 : 0;
    for (int i = 0; i < dataSets.size(); i++) {
      double[][] p = ((DataSet) dataSets.elementAt(i)).getPoints();
      for (int j = 0; j < p.length; j++) {
        min = Math.min(min, p[j][c]);
        max = Math.max(max, p[j][c]);
      }
    }
    if (min > max) return;
    minimum = min;
    maximum = max;
  }
}
