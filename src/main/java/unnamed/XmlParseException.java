/*
 * XmlException subtype for parse failures, built from a message.
 */
package unnamed;

public final class XmlParseException extends XmlException {
   public XmlParseException(String message, ChannelRequest request) {
      super(message);
   }
}
