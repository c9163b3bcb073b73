package unnamed;

public class NetworkService {
	 public static InputHolder getResponse() throws XmlException {
		 return null;
	 }
	 
	 public void close() throws XmlException{
		 
	 }
	 
	 public void connect() throws XmlException {		 
		 
	 }
	 
	 public void send(String method, XmlAttributes format) throws XmlException {
		 
	 }
	 
	 public void request(String url) throws XmlException {
		 
	 }
	 
	 public void write(char[] b, int offset, int length) throws XmlException {
		 
	 }
	 
	 /**
	  * Rethrows the given exception unchanged, so callers see it as an XmlException.
	  */
	 public static void fail(XmlParseException xpe) throws XmlException 
			 {
				 throw xpe;	 
				 
			 }
}
