/*
 * A Reader that builds each char from two bytes of the stream, high byte first for 'b' and low
 * byte first for 'l'; any other order is refused with IllegalArgumentException. Bytes 0x00 0x41
 * give 'A' with 'b' and 0x4100 with 'l'. No byte-order mark is detected; one is returned as an
 * ordinary char.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public final class Utf16Reader extends Reader
{
  private InputStream input;
  private char byteOrder;
  
  public Utf16Reader(InputStream in, char bo)
  {
    switch (bo)
    {
    case 'b': 
    case 'l': 
      this.byteOrder = bo;
      this.input = in;
      return;
    }
    throw new IllegalArgumentException("");
  }
  
  public final int read(char[] cbuf, int off, int len)
    throws IOException
  {
    int c = 0;
    if (this.byteOrder == 'b') {
      for (int i = 0; i < len; i++)
      {
        int b0;
        if ((b0 = this.input.read()) < 0) {
          // Returns the count of chars read so far, or -1 only when the stream ends before the
          // first one.
          return c != 0 ? c : -1;
        }
        cbuf[(off++)] = ((char)(b0 << 8 | this.input.read() & 0xFF));
        c++;
      }
    } else {
      for (int i = 0; i < len; i++)
      {
        int b0;
        if ((b0 = this.input.read()) < 0) {
          return c != 0 ? c : -1;
        }
        cbuf[(off++)] = ((char)(this.input.read() << 8 | b0 & 0xFF));
        c++;
      }
    }
    return c;
  }
  
  public final int read()
    throws IOException
  {
    int b0;
    if ((b0 = this.input.read()) < 0) {
      return -1;
    }
    char ret;
    if (this.byteOrder == 'b') {
      ret = (char)(b0 << 8 | this.input.read() & 0xFF);
    } else {
      ret = (char)(this.input.read() << 8 | b0 & 0xFF);
    }
    return ret;
  }
  
  public final void close()
    throws IOException
  {
    this.input.close();
  }
}
