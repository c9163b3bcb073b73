package unnamed;

import javax.microedition.lcdui.Image;

import wit.mobiletv.player.core.Main;

/**
 * A channel list entry. activate requests channelUrl with mode 2, and refresh requests menuId with
 * mode 4. main must be bound before either is called.
 */
public final class Channel implements ListItem {
	public String name;

	public String channelUrl;

	public String code;

	public String info;

	public String menuId;

	public int channelNumber;

	public boolean selected;

	public boolean visible;

	private String label;

	public Image logo;

	public Main main;

	public Channel() {
		this.channelNumber = 0;
		this.selected = false;
		this.visible = true;
	}

	public final void activate() {
		this.main.processRequest(this, this.channelUrl, 2);
	}

	public final void refresh() {
		this.main.processRequest(this, this.menuId, 4);
	}

	public final void setName(String name) {
		// Sets both the name and the display label. setText changes only the label.
		this.name = name;
		this.label = name;
	}

	public final int getItemHeight() {
		// Returns the channel number, 0 by default.
		return this.channelNumber;
	}

	public final String toString() {
		return this.channelNumber + " " + this.name + " " + this.channelUrl
				+ " " + this.info;
	}

	public final String getText() {
		return this.label;
	}

	public final void setText(String text) {
		this.label = text;
	}

	public final Image getIcon() {
		return this.logo;
	}

	public final void bindPlayer(Main main) {
		this.main = main;
	}
}
