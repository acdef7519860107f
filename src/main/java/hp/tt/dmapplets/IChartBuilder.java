package hp.tt.dmapplets;

/*
============================================================================
interface IChartBuilder
----------------------------------------------------------------------------
The interface of a ChartBuilder.
----------------------------------------------------------------------------
*/

public interface IChartBuilder
{
  // Set chart property 'propName' to value 'propVal'.
  public String setProperty(String propName,String propVal);

  // Get the value of chart property 'propName'.
  public String getProperty(String propName);

  // Initialize the chart.
  public void initializeChart();

  // Initialize the chart with the given chart maker and ini file.
  public void initializeChart(IChartMaker maker, String inif);

  // Rebuild the chart.
  public void rebuildChart();

  // Remove a chart property.
  public String removeProperty(String propName);

  // Remove all chart properties.
  public void removeAllProperties();
}
