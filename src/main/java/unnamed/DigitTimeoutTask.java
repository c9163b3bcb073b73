/*
 * Thread that waits a fixed delay after a channel key and then, unless cancelled, commits the
 * choice on its ChannelPlayer: a digit key code switches to that single digit's channel, while key
 * code -1 applies the owner's up/down channelOffset with wrapping. In full screen it then starts a
 * 2500 ms timer that hides the channel overlay.
 */
package unnamed;

public final class DigitTimeoutTask extends Thread 
{
	
	private long delay;
	private final ChannelPlayer owner;
	
	public DigitTimeoutTask(ChannelPlayer owner, int keyCode, long delay)
	{ 		
		this.owner = owner;
		this.keyCode = keyCode;
		this.delay = delay;
	}
	
	private boolean cancelled=false;
	public int keyCode = -1;
	
	/**
	 * The interrupt ends the sleep early; the flag, checked after the sleep, stops any action.
	 */
	public final void cancel() {
		cancelled = true;
		interrupt();
	}

	public final void run() 
    { 		
		if(keyCode != -1) 
		{
			ChannelPlayer.setChannelLabel(this.owner, ((char)keyCode)+"-");
		} 
		this.owner.repaint();
		
		try {sleep(this.delay);} catch (Exception e) {}
		try  
		{			
			if (!this.cancelled) 
			{
				/* If the keycode is greater than -1 then we know we're in the mode that
				 * "types" in a second digit. 
				 */
				if(keyCode != -1) 
				{		
					// A lone digit selects that channel number, e.g. '5' switches to index 4.
					ChannelPlayer.setTypedChannel(this.owner, Integer.parseInt(((char)keyCode)+""));
					ChannelPlayer.setChannelLabel(this.owner, String.valueOf(ChannelPlayer.getTypedChannel(this.owner)));
					/* Reset the key listener flags */
					ChannelPlayer.setKeyStartTime(this.owner, 0);
					ChannelPlayer.setKeyReleaseTime(this.owner, 0);
					ChannelPlayer.setFirstDigit(this.owner, 0);
					ChannelPlayer.setSecondDigit(this.owner, 0);
					
					try {
						this.owner.switchChannel(ChannelPlayer.getTypedChannel(this.owner)-1, false);	
					} 
					catch (Exception e) {}  
					
					ChannelPlayer.setChannelOffset(this.owner, 0);
					   
				}   
				else if(ChannelPlayer.getChannelOffset(this.owner) != 0) 
				{
					try {
						this.owner.switchChannel(this.owner.channelIndex+ChannelPlayer.getChannelOffset(this.owner), true);	
					}	
					catch(Exception e) {}
					ChannelPlayer.setChannelOffset(this.owner, 0);
					ChannelPlayer.setKeyStartTime(this.owner, 0);  
				}
				if(ChannelPlayer.isFullscreen(this.owner) && ChannelPlayer.isOverlayShown(this.owner)) 
				{
					ChannelPlayer.setBarTimer(this.owner, new OverlayTimer(this.owner,OverlayTimer.FULLSCREEN_BAR_TIMEOUT,2500));
					ChannelPlayer.getBarTimer(this.owner).start();
				}  
			}
		}
		catch(Exception e) {}
	}
		
}
