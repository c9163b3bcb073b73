/*
 * Draws one menu row on a MainCanvas and forwards up and down keys to that canvas to move focus.
 * paint fills the row with highlightColor, then lays out an optional bracketed tag, an icon and
 * the text from left to right, each shifted past the previous part. isVisible reports the selected
 * flag, and the setters only copy values into fields.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuItem implements UiComponent {

    private String text = "";
    private int width = 0;
    private int height = 0;
    private int x = 0;
    private int y = 0;
    /**
     * Pixels left of the tag, or of the icon when there is no tag.
     */
    private int indent = 20;

    private int padding = 2;

    private boolean selected = false;
    private boolean focused = false;

    private MainCanvas screen;

    private String imageUrl = null;
    /**
     * When set, this icon is drawn instead of one loaded from imageUrl.
     */
    public Image image = null;

    public int highlightColor = 0xff0000;
    public int textColor = 0xFFFFFF;
    
    private String tag = null;
    
    public MenuItem
	    (String text, String imageUrl, int width, int height, MainCanvas screen)
    {
        this.setText(text);
        this.imageUrl = imageUrl;
        this.width = width;
        this.height = height;
        this.screen = screen;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public final boolean isVisible() {
        return selected;
    }

    public final void paint(Graphics g) {
      
        g.setFont(MainCanvas.boldFont);        
        
        g.setColor(highlightColor);
        g.fillRect(x, y, width, height);        
        
      g.setColor(textColor);
        
      
      int xImage = x;
      if (tag != null && !tag.trim().equals(""))
      {
       g.drawString("[" + tag +"]", xImage + indent, y + padding - 1,
           			Graphics.LEFT | Graphics.TOP);      
       // Example: indent 20 and a tag 30 pixels wide put the icon at x + 55.
       xImage +=  indent + MainCanvas.boldFont.stringWidth("[" + tag +"]") + 5;
      }
      else
      	xImage += indent ;
      
      // The icon width, 0 when none is drawn.
      int imageWidth = 0;
      if (image != null) {
          try 
          {
          		imageWidth = image.getWidth();
                g.drawImage(image, xImage, y + padding, Graphics.LEFT | Graphics.TOP);
                
          } catch (Exception e) {}
          
      } else if (imageUrl != null && tag == null) {
          try 
          {
              Image i = Image.createImage(imageUrl);
              imageWidth = i.getWidth();
              g.drawImage(i, xImage, y + padding, Graphics.LEFT | Graphics.TOP);
          } catch (Exception e) {}
      }

      // Example: height 30 and baselineOffset 10 give y + 10; a result below padding is raised to
      // padding.
      int top = y + (height / 2 - MainCanvas.baselineOffset/2);
      if (top < padding) top = padding;
              
      if (text != null) {
          if (tag == null){
              // Untagged text is centered on the row width and ignores the icon; tagged text
              // starts 5 pixels past the icon.
              g.drawString(text, this.width / 2, top - 2, Graphics.HCENTER | Graphics.TOP);
          }
          else {
          		g.drawString(text, xImage + imageWidth + 5, y + padding, Graphics.LEFT | Graphics.TOP);
          }
          

      }
    }

    /**
     * Only DOWN and UP act; LEFT, RIGHT and any other key do nothing.
     */
    public final void keyPressed(int keyCode) {
        // handle keyboard interaction
        
        if (screen.getGameAction(keyCode) == Canvas.DOWN) {            

            screen.focusNext();
            return;
        }
        
        if (screen.getGameAction(keyCode) == Canvas.UP) {            

            screen.focusPrevious();
            
            return;
        }

        if (screen.getGameAction(keyCode) == Canvas.RIGHT) {
            return;
        }

        if (screen.getGameAction(keyCode) == Canvas.LEFT) {
            return;
        }                  
        
    }

    public final boolean isFocused() {
        return focused;
    }

    public final void setFocused(boolean focused) {
        this.focused = focused;
    }

    public final int getHeight() {
        return height;
    }

    public final void setBackgroundColor(int color) {
        this.highlightColor = color;
    }

    public final void setTextColor(int color) {
        this.textColor = color;
    }

    public final void setText(String text) {
        // Null is ignored, so the text keeps its previous value, empty at first.
        if (text != null)
        	this.text = text;
    }
    
    public final void setTag(String tag) {
        // Null is ignored, so a tag once set cannot be cleared through this method.
        if (tag != null)
        	this.tag = tag;
    }
}
