/*
 * Splits text into lines that fit a pixel width in a given font, served as an Enumeration of
 * String lines. The constructor walks every line once to fill lineCount and then rewinds, so
 * callers can size the block before reading the same lines with nextElement. measureLineEnd moves
 * cursor to the end of each line, and nextElement cuts the text from lineStart to that point,
 * stepping over one space or newline that ends the line.
 */
package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.microedition.lcdui.Font;

public final class TextWrapper implements Enumeration {
   private Font font;
   private String text;
   private int maxWidth;
   private int cursor;
   private int length;
   private int lineStart;
   /**
    * Number of lines, fixed by the pass in the constructor.
    */
   public int lineCount;

   public TextWrapper(Font font, String text, int maxWidth) {
      this.lineStart = 0;
      this.lineCount = 0;
      this.font = font;
      this.text = text;
      this.maxWidth = maxWidth;
      this.length = text.length();

      while(this.hasMoreElements()) {
         ++this.lineCount;
         this.nextElement();
      }

      this.reset();
   }

   public final boolean hasMoreElements() {
      // Empty text yields no lines.
      return this.cursor < this.length;
   }

   public final Object nextElement() throws NoSuchElementException {
      try {
         int lineEnd = this.measureLineEnd();
         String line = this.text.substring(this.lineStart, lineEnd);
         this.lineStart = lineEnd;
         // Skips one space or newline after the line so the next line does not start with it;
         // cursor moves along with lineStart.
         if (this.text.length() > this.lineStart && (this.text.charAt(this.lineStart) == ' ' || this.text.charAt(this.lineStart) == '\n')) {
            ++this.cursor;
            ++this.lineStart;
         }

         return line;
      } catch (IndexOutOfBoundsException e) {
         throw new NoSuchElementException(e.getMessage());
      } catch (Exception e) {
         throw new NoSuchElementException(e.getMessage());
      }
   }

   private int measureLineEnd() {
      int end = this.cursor;

      int breakAt;
      // Extends end while the text from cursor to end still fits, noting the last space seen; a
      // newline stops the scan at once.
      for(breakAt = -1; end < this.length && this.font.stringWidth(this.text.substring(this.cursor, end)) <= this.maxWidth; ++end) {
         if (this.text.charAt(end) == ' ') {
            breakAt = end;
         } else if (this.text.charAt(end) == '\n') {
            breakAt = end;
            break;
         }
      }

      // The rest of the text fits, so the line runs to the end.
      if (end == this.length) {
         this.cursor = end;
      } else if (breakAt == this.cursor) {
         ++this.cursor;
      } else if (breakAt < this.cursor) {
         // No space to break at: the line ends with the last char that fits (at least one char).
         this.cursor = end - 1 > this.cursor ? end - 1 : end;
      } else {
         // Otherwise the line ends just before the last space or the newline, which nextElement
         // then skips.
         this.cursor = breakAt;
      }

      return this.cursor;
   }

   private void reset() {
      this.lineStart = 0;
      this.cursor = 0;
   }
}
