/*
 * Holds the content and appearance of a message box as public fields that callers read and write
 * directly. Each setter assigns one field, with no validation or other side effects.
 */
package unnamed;

public final class MessageBox {
	public String text = "";
	public String title = "";
	public String buttonLabel = "Ok";
	/**
	 * Colors are 0xRRGGBB values: by default a red accent, white background and black text.
	 */
	public int accentColor = 0xff0000;
	public int backgroundColor = 0xffffff;
	public int textColor = 0x0;
	public boolean closable = true; 
	public boolean showProgress = false;
	public boolean popup = true;
	public int hideDelay = 0;

	/**
	 * Arguments come as title, text, label; other fields keep their defaults.
	 */
	public MessageBox(String title, String text, String buttonLabel) {
		this.title = title;
		this.text = text;
		this.buttonLabel = buttonLabel;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setClosable(boolean closable) {
		this.closable = closable;
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	public void setPopup(boolean popup) {
		this.popup = popup;
	}

}
