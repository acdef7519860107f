package hp.tt.dmapplets;

/**
 * Implemented by objects that the timer thread calls back.
 */
public interface ITimerClient {


  /**
    Called by timer thread when the current number of msec has elapsed.
  */
  long wakeupCall();


}
