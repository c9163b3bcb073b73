/*
 * Full-screen canvas that plays one channel of the channels vector through an MMAPI Player and
 * draws a channel bar, soft-key labels, a volume bar and wait or error bars over the video. A
 * stream is opened either directly by playChannel or by handing the channel to
 * mainMidlet.processRequest from switchChannel and resumePlayback. Up/down keys and typed digits
 * at first change only the displayed channel; a DigitTimeoutTask thread commits the switch after a
 * quiet period, and OverlayTimer threads hide bars later. Both thread classes change private
 * fields through the static accessors at the end, so key handling, painting and those threads
 * share channelIndex, channelOffset, the key timing fields and the visibility flags.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

import wit.mobiletv.player.core.Main;

public final class ChannelPlayer extends MainCanvas 
{

	private Player player;
    private Vector channels;
    /**
     * Zero-based index into channels; playChannel sets it from a one-based number and
     * switchChannel, revertChannel and selectChannel overwrite it. drawTopBar indexes channels
     * with it on every paint that is not full screen.
     */
    public int channelIndex=-1;//current
    /**
     * Set by switchChannel before it changes channelIndex; revertChannel restores it.
     */
    private int lastChannelIndex=-1;//last played, for returning back
    /**
     * Null when the player offered no control or resumePlayback closed the player; volumeUp and
     * volumeDown then return early and toggleMute only flips its flag.
     */
    private static VolumeControl volumeControl;
    private VideoControl videoControl;
    private Main mainMidlet;
    private long keyStartTime = 0;
    /**
     * Window in ms between the first digit press and the second digit release for a two-digit
     * channel number; it is also the single-digit timer's delay.
     */
    private long keyTimeout = 1500;
    /**
     * Quiet time in ms after the last up or down step before DigitTimeoutTask applies
     * channelOffset.
     */
    private long repeatDelay = 1300;
    /**
     * Raw key codes of the typed digits; MIDP KEY_NUM codes equal the character codes of '0' to
     * '9', so a cast to char yields the digit.
     */
    private int firstDigit = -1;
    private int secondDigit = -1;
    /**
     * Time the second digit was released; zero while no second digit has been recorded.
     */
    private long keyReleaseTime = 0;
    private int typedChannel = 0;
    /**
     * Text shown in brackets on the channel bar: a channel number, a pending digit such as "5-",
     * or the target of pending up/down steps.
     */
    private String channelLabel="--";
    private DigitTimeoutTask digitTimer = null;
    /**
     * Volume from 0 to 100 in steps of 10, shared by all instances; drawVolumeBar shows it divided
     * by 10.
     */
    private static int volumeLevel=10;
    private Timer timer;
    private TimerTask backlightTask;
    private String channelName="";
    private String streamUrl="";
    /**
     * Number of up/down steps from channelIndex that are previewed but not yet switched to;
     * DigitTimeoutTask resets it to zero after switching.
     */
    private int channelOffset = 0;
    
    public int volumeBarHeight=16;
    public int dialogBarHeight=16;//wait or error
    private int topBarHeight=21;
	private int bottomBarHeight=20;
	private int margin = 5;
	private int textPad=2;
	private Image channelLogo;
	
    private boolean fullscreen=false;
    /**
     * Pixel offset of the progress block inside the slider track, moved one pixel per tick.
     */
    private int sliderPos = 0;
	private boolean sliderReversed=false;
	/**
	 * Set once a long press of 0, 1 or 2 has fired its action, so further repeats do nothing and
	 * the matching key release is ignored.
	 */
	private boolean key0Held=false;
	private boolean key1Held=false;
	private boolean key2Held=false;
	/**
	 * True while the wait bar is shown; it also blocks digit input, the player-menu soft key and
	 * up/down steps.
	 */
	private boolean dialogVisible = false;
	/**
	 * Shows the channel bar over full-screen video; closeDialog and OverlayTimer clear it.
	 */
	private boolean overlayShown = false;
	/**
	 * Makes the next paint draw the error bar once; paint clears it again.
	 */
	private boolean errorDialogPending = false;
	private boolean volumeBarShown=false;
	
	private OverlayTimer volumeTimer;
	private OverlayTimer dialogTimer;
	private OverlayTimer barTimer;
    
	private MessageBox waitDialog;
	private MessageBox errorDialog;
    
    private boolean muted = false;
    private boolean paused=false;
    /**
     * Copied from the channel's fastSwitch flag; when false the wait bar gets no hide timer and
     * stays until closeDialog or another timer clears it.
     */
    private boolean waitTimeoutEnabled=true;
    


	public final void sizeChanged(int p_w, int p_h)
	{
		super.sizeChanged(p_w, p_h);
	}	
	
	/**
	 * Both message bars are drawn as strips near the bottom by paintMessageBar and drawErrorDialog
	 * rather than as popups; their texts come from the config keys read here.
	 */
	public ChannelPlayer(Vector channels, Main mainMidlet) 
	{
		super(null);
		
		 setFullScreenMode(true);
		 this.channels = channels;
    	 this.mainMidlet = mainMidlet;
    	 
    	
         setTitle(mainMidlet.TITLE);
         // paintPopupDialog replaces and starts a new one whenever this one's running flag is
         // false.
         animator = new PollingThread(this);
         
         
         waitDialog = new MessageBox(Main.WAIT_TITLE,mainMidlet.getManager().config.getString("player.waitalert.text"),  Main.CANCEL);
         waitDialog.showProgress = false;
         waitDialog.popup = false;
         // A non-zero hideDelay is the hide delay in ms for this bar, so the wait bar
         // disappears after 9000 ms unless closed sooner.
         waitDialog.hideDelay = 9000;
         
         // Built like the wait bar but with null in place of Main.CANCEL; revertChannel makes
         // paint show it.
         errorDialog = new MessageBox(Main.ERROR_TITLE, mainMidlet.getManager().config.getString("player.error.switch.text"),null);
         errorDialog.showProgress = false;
         errorDialog.popup = false;
         errorDialog.hideDelay = 9000;
    }    
	
	/**
	 * Closes rather than stops the player, so resumePlayback cannot continue it and requests the
	 * channel again instead. Cancels the backlight task and sets the focused menu item to the play
	 * label; any exception ends the call silently.
	 */
	public final void pausePlayback()
	{
		try
		{
			// Nothing to do before the first stream or once it is already closed.
			if(player == null || player.getState()== Player.CLOSED) 
			{
				return;
			}
			backlightTask.cancel(); 
			player.close();
			mainMidlet.getPlayerMenu().scrollList.getFocusedItem().setText(Main.PLAYER_MENU_PLAY);
		} 
		catch (Exception e) 
		{
			return;
		}
	}
	
	
	/**
	 * Stops and closes the stream; a later play requests the channel again.
	 */
	public final void stopPlayback()
	{
		try
		{
			if(player != null && player.getState() != Player.CLOSED)
			{
				player.stop();
				player.close();
			}
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Closes the stream only when channelIndex is the channel on the player.
	 */
	public final void closeChannel(int channelIndex)
	{
		if(channelIndex == this.channelIndex)
		{
			stopPlayback();
		}
	}
	
	/**
	 * Resumes by closing any open player and passing the current channel to
	 * mainMidlet.processRequest with code 6, the same call switchChannel makes, instead of
	 * restarting a Player. Clears the mute flag; exceptions are swallowed.
	 */
	private void resumePlayback() 
	{
		try 
		{
			if (player != null && player.getState() != Player.CLOSED) 
			{
				player.close(); 					
				// The control belonged to the closed player; clearing it makes the volume keys do
				// nothing until a new player supplies one.
				volumeControl = null; 
			}
			Channel ch = (Channel)this.channels.elementAt(channelIndex);		
			mainMidlet.processRequest(ch, ch.channelUrl, 6);
			mainMidlet.getPlayerMenu().scrollList.getFocusedItem().setText(Main.PLAYER_MENU_PAUSE);
			this.muted = false;
		} 
		 catch (Exception e) 
		 {
			 
		 }
	}
	
	/**
	 * Only acts on a started player that has a video control; otherwise the call is ignored.
	 */
	public final void setVideoVisible(boolean toggle)
	{
		if (videoControl != null && player != null && player.getState()== Player.STARTED)
		{
			videoControl.setVisible(toggle);
			repaint();
		} 
	}
	
	/**
	 * Takes a one-based channel number, opens its streamUrl with a new Player and starts it in the
	 * calling thread; realize and prefetch block until the stream is ready. Failures from the
	 * lookup through start are caught and reported to the user by showError instead of reaching
	 * the caller.
	 */
	public final void playChannel(int channelNumber) throws Exception
	{
		try
		{
			// Shows the wait bar and lets paintMessageBar start its hide timer while the stream
			// opens.
			this.dialogVisible = true;
			waitTimeoutEnabled=true;
           
			repaint();
			channelIndex = channelNumber-1;
			Channel ch = (Channel)this.channels.elementAt(channelIndex);
			
			// The logo is used only when the channel has a non-blank iconUrl and a loaded logo
			// image; every method that updates the bar repeats this test.
			if(ch.iconUrl != null && !ch.iconUrl.trim().equalsIgnoreCase("") && ch.logo != null) 
			{
				try 
				{
					channelLogo = ch.logo;
				}
				catch (Exception e) 
				{
					channelLogo = null;
				}
			}
			else channelLogo = null;
			channelName = ch.name;
           
            channelLabel = String.valueOf(channelNumber);
            
			
            streamUrl = ch.streamUrl.trim(); // strip surrounding white space
		
			// A previous player past UNREALIZED is closed first; close errors are ignored so the
			// new stream still opens.
			if(player != null && player.getState() != Player.UNREALIZED && player.getState()!= Player.CLOSED) 
			{
				try 
		    	{
		    		player.close();
		    	} 
		    	catch (Exception e)
		    	{ 
		    	}
			}
		   
			player = null;
            player = Manager.createPlayer(streamUrl); 
            player.realize();       
            player.prefetch(); 

            volumeControl = (VolumeControl)player.getControl("VolumeControl");       
            if (volumeControl != null) volumeControl.setLevel(this.volumeLevel);
                        
            videoControl = (VideoControl) player.getControl("VideoControl");     
            if (videoControl != null)
            { 
            	videoControl.initDisplayMode (VideoControl.USE_DIRECT_VIDEO, this);
            	int width 		 = getWidth();
            	// Scales the video to the full canvas width keeping its aspect ratio and centres
            	// it between the bars: on a 240x320 canvas with a 320x240 source, ratio 0.75 gives
            	// height 180 and y = 21 + (279/2 - 90) = 21 + 49 = 70.
            	float ratio 	 = (float)getWidth()/videoControl.getSourceWidth();
            	int height 		 = (int)(videoControl.getSourceHeight()*ratio);               
            	int y			 = topBarHeight+(((getHeight()-topBarHeight-bottomBarHeight)/2)-(height/2));
            	videoControl.setDisplayLocation (0, y);
            	videoControl.setDisplaySize (width, height);           
            	videoControl.setVisible (true);
            }            
            player.start();
            // Only after start succeeds is the menu item switched to the pause label and the
            // channel reported to mainMidlet.
            mainMidlet.getPlayerMenu().scrollList.getFocusedItem().setText(Main.PLAYER_MENU_PAUSE);
            mainMidlet.setCurrChannel(channelIndex);
            repaint();
            // keep the backlight on while playing (Nokia devices only)
    		backlightTask = new TimerTask() 
    		{
    			public final void run() 
    			{
    				try 
    				{
    					// Class.forName throws when the Nokia class is absent, so on other devices
    					// each run only prints the stack trace.
    					Class.forName("com.nokia.mid.ui.DeviceControl");
    					DeviceControl.setLights(0,0);
    					DeviceControl.setLights(0,100);
    				}
    				catch (Exception ex) 
    				{
    					ex.printStackTrace();
    				}
    			}
    		};
    		
    		// A timer from an earlier channel is cancelled so only one backlight task runs; the
    		// new task first runs after 100 ms and then every 30000 ms.
    		if (timer != null) timer.cancel();
    		timer = new Timer();
    		timer.scheduleAtFixedRate(backlightTask, 100,30000);              
		}		
		catch (Exception e) 
		{
			showError(e);
		} 
	     return;
	}
	
	/**
	 * Hides the wait bar, clears the current channel in mainMidlet and returns to the main screen
	 * with an alert; exception text containing "-12000" selects Main.ERROR_TEXT_NO3G, anything
	 * else Main.ERROR_TEXT.
	 */
	private void showError(Exception e) 
	{
		closeDialog();
		mainMidlet.setCurrChannel(-1);
		if(e.toString().indexOf("-12000") != -1)
		{
			mainMidlet.showErrorAndGoBackToMain(Main.defaultErrorAlert,Main.ERROR_TEXT_NO3G,true);	
		}
		else 
		{
			mainMidlet.showErrorAndGoBackToMain(Main.defaultErrorAlert,Main.ERROR_TEXT,true);
		}
	}
	
	
	/**
	 * Points the bar back at lastChannelIndex, as saved by the last switchChannel, without opening
	 * a stream, and flags the error bar for the next paint. Needs a prior switchChannel: with
	 * lastChannelIndex still -1, elementAt throws.
	 */
	public final void revertChannel() 
	{
		channelIndex = lastChannelIndex; 
		channelLabel = String.valueOf(channelIndex+1);
		
		Channel ch = (Channel)this.channels.elementAt(channelIndex);
		if(ch.iconUrl != null && !ch.iconUrl.trim().equalsIgnoreCase("") && ch.logo != null) 
		{
			try 
			{
				channelLogo = ch.logo;
			}
			catch (Exception e) 
			{
				channelLogo = null;
			}
		}
		else channelLogo = null;
		channelName = ch.name;
    	
        errorDialogPending = true;
        mainMidlet.setCurrChannel(channelIndex);
    	repaint();
	}
	
	/**
	 * Takes a zero-based index and hands the channel to mainMidlet.processRequest with the
	 * computed reselect flag instead of opening the Player itself. The current channelIndex must
	 * be valid because its adult flag is read first. Indices inside the list switch directly;
	 * outside it, reset false keeps the current channel and restores its label, while reset true
	 * wraps once past either end.
	 */
	public final void switchChannel(int channelIndex, boolean reset) throws Exception
	{
		lastChannelIndex = this.channelIndex;
		boolean previousAdult = ((Channel)this.channels.elementAt(this.channelIndex)).adult;
		
		if(channelIndex < channels.size() && channelIndex >=0 )
		{
			channelLabel = String.valueOf(channelIndex+1);
			
			Channel ch = (Channel)this.channels.elementAt(channelIndex);
			if(ch.iconUrl != null && !ch.iconUrl.trim().equalsIgnoreCase("") && ch.logo!= null) 
			{
				try 
				{
					channelLogo = ch.logo;
				}
				catch (Exception e) 
				{
					channelLogo = null;
				}
			}
			else channelLogo =null;
			channelName = ch.name;
			this.channelIndex = channelIndex;
			 
			boolean reselect = false;
			// True unless both the previous and the new channel are not adult.
			if((previousAdult && ch.adult) ||  (!previousAdult && ch.adult) || (previousAdult && !ch.adult)) 
			{
				reselect = true;
			}
			mainMidlet.setCurrChannel(channelIndex);
			
			
			this.dialogVisible = true;
	        
			// Fast-switch channels let the wait bar hide itself after hideDelay; others keep it
			// until closeDialog.
			if(ch.fastSwitch) 
			    this.waitTimeoutEnabled = true;
			else 
				this.waitTimeoutEnabled = false;
	        
			
	        mainMidlet.processRequest(ch, ch.channelUrl, 6, false, reselect);
			repaint();
			return;
		}
		else 
		{
			// Typed numbers arrive with reset false, so a number such as 25 on a 20-channel list
			// only restores the current label.
			if(!reset) 
			{
				channelLabel = String.valueOf(this.channelIndex+1);
			    repaint();
			    return;
			}
		}
		
		// wrap around past either end of the channel list
		int index = 0;
		// Wraps by one list length: with 10 channels, -1 becomes 9 and 10 becomes 0.
		if(channelIndex <0)
		{
			index = channels.size()+(channelIndex);
		}
		else 
		{
			index = channelIndex-channels.size();
		}
		
		channelLabel = String.valueOf(index+1);
		
		Channel ch = (Channel)this.channels.elementAt(index);
		if(ch.iconUrl != null && !ch.iconUrl.trim().equalsIgnoreCase("") && ch.logo != null) 
		{
			try 
			{
				channelLogo = ch.logo;
			}
			catch (Exception e) 
			{
				channelLogo = null;
			}
		}
		else channelLogo = null;
		channelName = ch.name;
		this.channelIndex = index;
		// Only this wrapping path hides the video while the new channel is requested.
		this.setVideoVisible(false);
		
		
		boolean reselect = false;
		// Same reselect rule as the in-range path above.
		if((previousAdult && ch.adult) ||  (!previousAdult && ch.adult) || (previousAdult && !ch.adult)) 
		{
			reselect = true;
		}
		mainMidlet.setCurrChannel(index);
		this.dialogVisible = true;
        
		if(ch.fastSwitch) this.waitTimeoutEnabled = true;
		else this.waitTimeoutEnabled = false;
        
        mainMidlet.processRequest(ch, ch.channelUrl, 6, false, reselect);
		repaint();
	}
	
	 /**
	  * Long presses of 0, 1 and 2 toggle full screen, pause and mute once per hold, guarded by the
	  * held flags that keyReleased clears. Held up/down keep stepping the preview while neither
	  * the wait bar nor the volume bar is shown, and held left/right or star/pound keep changing
	  * the volume.
	  */
	 public  final void keyRepeated(int keyCode) 
	 {
		if (keyCode == KEY_NUM0  && !key0Held) 
		{
			key0Held = true;
			toggleFullScreen();
			return;
		} 
		else if (keyCode == KEY_NUM1 && !key1Held) 
		{
			key1Held = true;
			togglePause();
			return;
		} 
		else if (keyCode == KEY_NUM2 && !key2Held) 
		{
			key2Held = true;
			toggleMute();
			return;
		}
		else if (getGameAction(keyCode)==Canvas.DOWN && !this.dialogVisible && !this.volumeBarShown) 
		{
			previousChannel();
			return;
		}
		else if (getGameAction(keyCode)==Canvas.UP && !this.dialogVisible && !this.volumeBarShown && !key2Held) 
		{
			nextChannel();
			return;
		}
		else if(getGameAction(keyCode) == Canvas.LEFT || keyCode==KEY_STAR) 
		{
			onLeftKey();
		}
		else if(getGameAction(keyCode) == Canvas.RIGHT|| keyCode==KEY_POUND) 
		{
			onRightKey();
		}
	 }
	 
	 // Left key: Volume Down
	 private void onLeftKey() 
	 {
		 volumeDown();
	 }

	 // Right key: Volume Up
	 private void onRightKey() 
	 {
		volumeUp();
	 }  
	 
	 /**
	  * Steps the preview one channel back without switching: each call restarts a DigitTimeoutTask
	  * with key code -1, so the switch to channelIndex + channelOffset happens repeatDelay ms
	  * after the last step. A non-zero keyStartTime marks a running step sequence; that task
	  * resets it.
	  */
	 private void previousChannel() 
	 {
		 if (keyStartTime == 0) 
		 {
		 	keyStartTime = System.currentTimeMillis();
		 	channelOffset--; 
		 	digitTimer = new DigitTimeoutTask(this, -1, repeatDelay); 
		 	digitTimer.start();
		 }
		 else {
			 digitTimer.cancel(); // Cancel the running digit timeout thread
			 digitTimer = new DigitTimeoutTask(this, -1, repeatDelay); 
			 digitTimer.start();
			 channelOffset--;
		 }
		 if(fullscreen) 
		 {
		 	overlayShown = true;
		 }
		 int index = channelIndex+channelOffset;
		 // Stepping before the first channel jumps to the last and turns the offset positive: at
		 // channelIndex 0 with 10 channels, offset -1 becomes index 9 and offset 9, and the next
		 // step gives offset 8, index 8.
		 if(channelOffset<0 && Math.abs(channelOffset)>channelIndex) 
		 {
			 index = channels.size()-1;
			 channelOffset = (channels.size()-1)-channelIndex;
		 }
		 channelLabel = String.valueOf(index+1);
		 Channel ch = (Channel)this.channels.elementAt(index);
		 channelName = ch.name;
		 if(ch.iconUrl != null && !ch.iconUrl.trim().equalsIgnoreCase("") && ch.logo != null) 
		 {
			 try 
			 {
				 channelLogo = ch.logo;
			 }
		 	 catch (Exception e) 
		 	 {
		 		channelLogo = null;
		 	 }
		 }
		 else channelLogo = null;
		 repaint(); 
	 }
	 
	 /**
	  * Mirror of previousChannel for forward steps, sharing the same timer, offset and
	  * keyStartTime.
	  */
	 private void nextChannel() 
	 {
		 if (keyStartTime == 0) 
		 {
		 	keyStartTime = System.currentTimeMillis();
		 	channelOffset++; 
		 	digitTimer = new DigitTimeoutTask(this, -1, repeatDelay); 
		 	digitTimer.start();
		 }
		 else 
		 {
			 digitTimer.cancel(); // Cancel the running digit timeout thread
			 digitTimer = new DigitTimeoutTask(this, -1, repeatDelay); 
			 digitTimer.start();
			 channelOffset++;
		 }
		 if(fullscreen) 
		 {
			 overlayShown = true;
		 }
		 int index = channelIndex+channelOffset;
		 if(index>= channels.size()) // wrap around past the last channel
		 {
			 // Reaching index 0 rebases the offset to -channelIndex so further steps continue from
			 // the start: at channelIndex 9 with 10 channels, offset 1 gives index 0 and offset
			 // -9, then offset -8 gives index 1.
			 index = index-channels.size(); 
			 if(index==0) channelOffset = -channelIndex;
		 }
		 channelLabel = String.valueOf(index+1);
		 Channel ch = (Channel)this.channels.elementAt(index);
		 channelName = ch.name;
		 if(ch.iconUrl != null && !ch.iconUrl.trim().equalsIgnoreCase("") && ch.logo!=null ) 
		 {
			 try 
			 {
				channelLogo = ch.logo;
			 }
		 	catch (Exception e)
		 	{
				channelLogo = null;
			 }
		}
		else channelLogo = null;
		repaint();
	 }
	 
	/**
	 * pausePlayback closes the player and resumePlayback requests the channel again, so this
	 * toggle never resumes the same Player.
	 */
	private void togglePause()
	{
		this.paused = !paused;
		if(this.paused) pausePlayback(); 
		else resumePlayback();
	}

	public final void hideNotify() 
	{
	}
	
	/**
	 * Prints the player's state, or -1 before the first stream is opened.
	 */
	public final void showNotify() 
	{
		// Each time the canvas is shown, the focused player-menu item is reset to the play label.
		mainMidlet.getPlayerMenu().scrollList.getFocusedItem().setText(Main.PLAYER_MENU_PLAY);
		System.out.println("STATE: "+(player != null ? player.getState() : -1));
	}
	
	/**
	 * Flips the flag paint uses to drop the bars and re-applies the same width-scaled, bar-centred
	 * video size and position as playChannel. Ignored before a player with video exists; errors
	 * are swallowed.
	 */
	public final void toggleFullScreen()
	{
		try 
		{
			if(videoControl == null || player == null) return;
			this.fullscreen = !this.fullscreen;  
			
			 int width 		 = getWidth();
           	float ratio 	 = (float)getWidth()/videoControl.getSourceWidth();
           	int height 		 = (int)(videoControl.getSourceHeight()*ratio);               
           	int y			 = topBarHeight+(((getHeight()-topBarHeight-bottomBarHeight)/2)-(height/2));
           	videoControl.setDisplayLocation (0, y);
           	videoControl.setDisplaySize (width, height); 
			repaint();
		} 
		catch (Exception e) 
		{
			
		}
	}

	/**
	 * Soft keys and digits act on release so that a long press, already handled by keyRepeated,
	 * can be recognised by the held flags and skipped. Digits build a one- or two-digit channel
	 * number with DigitTimeoutTask; up/down step the preview and left/right or star/pound change
	 * the volume.
	 */
	public final void keyReleased(int keyCode) 
	{
		if(keyCode == -6 && !dialogVisible) // left soft key: show player menu
		{
			mainMidlet.showPlayerMenu();
			return;
		} 
		else if(keyCode == -7) // right soft key: exit
		{
			mainMidlet.exit();
			return;
		}	  
		// Digits are ignored while the wait bar is shown.
		if((keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) && !dialogVisible) 
		{ 
			if(keyCode == KEY_NUM0 && key0Held) //ignore it as it was actually a long key
			{
				key0Held = false;
				return;
			}
			if(keyCode == KEY_NUM1 && key1Held) //ignore it as it was actually a long key
			{			
				key1Held = false;
				return;
			}
			if(keyCode == KEY_NUM2 && key2Held) //ignore it as it was actually a long key
			{
				key2Held = false;
				return;
			}	
			// while are we handling a possible multi-digit channel type
			if(keyStartTime != 0 && keyReleaseTime == 0 && digitTimer.keyCode != -1)
			{
				// This test must come before the first-digit block below, or the first release
				// would also be recorded as the second digit. Setting digitTimer.keyCode to -1
				// stops the running timer from switching to the single digit.
				keyReleaseTime = System.currentTimeMillis();
				secondDigit = keyCode;
				digitTimer.keyCode = -1;
			}
			// First digit: starts the 1500 ms single-digit timer. While an up/down sequence is
			// pending, keyStartTime is already set and the timer's key code is -1, so neither
			// digit block runs.
			if(keyStartTime == 0 && keyReleaseTime==0) 
			{
				keyStartTime = System.currentTimeMillis();
				firstDigit = keyCode;
				digitTimer = new DigitTimeoutTask(this,keyCode, keyTimeout);
				digitTimer.start();
			}
			 
			if(fullscreen && !key0Held) 
			{
				overlayShown = true;
			}
			
			if(keyStartTime != 0 && keyReleaseTime != 0)
			{
				// Two digits within keyTimeout form the number, e.g. '1' then '2' gives 12 and
				// switchChannel(11, false); the 500 ms sleep keeps it on screen first and blocks
				// the event thread. Slower pairs only clear the flags, and since the timer's key
				// code is already -1, neither digit is switched to.
				if((keyReleaseTime-keyStartTime) < keyTimeout) 
				{
					typedChannel = Integer.parseInt(((char)firstDigit)+""+((char)secondDigit));
					channelLabel = String.valueOf(typedChannel);
					repaint();
					serviceRepaints();
					
					try {Thread.sleep(500);} catch(Exception e){}
					repaint();
					/* Reset the key listener flags */
					keyStartTime=0;
					keyReleaseTime=0;
					firstDigit = 0;
					secondDigit = 0;
					try 
					{
						switchChannel(typedChannel-1, false);
					} 
					catch (Exception e){}
					
				}
				else 
				{
					/* Reset the key listener flags */
					keyStartTime=0;
					keyReleaseTime=0;
				}
			}
			
			repaint();
			return;
		}

		// Unlike keyRepeated, single up/down presses here are not blocked by the volume bar.
		if(getGameAction(keyCode) == Canvas.DOWN && !dialogVisible) 
		{
			previousChannel();
			return;
		}
		else if(getGameAction(keyCode) == Canvas.UP && !dialogVisible) 
		{
			nextChannel();
			return;
		}
		else if(getGameAction(keyCode) == Canvas.LEFT || keyCode==KEY_STAR) 
		{
			onLeftKey();
		}
		else if(getGameAction(keyCode) == Canvas.RIGHT|| keyCode==KEY_POUND) 
		{
			onRightKey();
		}
	}


	/**
	 * Draws back to front: background and bars, the full-screen channel overlay, the wait bar, the
	 * volume bar and finally a pending error bar.
	 */
	public final void paint(Graphics g)
	{	
		if(!fullscreen) 
		{    	         // Topbar
			g.setColor(0xFF0000);
			g.fillRect(0,0,getWidth(),topBarHeight);
			g.setColor(0x000000);
			// This black fill runs into the bottom bar area, which is drawn over it right after.
			g.fillRect(0,topBarHeight,getWidth(),getHeight()-bottomBarHeight);
			
			g.setColor(0xFFFFFF);
			
			// Softkeys
			 g.setFont(MainCanvas.boldFont);
			
			
			g.setColor(0xFF0000);
		    g.fillRect(0, getHeight()-bottomBarHeight, getWidth(),bottomBarHeight);
            
			g.setColor(0xFFFFFF);
		    drawTopBar(g);
		    
		    g.drawString(Main.PLAYER_MENU, 3, (getHeight()-bottomBarHeight)+textPad, g.TOP|g.LEFT);
		    drawBottomHelp(g);
			g.drawString(Main.EXIT, getWidth()-3-MainCanvas.boldFont.stringWidth(Main.EXIT), getHeight()-bottomBarHeight+textPad, g.TOP|g.LEFT); 
		}
		else 
		{
			g.setColor(0x000000);
			g.fillRect(0,0,getWidth(),getHeight());	
		}
		
		// Check if we need to show channel bar
		if(fullscreen && this.overlayShown) 
        {
        	drawTopBar(g);
        }
		// buffering alert
		if(this.dialogVisible) 
		{  
			Channel channel = (Channel)channels.elementAt(channelIndex);
			paintMessageBar(waitDialog, g);
		}
		 
		if(volumeBarShown) 
		{
			 drawVolumeBar(g);
		}
		 
		if (errorDialogPending)
		{
			   drawErrorDialog(errorDialog, g);
			   // Cleared after one draw, so later repaints omit the error bar until revertChannel
			   // sets the flag again.
			   errorDialogPending = false;
		}
	 	 
	}
  
	/**
	 * Lays out left to right: the bracketed label at margin, the logo 5 px after it and the name 5
	 * px after the logo. With a label "[12]" 30 px wide and a 20 px logo, the logo starts at 40
	 * and the name at 65; without a logo the name starts at 45.
	 */
	private void drawTopBar(Graphics g) 
	{
		g.setColor(0xFF0000);
	    g.fillRect(0, 0, getWidth(),topBarHeight);
        	 
        g.setColor(0xFFFFFF);
		g.setFont(MainCanvas.boldFont);
		Channel ch = (Channel)this.channels.elementAt(channelIndex);
		
		int offset=0;
		    g.drawString("["+channelLabel+"]", margin, textPad+3, g.TOP|g.LEFT);

		    if(ch!=null && channelLogo != null) {
		    	try
				{
		    		g.drawImage(channelLogo, margin+MainCanvas.boldFont.stringWidth("["+channelLabel+"]")+5, textPad-1, g.TOP|g.LEFT);
		    		offset = channelLogo.getWidth();
				}
				catch(Exception e) 
				{
					 
				}
			}
		    g.drawString(channelName, margin+MainCanvas.boldFont.stringWidth("["+channelLabel+"]")+5+offset+5, textPad+3, g.TOP|g.LEFT);
	}

	/**
	 * Hides the wait bar and the full-screen overlay and cancels their hide timers; it does not
	 * repaint.
	 */
	public final void closeDialog() 
	{
		dialogVisible = false;
		overlayShown = false; 
		
		if(dialogTimer != null ) dialogTimer.cancel();
		if(barTimer !=null) barTimer.cancel();
	}
	
	/**
	 * Centres a star, three rising bars and a pound sign in the bottom bar between the soft-key
	 * labels.
	 */
	private void drawBottomHelp(Graphics g) 
	{
		int textWidth = MainCanvas.boldFont.stringWidth("*#");
		// The height of the first signal bar.
		int barHeight = 5; 
		int barWidth  = 5;
		int maxBars   = 3;
		 
		int barsWidth = maxBars * barWidth; // Width of the bars without the spacing

		// Calculate the total width of the text and bars.
		int totalWidth = textWidth + 8 + barsWidth;  // 8 is for the gap between text and bars.
		 
		int startX = (getWidth() / 2) - (totalWidth / 2);
		int startY = (getHeight()-bottomBarHeight)+textPad;  
		
		 
		// Draw the "*", the signal bars and the "#"
		g.setColor(0xFFFFFF);
		g.drawString("*", startX,startY+5, Graphics.TOP | Graphics.LEFT);			 
		// The bars share a baseline 12 px below the text top; each is drawn upward from it, and
		// the next starts 7 px further right.
		startY +=12;
		int posX = startX+MainCanvas.boldFont.stringWidth("*")+2;
		  
		for (int i = 0; i < maxBars; i++) {
            int barPosY = startY - barHeight;  // The bar is drawn upwards from startY

            // Fill in the bars
            g.fillRect(posX, barPosY, barWidth, barHeight);

            // Update the X position for the next bar.
            posX += barWidth + 2;  // Add 2px spacing between bars
            
            barHeight += 3 + i; // bars are 5, 8 and 12 pixels high
        }
		g.drawString("#", posX , startY-10,Graphics.TOP | Graphics.LEFT);
	}
	
	/**
	 * The bar sits above the bottom bar, or at the screen bottom in full screen.
	 */
	private void drawVolumeBar(Graphics g) 
	{
		int width  		= getWidth();
		int left  		= 0;
		int top 		= 0;
		int height 		= volumeBarHeight;
		
		if(fullscreen) {
			left  		= 0;
			top 		= getHeight()-volumeBarHeight;
		}
		else {
			left  		= 0;
			top 		= getHeight()-bottomBarHeight-volumeBarHeight;
		}
		
		g.setColor(0x999999);     
		g.fillRect(left, top, width, height);
		g.setColor(0x000000);
		
		g.setFont(MainCanvas.boldFont);			
		
        // Calculate the x positions that center the text horizontally
		int text1X = (width / 2) - (MainCanvas.boldFont.stringWidth("Vol: 10") / 2);
		g.drawString("Vol: ", text1X, top, Graphics.TOP | Graphics.LEFT);
		
		int text2X = text1X+3+MainCanvas.boldFont.stringWidth("Vol: ");
	    g.drawString(String.valueOf(getVolume()/10), text2X, top, Graphics.TOP | Graphics.LEFT); 		
	}
	 
	private void drawErrorDialog(MessageBox dialog, Graphics g)
	{ 
		// Starts a hide timer with dialog.hideDelay ms only if none is running. That timer also hides
		// the wait bar and the overlay.
		if ((dialog.hideDelay > 0) && (dialogTimer == null || dialogTimer.finished)) 
		{	 
		    dialogTimer = new OverlayTimer(this,OverlayTimer.MESSAGE_BOX_TIMEOUT,dialog.hideDelay);
		    dialogTimer.start();
		} 
		
		int width  		= getWidth();
		int left  		= 0;
		int top 		= 0;
		int height 		= dialogBarHeight;
		
		
		// Placed like the volume bar, with the text at margin.
		if(fullscreen) {
			left  		= 0;
			top 		= getHeight()-dialogBarHeight;
		}
		else {
			left  		= 0;
			top 		= getHeight()-bottomBarHeight-dialogBarHeight;
		}
            
		g.setColor(0x999999);     
		g.fillRect(left, top, width, height);
		g.setColor(0x000000);
		
		g.setFont(MainCanvas.boldFont);	
			
		
		g.drawString(dialog.text, left+margin, top, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the wait bar and, when hideDelay is set and waitTimeoutEnabled is true, starts a hide
	 * timer if none is running. A pending full-screen bar timer is cancelled, so the overlay stays
	 * until the wait bar's own timer hides both.
	 */
	public final void paintMessageBar(MessageBox dialog, Graphics g) 
	{
		if ((dialog.hideDelay > 0) && (waitTimeoutEnabled)) 
		{
		    if (dialogTimer == null || dialogTimer.finished) 
		    {
		    	dialogTimer = new OverlayTimer(this,OverlayTimer.MESSAGE_BOX_TIMEOUT,dialog.hideDelay);
		    	dialogTimer.start();
		    }
		    if(barTimer !=null && !barTimer.finished) barTimer.cancel();
		}
		
		int width  		= getWidth();
		int left  		= 0;
		int top 		= 0;
		int height 		= dialogBarHeight;
		
		
		if(fullscreen) {
			left  		= 0;
			top 		= getHeight()-dialogBarHeight;
		}
		else {
			left  		= 0;
			top 		= getHeight()-bottomBarHeight-dialogBarHeight;
		}
            
		g.setColor(0x999999);     
		g.fillRect(left, top, width, height);
		g.setColor(0x000000);
		 
		
		g.setFont(MainCanvas.boldFont);	
			
		
		g.drawString(dialog.text, left+margin, top, Graphics.TOP | Graphics.LEFT);
	}
 
	/**
	 * Height is at least 30 px, with 18 px more for the slider when the dialog shows progress. The
	 * slider animation is restarted if the animator has stopped.
	 */
	public final void paintPopupDialog(MessageBox dialog, Graphics g) 
	{
		// Calculate dialog dimensions
		int dialogWidth = getWidth() - 20;
		// Height fits the wrapped text: one baseline per line plus one for the title, six paddings
		// and the line spacing of each line.
		TextWrapper lines = new TextWrapper(smallFont, dialog.text, dialogWidth - MainCanvas.marginX * 2);
		int dialogHeight = (
		MainCanvas.baselineOffset * (lines.lineCount + 1) +
		MainCanvas.padding * 6 +
		MainCanvas.lineSpacing * lines.lineCount);
		if (dialog.showProgress) dialogHeight += 18; // Extra room for slider
		if (dialogHeight < 30) dialogHeight = 30;
		
		// Calculate top left coordinate
		int y = getHeight()/2;
		
		// Draw the dialog's shadow, background, and a border
		int x=10;
		// The dialog starts at the vertical middle, 10 px from the left, with its shadow offset 4
		// px down and right.
		g.setColor(0xBBBBBB);
		g.fillRect(x+4, y+4, dialogWidth, dialogHeight);
		 
		g.setColor(dialog.backgroundColor);
		g.fillRect(x, y, dialogWidth, dialogHeight);
		 
		g.setColor(dialog.accentColor);
		g.drawRect(x, y, dialogWidth, dialogHeight);
		g.drawRect(x, y, dialogWidth, 15);

		// Draw the dialog title and text
		g.setColor(dialog.textColor);
		g.setFont(smallFont);
		 
		g.drawString(dialog.title, getWidth()/2-smallFont.stringWidth(dialog.title)/2, y+padding, Graphics.TOP | Graphics.LEFT);
		y+=15+padding*2; // Move it down below the heading

		// Draw the word-wrapped content
		while (lines.hasMoreElements()) {
			g.drawString((String) lines.nextElement(), x+MainCanvas.marginX, y, Graphics.TOP | Graphics.LEFT);
			y += MainCanvas.baselineOffset + MainCanvas.lineSpacing;
		 }
		 
		// The bottom bar is redrawn with only the cancel label at the right.
		g.setColor(0xFF0000);
	    g.fillRect(0, getHeight()-bottomBarHeight, getWidth(),bottomBarHeight);
		 
		g.setColor(0xFFFFFF);
		g.drawString(Main.CANCEL, getWidth()-3-MainCanvas.smallFont.stringWidth(Main.CANCEL), getHeight()-bottomBarHeight+textPad, Graphics.TOP | Graphics.LEFT);

		if (dialog.showProgress) 
		{
			if (!animator.running) 
			{
				animator = new PollingThread(this);    
				this.sliderPos=0;                  
				animator.start();
               
			}
			paintProgressBar(g, dialogWidth, y);
		}
			 
	}
	 
	/**
	 * On a 240 px canvas dialogWidth is 220, so the track spans x 60 to 180 and the 10 px block
	 * turns back once sliderPos reaches 110.
	 */
	public final void paintProgressBar(Graphics g, int dialogWidth, int y) 
	{
		int sliderwidth = dialogWidth-100;
		 
		g.setColor(dialog.accentColor);
	  
		// Draw the border and the slider
		g.drawRect(getWidth()/2-sliderwidth/2, y+5, sliderwidth, 8);
		
		int x = getWidth()/2-sliderwidth/2 + this.sliderPos;
		g.fillRect(x, y+5, 10, 8);
		
		// sliderReversed set means tick moves the slider back. It flips at the right edge of the
		// track and again at 0.
		if (x+10 >= (getWidth()/2-sliderwidth/2)+sliderwidth) this.sliderReversed=true;
		if (this.sliderPos <=0 ) this.sliderReversed=false;
	
	}

	/**
	 * Moves the slider one pixel in the current direction and repaints; while the canvas is not
	 * shown nothing moves.
	 */
	public final void tick() 
	{
		if (!isShown() ) 
		{
			return;
		}
		if(!sliderReversed) this.sliderPos++;
		else this.sliderPos--;
		repaint();
		
	}

	/**
	 * Points the bar at another zero-based channel without opening it; -1 and the current index
	 * are ignored. The label uses the channel's own channelNumber, while other paths show index +
	 * 1.
	 */
	public final void selectChannel(int channelIndex)
	{
		if(channelIndex != -1 && this.channelIndex!=channelIndex) 
		{
			this.channelIndex = channelIndex;
			Channel ch = (Channel)this.channels.elementAt(this.channelIndex);
			channelLabel = String.valueOf(ch.channelNumber);
			channelName = ch.name;
			if(ch.iconUrl != null && !ch.iconUrl.trim().equalsIgnoreCase("") && ch.logo!=null) 
			{
				try 
				{
					channelLogo = ch.logo;
				}
				catch(Exception e) 
				{
					channelLogo = null;
				}
			}
			else channelLogo = null;
		}
    	
    }
	
	private static int getVolume() 
	{
		return ChannelPlayer.volumeLevel;
	}
	
	 // A long press on key 2 toggles mute
    public final void toggleMute()
    {        
    	this.muted = ! this.muted;
        // Muting sets the control to 0 but leaves volumeLevel unchanged, so unmuting restores it;
        // without a control only the flag changes.
        if (this.muted)
        {
            if (this.volumeControl != null)
            {	
                this.volumeControl.setLevel(0);  
            }
        }
        else
        {
            if (this.volumeControl != null)
            {			    
                this.volumeControl.setLevel(this.volumeLevel);
            }
        }
    }
    
    // Setting the volume up, explicitly, as if incrementing the volume using the keys
	public final void volumeUp()
	{
		if(volumeControl == null) return; 
		
		// Each press replaces the 2000 ms volume-bar timer, so the bar hides 2 s after the last
		// press; the level rises by 10 up to 100, and at 100 only the bar is shown again.
		if(volumeTimer !=null) volumeTimer.cancel();
		volumeTimer = new OverlayTimer(this,OverlayTimer.VOLUME_BAR_TIMEOUT);
		volumeTimer.start();
		if((volumeLevel+10) <= 100) 
		{
			volumeLevel = volumeLevel+10;
			if (volumeControl != null) 
			{
				volumeControl.setLevel(volumeLevel);
			}
		}
		volumeBarShown = true;
		repaint(); 
	}
	// Setting the volume down, explicitly, as if decrementing the volume using the keys 
	public final void volumeDown()
	{
		
		if(volumeControl == null) return;
		// Same as volumeUp, with the level falling by 10 down to 0.
		if (volumeTimer != null) volumeTimer.cancel();
		volumeTimer = new OverlayTimer(this,OverlayTimer.VOLUME_BAR_TIMEOUT);
		volumeTimer.start();
		if((volumeLevel-10) >= 0)
		{
			volumeLevel = volumeLevel-10;					
			if (volumeControl != null) volumeControl.setLevel(volumeLevel);
		}
		volumeBarShown = true;
		repaint();
	}
 
	/**
	 * Static accessors through which DigitTimeoutTask and OverlayTimer read and change private
	 * state from their own threads; each setter returns the value it stored.
	 */
	public static String setChannelLabel(ChannelPlayer instance, String value) {
		instance.channelLabel = value;
		return value;
	}
	
	public static int setTypedChannel(ChannelPlayer instance, int value) {
		instance.typedChannel = value;
		return value;
	}
	
	public static int getTypedChannel(ChannelPlayer instance) {
		return instance.typedChannel;
	}
	
	public static long setKeyStartTime(ChannelPlayer instance, long value) {
		instance.keyStartTime = value;
		return value;
	}
	
	public static long setKeyReleaseTime(ChannelPlayer instance, long value) {
		instance.keyReleaseTime = value;
		return value;
	}
	
	public static int setFirstDigit(ChannelPlayer instance, int value) {
		instance.firstDigit = value;
		return value;
	}
	
	public static int setSecondDigit(ChannelPlayer instance, int value) {
		instance.secondDigit = value;
		return value;
	}
	
	public static int setChannelOffset(ChannelPlayer instance, int value) {
		instance.channelOffset = value;
		return value;
	}
	
	public static int getChannelOffset(ChannelPlayer instance) {
		return instance.channelOffset;
	}
	
	public static boolean isFullscreen(ChannelPlayer instance) {
		return instance.fullscreen;
	}
	
	public static boolean isOverlayShown(ChannelPlayer instance) {
		return instance.overlayShown;
	}
	
	public static OverlayTimer setBarTimer(ChannelPlayer instance, OverlayTimer value) {
		instance.barTimer = value;
		return value;
	}
	
	public static OverlayTimer getBarTimer(ChannelPlayer instance) {
		return instance.barTimer;
	}
	
	public static boolean setDialogVisible(ChannelPlayer instance, boolean value) {
		instance.dialogVisible = value;
		return value;
	}
	
	public static boolean setOverlayShown(ChannelPlayer instance, boolean value) {
		instance.overlayShown = value;
		return value;
	}
	
	public static boolean setVolumeBarShown(ChannelPlayer instance, boolean value) {
		instance.volumeBarShown = value;
		return value;
	}
	
}
