/*
 * Reader that decodes UTF-8 bytes from an InputStream into chars one sequence at a time, in one-,
 * two- and three-byte forms. A four-byte lead byte raises UnsupportedEncodingException, and close
 * closes the underlying stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public final class Utf8Reader extends Reader {
   private InputStream input;

   public Utf8Reader(InputStream input) {
      this.input = input;
   }

   public final int read(char[] buffer, int offset, int length) throws IOException {
      int count;
      for(count = 0; count < length; ++count) {
         int first;
         if ((first = this.input.read()) < 0) {
            // End of stream after some chars returns the count so far; -1 is returned only when
            // nothing was read.
            if (count != 0) {
               return count;
            }

            return -1;
         }

         // The top four bits of the lead byte pick the length: 1100 and 1101 start two-byte
         // sequences, 1110 starts three-byte ones, 1111 is rejected, and anything else is copied
         // as one char. Example: bytes C3 A9 give (3 << 6) | 0x29 = 0xE9.
         switch(first & 240) {
         case 192:
         case 208:
            buffer[offset++] = (char)((first & 31) << 6 | this.input.read() & 63);
            break;
         case 224:
            buffer[offset++] = (char)((first & 15) << 12 | (this.input.read() & 63) << 6 | this.input.read() & 63);
            break;
         case 240:
            throw new UnsupportedEncodingException();
         default:
            buffer[offset++] = (char)first;
         }
      }

      return count;
   }

   public final int read() throws IOException {
      int first;
      if ((first = this.input.read()) < 0) {
         return -1;
      } else {
         int result = 0;
         switch(first & 240) {
         case 192:
         case 208:
            result = (first & 31) << 6 | this.input.read() & 63;
            break;
         case 224:
            result = (char)((first & 15) << 12 | (this.input.read() & 63) << 6 | this.input.read() & 63);
            break;
         case 240:
            throw new UnsupportedEncodingException();
         default:
            result = first;
         }

         return result;
      }
   }

   public final void close() throws IOException {
      this.input.close();
   }
}
