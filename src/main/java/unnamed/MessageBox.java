package unnamed;

/**
 * Plain holder for a dialog's texts, colours and state. All fields are public and set directly.
 */
public final class MessageBox {
	public String title = "";
	public String text = "";
	public String buttonLabel = "Ok";
	public int accentColor = 0xff0000;
	public int backgroundColor = 0xffffff;
	public int textColor = 0x0;
	public boolean closable = true; 
	public boolean dismissed = false;
	public boolean cancellable = true;
	public int result = 0;

	/**
	 * Arguments come as text, title, label; other fields keep their defaults.
	 */
	public MessageBox(String text, String title, String buttonLabel) {
		this.text = text;
		this.title = title;
		this.buttonLabel = buttonLabel;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setClosable(boolean closable) {
		this.closable = closable;
	}

	public void setDismissed(boolean dismissed) {
		this.dismissed = dismissed;
	}

	public void setCancellable(boolean cancellable) {
		this.cancellable = cancellable;
	}

}
