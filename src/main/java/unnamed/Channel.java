/*
 * Holds one channel's URLs, number, flags and logo, and serves them through the ListItem calls a
 * list view uses; the shown label starts as the name but can be changed on its own with setText.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import wit.mobiletv.player.core.Main;

/**
 * A channel list entry. activate requests channelUrl with mode 2, and refresh requests tvGuideUrl
 * with mode 4. main must be bound before either is called.
 */
public final class Channel implements ListItem {
	public String name;

	public String channelUrl;

	public String streamUrl;

	public String iconUrl;

	public String tvGuideUrl;

	public int channelNumber;

	public boolean adult;

	public boolean fastSwitch;

	private String label;

	public Image logo;

	public Main main;

	/**
	 * New channels start numbered 0, not adult, with fastSwitch on.
	 */
	public Channel() {
		this.channelNumber = 0;
		this.adult = false;
		this.fastSwitch = true;
	}

	public final void activate() {
		this.main.processRequest(this, this.channelUrl, 2);
	}

	public final void refresh() {
		this.main.processRequest(this, this.tvGuideUrl, 4);
	}

	/**
	 * Also resets the label, so a text set earlier with setText is replaced by the name.
	 */
	public final void setName(String name) {
		this.name = name;
		this.label = name;
	}

	public final int getNumber() {
		return this.channelNumber;
	}

	public final String toString() {
		return this.channelNumber + " " + this.name + " " + this.channelUrl
				+ " " + this.iconUrl;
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
