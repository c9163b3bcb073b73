/*
 * Offers empty handlers for document start and end, element start and end and character data, plus
 * statics: getResponse always returns null and fail rethrows the given parse exception unchanged.
 */
package unnamed;

public class NetworkService {
	 public static InputHolder getResponse() throws XmlException {
		 return null;
	 }
	 
	 public void startDocument() throws XmlException{
		 
	 }
	 
	 public void endDocument() throws XmlException {		 
		 
	 }
	 
	 public void startElement(String tag, XmlAttributes attributes) throws XmlException {
		 
	 }
	 
	 public void endElement(String tag) throws XmlException {
		 
	 }
	 
	 public void characters(char[] chars, int offset, int length) throws XmlException {
		 
	 }
	 
	 public static void fail(XmlParseException xpe) throws XmlException 
			 {
				 throw xpe;	 
				 
			 }
}
