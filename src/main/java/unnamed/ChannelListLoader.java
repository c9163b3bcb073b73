/*
 * Fetches the channel list over HTTP, parses it into Channel objects and server settings, then
 * downloads and caches channel logos through ChannelStorage. loadChannelList must succeed first,
 * because it fills channels and playerVersion, which loadChannelImages and isUpdateRequired read.
 * loadChannelImages ends by storing the channel index, and the next run compares against it to
 * decide which logos are current. The image helpers fall back from a stored image to a bundled
 * resource to a bullet icon.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

import wit.mobiletv.player.core.Main;

public final class ChannelListLoader {
	/**
	 * Supplies the fallback channel-list URL and the local player version.
	 */
	public StringTable config;
	public Vector channels;
	/**
	 * Version reported by the server. It is set to an empty string when the response has none, so
	 * isUpdateRequired can trim it.
	 */
	private String playerVersion;
    public String updateUrl;
    public boolean updateMandatory;
    public String subscriptionUrl;
    public String disclaimer = null;
    public String blockText = null;

	public ChannelListLoader() throws Exception {
		this.config = new StringTable();
		this.channels = new Vector();
	}

	public static HttpConnection withUserAgent(HttpConnection connection)
			throws Exception {
		// Every request made here sends the device platform string as User-Agent. The same
		// connection is returned so calls can be chained.
		connection.setRequestProperty("User-Agent", System
				.getProperty("microedition.platform"));
		return connection;
	}

	/**
	 * Returns the last channel saved by saveLastChannel, read before fetching. Throws on no
	 * content, on a non-blank server error message, or when no channels arrive.
	 */
	public final int loadChannelList(String url) throws Exception {
		int lastChannel = 0;
		InputStream is = null;
		HttpConnection hc = null;
		ChannelListParser2 handler;
		try {
			lastChannel = ChannelStorage.loadLastChannel();
			// A null or empty argument falls back to the configured list URL.
			if (url == null || url.length() == 0) {
				url = this.config.getString("server.channellist.url");
			}
			hc = withUserAgent((HttpConnection) Connector.open(url,
							Connector.READ_WRITE, true));
			is = hc.openInputStream();
			RequestFactory requestFactory = RequestFactory.create();
			ResponseParser parser = requestFactory.build();
			InputHolder inputHolder = new InputHolder(is);
			handler = new ChannelListParser2();
			// The parser pushes its results into the handler. The handler's fields are read only
			// after the stream and connection are closed.
			parser.parse(inputHolder, handler);
		} catch (Exception throwable) {
			// Failures are printed and rethrown unchanged. The finally block still closes the
			// stream, and errors from closing the connection are ignored.
			throwable.printStackTrace();
			throw throwable;
		} finally {
			if (is != null) {
				is.close();
			}
			try {
				if (hc != null) {
					hc.close();
				}
			} catch (Exception err) {
			}
		}
		if (handler.noContent) {
			throw new Exception(Main.ERROR_TEXT);
		}
		if (handler.errorMessage != null
				&& !handler.errorMessage.trim().equals("")) {
			throw new Exception(handler.errorMessage);
		}
		this.channels = handler.channels;
		this.playerVersion = handler.playerVersion;
		if (this.playerVersion == null)
			this.playerVersion = "";
		this.updateUrl = handler.playerUrl;
		this.updateMandatory = handler.playerMandatory;
		// The suffix is joined by string concatenation, so a null value from the handler becomes
		// the literal text "null" before it.
		this.subscriptionUrl = handler.subscriptionsUrl + "&checkSub=true";
		this.disclaimer = handler.disclaimer;
		this.blockText = handler.blockText;
		// A null or empty list counts as failure and raises an exception with a null message.
		if (this.channels != null && this.channels.size() != 0) {
			return lastChannel;
		}
		throw new Exception((String) null);
	}

	private String getPlayerVersion() {
		String result = null;
		result = this.config.getString("player.version");
		return result;
	}

	/**
	 * Compares the configured version, trimmed and ignoring case, with the server's. A server
	 * value of "-" or blank never asks for an update. Example: local "1.2" and server "1.3" gives
	 * true; server "-" gives false. loadChannelList must have run, since the server version is
	 * dereferenced.
	 */
	public final boolean isUpdateRequired() {
		if (!this.getPlayerVersion().trim().equalsIgnoreCase(
				this.playerVersion)
				&& !this.playerVersion.trim().equals("-")
				&& !this.playerVersion.trim().equals("")) {
			return true;
		}
		return false;
	}
		
	private static Image loadBullet2Image() {
		try {
			return Image.createImage("/resources/bullet2.png");
		} catch (Exception e) {
			return null;
		}
	}

	private static Image loadBulletImage() {
		try {
			return Image.createImage("/resources/bullet.png");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Tries the name under /resources/, then the name as given, then the bullet icon, which is
	 * itself null if it fails to load.
	 */
	public static Image loadImage(String name) {
		Image img = null;
		try {
			img = Image.createImage("/resources/" + name);
		} catch (Exception e) {
			try {
				img = Image.createImage(name);
			} catch (Exception err) {
				img = loadBulletImage();
			}
		}
		return img;
	}

	/**
	 * Prefers the image cached for this channel number. Without one, a non-empty fileName is
	 * loaded from /resources/ with the second bullet icon as fallback, and a null or empty
	 * fileName goes straight to that bullet. An exception from storage leaves the result null.
	 */
	private static Image loadChannelImage(int channelNumber, String fileName) {
		Image img = null;
		try {
			img = ChannelStorage.loadChannelImage(channelNumber);
			if (img == null && fileName != null && !fileName.equals("")) {
				try {
					img = Image.createImage("/resources/" + fileName);
				} catch (Exception err) {
					img = loadBullet2Image();
				}
			}
			if (img == null && (fileName == null || fileName.equals(""))) {
				img = loadBullet2Image();
			}
		} catch (Exception err) {
		}
		return img;
	}

	/**
	 * Takes the digits between "objectId=" (nine characters) and the first "&" in the URL.
	 * Example: "play?objectId=42&q=1" gives 42. A null URL, no "&", or an "&" placed before the
	 * marker all end in -1.
	 */
	public static int parseObjectId(String url) {
		int objectId = -1;
		try {
			objectId = Integer.parseInt(url.substring(
					url.indexOf("objectId=") + 9, url.indexOf("&")));
		} catch (Exception err) {
		}
		return objectId;
	}

	/**
	 * When a channel's stored index matches the objectId in its URL, its cache is current and only
	 * a missing logo is fetched; a bundled resource named after the channel skips even that
	 * download. Otherwise the logo is downloaded again, or null is stored when there is no icon
	 * URL. Either way the logo is then resolved through loadChannelImage, using the channel name
	 * as the file name.
	 */
	public final void loadChannelImages() {
		for (int index = 0; index < this.channels.size(); ++index) {
			Channel channel = (Channel) this.channels.elementAt(index);
			String channelLogo = channel.name;
			String imageUrl = channel.iconUrl;
			int channelNumber = channel.channelNumber;
			HttpConnection hc = null;
			InputStream is = null;
			try {
				try {
					int objectId = parseObjectId(channel.channelUrl);
					int indexFromStorage;
					if ((indexFromStorage = ChannelStorage
							.readChannelIndex(channel.channelNumber)) != -1
							&& objectId == indexFromStorage) {
						// stored entry is current: only fetch an image that is missing
						if (ChannelStorage.loadChannelImage(channelNumber) == null) {
							is = this.getClass().getResourceAsStream("/resources/" + channelLogo);
							if (is == null) {
								if (imageUrl != null) {
									hc = withUserAgent((HttpConnection) Connector.open(imageUrl));
									is = hc.openInputStream();
									byte[] data = readFully(is, hc.getLength());
									ChannelStorage.saveChannelImage(
											channelNumber, data);
								}
							}
						}
					} else if (imageUrl != null) {
						hc = withUserAgent((HttpConnection) Connector.open(imageUrl));
						hc.getResponseCode();
						is = hc.openInputStream();
						byte[] data = readFully(is, hc.getLength());
						ChannelStorage.saveChannelImage(channelNumber, data);
					} else {
						ChannelStorage.saveChannelImage(channelNumber, null);
					}
					channel.logo = loadChannelImage(channel.channelNumber,
							channel.name);
				} catch (Exception err) {
					// a failed channel is skipped
				}
			} finally {
				try {
					if (is != null)
						is.close();
					if (hc != null)
						hc.close();
				} catch (Exception throwable) {
					throwable.printStackTrace();
				}
			}
		}
		// Storing the index after the loop lets the next run's objectId comparison treat these
		// logos as current.
		ChannelStorage.saveChannelIndex(this.channels);
	}

	/**
	 * Reads at most length bytes when length is positive, and reads until end of stream when it is
	 * -1, the unknown length that getLength reports. Example: length 2500 reads chunks of 1024,
	 * 1024 and 452, then remaining reaches 0. A length of 0 returns an empty array without
	 * reading.
	 */
	private static byte[] readFully(InputStream is, long length)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		long remaining = length;
		int numBytesRead;
		while (remaining != 0
				&& (numBytesRead = is.read(buffer, 0,
						remaining > 0 && remaining < buffer.length
								? (int) remaining : buffer.length)) != -1) {
			out.write(buffer, 0, numBytesRead);
			// A negative length is never decremented, so only end of stream ends the loop.
			if (remaining > 0) {
				remaining -= numBytesRead;
			}
		}
		return out.toByteArray();
	}

	public static void saveLastChannel(int channelIndex) {
		ChannelStorage.saveLastChannel(channelIndex);
	}
	
}
