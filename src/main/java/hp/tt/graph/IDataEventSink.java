/*
 * Receives data events by type code; EVT_DATACHANGED is the one code it declares.
 */
package hp.tt.graph;

public interface IDataEventSink {
	static final int EVT_DATACHANGED = 1;

	public void handleDataEvent(int evtType, Object args);
}
