package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads a server answer as XML and reports it to a NetworkService: startDocument() before the
 * document, startElement for each start tag, characters for the character data of an element,
 * endElement for each end tag and endDocument() after the document. An empty element gives
 * startElement then endElement.
 */
public final class ChannelRequest extends ResponseParser {
   private boolean paid;
   private BufferNode input;
   private XmlAttributes attributes = new XmlAttributes();

   public ChannelRequest(boolean paid) {
      this.paid = paid;
   }

   public final void parse(InputStream inputStream, NetworkService networkService) throws XmlException, IOException {
      this.parse(new InputHolder(inputStream), networkService);
   }

   public final void parse(InputHolder inputHolder, NetworkService networkService) throws XmlException, IOException {
      if (inputHolder.reader != null) {
         this.input = new BufferNode((short)1024);
         this.input.reader = inputHolder.reader;
         this.input.length = 0;
      } else {
         this.input = open(inputHolder.inputStream);
      }

      networkService.startDocument();
      TrieNode open = null;
      StringBuffer text = new StringBuffer();

      int c;
      while((c = this.read()) != -1) {
         if (c == '&') {
            text.append(this.readReference());
         } else if (c != '<') {
            text.append((char)c);
         } else if ((c = this.read()) == '!') {
            if (this.skipped("--")) {
               this.skipTo("-->");
            } else if (this.skipped("[CDATA[")) {
               text.append(this.readTo("]]>"));
            } else {
               this.skipDoctype();
            }
         } else if (c == '?') {
            this.skipTo("?>");
         } else {
            // Character data is reported in one run per element part, and only inside the root.
            if (open != null && text.length() > 0) {
               char[] chars = text.toString().toCharArray();
               networkService.characters(chars, 0, chars.length);
            }
            text.setLength(0);

            if (c == '/') {
               String name = this.readName(this.read());
               this.expectEnd(this.skipSpace(this.read()));
               if (open == null || !open.matches(name.toCharArray())) {
                  this.fail("end tag </" + name + "> does not match " + (open == null ? "no open element" : "<" + open.text + ">"));
               }

               networkService.endElement(open.text);
               open = open.left;
            } else {
               String name = this.readName(c);
               boolean empty = this.readAttributes();
               networkService.startElement(name, this.attributes);
               if (empty) {
                  networkService.endElement(name);
               } else {
                  TrieNode node = new TrieNode();
                  node.text = name;
                  node.chars = name.toCharArray();
                  node.left = open;
                  open = node;
               }
            }
         }
      }

      if (open != null) {
         this.fail("document ends inside <" + open.text + ">");
      }

      networkService.endDocument();
   }

   /**
    * Picks the decoding from the byte order mark or the XML declaration: UTF-16 by its BOM,
    * ISO-8859-1 and US-ASCII as one char per byte, UTF-8 otherwise.
    */
   private static BufferNode open(InputStream inputStream) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] chunk = new byte[1024];
      int count;
      while((count = inputStream.read(chunk, 0, chunk.length)) != -1) {
         out.write(chunk, 0, count);
      }

      byte[] data = out.toByteArray();
      int b0 = data.length > 1 ? data[0] & 255 : 0;
      int b1 = data.length > 1 ? data[1] & 255 : 0;
      BufferNode node = new BufferNode((short)1024);
      node.length = 0;
      if (b0 == 254 && b1 == 255) {
         node.reader = new Utf16Reader(new ByteArrayInputStream(data, 2, data.length - 2), 'b');
      } else if (b0 == 255 && b1 == 254) {
         node.reader = new Utf16Reader(new ByteArrayInputStream(data, 2, data.length - 2), 'l');
      } else {
         int start = data.length > 2 && b0 == 239 && b1 == 187 && (data[2] & 255) == 191 ? 3 : 0;
         String encoding = declaredEncoding(data, start);
         if (!encoding.equals("ISO-8859-1") && !encoding.equals("US-ASCII")) {
            node.reader = new Utf8Reader(new ByteArrayInputStream(data, start, data.length - start));
         } else {
            char[] chars = new char[data.length - start];
            for(int i = 0; i < chars.length; ++i) {
               chars[i] = (char)(data[start + i] & 255);
            }

            node = new BufferNode(chars);
         }
      }

      return node;
   }

   /**
    * The encoding named by an XML declaration at start, upper case; UTF-8 when there is none.
    */
   private static String declaredEncoding(byte[] data, int start) {
      String head = new String(data, start, Math.min(data.length - start, 200));
      if (head.startsWith("<?xml") && head.indexOf("?>") != -1) {
         String declaration = head.substring(0, head.indexOf("?>"));
         int at = declaration.indexOf("encoding");
         if (at != -1) {
            int open = at + 8;
            while(open < declaration.length() && declaration.charAt(open) != '"' && declaration.charAt(open) != '\'') {
               ++open;
            }

            int close = open < declaration.length() ? declaration.indexOf(declaration.charAt(open), open + 1) : -1;
            if (close != -1) {
               return declaration.substring(open + 1, close).toUpperCase();
            }
         }
      }

      return "UTF-8";
   }

   /**
    * A refill keeps the last 8 chars at the start of the buffer, so up to 8 chars can always be
    * stepped back over.
    */
   private int read() throws IOException {
      BufferNode in = this.input;
      if (in.position >= in.length) {
         if (in.reader == null) {
            return -1;
         }

         int keep = in.length < 8 ? in.length : 8;
         System.arraycopy(in.buffer, in.length - keep, in.buffer, 0, keep);
         int count = in.reader.read(in.buffer, keep, in.buffer.length - keep);
         in.length = (char)(keep + (count > 0 ? count : 0));
         in.position = (char)keep;
         if (count <= 0) {
            return -1;
         }
      }

      return in.buffer[in.position++];
   }

   private int skipSpace(int c) throws IOException {
      while(c == ' ' || c == '\n' || c == '\r' || c == '\t') {
         c = this.read();
      }

      return c;
   }

   /**
    * Reads a name whose first char is c; the char after it is left as the next to read.
    */
   private String readName(int c) throws IOException, XmlException {
      StringBuffer name = new StringBuffer();
      while(c != -1 && c != ' ' && c != '\n' && c != '\r' && c != '\t' && c != '/' && c != '>' && c != '=' && c != '<') {
         name.append((char)c);
         c = this.read();
      }

      if (name.length() == 0) {
         this.fail("name expected");
      }

      if (c != -1) {
         --this.input.position;
      }

      return name.toString();
   }

   /**
    * Reads the attributes up to the end of a start tag into attributes, and tells whether the tag
    * was empty (ended by "/>").
    */
   private boolean readAttributes() throws IOException, XmlException {
      Vector pairs = new Vector();
      int c;
      while((c = this.skipSpace(this.read())) != '>' && c != '/') {
         String name = this.readName(c);
         int quote = this.skipSpace(this.read());
         if (quote == '=') {
            quote = this.skipSpace(this.read());
         }

         if (quote != '"' && quote != '\'') {
            this.fail("quoted value expected for attribute " + name);
         }

         StringBuffer value = new StringBuffer();
         while((c = this.read()) != quote) {
            if (c == -1) {
               this.fail("document ends inside attribute " + name);
            }

            if (c == '&') {
               value.append(this.readReference());
            } else {
               value.append((char)c);
            }
         }

         pairs.addElement(name);
         pairs.addElement(value.toString());
      }

      if (c == '/') {
         this.expectEnd(this.read());
      }

      int count = pairs.size() / 2;
      this.attributes.setCount((char)count);
      for(int i = 0; i < count; ++i) {
         this.attributes.attributes[(i << 3) + 1] = (String)pairs.elementAt(2 * i);
         this.attributes.attributes[(i << 3) + 3] = (String)pairs.elementAt(2 * i + 1);
      }

      return c == '/';
   }

   private void expectEnd(int c) throws XmlException {
      if (c != '>') {
         this.fail("'>' expected");
      }
   }

   /**
    * Resolves the reference after '&': the five predefined entities and character references.
    * Any other name is kept as it was written.
    */
   private String readReference() throws IOException, XmlException {
      String name = this.readTo(";");
      if (name.startsWith("#x")) {
         return String.valueOf((char)Integer.parseInt(name.substring(2), 16));
      } else if (name.startsWith("#")) {
         return String.valueOf((char)Integer.parseInt(name.substring(1)));
      } else if (name.equals("amp")) {
         return "&";
      } else if (name.equals("lt")) {
         return "<";
      } else if (name.equals("gt")) {
         return ">";
      } else if (name.equals("quot")) {
         return "\"";
      } else if (name.equals("apos")) {
         return "'";
      } else {
         return "&" + name + ";";
      }
   }

   /**
    * Consumes prefix when it comes next; otherwise consumes nothing that was not already buffered
    * and tells false.
    */
   private boolean skipped(String prefix) throws IOException {
      for(int i = 0; i < prefix.length(); ++i) {
         int c = this.read();
         if (c != prefix.charAt(i)) {
            this.input.position = (char)(this.input.position - i - (c != -1 ? 1 : 0));
            return false;
         }
      }

      return true;
   }

   private void skipTo(String end) throws IOException, XmlException {
      this.readTo(end);
   }

   /**
    * Returns the text up to end and consumes end too.
    */
   private String readTo(String end) throws IOException, XmlException {
      StringBuffer text = new StringBuffer();
      int last = end.charAt(end.length() - 1);
      int c;
      do {
         if ((c = this.read()) == -1) {
            this.fail("'" + end + "' expected");
         }

         text.append((char)c);
      } while(c != last || !text.toString().endsWith(end));

      return text.toString().substring(0, text.length() - end.length());
   }

   /**
    * Skips a DOCTYPE, with its internal subset in brackets.
    */
   private void skipDoctype() throws IOException, XmlException {
      int depth = 0;
      int c;
      while((c = this.read()) != '>' || depth > 0) {
         if (c == -1) {
            this.fail("document ends inside DOCTYPE");
         } else if (c == '[') {
            ++depth;
         } else if (c == ']') {
            --depth;
         }
      }
   }

   private void fail(String message) throws XmlException {
      NetworkService.fail(new XmlParseException(message, this));
   }
}
