/*
 * A menu entry whose activate dispatches on its command text, trimmed and compared without case to
 * Main's constants. It either runs a player action or calls Main.processRequest with a Channel and
 * a mode number. mode 6 switches BACK, DISCLAIMER_BLOCK, DISCLAIMER_PROCEED and unmatched commands
 * to their player-side variants. channelNumber -1 and channelName null mean unset, and getNumber
 * reports optionId.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import wit.mobiletv.player.core.Main;

public final class PlayerMenuItem
  implements ListItem
{
  public String command;
  public String requestUrl;
  public Image icon;
  public int channelNumber = -1;
  public String channelName = null;
  public int optionId = -1;
  public int mode;
  public Main main = null;
  public PlayerMenuItem() {}
  
  public PlayerMenuItem(String command, Image icon, String requestUrl, Main main)
  {
    this.command = command;
    this.requestUrl = requestUrl;
    this.icon = icon;
    this.main = main;
  }
  
  public final void activate()
  {
    // INFO requests the guide with mode 4 for the channel selected in the list when on the main
    // menu, and with mode 5 for the current channel elsewhere.
    if (this.command.trim().equalsIgnoreCase(Main.PLAYER_MENU_INFO))
    {
      if (this.main.isCurrentScreenMainMenu())
      {
    	Channel channel = (Channel)this.main.getManager().channels.elementAt(this.main.getSelectedIndexFromChannelList());
        
        this.main.processRequest(channel, channel.tvGuideUrl, 4);

      }
      else
      {
       Channel channel = (Channel)this.main.getManager().channels.elementAt(this.main.getCurrChannel());
        this.main.processRequest(channel, channel.tvGuideUrl, 5);
      }
    }
    else if (this.command.trim().equalsIgnoreCase(Main.PLAYER_MENU_HELP))
    {
      this.main.showHelp();
    }
    else if (this.command.trim().equalsIgnoreCase(Main.EXIT))
    {
      this.main.exit();
    }
    else if (this.command.trim().equalsIgnoreCase(Main.PLAYER_MENU_PLAY))
    {
      // Play and pause swap the command text, so the same entry offers the opposite action next
      // time.
      this.command = Main.PLAYER_MENU_PAUSE;
      this.main.restartPlayer();
    }
    else if (this.command.trim().equalsIgnoreCase(Main.PLAYER_MENU_PAUSE))
    {
      this.command = Main.PLAYER_MENU_PLAY;
      this.main.getPlayer().pausePlayback();
      this.main.showPlayer();
    }
    else if (this.command.trim().equalsIgnoreCase(Main.PLAYER_MENU_FULLSCREEN))
    {
      this.main.getPlayer().toggleFullScreen();
      this.main.showPlayer();
    }
    else if (this.command.trim().equalsIgnoreCase(Main.PLAYER_MENU_LIST))
    {
      this.main.showChannelList();
    }
    else if (this.command.trim().equalsIgnoreCase(Main.PLAYER_MENU_MUTE))
    {
      this.main.getPlayer().toggleMute();
      this.main.showPlayer();
    }
    else if (this.command.trim().equalsIgnoreCase(Main.PLAYER_MENU_SUBSCRIPTIONS))
    {
      // A blank channel is passed with the entry's own requestUrl and mode 1.
      Channel channel = new Channel();
      this.main.processRequest(channel, this.requestUrl, 1);
    }
    else if (this.command.trim().equalsIgnoreCase(Main.BACK))
    {
      // BACK returns to the player in mode 6 and to the channel list otherwise; DISCLAIMER_BLOCK
      // passes the same choice to showBlock.
      if (this.mode != 6)
      {
        this.main.showChannelList();
      }
      else
      {
        this.main.showPlayer();
      }
    }
    else if (this.command.trim().equalsIgnoreCase(Main.DISCLAIMER_BLOCK))
    {
      if (this.mode != 6)
      {
        this.main.showBlock(false);
      }
      else
      {
        this.main.showBlock(true);
      }
    }
    else if (this.command.trim().equalsIgnoreCase(Main.DISCLAIMER_PROCEED))
    {
      Channel channel = new Channel();
      // Only set values are copied, so an unset number stays 0 and an unset name stays null, as
      // Channel leaves them.
      if (this.channelNumber != -1)
      {
        channel.channelNumber = this.channelNumber;
      }
      if (this.channelName != null)
      {
        channel.setName(this.channelName);
      }
      // The request goes out with mode 6 in the player context and mode 2 otherwise.
      if (this.mode != 6)
      {
        this.main.processRequest(channel, this.requestUrl, 2);
      }
      else
      {
        this.main.processRequest(channel, this.requestUrl, 6);
      }
    }
    else if (this.mode == 6)
    {
      // Here channelNumber selects an existing channel, e.g. 3 picks element 2. Elsewhere it is
      // only copied into a new channel.
      Channel channel = new Channel();
      if (this.channelNumber != -1) {
        channel = (Channel)this.main.getManager().channels.elementAt(this.channelNumber - 1);
      }
      // An unset channelNumber sends a blank channel.
      this.main.processRequest(channel, this.requestUrl, 6);
    }
    else
    {
      // Reached only when no command matches and mode is not 6; it behaves like DISCLAIMER_PROCEED
      // outside the player.
      Channel channel = new Channel();
      if (this.channelNumber != -1)
      {
        channel.channelNumber = this.channelNumber;
      }
      if (this.channelName != null)
      {
        channel.setName(this.channelName);
      }
      this.main.processRequest(channel, this.requestUrl, 2);
    }
  }
  
  public final void setOptionId(int optionId)
  {
    this.optionId = optionId;
  }
  
  public final void setMode(int mode)
  {
    this.mode = mode;
  }
  
  public final void setChannelNumber(int channelNumber)
  {
    this.channelNumber = channelNumber;
  }
  
  public final void setChannelName(String channelName)
  {
    this.channelName = channelName;
  }
  
  /**
   * Nothing to reload for a menu entry.
   */
  public final void refresh() {}
  
  public final String getText()
  {
    return this.command;
  }
  
  public final void setText(String text)
  {
    this.command = text;
  }
  
  public final Image getIcon()
  {
    return this.icon;
  }
  
  public final void bindPlayer(Main main)
  {
    this.main = main;
  }
  
  public final int getNumber()
  {
    // Returns optionId, not channelNumber.
    return this.optionId;
  }
}
