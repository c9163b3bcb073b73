package unnamed;

/**
 * Raised while a server answer is read; XmlParseException reports a malformed document.
 */
public class XmlException extends Exception {
   public XmlException(String message) {
      super(message);
   }
}
