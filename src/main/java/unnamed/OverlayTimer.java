/*
 * Thread that sleeps for its delay, 2000 ms unless given, then hides one ChannelPlayer overlay
 * chosen by mode and repaints: the wait bar with the channel overlay, the volume bar, or only the
 * full-screen overlay. finished is set by cancel and after running; ChannelPlayer starts a new
 * message timer only when it sees finished.
 */
package unnamed;

public final class OverlayTimer extends Thread 
{
	
	private long delay;
	private final ChannelPlayer owner;
	
	public OverlayTimer(ChannelPlayer owner, int mode, long delay) {
		this.owner = owner;
		this.mode=mode;
		this.delay = delay;
	}

	public OverlayTimer(ChannelPlayer owner, int mode) {
		this.owner = owner;
		this.delay=2000;
		this.mode=mode;
		
	}
	
	private int mode;
	public boolean finished=false;

	// Types of timers
	public static final int MESSAGE_BOX_TIMEOUT		= 1;
	public static final int VOLUME_BAR_TIMEOUT			= 2;
	public static final int FULLSCREEN_BAR_TIMEOUT	= 3;
	
	public final void cancel() {
		finished = true;
		interrupt();
	}

	public final void run() 
    { 
		try {sleep(this.delay);} catch (Exception e) {}
		
		if(!finished) 
		{
			switch (mode) {
				case MESSAGE_BOX_TIMEOUT :
					 ChannelPlayer.setDialogVisible(owner, false);
					 ChannelPlayer.setOverlayShown(owner, false);
					break;
				case VOLUME_BAR_TIMEOUT :
					ChannelPlayer.setVolumeBarShown(owner, false); 
					break; 
				case FULLSCREEN_BAR_TIMEOUT :
					ChannelPlayer.setOverlayShown(owner, false); 
					break;
			} 
			owner.repaint();
		}
		finished = true;
	}
}
