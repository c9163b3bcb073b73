/*
 * Contract for selectable rows in TextListView, which draws getText and getIcon and calls activate
 * on FIRE.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import wit.mobiletv.player.core.Main;

public interface ListItem {
	public String getText();

	public void setText(String text);

	public Image getIcon();

	public void activate();

	public void refresh();

	public void bindPlayer(Main player);

	public int getNumber();
}
