/*
 * create always returns a DefaultRequestFactory, whose build then supplies the response parser.
 */
package unnamed;

public abstract class RequestFactory
{
  public abstract ResponseParser build() throws InvalidRequestException, XmlException;
  
  public static RequestFactory create()
    throws FatalError
  {
    return new DefaultRequestFactory();
  }
}
