/*
 * Stand-in for the third-party plotting package "graph" that TTGraph2D imports; no registry
 * serves it. Written from TTGraph2D's calls only: a Canvas that plots its data sets against a
 * left and a bottom axis.
 */
package graph;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.util.Vector;

/**
 * Plots attached data sets on a Canvas against axes made by createAxis. paint shrinks the canvas
 * by the borders and the axis label space to get a data area, then draws the background, grid
 * lines and labels at label_number+1 evenly spaced values, and the axis lines. It then draws each
 * set that has both an x and a y axis: a zero line when zerocolor is set, lines joining the
 * points, and 4-pixel squares when marker is above 0.
 */
public class Graph2D extends Canvas {
  public Color zerocolor = null;
  public Color gridcolor = Color.lightGray;
  public int borderTop = 20;
  public int borderBottom = 20;

  private Color dataBackground = null;
  private Vector axes = new Vector();
  private Vector dataSets = new Vector();
  private DecimalFormat labelFormat = new DecimalFormat("0.##");

  public Axis createAxis(int position) {
    Axis a = new Axis(position);
    axes.addElement(a);
    return a;
  }

  public void attachDataSet(DataSet d) {
    dataSets.addElement(d);
  }

  public void setDataBackground(Color c) {
    dataBackground = c;
  }

  /** The data area: the borders, and room for the axes' labels, taken off the canvas. */
  Rectangle dataRect() {
    Rectangle r = new Rectangle(5, borderTop, getSize().width - 10,
                                getSize().height - borderTop - borderBottom);
    for (int i = 0; i < axes.size(); i++) {
      Axis a = (Axis) axes.elementAt(i);
      FontMetrics fm = getFontMetrics(a.labelFont);
      if (a.isVertical()) {
        int w = Math.max(fm.stringWidth(labelFormat.format(a.minimum)),
                         fm.stringWidth(labelFormat.format(a.maximum))) + 4;
        r.x += w;
        r.width -= w;
      } else {
        r.height -= fm.getHeight();
      }
    }
    return r;
  }

  private int toPixel(Axis a, double v, Rectangle r) {
    double span = a.maximum - a.minimum;
    double f = span == 0 ? 0 : (v - a.minimum) / span;
    return a.isVertical() ? r.y + r.height - (int) Math.round(f * r.height)
                          : r.x + (int) Math.round(f * r.width);
  }

  public void paint(Graphics g) {
    Rectangle r = dataRect();
    if (dataBackground != null) {
      g.setColor(dataBackground);
      g.fillRect(r.x, r.y, r.width, r.height);
    }
    for (int i = 0; i < axes.size(); i++) {
      Axis a = (Axis) axes.elementAt(i);
      FontMetrics fm = getFontMetrics(a.labelFont);
      g.setFont(a.labelFont);
      int n = Math.max(a.label_number, 1);
      for (int k = 0; k <= n; k++) {
        double v = a.minimum + k * (a.maximum - a.minimum) / n;
        int p = toPixel(a, v, r);
        String s = labelFormat.format(v);
        g.setColor(a.gridcolor != null ? a.gridcolor : gridcolor);
        if (a.isVertical()) g.drawLine(r.x, p, r.x + r.width, p);
        else g.drawLine(p, r.y, p, r.y + r.height);
        g.setColor(a.labelColor);
        if (a.isVertical()) g.drawString(s, r.x - fm.stringWidth(s) - 2, p + fm.getAscent() / 2);
        else g.drawString(s, p - fm.stringWidth(s) / 2, r.y + r.height + fm.getAscent());
      }
      g.setColor(a.axiscolor);
      if (a.isVertical()) g.drawLine(r.x, r.y, r.x, r.y + r.height);
      else g.drawLine(r.x, r.y + r.height, r.x + r.width, r.y + r.height);
    }
    for (int i = 0; i < dataSets.size(); i++) {
      DataSet d = (DataSet) dataSets.elementAt(i);
      if (d.xaxis == null || d.yaxis == null) continue;
      if (zerocolor != null && d.yaxis.minimum <= 0 && d.yaxis.maximum >= 0) {
        g.setColor(zerocolor);
        int y0 = toPixel(d.yaxis, 0, r);
        g.drawLine(r.x, y0, r.x + r.width, y0);
      }
      double[][] p = d.getPoints();
      g.setColor(d.linecolor);
      for (int j = 1; j < p.length; j++)
        g.drawLine(toPixel(d.xaxis, p[j - 1][0], r), toPixel(d.yaxis, p[j - 1][1], r),
                   toPixel(d.xaxis, p[j][0], r), toPixel(d.yaxis, p[j][1], r));
      g.setColor(d.markercolor);
      for (int j = 0; j < p.length && d.marker > 0; j++)
        g.drawRect(toPixel(d.xaxis, p[j][0], r) - 2, toPixel(d.yaxis, p[j][1], r) - 2, 4, 4);
    }
  }
}
