/*
 * Receives chart events with a code, data index, value name and value, and provides a document
 * call taking two strings.
 */
package hp.tt.graph;

public interface IChartEventSink {
	public static final int CHTEVT_HOTZONECLICKED  = 1,
	                        CHTEVT_THRESHEDITED    = 2;

	public void sinkEvent(int evtCode,
						  int datIndex,
						  String valName,
						  Object val) ;
	public void showDocument(String tgt, String frm);
}
