/*
 * Gathers one XML response into public fields as parser callbacks arrive: channel name,
 * description and broadcast text, status messages, stream and unsubscribe links, a list of
 * PlayerMenuItem options and formatted data lines. Each option tag creates the current item, icon
 * and price tags inside it then fill that item, and closing the option appends it to options.
 * endDocument runs last and tidies the collected text.
 */
package unnamed;

import java.util.Stack;
import java.util.Vector;

/**
 * Parser callbacks tied together by the tag stack: startElement pushes each opened tag, characters
 * routes text by the tag on top, and endElement pops it on close.
 */
public final class ChannelListParser extends NetworkService
{
	  private Stack tagStack = new Stack();
	  
	  public String channelName = "";
	  public String description = "";
	  public String broadcast = "";
	  private String priceText = "";
	  public String successText = "";
	  public String streamUrl = null;
	  public Vector options = new Vector();
	  private PlayerMenuItem currentOption;
	  public String errorText = "";
	  public String unsubscribeUrl = "";
	  public String unsubscribeText = "";
	  public String unsubscribeInfo = "";
	  public Vector dataLines = new Vector();
	  
	  public final void startDocument() throws XmlException
	  {
	    // Only the tag stack is cleared; the collected fields keep whatever earlier documents left
	    // in them.
	    this.tagStack.removeAllElements();
	  }
	  

	  public final void endDocument()
	    throws XmlException
	  {
	    if ((this.channelName != null) && (!this.channelName.trim().equals(""))) {
	      this.channelName = this.channelName.trim();
	    }
	    // Description and broadcast end with one leading newline: chunks "a" and "b" build
	    // "\na\nb", which is trimmed to "a\nb" and then prefixed back to "\na\nb". Blank values
	    // keep their raw content.
	    if ((this.description != null) && (!this.description.trim().equals(""))) {
	      this.description = ("\n" + this.description.trim());
	    }
	    if ((this.broadcast != null) && (!this.broadcast.trim().equals(""))) {
	      this.broadcast = ("\n" + this.broadcast.trim());
	    }
	    if ((this.successText != null) && (!this.successText.trim().equals(""))) {
	      this.successText = this.successText.trim();
	    }
	    if ((this.errorText != null) && (!this.errorText.trim().equals(""))) {
	      this.errorText = this.errorText.trim();
	    }
	  }
	  
	  public final void startElement(String tagName, XmlAttributes xmlAttributes)
	    throws XmlException
	  {
	    // name and mobile_tv need no attribute handling; the name text arrives later through
	    // characters.
	    if ((!"mobile_tv".equals(tagName)) && (!"name".equals(tagName)))
	    {
	      if ("icon".equals(tagName))
	      {
	        String iconName = xmlAttributes.getValue("name");
	        iconName = iconName.trim();
	        // Attaches the loaded image to the option opened most recently.
	        this.currentOption.icon = ChannelListLoader.loadImage(iconName);
	      }
	      else if (!"price".equals(tagName))
	      {
	        if ("option".equals(tagName))
	        {
	          this.currentOption = new PlayerMenuItem();
	          String href = xmlAttributes.getValue("href");
	          href = href.trim();
	          // The trimmed href becomes the URL this option passes to processRequest when
	          // activated.
	          this.currentOption.requestUrl = href;
	        }
	        else if (!(("description".equals(tagName)) || ("details".equals(tagName)) || ("sucess".equals(tagName)) || ("error".equals(tagName)) || ("no_content".equals(tagName))))
	        {
	          if ("stream".equals(tagName))
	          {
	            // Stream and unsubscribe links are stored as given, without trimming.
	            this.streamUrl = xmlAttributes.getValue("href");
	          }
	          else if ("unsubscribe".equals(tagName))
	          {
	            this.unsubscribeUrl = xmlAttributes.getValue("href");
	          }
	        }
	      }
	    }
	    // every opened tag is tracked so character data can be routed by its enclosing tag
	    this.tagStack.push(tagName);
	  }
	  
	  public final void characters(char[] chars, int offset, int length)
	    throws XmlException
	  {
	    String text = new String(chars, offset, length);
	    String tag = (String)this.tagStack.peek();
	    // name, sucess, error, unsubscribe and unsubscribe_info replace their field, so when text
	    // arrives in several chunks only the last chunk stays. description, broadcast and price
	    // append each chunk.
	    if ("name".equals(tag))
	    {
	      this.channelName = text;
	    }
	    else if ("description".equals(tag))
	    {
	      this.description = (this.description + "\n" + text.trim());
	    }
	    else if ("broadcast".equals(tag))
	    {
	      this.broadcast = (this.broadcast + "\n" + text.trim());
	    }
	    else if ("price".equals(tag))
	    {
	      // Price chunks are joined with spaces and later trimmed into the option's command.
	      this.priceText = (this.priceText + " " + text);
	    }
	    else if ("sucess".equals(tag))
	    {
	      this.successText = text;
	    }
	    else if ("error".equals(tag))
	    {
	      this.errorText = text;
	    }
	    else if ("no_content".equals(tag))
	    {
	      
	    }
	    else if ("unsubscribe".equals(tag))
	    {
	      this.unsubscribeText = text;
	    }
	    else if ("unsubscribe_info".equals(tag))
	    {
	      this.unsubscribeInfo = text;
	    }
	    else if ("data".equals(tag))
	    {
	      // Each data, b or i chunk becomes its own line; b and i keep their markup tags around
	      // the trimmed text.
	      this.dataLines.addElement(text.trim());
	    }
	    else if ("b".equals(tag))
	    {
	      this.dataLines.addElement("<b>" + text.trim() + "</b>");
	    }
	    else if ("i".equals(tag))
	    {
	      this.dataLines.addElement("<i>" + text.trim() + "</i>");
	    }
	  }
	  
	  public final void endElement(String tagName) throws XmlException
	  {
	    // Pops without checking tagName, relying on matched nesting to keep the stack in step.
	    this.tagStack.pop();
	    if ("mobile_tv".equals(tagName)) {
	      return;
	    }
	    if ("price".equals(tagName))
	    {
	      this.currentOption.command = this.priceText.trim();
	      // Reset so the next option's price starts empty.
	      this.priceText = "";
	    }
	    else if (("option".equals(tagName)) && (this.currentOption != null))
	    {
	      this.options.addElement(this.currentOption);
	    }
	  }
	  

}
