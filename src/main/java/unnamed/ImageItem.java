/*
 * Draws a single image resource inside a fixed-size box as a UiComponent. The image is loaded from
 * its path on every paint, and any load or draw failure simply draws nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem implements UiComponent {
   private int width = 0;
   private int height = 0;
   private int x = 0;
   private int y = 0;
   private boolean active = false;
   private boolean focused = false;
   private String iPath = null;

   public ImageItem(String path, int width, int height) {
      this.iPath = path;
      this.width = width;
      this.height = height;
   }

   public final void paint(Graphics graphics) {
      if (this.iPath != null) {
         try {
            Image image = Image.createImage(this.iPath);
            int drawX = this.x;
            int drawY = this.y;
            // An image narrower than the box is centred across the width, and one shorter than the
            // box is centred vertically from y. Example: a box 100 high at y 20 with a 40-high
            // image draws at 20 + 50 - 20 = 50.
            if (image.getWidth() < this.width) {
               drawX = this.width / 2 - image.getWidth() / 2;
            }

            if (image.getHeight() < this.height) {
               drawY = this.y + this.height / 2 - image.getHeight() / 2;
            }

            graphics.drawImage(image, drawX, drawY, Graphics.TOP | Graphics.LEFT);
         } catch (Exception e) {
         }
      }

   }

   /**
    * The item takes no key input.
    */
   public final void keyPressed(int keyCode) {
   }

   public final boolean isFocused() {
      return this.focused;
   }

   public final void setFocused(boolean focused) {
      this.focused = focused;
   }

   public final int getHeight() {
      return this.height;
   }

   public final void setY(int y) {
      this.y = y;
   }

   public final boolean isVisible() {
      return this.active;
   }
}
