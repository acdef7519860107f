/*
 * Receives threshold events as title, value and message strings plus a severity, whose declared
 * codes are the distinct bits 1, 2 and 4.
 */
package hp.tt.graph;

public interface IThreshEventSink {
	public final int THRESH_EVENT_INFORMATIONAL = 1,
	                 THRESH_EVENT_WARNING       = 2,
	                 THRESH_EVENT_CRITICAL      = 4;

	public void handleThreshEvent(String strTitle,
								  String strValue,
								  String strMessage,
								  int evtSeverity);
}
