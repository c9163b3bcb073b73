/*
 * Scrollable list component that mixes wrapped text rows (Strings) with selectable ListItem rows
 * and paints as many as fit between an up and a down arrow. paint lays rows out from firstVisible
 * and records lastVisible. keyPressed uses that value to move the selection inside the visible
 * window or to scroll by one row, so navigation follows the last paint. setY must run before
 * painting, since it places the arrows and the content top. Text rows may carry <b> and <i> tags
 * and arrow marker tokens, which paint and drawMarkedText turn into fonts and small triangles.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextListView implements UiComponent {
	private int width = 0;
	public int height = 0;
	private int x = 0;
	private int y = 0;
	private int padding = 3;
	private int margin = 2;
	private int itemSpacing = 6;
	private int upArrowHeight = 8;
	private int downArrowHeight = 8;
	/**
	 * Index of the first row painted; each scroll step raises or lowers it by one.
	 */
	private int firstVisible = 0;
	/**
	 * Index of the last row drawn by the previous paint. It stays stale after a scroll until the
	 * next paint.
	 */
	private int lastVisible = 0;
	/**
	 * Row index of the selected ListItem, or -1 while no ListItem has been added.
	 */
	private int selected = -1;
	private int upArrowLeftX = 0;
	private int upArrowRightX = 0;
	private int upArrowCenterX = 0;
	private int upArrowBaseY = 0;
	private int upArrowTipY = 0;
	private int upArrowY = 0;
	private int downArrowLeftX = 0;
	private int downArrowRightX = 0;
	private int downArrowCenterX = 0;
	private int downArrowTopY = 0;
	private int downArrowTipY = 0;
	private int downArrowY = 0;
	private int bottomLimitY = 0; // space for arrow
	/**
	 * Top of the content area just below the up arrow, set by setY.
	 */
	private int contentTopY = 0;
	private int backgroundColor = 0xffffff;
	private int textColor = 0x0;
	private int selectionColor = 0xff9999;
	private int arrowColor = 0xff0000;
	private Vector items;
	public boolean enabled = true;
	public boolean focused = false;
	private MainCanvas screen;
	private Image upImage = null;
	private Image downImage = null;
	/**
	 * Tokens inside text rows that drawMarkedText replaces with filled triangles of markerSize.
	 */
	private String upMarker = "(u)";
	private String downMarker = "(d)";
	private String rightMarker = "(r)";
	private String leftMarker = "(l)";
	private int markerSize = 10;

	/**
	 * The header is wrapped into the first rows. An arrow whose image fails to load keeps the
	 * default height of 8 and is drawn as a triangle; a failure on up.png also leaves down.png
	 * unloaded.
	 */
	public TextListView(String header, int width, int height,
			MainCanvas owner) {
		this.screen = owner;
		this.height = height;
		this.items = new Vector();
		this.width = width;
		this.addText(header);
		try {
			upImage = Image.createImage("/resources/up.png");
			downImage = Image.createImage("/resources/down.png");
		} catch (Exception e) {}
		if (upImage != null) {
			upArrowHeight = upImage.getHeight();
		}
		if (downImage != null) {
			downArrowHeight = downImage.getHeight();
		}
	}

	/**
	 * Also drops the header rows, since they live in the same vector.
	 */
	public final void reset() {
		this.items = new Vector();
		this.firstVisible = 0;
		this.selected = -1;
		this.lastVisible = 0;
	}

	public final void addBlankLine() {
		this.items.addElement("");
	}

	/**
	 * Each string is wrapped with the bold font to the width minus padding on both sides, so width
	 * 120 gives 114. Unlike addText, the strings are not trimmed.
	 */
	public final void addItems(Vector strings) {
		int textWidth = this.width - this.padding * 2;
		for (int i = 0; i < strings.size(); ++i) {
			String line = (String) strings.elementAt(i);
			TextWrapper wrapper = new TextWrapper(MainCanvas.boldFont,
					line, textWidth);
			while (wrapper.hasMoreElements()) {
				String wrappedLine = wrapper.nextElement().toString();
				this.items.addElement(wrappedLine);
			}
		}
	}

	public final void addText(String text) {
		text = text.trim();
		int textWidth = this.width - this.padding * 2;
		TextWrapper wrapper = new TextWrapper(MainCanvas.boldFont,
				text, textWidth);
		while (wrapper.hasMoreElements()) {
			String line = wrapper.nextElement().toString();
			this.items.addElement(line);
		}
	}

	/**
	 * Only the first ListItem added becomes selected; later additions keep the current selection.
	 */
	public final void addItem(ListItem item) {
		this.items.addElement(item);
		if (this.selected == -1) {
			this.selected = this.items.size() - 1;
		}
	}

	/**
	 * Derives arrow and content bounds from the top y. Example: y 20, height 100, margin 2, arrow
	 * heights 8 and width 120 give a down triangle with corners (56,110) and (64,110) and tip
	 * (60,118). The up triangle has corners (56,30) and (64,30) and tip (60,22). contentTopY is 28
	 * and bottomLimitY is 112.
	 */
	public final void setY(int y) {
		this.y = y;
		this.downArrowCenterX = this.width / 2;
		this.downArrowY = y + this.height - this.margin;
		this.downArrowRightX = this.downArrowCenterX + this.downArrowHeight / 2;
		this.downArrowTipY = this.downArrowY - this.downArrowHeight;
		this.downArrowLeftX = this.downArrowCenterX - this.downArrowHeight / 2;
		this.downArrowTopY = this.downArrowY - this.downArrowHeight;
		this.upArrowCenterX = this.width / 2;
		this.upArrowY = y + this.margin;
		this.upArrowRightX = this.upArrowCenterX + this.upArrowHeight / 2;
		this.upArrowTipY = this.upArrowY + this.upArrowHeight;
		this.upArrowLeftX = this.upArrowCenterX - this.upArrowHeight / 2;
		this.upArrowBaseY = this.upArrowY + this.upArrowHeight;
		this.contentTopY = y + this.upArrowHeight;
		this.bottomLimitY = y + this.height - this.downArrowHeight;
	}

	/**
	 * Visibility is the enabled flag itself.
	 */
	public final boolean isVisible() {
		return this.enabled;
	}

	/**
	 * Every handled key ends in a repaint. Any exception, such as FIRE while selected is -1, is
	 * swallowed and skips that repaint.
	 */
	public final void keyPressed(int keyCode) {
		try {
			if (this.screen.getGameAction(keyCode) == Canvas.DOWN) {
				// The next row is selected directly only if it lies within the window drawn by the
				// last paint and is a ListItem.
				if (this.selected + 1 <= this.lastVisible
						&& items.elementAt(this.selected + 1) instanceof ListItem) {
					++this.selected; //select next item
				} else { //find next selectable item
					int next = this.findNextSelectable();
					if (next != -1) this.selected = next;
					else if (this.lastVisible < items.size() - 1) {
						++this.firstVisible;
						if (this.firstVisible > 0
								&& this.lastVisible + 1 < items
										.size()
								&& this.selected != -1
								&& items.elementAt(this.lastVisible + 1) instanceof ListItem) {
							this.selected = this.lastVisible + 1;
						}
					} else
						this.screen.focusNext();
				}
			} else if (this.screen.getGameAction(keyCode) == Canvas.UP) {
				if (this.selected - 1 >= 0
						&& this.selected - 1 >= this.firstVisible
						&& items.elementAt(this.selected - 1) instanceof ListItem) {
					--this.selected; //select prev item
				} else { //find previous selectable item
					int prev = this.findPrevSelectable();
					if (prev != -1) this.selected = prev;
					else if (this.firstVisible > 0) {
						--this.firstVisible;
						if (this.firstVisible >= 0 && this.selected != -1
								&& items.elementAt(this.firstVisible) instanceof ListItem) {
							this.selected = this.firstVisible;
						}
					} else
						this.screen.focusPrevious();
				}
			} else if (this.screen.getGameAction(keyCode) == Canvas.RIGHT) {
				this.screen.goNextScreen();
			} else if (this.screen.getGameAction(keyCode) == Canvas.LEFT) {
				this.screen.goPrevScreen();
			} else if (this.screen.getGameAction(keyCode) == Canvas.FIRE) {
				Object obj = items.elementAt(this.selected);
				if (obj instanceof ListItem) {
					ListItem item = (ListItem) obj;
					item.activate();
				}
			}
			this.screen.repaint();
		} catch (Exception e) {}
	}

	/**
	 * Searches only the rows after the selection, up to lastVisible. With selected at -1 the
	 * search starts from row 0.
	 */
	private int findNextSelectable() {
		if (this.selected + 1 <= this.lastVisible) {
			for (int i = this.selected + 1; i <= lastVisible; ++i) {
				if (items.elementAt(i) instanceof ListItem) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Searches upward from the row above the selection and stops at firstVisible. It returns -1
	 * when no row qualifies or when nothing is selected.
	 */
	private int findPrevSelectable() {
		if (selected - 1 >= 0) {
			for (int i = selected - 1; i >= firstVisible; --i) {
				if (items.elementAt(i) instanceof ListItem) {
					return i;
				}
			}
		}
		return -1;
	}

	public final void paint(Graphics g) {
		g.setColor(this.backgroundColor);
		g.fillRect(this.x, this.y, this.width, this.height);
		int baseY = this.contentTopY + this.margin;
		String markedText = null;
		g.setColor(this.textColor);
		int lineHeight, maxItemHeight, imgWidth;
		// The default row height is the font baseline offset plus itemSpacing; for example, an
		// offset of 14 gives 20.
		lineHeight = maxItemHeight = MainCanvas.baselineOffset
				+ this.itemSpacing;
		imgWidth = 0;
		// isBold and isItalic persist across rows, so a row with an unclosed <b> or <i> styles the
		// rows after it until a row with the closing tag. Example: for rows "a <b>b", "c" and
		// "d</b> e", the row "c" is drawn bold.
		boolean isBold = false, eraseFlag = false, isItalic = false;
		for (int index = this.firstVisible; index < items.size(); ++index) {
			boolean dontDraw = false;
			// Every row starts at the default height, with no icon, and takes its space.
			maxItemHeight = lineHeight;
			imgWidth = 0;
			eraseFlag = false;
			Object obj = items.elementAt(index);
			if (obj instanceof String) {
				markedText = (String) obj;
				if (markedText.equalsIgnoreCase("\n")
						|| markedText.equalsIgnoreCase("\\n")) {
					// line-break markers take no vertical space
					eraseFlag = true;
				} else {
					// Handles a line with <b> before </b>: plain prefix, then bold part, then plain
					// rest. Each segment gets a trailing space before its width is measured.
					if (markedText.indexOf("<b>") != -1
							&& markedText.indexOf("</b>") > markedText.indexOf("<b>")) {
						String txt = "";
						isBold = false;
						if (markedText.indexOf("<b>") > 0) {
							g.setFont(MainCanvas.smallFont);
							txt = markedText.substring(0, markedText
									.indexOf("<b>"));
							txt += " ";
							this.drawMarkedText(g, txt, this.x
									+ this.padding, baseY,
									MainCanvas.smallFont);
						}
						String styledText = markedText.substring(markedText
								.indexOf("<b>") + 3, markedText
								.indexOf("</b>"));
						styledText += " ";
						g.setFont(MainCanvas.boldFont);
						g.drawString(styledText, this.x
								+ this.padding
								+ MainCanvas.smallFont
										.stringWidth(txt),
								baseY, Graphics.TOP | Graphics.LEFT);
						// Text after the closing tag exists only when the line runs past the tag's
						// four characters.
						if (markedText.length() > markedText.indexOf("</b>") + 4) {
							String rest = markedText.substring(markedText
									.indexOf("</b>") + 4);
							g.setFont(MainCanvas.smallFont);
							this.drawMarkedText(g, rest, this.x
									+ this.padding
									+ MainCanvas.smallFont
											.stringWidth(txt)
									+ MainCanvas.boldFont
											.stringWidth(styledText),
									baseY, MainCanvas.smallFont);
						}
						dontDraw = true;
					}
					// An opening <b> without a close draws the rest of this row in bold and
					// switches bold on for the rows that follow.
					if (markedText.indexOf("<b>") != -1
							&& markedText.indexOf("</b>") == -1) {
						isBold = true;
						String txt = "";
						if (markedText.indexOf("<b>") > 0) {
							g.setFont(MainCanvas.smallFont);
							txt = markedText.substring(0, markedText
									.indexOf("<b>"));
							txt += " ";
							this.drawMarkedText(g, txt, this.x
									+ this.padding, baseY,
									MainCanvas.smallFont);
						}
						String styledText = markedText.substring(markedText.indexOf("<b>") + 3);
						g.setFont(MainCanvas.boldFont);
						g.drawString(styledText, this.x + this.padding
								+ MainCanvas.smallFont.stringWidth(txt),
								baseY, Graphics.TOP | Graphics.LEFT);
						dontDraw = true;
					}
					// A closing </b> without an opener ends a bold run begun on an earlier row:
					// text before the tag is bold and text after it is plain.
					if (markedText.indexOf("</b>") != -1
							&& markedText.indexOf("<b>") == -1) {
						isBold = false;
						String txt = "";
						if (markedText.indexOf("</b>") > 0) {
							g.setFont(MainCanvas.boldFont);
							txt = markedText.substring(0, markedText
									.indexOf("</b>"));
							txt += " ";
							g.drawString(txt, this.x + this.padding,
									baseY, Graphics.TOP | Graphics.LEFT);
						}
						g.setFont(MainCanvas.smallFont);
						if (markedText.length() > markedText.indexOf("</b>") + 4) {
							String rest = markedText.substring(markedText
									.indexOf("</b>") + 4);
							g.setFont(MainCanvas.smallFont);
							this.drawMarkedText(g, rest, this.x
									+ this.padding
									+ MainCanvas.boldFont
											.stringWidth(txt),
									baseY, MainCanvas.smallFont);
						}
						dontDraw = true;
					}
					// A row inside a bold run that has no tag of its own.
					if (isBold) {
						if (!dontDraw) {
							g.setFont(MainCanvas.boldFont);
							g.drawString(markedText, this.x + this.padding,
									baseY, Graphics.TOP | Graphics.LEFT);
							dontDraw = true;
						}
					}
					// Italic handling mirrors bold, but draws the plain segments with drawString
					// instead of drawMarkedText, so marker tokens in these rows print as text.
					if (markedText.indexOf("<i>") != -1
							&& markedText.indexOf("</i>") > markedText.indexOf("<i>")) {
						String txt = "";
						isItalic = false;
						if (markedText.indexOf("<i>") > 0) {
							g.setFont(MainCanvas.smallFont);
							txt = markedText.substring(0, markedText
									.indexOf("<i>"));
							txt += " ";
							g.drawString(txt, this.x + this.padding,
									baseY, Graphics.TOP | Graphics.LEFT);
						}
						String styledText = markedText.substring(markedText.indexOf("<i>") + 3, markedText.indexOf("</i>"));
						styledText += " ";
						g.setFont(MainCanvas.italicFont);
						g.drawString(styledText, this.x + this.padding
								+ MainCanvas.smallFont.stringWidth(txt),
								baseY, Graphics.TOP | Graphics.LEFT);
						if (markedText.length() > markedText.indexOf("</i>") + 4) {
							String rest = markedText.substring(markedText.indexOf("</i>") + 4);
							g.setFont(MainCanvas.smallFont);
							g.drawString(rest, this.x + this.padding
							    + MainCanvas.smallFont.stringWidth(txt)
							    + MainCanvas.italicFont.stringWidth(styledText),
							    baseY, Graphics.TOP | Graphics.LEFT);
						}
						dontDraw = true;
					}
					if (markedText.indexOf("<i>") != -1 && markedText.indexOf("</i>") == -1) {
						isItalic = true;
						String txt = "";
						if (markedText.indexOf("<i>") > 0) {
							g.setFont(MainCanvas.smallFont);
							txt = markedText.substring(0, markedText.indexOf("<i>"));
							txt += " ";
							g.drawString(txt, this.x + this.padding, baseY, Graphics.TOP | Graphics.LEFT);
						}
						String styledText = markedText.substring(markedText.indexOf("<i>") + 3);
						g.setFont(MainCanvas.italicFont);
						g.drawString(styledText, this.x + this.padding
								+ MainCanvas.smallFont.stringWidth(txt),
								baseY, Graphics.TOP | Graphics.LEFT);
						dontDraw = true;
					}
					if (markedText.indexOf("</i>") != -1
							&& markedText.indexOf("<i>") == -1) {
						isItalic = false;
						String txt = "";
						if (markedText.indexOf("</i>") > 0) {
							g.setFont(MainCanvas.italicFont);
							txt = markedText.substring(0, markedText
									.indexOf("</i>"));
							txt += " ";
							g.drawString(txt, this.x + this.padding,
									baseY, Graphics.TOP | Graphics.LEFT);
						}
						g.setFont(MainCanvas.smallFont);
						if (markedText.length() > markedText.indexOf("</i>") + 4) {
							String rest = markedText.substring(markedText.indexOf("</i>") + 4);
							g.setFont(MainCanvas.smallFont);
							g.drawString(rest, this.x + this.padding
							    + MainCanvas.italicFont.stringWidth(txt),
							    baseY, Graphics.TOP | Graphics.LEFT);
						}
						dontDraw = true;
					}
					if (isItalic) {
						if (!dontDraw) {
							g.setFont(MainCanvas.italicFont);
							g.drawString(markedText, this.x + this.padding,
								   baseY, Graphics.TOP | Graphics.LEFT);
							dontDraw = true;
						}
					}
					// Rows with no style tag and no open run go through drawMarkedText to convert
					// marker tokens.
					if (!dontDraw) {
						g.setFont(MainCanvas.smallFont);
						this.drawMarkedText(g, markedText, this.x + this.padding, baseY, MainCanvas.smallFont);
					}
				}
			}
			if (obj instanceof ListItem) {
				ListItem item = (ListItem) obj;
				Image img = item.getIcon();
				String text = item.getText();
				if (img != null) {
					// An icon shorter than the default line keeps that height; otherwise the row
					// is the icon height plus itemSpacing, so a 24-pixel icon gives 30.
					if (img.getHeight() < lineHeight) maxItemHeight = lineHeight;
					else maxItemHeight = img.getHeight() + this.itemSpacing;
					imgWidth = img.getWidth();
				}
				// Text wraps in the space to the right of the icon, with padding on both sides of
				// the icon.
				int maxLineWidth = this.width - (this.x + this.padding
						+ imgWidth + this.padding);
				TextWrapper wrapper = new TextWrapper(MainCanvas.smallFont, text,
						maxLineWidth);
				// The highlight is drawn only while the list has focus and spans one row height
				// per wrapped line.
				if (index == selected && this.focused) {
					g.setColor(this.selectionColor);
					if (wrapper.lineCount == 1) {
						g.fillRect(this.x, baseY - this.itemSpacing / 2,
								this.width, maxItemHeight);
					} else {
						g.fillRect(this.x, baseY - this.itemSpacing / 2,
								this.width, maxItemHeight * wrapper.lineCount);
					}
				}
				if (img != null) {
					g.drawImage(img, this.x + this.padding, baseY,
							Graphics.LEFT | Graphics.TOP);
				}
				g.setColor(this.textColor);
				// Single-line text is drawn as given; wrapped text is drawn line by line from the
				// wrapper.
				if (wrapper.lineCount == 1) {
					g.drawString(text, this.x + this.padding + imgWidth
							+ this.padding, baseY, Graphics.TOP | Graphics.LEFT);
				} else {
					while (wrapper.hasMoreElements()) {
						g.drawString((String) wrapper.nextElement(), this.x
								+ this.padding + imgWidth + this.padding,
								baseY, Graphics.TOP | Graphics.LEFT);
						// Multi-line items advance baseY between lines here and once more below.
						if (wrapper.hasMoreElements()) baseY += maxItemHeight;
					}
				}
			}
			if (!eraseFlag)
				baseY += maxItemHeight;
			this.lastVisible = index;
			// lastVisible ends as the last row painted. The row whose advance crosses bottomLimitY
			// is still drawn, and then the loop stops.
			if (baseY + MainCanvas.baselineOffset > this.bottomLimitY)
				break;
		}
		// The down arrow shows while rows remain below the last painted one, and the up arrow
		// while the list is scrolled past row 0. Loaded images are used when present; otherwise
		// the triangles placed by setY are drawn.
		if (this.lastVisible < items.size() - 1) {
			if (downImage != null) {
				g.drawImage(downImage, this.width / 2, this.bottomLimitY,
						Graphics.TOP | Graphics.HCENTER);
			} else {
				g.setColor(arrowColor);
				g.fillTriangle(this.downArrowLeftX, this.downArrowTopY,
						this.downArrowRightX, this.downArrowTipY,
						this.downArrowCenterX, this.downArrowY);
			}
		}
		if (this.firstVisible > 0) {
			if (upImage != null) {
				g.drawImage(upImage, this.width / 2, this.y + this.margin,
						Graphics.TOP | Graphics.HCENTER);
			} else {
				g.setColor(arrowColor);
				g.fillTriangle(this.upArrowLeftX, this.upArrowBaseY,
						this.upArrowRightX, this.upArrowTipY,
						this.upArrowCenterX, this.upArrowY);
			}
		}
	}

	/**
	 * Handles the first occurrence of each marker kind once, in the order up, down, left, right,
	 * each searched in the text left after the previous one. Text before a marker is drawn, the
	 * triangle goes after that text plus one space, and x moves past the triangle. Example:
	 * "A(u)B" draws "A", then an up triangle at x + width("A "), then "B" a further 10 + 2 pixels
	 * on. Whatever remains at the end is drawn unless it is blank.
	 */
	private void drawMarkedText(Graphics g, String markedText, int x, int y,
			Font font) {
		int index = markedText.indexOf(this.upMarker);
		String string = markedText;
		g.setFont(font);
		if (index != -1) {
			if (index == 0) {
				// Up markers sit 3 pixels below the text top and down markers 2 pixels above it.
				this.drawUpMarker(g, x, y + 3);
				x += this.markerSize;
			} else {
				String prefix = string.substring(0, index);
				g.drawString(prefix, x, y, Graphics.TOP
						| Graphics.LEFT);
				int prefixWidth = font.stringWidth(prefix + " ");
				this.drawUpMarker(g, x + prefixWidth, y + 3);
				x += prefixWidth + this.markerSize;
			}
			if (index + this.upMarker.length() <= string.length()) {
				string = string.substring(index + this.upMarker.length());
			}
			x += 2;
		}
		index = string.indexOf(this.downMarker);
		if (index != -1) {
			if (index == 0) {
				this.drawDownMarker(g, x, y - 2);
				x += this.markerSize;
			} else {
				String prefix = string.substring(0, index);
				g.drawString(prefix, x, y, Graphics.TOP
						| Graphics.LEFT);
				int prefixWidth = font.stringWidth(prefix + " ");
				this.drawDownMarker(g, x + prefixWidth, y - 2);
				x += prefixWidth + this.markerSize;
			}
			if (index + this.downMarker.length() <= string.length()) {
				string = string.substring(index + this.downMarker.length());
			}
			x += 1;
		}
		index = string.indexOf(this.leftMarker);
		if (index != -1) {
			if (index == 0) {
				this.drawLeftMarker(g, x, y);
				// Left and right markers are half as wide as up and down ones, so x advances by
				// markerSize / 2.
				x += this.markerSize / 2;
			} else {
				String prefix = string.substring(0, index);
				g.drawString(prefix, x, y, Graphics.TOP
						| Graphics.LEFT);
				int prefixWidth = font.stringWidth(prefix + " ");
				this.drawLeftMarker(g, x + prefixWidth, y);
				x += prefixWidth + this.markerSize / 2;
			}
			if (index + this.leftMarker.length() <= string.length()) {
				string = string.substring(index + this.leftMarker.length());
			}
			x += 1;
		}
		index = string.indexOf(this.rightMarker);
		if (index != -1) {
			if (index == 0) {
				this.drawRightMarker(g, x, y);
				x += this.markerSize / 2;
			} else {
				String prefix = string.substring(0, index);
				g.drawString(prefix, x, y, Graphics.TOP
						| Graphics.LEFT);
				int prefixWidth = font.stringWidth(prefix + " ");
				this.drawRightMarker(g, x + prefixWidth, y);
				x += prefixWidth + this.markerSize / 2;
			}
			if (index + this.rightMarker.length() <= string.length()) {
				string = string.substring(index + this.rightMarker.length());
			}
			x += 1;
		}
		if (string != null && !string.trim().equals("")) {
			g.drawString(string, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Triangle markerSize wide with its apex one pixel above y: for x 0, y 0 and size 10, the
	 * corners are (0,5), (5,-1) and (10,5).
	 */
	private void drawUpMarker(Graphics g, int x, int y) {
		int x0 = x;
		int y0 = y + this.markerSize / 2;
		int x1 = x + this.markerSize / 2;
		int y1 = y - 1;
		int x2 = x + this.markerSize;
		int y2 = y + this.markerSize / 2;
		g.fillTriangle(x0, y0, x1, y1, x2, y2);
	}

	/**
	 * Mirror of the up marker with the apex below: (0,5), (5,10) and (10,5) for x 0 and y 0.
	 */
	private void drawDownMarker(Graphics g, int x, int y) {
		int x0 = x;
		int y0 = y + this.markerSize / 2;
		int x1 = x + this.markerSize / 2;
		int y1 = y + this.markerSize;
		int x2 = x + this.markerSize;
		int y2 = y + this.markerSize / 2;
		g.fillTriangle(x0, y0, x1, y1, x2, y2);
	}

	/**
	 * Half-width triangle pointing right: (0,0), (5,5) and (0,10) for x 0 and y 0.
	 */
	private void drawRightMarker(Graphics g, int x, int y) {
		int x0 = x;
		int y0 = y;
		int x1 = x + this.markerSize / 2;
		int y1 = y + this.markerSize / 2;
		int x2 = x;
		int y2 = y + this.markerSize;
		g.fillTriangle(x0, y0, x1, y1, x2, y2);
	}

	/**
	 * Half-width triangle pointing left: (0,5), (5,0) and (5,10) for x 0 and y 0.
	 */
	private void drawLeftMarker(Graphics g, int x, int y) {
		int x0 = x;
		int y0 = y + this.markerSize / 2;
		int x1 = x + this.markerSize / 2;
		int y1 = y;
		int x2 = x + this.markerSize / 2;
		int y2 = y + this.markerSize;
		g.fillTriangle(x0, y0, x1, y1, x2, y2);
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final boolean isFocused() {
		return this.focused;
	}

	public final void setFocused(boolean focused) {
		this.focused = focused;
	}

	public final int getHeight() {
		return this.height;
	}

}
