package hp.tt.graph;

public class TTTimer implements Runnable {
  ITimerClient curCustomer;
  long delay;
  volatile Thread myThread = null;

  public void stop() {
    Thread t = myThread;   // the timer thread may clear myThread meanwhile
    if (t != null)
      t.stop();
    myThread = null;
  }

  public TTTimer(ITimerClient caller,long delayMillis) {
    curCustomer =  caller;
    start(delayMillis);
  }

  public void start(long delayMillis) {
    // Starts only when no thread is running and the delay is positive.
    if (myThread==null && delayMillis > 0) {
      delay = delayMillis;
      System.out.println("New Timer created with a trigger of "+delay+" millis");
      myThread = new Thread(this,"TTTimer");
      myThread.start();
    }
  }

  public synchronized void run() {
    while (myThread != null && delay > 0) {
      try { Thread.sleep(delay); }
      catch(InterruptedException e){}
      // The client returns the next delay; 0 or less ends the loop, and start may
      // then run it again.
      delay = curCustomer.wakeupCall();
      if (delay<=0) myThread = null;
    }
  }
}
