package hp.tt.dmapplets;

public interface IChartEventSink
{
  public static int
    CHTEVT_HOTZONECLICKED = 1,
    CHTEVT_THRESHEDITED = 2;

  /**
   * evtId takes one of the CHTEVT_ constants above.
   */
  public void sinkEvent(int evtId, int datIndex, String valName, Object val);
  // Ask the main applet to show a URL in the given target.
  public void showDocument(String url, String target);
}
