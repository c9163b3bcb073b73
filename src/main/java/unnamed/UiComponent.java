/*
 * Contract shared by ImageItem and ScrollList: a height, a vertical position set by setY,
 * painting, key handling, a visibility flag and a focus flag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface UiComponent {
   int getHeight();

   void setY(int y);

   void paint(Graphics graphics);

   void keyPressed(int keyCode);

   boolean isVisible();

   boolean isFocused();

   void setFocused(boolean focused);
}
