/*
 * Receives data events, with EVT_DATACHANGED as the defined type.
 */
package hp.tt.dmapplets;

public interface IDataEventSink {


  public static final int EVT_DATACHANGED = 1;
  
  
  
  public void handleDataEvent(int eventtype, Object param);
}
