package hp.tt.graph;

/**
 * IChartBuilder should be implemented by an class that populates a ttgraph
 * with properties and/or data, according to the needs of that particular
 * application.  That class then builds and renders the chart.
 *
 * @see hp.tt.graph.IChartMaker
 */

public interface IChartBuilder {

/**
 * Use to set properties on the builder.
 *
 * @param propName the name of the property
 * @param propVal the value of the property
 * @return String the new/changed property
 *
 */

	public String setProperty(String propName, String propVal);

/**
 * Use to get properties on the builder.
 *
 * @param propName the name of the property
 * @return String the object corresponding to the given property name, or 
 * null if the property does not exist.
 *
 */

    public String getProperty(String propName);


/**
 * Initializes the chart (and initializes the property list).
 *
 */

	public void initializeChart();


/**
 * Initializes the chart with properties set in a custom file.
 *
 * @param imaker the IChartMaker representing the browser, used to
 * communicate with that particular browser's environment
 * @param inif The file containing the properties used to construct the
 * chart.
 *
 */

	public void initializeChart(IChartMaker imaker, String inif);


/**
 * Rebuilds the property list and chart (after it has already been created
 * and initialized).
 */

    public void rebuildChart();


/**
 * Removes a property from the list.
 *
 * @param propName the name of the property to be removed
 *
 * @return String the old property value before removal
 *
 */
	public String removeProperty(String propName);


/**
 * Removes all properties from the list.
 *
 *
 */
	public void removeAllProperties();


}
