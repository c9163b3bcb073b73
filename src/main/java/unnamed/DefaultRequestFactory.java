/*
 * Picks the parser from two flags: paid only gives ChannelRequest(true), free only gives
 * ChannelRequest(false), and any other mix throws. The initial flags give ChannelRequest(false).
 */
package unnamed;

public final class DefaultRequestFactory extends RequestFactory
{
  private boolean paid = false;
  private boolean free = true;
  
  public final ResponseParser build()
    throws InvalidRequestException, XmlException
  {
	if ((this.paid) && (!this.free)) {
		  return new ChannelRequest(true);
		}
		else if ((!this.paid) && (this.free)) {
		  return new ChannelRequest(false);
		}
		else {
		  throw new InvalidRequestException("");
		}
  }
}
