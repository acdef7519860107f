/*
 * Declares a single wakeup callback that returns a long to its caller.
 */
package hp.tt.graph;

public interface ITimerClient {
	public long wakeupCall();
}
