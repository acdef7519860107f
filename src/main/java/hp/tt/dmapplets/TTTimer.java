package hp.tt.dmapplets;

public class TTTimer implements Runnable {

    ITimerClient curCustomer;
    long delay;
    
    volatile Thread myThread = null;

    
    public void stop()
    {
	Thread t = myThread;	// the timer thread may clear myThread meanwhile
	if (t != null)
	    t.stop();
	myThread = null;
    }

    public TTTimer(ITimerClient cust, long timeout){
	curCustomer = cust;
	start(timeout);
    }
    
    public void start(long timeout)
    {
	// Ignored while a thread is already running or when timeout is not positive.
	if (myThread==null && timeout > 0)
	{
	    delay = timeout;
	    System.out.println("New Timer created with a trigger of " + delay + " millis");
	    myThread = new Thread(this,"TTTimer");
	    myThread.start();
	}
    }
    
    public synchronized void run() {
	while(myThread!=null && delay>0) {
	    try {
		Thread.sleep(delay);
	    } catch (InterruptedException e) {}
	    // Each wake-up asks the client for the next delay; zero or negative ends the timer, and
	    // start may then run it again.
	    delay = curCustomer.wakeupCall();
	    if (delay <= 0) myThread = null;
	}
    }
}
