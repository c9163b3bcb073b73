/*
 * Abstract parser that reads a response from a raw stream or an InputHolder and reports the
 * results to a NetworkService.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public abstract class ResponseParser {
	public abstract void parse(InputStream inputStream, NetworkService networkService)
			throws XmlException, IOException;

	public abstract void parse(InputHolder inputHolder, NetworkService networkService)
			throws XmlException, IOException;
}
