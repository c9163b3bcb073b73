/*
 * Groups a response's title, URL and message with its byte stream or reader; the one-argument
 * constructor sets only the stream.
 */
package unnamed;

import java.io.InputStream;
import java.io.Reader;

public final class InputHolder {

   public String title;
   public String url;

   public String message;

   public InputStream inputStream;
   public Reader reader;

   public InputHolder() {
   }

   public InputHolder(InputStream inputStream) {
     this.inputStream = inputStream;
   }
}
