package unnamed;

public final class PollingThread extends Thread
{
    private int interval = 30; // in milliseconds
    private MainCanvas processor;
    public boolean running = false;
   
    public PollingThread(MainCanvas processor)
    {
        this.processor = processor;
    }

    public final void halt()
    {
        running = false;
        interrupt();
    }
    
    public final void start()
    {
        // Set before the thread runs, so a halt() that lands before run() starts is kept.
        running = true;
        super.start();
    }
    
    public final void run()
    {
        while (running)
        {
            try
            {
                processor.tick();
            
                // The interrupt from halt() ends this sleep early; the catch swallows it and the
                // loop rechecks running.
                Thread.sleep(interval);
            }
            catch (Exception e){}
        }   
    }
}
