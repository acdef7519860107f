/*
 * Plots a single blue line of values on a fixed 0 to 100 vertical scale in an applet, under a
 * title taken from the TITLE parameter. init builds the graph and its axes and seeds 21 zero
 * points at positions 1 to 21. Each setCurrentValue call then parses a value string, appends it at
 * the next position from 22 onward, and schedules a repaint. Both methods share the data buffer,
 * and init must run before any setCurrentValue call.
 */
import graph.Axis;
import graph.DataSet;
import graph.Graph2D;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Label;
import java.text.DecimalFormat;

public class TTGraph2D extends Applet {
    final int NUM_OF_HDIVISIONS = 19;
    final int NUM_OF_VDIVISIONS = 4;

    Graph2D graph;

    Label title;
    DataSet data1 = new DataSet();

    Axis yaxis_right;
    Axis yaxis_left;
    Axis xaxis_bottom;
    Axis xaxis_top;
    DecimalFormat decFormatter;

    /**
     * Reused one-point buffer: index 0 holds the position and index 1 the value, so data.length/2
     * passes one pair per append.
     */
    double data[] = new double[2];

    int period = 500;

    int maximum = 25;

    /**
     * Counts values added by setCurrentValue and offsets each new position past the seeded points.
     */
    double dataCount = 0.0;

    public void init(){

        // Fallback parser for value strings that Double.valueOf rejects.
        decFormatter = new DecimalFormat("0.00");
        decFormatter.setMaximumFractionDigits(3);
        decFormatter.setMinimumFractionDigits(0);

        String titleText= getParameter("TITLE");

        graph = new Graph2D();
        graph.zerocolor = new Color(0,255,0);
        graph.borderTop = 5;
        graph.borderBottom = 10;
        graph.gridcolor = Color.lightGray;

        title = new Label(titleText, Label.CENTER);
        title.setFont(new Font("Dialog", Font.PLAIN, 12));

        this.setLayout(new BorderLayout());

        this.add("North", title);
        this.add("Center", graph);

        this.setBackground(Color.white);

        data1.linecolor = new Color(0,0,255);
        data1.marker = 1;
        data1.markercolor = new Color(204,204,204);


        yaxis_left = graph.createAxis(Axis.LEFT);
        yaxis_left.gridcolor = Color.lightGray;
        yaxis_left.attachDataSet(data1);
        yaxis_left.setLabelFont(new Font("Dialog", Font.PLAIN, 10));
        yaxis_left.label_number = NUM_OF_VDIVISIONS;
        yaxis_left.axiscolor = Color.lightGray;

        xaxis_bottom = graph.createAxis(Axis.BOTTOM);
        xaxis_bottom.gridcolor = Color.lightGray;
        xaxis_bottom.attachDataSet(data1);
        xaxis_bottom.setLabelFont(new Font("Dialog", Font.PLAIN, 12));
        xaxis_bottom.setLabelColor(Color.white);
        xaxis_bottom.label_number = NUM_OF_HDIVISIONS;
        xaxis_bottom.axiscolor = Color.lightGray;

        graph.attachDataSet(data1);

        graph.setBackground(Color.white);
        graph.setDataBackground(new Color(255,255,204));

        // Seeds 21 zero-valued points at positions 1 through 21, so the plot starts as a flat
        // baseline.
        for(int i=1; i < 22; i++){
                data[1] = 0.0;
                data[0] = i;
		try {
		    data1.append(data, data.length/2);
		}
		catch(Exception e){
	            System.out.println("Error appending Data!");
		}
        }

        data1.yaxis.maximum = 100.0;
        data1.yaxis.minimum = 0.0;

    }

    public void setCurrentValue(String value){

	double currValue;

	try {
		// Tried first; if it fails, the DecimalFormat parse is tried, and if that also fails the
		// value becomes 0.0, so bad input plots as zero instead of throwing.
		currValue = Double.valueOf(value).doubleValue();

	} catch (Exception ex) {

		try {

			currValue = decFormatter.parse(value).doubleValue();

		} catch (Exception ex2) {

			currValue = 0.0;

		}
	}

    	data1.delete(0,0);

        data[1] = currValue;

        // The first call places the point at 22, the next at 23, and so on after the seeded
        // points.
        data[0] = 22 + dataCount;
	try {
		data1.append(data, data.length/2);
	}
	catch(Exception e){
		System.out.println("Error appending Data!");
	}

        dataCount = dataCount + 1;
        // The 0..100 range is set again after every append, so it stays fixed whatever values
        // arrive.
        data1.yaxis.maximum = 100.0;
        data1.yaxis.minimum = 0.0;
        // Asks for a repaint within period/2, which is 250 ms with the default period.
        graph.repaint(period/2);
     }


}
