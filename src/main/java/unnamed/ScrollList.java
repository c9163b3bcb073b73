/*
 * Vertical list of ListItem rows drawn inside a box with scroll arrows, acting as a UiComponent on
 * a MainCanvas. setY fixes the box position and the text area between the arrows. paint lays out
 * rows from scrollPosition downward, wraps each text with TextWrapper, and records in lastItem the
 * last row that fit. keyPressed moves currentItem between scrollPosition and lastItem, wraps
 * around or hands focus to the canvas at the ends, and repaints. When currentItem ends up outside
 * the drawn range, paint shifts scrollPosition by one row and lays out again under a zero clip.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollList implements UiComponent {
   private int width = 0;
   public int height = 0;
   private int left = 0;
   private int top = 0;
   /**
    * Pixel gaps: margin at the sides, arrowOffset from the box edges to the arrows, and spacing
    * between wrapped lines. The arrow heights default to 8 and take the image heights when the
    * arrow images load.
    */
   private int margin = 3;
   private int arrowOffset = 2;
   private int spacing = 6;
   private int upArrowHeight = 8;
   private int downArrowHeight = 8;
   /**
    * Index of the first drawn row.
    */
   private int scrollPosition = 0;
   /**
    * Index of the highlighted row, kept between scrollPosition and lastItem by keyPressed and
    * paint.
    */
   public int currentItem = 0;
   /**
    * Index of the last row that fit during the last paint; keyPressed uses it to decide when to
    * scroll.
    */
   private int lastItem = 0;
   /**
    * Corners of the triangles drawn when an arrow image is missing; setY computes them.
    */
   private int upArrowLeft = 0;
   private int upArrowRight = 0;
   private int upArrowMiddle = 0;
   private int upArrowYFirst = 0;
   private int upArrowYSecond = 0;
   private int upArrowYThird = 0;
   private int downArrowLeft = 0;
   private int downArrowRight = 0;
   private int downArrowMiddle = 0;
   private int downArrowYFirst = 0;
   private int downArrowYSecond = 0;
   private int downArrowYThird = 0;
   /**
    * Top and bottom of the text area between the arrows, set in setY.
    */
   private int contentTop = 0;
   private int contentBottom = 0;
   private MainCanvas canvas;
   private boolean active;
   public boolean focused;
   private Image iUp;
   private Image iDown;
   private int bgColor;
   private int fgColor;
   private int selectionColor;
   private int arrowColor;
   /**
    * Reserves room for a "+ info" hint and draws it beside the current row.
    */
   public boolean showInfo;
   /**
    * Centres the row text when the row has no icon.
    */
   private boolean selectable;
   private Vector listItems;
   public boolean numbered;
   /**
    * When true, moving past either end jumps to the other end; when false, focus moves to the next
    * or previous canvas component.
    */
   private boolean wrapping;
   /**
    * Extra width taken from the current row's text, and also the height of the hint triangle.
    */
   private int spareSpace;
   /**
    * Row marked by addItem(item, true); -1 when no row is marked.
    */
   private int focusedIndex;
   /**
    * Cleared when a scroll correction requests a repaint and set again by any paint that needs no
    * correction, so back-to-back corrections request only one repaint.
    */
   private boolean dirty;

   public ScrollList(int width, int height, MainCanvas canvas) {
      this.numbered = false;
      this.wrapping = true;
      this.spareSpace = 10;
      this.focusedIndex = -1;
      this.dirty = true;
      this.canvas = canvas;
      this.active = true;
      this.focused = false;
      this.showInfo = true;
      this.bgColor = 0xFFFFFF;
      this.fgColor = 0;
      this.selectionColor = 0xFF9999;
      this.arrowColor = 0xFF0000;
      this.selectable = false;
      this.listItems = new Vector();
      this.width = width;
      this.height = height;
      this.iUp = null;
      this.iDown = null;

      try {
         // If an arrow image is missing, iUp or iDown stays null and paint draws a filled triangle
         // instead.
         this.iUp = Image.createImage("/resources/up.png");
         this.iDown = Image.createImage("/resources/down.png");
      } catch (Exception e) {
      }

      if (this.iUp != null) {
         this.upArrowHeight = this.iUp.getHeight();
      }

      if (this.iDown != null) {
         this.downArrowHeight = this.iDown.getHeight();
      }

   }

   /**
    * focused records the item's position at insertion for getFocusedItem; it does not move
    * currentItem.
    */
   public final void addItem(ListItem item, boolean focused) {
      if (focused) {
         this.focusedIndex = this.listItems.size();
      }

      this.listItems.addElement(item);
   }

   public final ListItem getFocusedItem() {
      return this.focusedIndex > -1 ? (ListItem)this.listItems.elementAt(this.focusedIndex) : null;
   }

   public final void addItem(ListItem item) {
      this.listItems.addElement(item);
   }

   /**
    * Must run before paint, because the text area bounds contentTop and contentBottom are only
    * set here. Example: y 20, height 100 and 8-pixel arrows give a text area from 28 to 112 and a
    * down triangle with its tip at 118.
    */
   public final void setY(int y) {
      this.top = y;
      this.downArrowMiddle = this.width / 2;
      // The down arrow points down: its tip (YThird) sits arrowOffset above the box bottom, and
      // its flat side, at YFirst and YSecond, lies downArrowHeight higher.
      this.downArrowYThird = y + this.height - this.arrowOffset;
      this.downArrowRight = this.downArrowMiddle + this.downArrowHeight / 2;
      this.downArrowYSecond = this.downArrowYThird - this.downArrowHeight;
      this.downArrowLeft = this.downArrowMiddle - this.downArrowHeight / 2;
      this.downArrowYFirst = this.downArrowYThird - this.downArrowHeight;
      this.upArrowMiddle = this.width / 2;
      // The up arrow mirrors it, with its tip arrowOffset below the box top.
      this.upArrowYThird = y + this.arrowOffset;
      this.upArrowRight = this.upArrowMiddle + this.upArrowHeight / 2;
      this.upArrowYSecond = this.upArrowYThird + this.upArrowHeight;
      this.upArrowLeft = this.upArrowMiddle - this.upArrowHeight / 2;
      this.upArrowYFirst = this.upArrowYThird + this.upArrowHeight;
      this.contentTop = y + this.upArrowHeight;
      this.contentBottom = y + this.height - this.downArrowHeight;
   }

   public final boolean isVisible() {
      return this.active;
   }

   /**
    * Any exception, such as elementAt on an empty list, drops the key without a repaint.
    */
   public final void keyPressed(int keyCode) {
      try {
         ListItem item = (ListItem)this.listItems.elementAt(this.currentItem);
         if (this.canvas.getGameAction(keyCode) == Canvas.DOWN) {
            // At the last fitted row, DOWN scrolls one row, or at the end of the list wraps to the
            // top or passes focus on. Example: 10 rows with rows 3 to 6 shown and row 6 current
            // make scrollPosition 4 and the current row 7.
            if (this.currentItem == this.lastItem) {
               if (this.lastItem == this.listItems.size() - 1) {
                  if (!this.wrapping) {
                     this.canvas.focusNext();
                  } else {
                     this.scrollPosition = 0;
                     this.currentItem = 0;
                  }
               } else {
                  ++this.scrollPosition;
                  ++this.currentItem;
               }
            } else if (this.currentItem < this.lastItem) {
               ++this.currentItem;
            }
         } else if (this.canvas.getGameAction(keyCode) == Canvas.UP) {
            // UP mirrors this at scrollPosition. Wrapping to the last row leaves scrollPosition at
            // 0, and paint then scrolls down one row per pass until that row shows.
            if (this.currentItem == this.scrollPosition) {
               if (this.scrollPosition == 0) {
                  if (!this.wrapping) {
                     this.canvas.focusPrevious();
                  } else {
                     this.currentItem = this.listItems.size() - 1;
                  }
               } else {
                  --this.scrollPosition;
                  --this.currentItem;
               }
            } else if (this.currentItem > this.scrollPosition) {
               --this.currentItem;
            }
         } else if (this.canvas.getGameAction(keyCode) == Canvas.RIGHT) {
            // RIGHT refreshes the current item only when the canvas is active and has a next
            // screen.
            if (this.canvas.active && this.canvas.nextScreen != null) {
               item.refresh();
            }
         } else if (this.canvas.getGameAction(keyCode) == Canvas.LEFT) {
            if (this.canvas.active && this.canvas.prevScreen != null) {
               ;
            }
         } else if (this.canvas.getGameAction(keyCode) == Canvas.FIRE) {
            item.activate();
         }

         // Repaints after every key handled here, even one that changed nothing.
         this.canvas.repaint();
      } catch (Exception e) {
      }
   }

   /**
    * Sends the view back to the first row. currentItem is left as it is, and paint scrolls to it
    * if it lies beyond the rows that fit.
    */
   public final void reset() {
      this.scrollPosition = 0;
      this.lastItem = 0;
   }

   public final void paint(Graphics graphics) {
      graphics.setColor(this.bgColor);
      graphics.fillRect(this.left, this.top, this.width, this.height);
      // Rows start 3 pixels below the text area top, and each row is followed by a 3-pixel gap.
      int itemY = this.contentTop + 3;

      for(int index = this.scrollPosition; index < this.listItems.size(); ++index) {
         // The text width starts at the box width less three margins, then shrinks for the info
         // hint, the icon, the number label and, on the current row, spareSpace. Example: width
         // 176 and margin 3 with no hint, icon or number on a row that is not current gives 167.
         int textWidth = this.width - this.margin * 3;
         if (this.showInfo) {
            textWidth -= MainCanvas.smallFont.stringWidth("+ info");
         }

         ListItem item = (ListItem)this.listItems.elementAt(index);
         // Rows with null or blank text take no space and leave lastItem unchanged.
         if (item.getText() != null && !item.getText().trim().equalsIgnoreCase("")) {
            Image icon = item.getIcon();
            if (icon != null) {
               textWidth = textWidth - icon.getWidth() - this.margin;
            }

            if (this.numbered) {
               textWidth = textWidth - MainCanvas.smallFont.stringWidth("[99]") - 2 * this.margin;
            }

            if (this.currentItem == index) {
               textWidth -= this.spareSpace;
            }

            TextWrapper wrapper = new TextWrapper(MainCanvas.smallFont, item.getText(), textWidth);
            // Row height is the line count times (baselineOffset plus spacing), or the icon's
            // height plus spacing when the icon is at least that tall. Example: 2 lines with
            // baselineOffset 12 and spacing 6 give 36.
            int itemHeight = MainCanvas.baselineOffset * wrapper.lineCount + wrapper.lineCount * this.spacing;
            if (icon != null && icon.getHeight() >= itemHeight) {
               itemHeight = icon.getHeight() + this.spacing;
            }

            // stop at the first item that no longer fits above the down arrow
            // (the top row always stays, even when it is taller than the list)
            if (itemY + itemHeight - this.spacing > this.contentBottom && index > this.scrollPosition) {
               this.lastItem = index - 1;
               break;
            }

            // Assumes every row fits until one is found that does not; the break above then lowers
            // lastItem.
            this.lastItem = this.listItems.size() - 1;
            if (this.currentItem == index && this.focused) {
               graphics.setColor(this.selectionColor);
               // The highlight starts one margin left of the box and half the spacing above the
               // row.
               graphics.fillRect(this.left - this.margin, itemY - this.spacing / 2, this.width, itemHeight + 2);
            }

            int lineY = itemY;
            // The number label is drawn in red at the left, and the icon and text move right by
            // its width plus a margin.
            if (this.numbered) {
               graphics.setColor(0xFF0000);
               String label = "[" + item.getNumber() + "]";
               graphics.setFont(MainCanvas.smallFont);
               graphics.drawString(label, this.left + this.margin, lineY, Graphics.TOP | Graphics.LEFT);
            }

            if (icon != null) {
               String label;
               if (this.numbered) {
                  label = "[" + item.getNumber() + "]";
                  graphics.drawImage(icon, this.left + this.margin + MainCanvas.smallFont.stringWidth(label) + this.margin, itemY, Graphics.TOP | Graphics.LEFT);
               } else {
                  graphics.drawImage(icon, this.left + this.margin, itemY, Graphics.TOP | Graphics.LEFT);
               }
            }

            graphics.setFont(MainCanvas.smallFont);
            graphics.setColor(this.fgColor);

            String line;
            // After the loop, lineY sits one line below the last drawn line.
            for(line = null; wrapper.hasMoreElements(); lineY = lineY + this.spacing + MainCanvas.baselineOffset) {
               line = wrapper.nextElement().toString();
               if (icon != null) {
                  if (!this.numbered) {
                     graphics.drawString(line, this.left + this.margin + icon.getWidth() + this.margin, lineY, Graphics.TOP | Graphics.LEFT);
                  } else {
                     String label = "[" + item.getNumber() + "]";
                     graphics.drawString(line, this.left + this.margin + icon.getWidth() + this.margin + MainCanvas.smallFont.stringWidth(label) + this.margin, lineY, Graphics.TOP | Graphics.LEFT);
                  }
               } else if (this.selectable) {
                  // Centred text is used only for rows without an icon.
                  graphics.drawString(line, this.width / 2 - MainCanvas.smallFont.stringWidth(line) / 2, lineY, Graphics.TOP | Graphics.LEFT);
               } else if (!this.numbered) {
                  graphics.drawString(line, this.left + this.margin, lineY, Graphics.TOP | Graphics.LEFT);
               } else {
                  String label = "[" + item.getNumber() + "]";
                  graphics.drawString(line, this.left + this.margin + MainCanvas.smallFont.stringWidth(label) + this.margin, lineY, Graphics.TOP | Graphics.LEFT);
               }
            }

            graphics.setColor(this.fgColor);
            if (this.showInfo && this.currentItem == index) {
               // "+ info" hint with a small triangle on the last line of the focused item
               lineY -= this.spacing + MainCanvas.baselineOffset;
               graphics.setFont(MainCanvas.smallFont);
               // The triangle is spareSpace tall and half as wide, points right, and sits 5 pixels
               // left of the hint text.
               int markerLeft = this.width - this.margin - MainCanvas.smallFont.stringWidth("+ info") - 5;
               int markerTip = markerLeft + this.spareSpace / 2;
               int markerTop = lineY + 3;
               int markerMiddle = markerTop + this.spareSpace / 2;
               int markerBottom = markerTop + this.spareSpace;
               // The hint's right edge is at width minus margin.
               graphics.drawString("+ info", this.width - this.margin, lineY, Graphics.TOP | Graphics.RIGHT);
               graphics.fillTriangle(markerLeft, markerTop, markerTip, markerMiddle, markerLeft, markerBottom);
            }

            itemY = itemY + itemHeight + 3;
         }
      }

      // A down arrow shows while rows after lastItem remain, and an up arrow while rows before
      // scrollPosition exist.
      if (this.lastItem < this.listItems.size() - 1) {
         if (this.iDown != null) {
            graphics.drawImage(this.iDown, this.width / 2, this.contentBottom, Graphics.TOP | Graphics.HCENTER);
         } else {
            graphics.setColor(this.arrowColor);
            graphics.fillTriangle(this.downArrowLeft, this.downArrowYFirst, this.downArrowRight, this.downArrowYSecond, this.downArrowMiddle, this.downArrowYThird);
         }
      }

      if (this.scrollPosition > 0) {
         if (this.iUp != null) {
            graphics.drawImage(this.iUp, this.width / 2, this.top + this.arrowOffset, Graphics.TOP | Graphics.HCENTER);
         } else {
            graphics.setColor(this.arrowColor);
            graphics.fillTriangle(this.upArrowLeft, this.upArrowYFirst, this.upArrowRight, this.upArrowYSecond, this.upArrowMiddle, this.upArrowYThird);
         }
      }

      // scroll so the current item stays visible, re-laying out off-screen first
      if (this.currentItem > this.lastItem) {
         ++this.scrollPosition;
         // The zero clip lets the nested paint recompute lastItem without drawing; afterwards the
         // clip is reset to the whole canvas.
         graphics.setClip(0, 0, 0, 0);
         this.paint(graphics);
         graphics.setClip(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
         if (this.dirty) {
            this.canvas.repaint();
            this.dirty = false;
         }
      } else {
         this.dirty = true;
      }

      // Mirror case: when currentItem lies above the first drawn row, the list scrolls up one row
      // and lays out again.
      if (this.currentItem < this.scrollPosition) {
         --this.scrollPosition;
         graphics.setClip(0, 0, 0, 0);
         this.paint(graphics);
         graphics.setClip(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
         if (this.dirty) {
            this.canvas.repaint();
            this.dirty = false;
         }
      } else {
         this.dirty = true;
      }

   }

   public final void setSelectedIndex(int index) {
      this.currentItem = index;
   }

   public final void setShowNumbers(boolean numbered) {
      this.numbered = numbered;
   }

   public final void setShowInfo(boolean showInfo) {
      this.showInfo = showInfo;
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
}
