/*
 * Turns XML parse callbacks into a list of Channel objects and a few page-level values: player
 * version, URL and mandatory flag, subscriptions URL, error, disclaimer and block text, and a
 * no-content flag. startElement pushes every tag and fills a new Channel from the attributes of a
 * channel tag and its icon and tvguide tags. characters stores text according to the innermost
 * open tag on tagStack. endElement pops that stack and files the finished channel into channels.
 * startDocument clears the stack and the list, and endDocument removes null entries and trims the
 * text fields.
 */
package unnamed;

import java.util.Stack;
import java.util.Vector;

/**
 * Builds a channel list from XML events: startElement handles a start tag, characters its text and
 * endElement its end tag.
 */
public final class ChannelListParser2 extends NetworkService {
   /**
    * Names of the open tags, innermost on top; characters peeks at it and endElement pops it.
    */
   private Stack tagStack;
   /**
    * Holds each channel at index channelNumber - 1; growing it with setSize can leave null slots
    * in front of a channel.
    */
   public Vector channels;
   /**
    * Channel being built between a channel start tag and its end tag; icon and tvguide tags write
    * into it.
    */
   private Channel currentChannel;
   public String playerVersion;
   public String subscriptionsUrl;
   public String playerUrl;
   public boolean playerMandatory;
   public String errorMessage;
   public String disclaimer;
   public String blockText;
   /**
    * Number given to the next channel, starting at 1 and raised at each channel end tag;
    * startDocument does not reset it.
    */
   private int channelNumber;
   public boolean noContent;

   public ChannelListParser2() {
      this.tagStack = new Stack();
      this.channels = new Vector();
      // The text fields start empty rather than null, so they read as empty strings when the
      // document has no matching tag.
      this.errorMessage = "";
      this.disclaimer = "";
      this.blockText = "";
      this.channelNumber = 1;
      this.noContent = false;
   }

   public final void startDocument() throws XmlException {
      this.tagStack.removeAllElements();
      this.channels.removeAllElements();
   }

   public final void endDocument() throws XmlException {
      // Removes null entries met while walking channels.
      for(int i = 0; i < this.channels.size(); ++i) {
         if (this.channels.elementAt(i) == null) {
            this.channels.removeElementAt(i);
         }
      }

      // Trims surrounding whitespace from the error, disclaimer and block text kept by characters.
      if (this.disclaimer != null) {
         this.disclaimer = this.disclaimer.trim();
      }

      if (this.errorMessage != null) {
         this.errorMessage = this.errorMessage.trim();
      }

      if (this.blockText != null) {
         this.blockText = this.blockText.trim();
      }

   }

   /**
    * Every tag is pushed, ignored ones included, so the stack read by characters and popped by
    * endElement follows the document nesting.
    */
   public final void startElement(String tag, XmlAttributes attributes) throws XmlException {
      // mobile_tv and channel_list carry no data, so only the push at the end applies to them.
      if (!"mobile_tv".equals(tag) && !"channel_list".equals(tag)) {
         if ("channel".equals(tag)) {
            this.currentChannel = new Channel();
            String name = attributes.getValue("name");
            String href = attributes.getValue("href");
            String adult = attributes.getValue("adult");
            // fastswitch defaults to true when the attribute is absent; adult has no default.
            String fastSwitch = "true";
            if (attributes.indexOfName("fastswitch") != -1) {
               fastSwitch = attributes.getValue("fastswitch");
            }

            // The channel takes the running number, which later picks its slot in channels.
            // Example: the third channel tag gets 3 and lands at index 2.
            this.currentChannel.channelNumber = this.channelNumber;
            this.currentChannel.setName(name);
            this.currentChannel.channelUrl = href;
            this.currentChannel.adult = adult.equalsIgnoreCase("true");
            this.currentChannel.fastSwitch = fastSwitch.equalsIgnoreCase("true");
         } else if ("icon".equals(tag)) {
            String href = attributes.getValue("href");
            // icon and tvguide write into currentChannel, so they are expected inside a channel
            // tag.
            this.currentChannel.iconUrl = href;
         } else if ("player_version".equals(tag)) {
            this.playerVersion = attributes.getValue("name");
            this.playerUrl = attributes.getValue("href");
            this.playerMandatory = attributes.getValue("mandatory").equalsIgnoreCase("true");
         } else if ("subscriptions".equals(tag)) {
            this.subscriptionsUrl = attributes.getValue("href");
         } else if (!"error".equals(tag)) {
            if ("no_content".equals(tag)) {
               this.noContent = true;
            } else if ("tvguide".equals(tag)) {
               String href = attributes.getValue("href");
               this.currentChannel.tvGuideUrl = href;
            }
         }
      }

      this.tagStack.push(tag);
   }

   public final void characters(char[] chars, int offset, int length) throws XmlException {
      // Each call overwrites the field for the innermost tag, so text split across several calls
      // keeps only the last part.
      String text = new String(chars, offset, length);
      // Peek, not pop: the tag stays open until endElement.
      String tag = (String)this.tagStack.peek();
      if ("error".equals(tag)) {
         this.errorMessage = text;
      } else if (!"no_content".equals(tag)) {
         if ("disclaimer".equals(tag)) {
            this.disclaimer = text;
         } else if ("block".equals(tag)) {
            this.blockText = text;
         }
      }

   }

   public final void endElement(String tag) throws XmlException {
      // Pops before looking at the tag, which balances the push that startElement makes for every
      // tag.
      this.tagStack.pop();
      if ("mobile_tv".equals(tag)) {
         ;
      } else if ("channel".equals(tag)) {
         ++this.channelNumber;
         // Grows the vector so index channelNumber - 1 exists, then stores the channel there.
         // Example: with 2 entries and channel 3, setSize(3) adds one slot, which setElementAt
         // fills.
         if (this.channels.size() < this.currentChannel.channelNumber) {
            this.channels.setSize(this.currentChannel.channelNumber);
         }

         this.channels.setElementAt(this.currentChannel, this.currentChannel.channelNumber - 1);
      }

   }
}
