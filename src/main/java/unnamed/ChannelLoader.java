/*
 * Runs one channel request on its own thread: it appends a sync parameter to the URL, fetches and
 * parses the response into a ChannelListParser result, closes the connection, then turns the
 * result into a player action. The result is checked in a fixed order: error text, success text
 * and stream URL each end the load, and only otherwise are the options and lines prepared and the
 * screen chosen by mode shown. cancel sets a flag that run checks before parsing, before the
 * outcome checks, before launching and before the mode switch. Every screen change goes through
 * the shared player object.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import wit.mobiletv.player.core.Main;

public final class ChannelLoader implements Runnable {
   private Main player;
   private Channel channel;
   private boolean cancelled = false;
   private InputStream input = null;
   private HttpConnection connection = null;
   private String url;
   /**
    * Picks the screen shown at the end of run; only 1, 2, 4, 5 and 6 are handled, and any other
    * value shows nothing once the response has no error, success text or stream URL.
    */
   private int mode = 1;
   /**
    * When true after the URL step, a returned stream URL launches the player; run sets it for
    * sync=first and clears it for sync=player.
    */
   private boolean syncing = false;
   private boolean syncWithFirst = true;
   /**
    * True only after a sync=player request; mode 6 treats it like syncing when deciding to close
    * the current channel.
    */
   private boolean playerSync = false;

   public ChannelLoader(Channel channel, Main player, String url, int mode, boolean syncWithFirst, boolean syncing) {
     this.channel = channel;
     this.player = player;
     this.url = url;
     this.mode = mode;
     this.syncing = syncing;
     this.syncWithFirst = syncWithFirst;

     System.out.println("[ProcessorThread " + hashCode() + "] processing " + url);
   }

   public final void run() {
     ChannelListParser result = new ChannelListParser();

     try {
       
       
       // check for sync with first or player
       if (!channel.fastSwitch) {
         	// A channel without fast switch requests sync=first and flags the last change as synced,
         	// so the next load also takes sync=first through the branch below, which then clears
         	// the flag.
         	this.syncing = true;
      		// The parameter is appended with &, so url must already carry a query string.
      		url = url + "&sync=first";
      		player.setLastChangeSync(true);		
       }
       else if (player.isLastChangeSync()) {
         	this.syncing = true;
      		url = url + "&sync=first";
      		player.setLastChangeSync(false);		
         
       }
       else if (syncing){
            
            if (syncWithFirst){
              url = url + "&sync=first";
            }
            else {
              url = url + "&sync=player";
              syncing = false;
              playerSync = true;            
            }
            player.setLastChangeSync(false);
       }
       else {
         	playerSync = false;
           player.setLastChangeSync(false);
       }

       connection = (HttpConnection)Connector.open(url);
       
       // The connection returned by withUserAgent is the one read and closed below.
       connection = ChannelListLoader.withUserAgent(connection);
                    
       input = connection.openInputStream();
        
       ResponseParser parser = RequestFactory.create().build();
       // A cancel before this point still opens the stream but skips parsing, leaving result
       // empty; the check after the finally block then returns.
       if (!cancelled) {
         parser.parse(input, result);
       }
       
     } 
     catch (XmlParseException xpe) {
       // Both failure kinds show the generic error and return; the finally block still closes the
       // stream and the connection.
       xpe.printStackTrace();
       player.showErrorAndGoBackToMain(Main.defaultErrorAlert, Main.ERROR_TEXT);
       return;
     } 
     catch (Exception e) {
       // catch exceptions
       e.printStackTrace();
       player.showErrorAndGoBackToMain(Main.defaultErrorAlert, Main.ERROR_TEXT);
       return;

     } finally {
       // close streams
       try {
         // Input is closed before the connection, and errors from closing are dropped so they
         // cannot replace the outcome above.
         if(input != null) {
           input.close();
         }
         if (connection != null) {
           connection.close();
         }
       } 
       catch (Exception e) {
       }
     }

     try {
       
       if (cancelled){
       return;
       }

       // A nonblank error text wins over everything else; blank or whitespace-only text counts as
       // absent.
       String text = result.errorText;
       if (text != null && !text.trim().equals("")){
         
         player.showErrorAndGoBackToMain(Main.defaultErrorAlert, text);
         
       	 player.setCurrChannel(-1);
         
         return;
       }
       
       text = result.successText;
       if (text != null && !text.trim().equals("")){
       	player.showSuccess(Main.SUCCESS_TITLE, text);
         return;
       }
       
       text = result.streamUrl;
       // Any non-null stream URL ends the load here, even when syncing is false and nothing is
       // launched.
       if (text != null){
         if (syncing){
              // channelNumber is 1-based against the manager's list: channel 3 is element 2; an
              // out-of-range number throws and the outer catch shows the generic error.
              channel = (Channel) player.getManager().channels.elementAt(channel.channelNumber - 1);
         			channel.streamUrl = text;                    
                    // Checked again so a cancel that arrived during the checks above still
                    // prevents the launch.
                    if (!cancelled) {                   
                      System.out.println("[ProcessorThread " + hashCode() + "] launching player  " +
                           		channel.channelNumber + " " + channel.name + " " + text);
                        player.launchPlayer(channel.channelNumber);
                    }
         }    
         
         return;
       }
       
       
       
       // The channel's own name wins; the parsed name is used only when it is null or blank.
       // Option items and modes 4 and 5 still use channel.name directly.
       String channelName = channel.name;
       String channelDescription = result.description;        
       String broadcastPeriod = result.broadcast;

       if ((channelName == null) || (channelName.trim().equals("")))
         	channelName = result.channelName;          
                       
       Vector items = result.options;
       for (int i = 0; i < items.size(); ++i) {
         PlayerMenuItem item = (PlayerMenuItem)items.elementAt(i); 
         // Every parsed option is tied to this channel number and the player; the cast requires
         // each option to be a PlayerMenuItem.
         item.channelNumber = channel.channelNumber;
         item.channelName = channel.name;
         item.main = player;
       }
       Vector lines = result.dataLines;
       if (lines != null) {
         
         // An empty list gets one placeholder line from the config; a null list is left null.
         if(lines.size() == 0)
         {
             lines.addElement(player.getManager().config.getString("player.channel.notvguide"));
         }
       }
       
       // Last cancel check before the switch shows any screen.
       if (cancelled){
         return;
       }
       
       switch(mode) {
         case 1:
           {
               // Makes one blocking request per adult channel before the screen appears.
               Hashtable ht = loadSubscriptions();

               player.showSubscriptions(channelDescription, items, ht);
           }
           break;
         case 2:
         {
              // Mode 2 reverts to the previous channel first; then options, else a nonblank
              // broadcast period, else the generic error decides the screen.
              player.revertToPreviousChannel();              
              
              if (items !=null && items.size() > 0)
              {
              	// For an adult channel the disclaimer appears only when the list gave one;
              	// otherwise nothing is shown.
              	if (channel.adult){

                	String disclaimer = player.getManager().disclaimer;
                    if (disclaimer == null || disclaimer.trim().equals("")) {
                   		return;
                	}
               
                    // The second argument is false here and true in mode 6; the same split holds
                    // for the last argument of showBroadcast.
                    player.showDisclaimer(channel, false);    

                }
              	else {
                    // The logo is passed only when channel.iconUrl is set; the same rule holds in
                    // every branch below.
                    if (channel.iconUrl != null) {
                      player.showSubscription(channelDescription, items, false, channelName, 
                          				channel.channelNumber + "", channel.logo);
                    }
                  	else {
                      player.showSubscription(channelDescription, items, false, channelName, 
                          				channel.channelNumber + "", null);
                  	}
              	}
              }
              else if (broadcastPeriod != null && !broadcastPeriod.trim().equalsIgnoreCase(""))
              {
              	player.revertToPreviousChannel();              	
                if (channel.iconUrl != null) {
                  player.showBroadcast(broadcastPeriod, channelName, 
                      channel.channelNumber + "", channel.logo, false);
                }
              	else {
					player.showBroadcast(broadcastPeriod, channelName, 
                                           channel.channelNumber + "", null, false);
              	}
              } 
               else
                  player.showErrorAndGoBackToMain(Main.defaultErrorAlert, Main.ERROR_TEXT);
         }
           break;
         // Modes 4 and 5 show the prepared lines, possibly the single placeholder, and differ only
         // in the player method they call.
         case 4: {
           if (channel.iconUrl != null) {
             player.showChannelInfo
                 (lines, channel.name, channel.channelNumber + "", channel.logo);
           }
           else {
              player.showChannelInfo
                    (lines, channel.name, channel.channelNumber + "", null);
           }
         } 
         break;
         case 5: {
           if (channel.iconUrl != null) {
             player.showChannelInfoLive
                 (lines, channel.name, channel.channelNumber + "", channel.logo);
           }
           else {
             player.showChannelInfoLive
					 (lines, channel.name, channel.channelNumber + "", null);
           }
         }
         break;
         case 6:
         {              
           if (items !=null && items.size() > 0) 
           {
             
               
             	// With a sync or player-sync request the open channel is closed and the previous
             	// one restored before offering the subscription; without one, playback stops, the
             	// current channel becomes -1 and the plain subscription screen is used.
             	if (syncing || playerSync){
                    player.getPlayer().closeChannel(player.getCurrChannel());              		
                 	player.revertToPreviousChannel();                    
                    
                	if (channel.adult){

                         String disclaimer = player.getManager().disclaimer;
                         if (disclaimer == null || disclaimer.trim().equals("")) {
                             return;
                         }
                          
                         player.showDisclaimer(channel, true);                          

                     }
              		else {
                    		if (channel.iconUrl != null) {
                              player.showSubscriptionLive(channelDescription, items, false, channelName, 
                                  channel.channelNumber + "", channel.logo);
                            }
                            else {
                              player.showSubscriptionLive(channelDescription, items, false, channelName, 
                                  channel.channelNumber + "", null);                              
                            }
              		}
             
             	}
                    
             	else {
                	player.getPlayer().stopPlayback();
             		player.setCurrChannel(-1);
                	if (channel.iconUrl != null) {
                      	player.showSubscription(channelDescription, items, false, channelName, 
                          channel.channelNumber + "", channel.logo);
                    }
                  	else {
                     	player.showSubscription(channelDescription, items, false, channelName, 
                                      			channel.channelNumber + "", null);
                  	}

             	}
               
           }    
           else if (broadcastPeriod != null && !broadcastPeriod.trim().equalsIgnoreCase(""))
           {
              	// The broadcast branch closes and reverts whatever the sync state.
              	player.getPlayer().closeChannel(player.getCurrChannel());              	
              	player.revertToPreviousChannel();
           		if (channel.iconUrl != null) {
                                player.showBroadcast(broadcastPeriod, channelName, 
                                                     channel.channelNumber + "", channel.logo, true);
                            }
                            else {
                                player.showBroadcast(broadcastPeriod, channelName, 
                                                     channel.channelNumber + "", null, true);
                            }
           }
           else
               player.showErrorAndGoBackToMain(Main.defaultErrorAlert, Main.ERROR_TEXT);              
          
         }
         break;
       } // end switch
       
     } 
     catch (Exception e) {
       // Errors while building the screen, such as a failed cast or list lookup, show the generic
       // error instead.
       player.showErrorAndGoBackToMain(Main.defaultErrorAlert, Main.ERROR_TEXT);
     }
   }

   /**
    * Only sets the flag; it neither closes the connection nor interrupts a parse in progress, so
    * run stops at its next check.
    */
   public final void cancel() {
     this.cancelled = true;
   }   
   
   /**
    * Queries every adult channel with checkSub=true and maps a label to an unsubscribe item.
    * Request failures are swallowed and the entry is still checked against whatever data holds.
    */
   private Hashtable loadSubscriptions() {

        Hashtable result = new Hashtable();

        // Requests run one after another on the calling thread, one per adult channel in list
        // order.
        Vector channels = player.getManager().channels;
        for (int i=0; i<channels.size(); i++) 
        {
           Channel channel = (Channel)channels.elementAt(i);
           if (!channel.adult) continue;
          
           ChannelListParser data = new ChannelListParser();
           HttpConnection connection = null;
           InputStream inputStream = null;
           
           try 
           {
              // Open the connection
              connection = (HttpConnection) Connector.open(channel.channelUrl + "&checkSub=true");
              connection = ChannelListLoader.withUserAgent(connection);
              
              inputStream = connection.openInputStream();
              // Parse the response
              ResponseParser parser = RequestFactory.create().build();
              parser.parse(inputStream, data);
           } 
           catch (Exception e) {
           } 
           finally 
           {
              // tidy up
              try {
                if(inputStream != null) {
                  inputStream.close();
                }
                if (connection != null) {
                  connection.close();
                }
              } catch (Exception e) {
              }
           }
           
           
           // A channel is added only when the reply gave a nonblank unsubscribe URL.
           String label = data.unsubscribeUrl;
           if (label != null && !label.trim().equals("")){

           	// build unsubscription group label
               label = data.unsubscribeText + " " + channel.name ;

           	// build unsubscription url
               String url = data.unsubscribeUrl;
               
               // Each entry is a PlayerMenuItem with the unsubscribe info as text, a bullet image
               // loaded per item, the unsubscribe URL and mode 2.
               PlayerMenuItem item = new PlayerMenuItem(data.unsubscribeInfo, ChannelListLoader.loadImage("/resources/bullet.png"),
                                               url, player);
               item.mode = 2;

               // The key is the unsubscribe text, a space and the channel name, so text T and name
               // N give "T N"; an equal key from a later channel replaces the earlier item.
               result.put(label, item);               
           }
           
        }
        
        return result;

   }
    
}
