/*
 * A full-screen canvas that stacks UiComponent items top to bottom, keeps one of them focused, and
 * routes key releases to the soft key bar, the focused item or an open dialog. A dialog is drawn
 * over the items, either as a one-line bar or as a centred popup whose progress block moves
 * through tick. showDialog saves the soft key state and forces the keys on, and closeDialog
 * restores it. A SoftKeyBar must be added through addItem before keys arrive or a dialog is
 * painted, and menu, textPanel, statusPanel and scrollList must be set before the methods that use
 * them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import wit.mobiletv.player.core.Main;

public class MainCanvas
  extends Canvas
{
  private Main main;
  public MainCanvas prevScreen;
  public MainCanvas nextScreen;
  public MainCanvas parentScreen;
  public boolean active = false;
  private UiComponent focusedItem;
  public SoftKeyBar softKeys;
  public TextListView menu;
  public MenuItem textPanel;
  public MenuItem statusPanel;
  public ScrollList scrollList;
  private int focusIndex = 0;
  private int lastFocusIndex = 0;
  private Vector items = new Vector();
  public static Font smallFont = Font.getFont(Font.getDefaultFont().getFace(), Font.STYLE_PLAIN, Font.SIZE_SMALL);
  public static Font boldFont;
  public static Font italicFont;
  /**
   * Baseline of the small font, used as the line height when sizing and stepping popup text.
   */
  public static int baselineOffset;
  private int totalHeight = 0;
  /**
   * padding, marginX and lineSpacing are pixel values used by the popup layout.
   */
  public static int padding;
  public static int marginX;
  public static int lineSpacing;
  public MessageBox dialog = null;
  public boolean softKeysEnabled = true;
  public boolean softKeysSaved = true;
  /**
   * Being static, one animator is shared by all canvases, and each new canvas replaces it.
   */
  public static PollingThread animator;
  /**
   * Offset of the progress block from the left end of its track; scrollReversed makes tick move it
   * left.
   */
  private int scrollX = 0;
  private boolean scrollReversed = false;
  public int screenHeight = 0;
  
  static {
    boldFont = Font.getFont(Font.getDefaultFont().getFace(), Font.STYLE_BOLD, Font.SIZE_SMALL);
    italicFont = Font.getFont(Font.getDefaultFont().getFace(), Font.STYLE_ITALIC, Font.SIZE_SMALL);
    baselineOffset = smallFont.getBaselinePosition();
    padding = 3;
    marginX = 6;
    lineSpacing = 6;
  }
  
  public MainCanvas(Main main)
  {
    setFullScreenMode(true);
    this.main = main;
    this.screenHeight = getHeight();
    animator = new PollingThread(this);
  }
  
  public void sizeChanged(int w, int h)
  {
    super.sizeChanged(w, h);
  }
  
  public final void addItem(UiComponent item)
  {
    // Each item is placed below the previous ones: heights 20 and 30 put the first at y 0, the
    // second at 20, and the next one added at 50.
    item.setY(this.totalHeight);
    this.totalHeight += item.getHeight();
    this.items.addElement(item);
    // If several added items report focus, the last one added wins.
    if (item.isFocused())
    {
      this.focusIndex = (this.items.size() - 1);
      this.lastFocusIndex = this.focusIndex;
      this.focusedItem = item;
    }
    // The bar is remembered so key handling and dialog painting can reach it.
    if ((item instanceof SoftKeyBar)) {
      this.softKeys = ((SoftKeyBar)item);
    }
  }
  
  public final void exitApp()
  {
    this.main.exit();
  }
  
  public void closeDialog()
  {
    // Restores the soft key state that showDialog saved and stops the progress animation.
    this.dialog = null;
    this.softKeysEnabled = this.softKeysSaved;
    animator.halt();
    repaint();
  }
  
  public void keyReleased(int keyCode)
  {
    // Without a closable dialog, the key goes through volume, soft key and focused-item handling.
    // With one, only the right soft key acts.
    if ((this.dialog == null) || (!this.dialog.closable))
    {
      if (this.softKeys.showIndicator) {
        // Left, right, star and pound change volume only while the bar's indicator is shown, and
        // the key still continues to the checks below.
        if ((getGameAction(keyCode) == Canvas.RIGHT) || (keyCode == KEY_POUND))
        {
          this.main.getPlayer().volumeUp();
        }
        else if ((getGameAction(keyCode) == Canvas.LEFT) || (keyCode == KEY_STAR))
        {
        	this.main.getPlayer().volumeDown();
        }
      }
      // While soft keys are enabled, -6 and -7 go only to the bar and never reach the focused
      // item.
      if (((keyCode == -6) || (keyCode == -7)) && (this.softKeysEnabled))
      {
        this.softKeys.keyPressed(keyCode);
        return;
      }
      if (!Main.ignoreKeys) {
        this.focusedItem.keyPressed(keyCode);
      }
    }
    else if ((keyCode == -7) && (this.softKeysEnabled))
    {
      if (this.dialog.buttonLabel.equalsIgnoreCase(Main.OK)) {
        closeDialog();
      }
      else if (this.dialog.buttonLabel.equalsIgnoreCase(Main.CANCEL))
      {
        // Cancel stops the pending request before the dialog is closed.
        this.main.cancelProcessRequest();
        closeDialog();
      }
    }
  }
  
  public final void goPrevScreen()
  {
    // Ignored while a dialog is open or the screen is inactive; the target screen's own dialog is
    // cleared before it is shown.
    if ((this.dialog != null) || (!this.active)) {
      return;
    }
    if (this.prevScreen != null)
    {
      this.prevScreen.closeDialog();
      this.main.showScreen(this.prevScreen);
    }
  }
  
  public final void goNextScreen()
  {
    if ((this.dialog != null) || (!this.active)) {
      return;
    }
    if (this.nextScreen != null)
    {
      this.nextScreen.closeDialog();
      this.main.showScreen(this.nextScreen);
    }
  }
  
  public final void goParentScreen()
  {
    // Unlike goPrevScreen and goNextScreen, this does not require the screen to be active.
    if (this.dialog != null) {
      return;
    }
    if (this.parentScreen != null)
    {
      this.parentScreen.closeDialog();
      this.main.showScreen(this.parentScreen);
    }
  }
  
  public final void onYes()
  {
    this.main.pressedYes();
  }
  
  public final void onNo()
  {
    this.main.pressedNo();
  }
  
  public final void focusNext()
  {
    // Invisible items are skipped by recursion: with A focused at 0, B hidden and C visible, one
    // call focuses C. Past the end, focusIndex falls back to lastFocusIndex and focus stays put.
    // SoftKeyBar reports itself invisible, so it is never focused this way.
    this.focusIndex += 1;
    if (this.focusIndex < this.items.size())
    {
      UiComponent item = (UiComponent)this.items.elementAt(this.focusIndex);
      if (item.isVisible())
      {
        this.lastFocusIndex = this.focusIndex;
        this.focusedItem.setFocused(false);
        this.focusedItem = item;
        this.focusedItem.setFocused(true);
      }
      else
      {
        focusNext();
      }
    }
    else
    {
      this.focusIndex = this.lastFocusIndex;
    }
    repaint();
  }
  
  public final void focusPrevious()
  {
    // Mirrors focusNext, walking backwards and falling back to lastFocusIndex below index 0.
    this.focusIndex -= 1;
    if (this.focusIndex >= 0)
    {
      UiComponent item = (UiComponent)this.items.elementAt(this.focusIndex);
      if (item.isVisible())
      {
        this.lastFocusIndex = this.focusIndex;
        this.focusedItem.setFocused(false);
        this.focusedItem = item;
        this.focusedItem.setFocused(true);
      }
      else
      {
        focusPrevious();
      }
    }
    else
    {
      this.focusIndex = this.lastFocusIndex;
    }
    repaint();
  }
  
  public final void disableSoftKeys()
  {
    // Both flags are set so a later closeDialog does not turn the keys back on.
    this.softKeysEnabled = false;
    this.softKeysSaved = this.softKeysEnabled;
  }
  
  public final void enableSoftKeys()
  {
    this.softKeysEnabled = true;
    this.softKeysSaved = this.softKeysEnabled;
  }
  
  public void paint(Graphics g)
  {
    this.screenHeight = getHeight();
    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, getWidth(), getHeight());
    // Items paint in the order added, with the bar skipped while disabled, and any dialog is
    // painted last so it lies on top.
    for (int i = 0; i < this.items.size(); i++)
    {
      UiComponent item = (UiComponent)this.items.elementAt(i);
      if ((item == this.softKeys) && (!this.softKeysEnabled)) {
        continue;
      }
      item.paint(g);
    }
    if (this.dialog != null) {
      paintDialog(this.dialog, g);
    }
  }
  
  public final void showDialog(MessageBox box)
  {
    this.dialog = box;
    // A null box only repaints. Otherwise the old soft key state is saved and the keys are forced
    // on so the dialog's button can be pressed.
    if (this.dialog != null)
    {
      this.softKeysSaved = this.softKeysEnabled;
      this.softKeysEnabled = true;
    }
    repaint();
  }
  
  public final void paintDialog(MessageBox box, Graphics g)
  {
    // A popup box is drawn as a centred popup. Any other box is drawn as a one-line bar.
    if (box.popup) {
      paintPopupDialog(box, g);
    } else {
      paintMessageBar(box, g);
    }
  }
  
  public void paintMessageBar(MessageBox box, Graphics g)
  {
    int width = getWidth();
    // The 16 px bar sits directly above the soft key bar.
    int height = this.softKeys.y - 16;
    g.setColor(0x999999);
    g.fillRect(0, height, width, 16);
    g.setColor(0);
    g.drawString(box.text, marginX, height, Graphics.TOP | Graphics.LEFT);
    if (box.closable)
    {
      // A temporary bar with an empty left label shows the dialog's button label in the real bar's
      // place.
      SoftKeyBar softkey = new SoftKeyBar("", box.buttonLabel, this.softKeys.width, this.softKeys.height, this);
      softkey.x = this.softKeys.x;
      softkey.y = this.softKeys.y;
      softkey.paint(g);
    }
  }
  
  public void paintPopupDialog(MessageBox box, Graphics g)
  {
    // The popup is 20 px narrower than the screen and drawn from x 10, with text wrapped inside
    // both side margins.
    int width = getWidth() - 20;
    TextWrapper wrappedText = new TextWrapper(smallFont, box.text, width - marginX * 2);
    // Height is one baseline per wrapped line plus two more, six paddings and one spacing per
    // line. With baseline 10 and two lines that is 40 + 18 + 12 = 70, or 78 with progress; it is
    // never under 30.
    int height = baselineOffset * (wrappedText.lineCount + 2) + padding * 6 + lineSpacing * wrappedText.lineCount;
    if (box.showProgress) {
      height += 8;
    }
    if (height < 30) {
      height = 30;
    }
    // Centres the popup vertically on the height recorded at the last paint.
    int top = this.screenHeight / 2 - height / 2;
    if (box.closable)
    {
      SoftKeyBar softkey = new SoftKeyBar("", box.buttonLabel, this.softKeys.width, this.softKeys.height, this);
      softkey.x = this.softKeys.x;
      softkey.y = this.softKeys.y;
      softkey.paint(g);
    }
    g.setColor(0x555555);
    // A grey shadow offset 4 px right and down is drawn first, then the box over it.
    g.fillRect(14, top + 4, width, height);
    g.setColor(box.backgroundColor);
    g.fillRect(10, top, width, height);
    g.setColor(box.accentColor);
    g.drawRect(10, top, width, height);
    // A 15 px heading strip. box.title is centred in it, and box.text is the wrapped body below.
    g.drawRect(10, top, width, 15);
    g.setColor(box.textColor);
    g.setFont(smallFont);
    g.drawString(box.title, getWidth() / 2 - smallFont.stringWidth(box.title) / 2, top + padding - 1, Graphics.TOP | Graphics.LEFT);
    // Body lines start below the heading strip and advance by baseline plus lineSpacing; y ends
    // just below the last line, where the progress bar goes.
    int y = top + 15 + padding * 2;
    for (; wrappedText.hasMoreElements(); y = y + baselineOffset + lineSpacing)
    {
      String thisLine = (String)wrappedText.nextElement();
      g.drawString(thisLine, 10 + marginX, y, Graphics.TOP | Graphics.LEFT);
    }
    if (box.showProgress)
    {
      // A fresh animator is started, with the block at the left end, only when none is running.
      if (!animator.running)
      {
        animator = new PollingThread(this);
        this.scrollX = 0;
        animator.start();
      }
      paintProgressBar(g, width, y);
    }
  }
  
  public void paintProgressBar(Graphics g, int width, int y)
  {
    // The track is 100 px narrower than the popup and centred. On a 240 px screen the popup is 220
    // wide and the track is 120 wide from x 60, so the block turns back once scrollX reaches 110.
    width -= 100;
    g.setColor(this.dialog.accentColor);
    g.drawRect(getWidth() / 2 - width / 2, y + 5, width, 8);
    int barX = getWidth() / 2 - width / 2 + this.scrollX;
    int barWidth = 10;
    g.fillRect(barX, y + 5, barWidth, 8);
    if (barX + barWidth >= getWidth() / 2 - width / 2 + width) {
      this.scrollReversed = true;
    }
    if (this.scrollX <= 0) {
      this.scrollReversed = false;
    }
  }
  
  public void tick()
  {
    if (isShown())
    {
      // Moves the block one pixel per call and repaints, only while this canvas is shown.
      if (!this.scrollReversed) {
        this.scrollX += 1;
      } else {
        this.scrollX -= 1;
      }
      repaint();
    }
  }
  
  public final void setPanelText(String title)
  {
    this.textPanel.setText(title);
  }
  
  public final void setHint(String hint)
  {
    this.textPanel.setTag(hint);
  }
  
  public final void setImage(Image img)
  {
	this.textPanel.image = img;
  }
  
  public final void setStatusText(String text)
  {
	this.statusPanel.setText(text);
  }
  
  public final void setMenuTitle(String title)
  {
    this.menu.reset();
    this.menu.addText(title);
  }
  
  public final void showList(String header, Vector list)
  {
    this.menu.reset();
    // The header is trimmed and followed by a blank line; a null list leaves only those. Each item
    // is bound to main so its activate and refresh can reach the player.
    this.menu.addText(header.trim());
    this.menu.addBlankLine();
    if (list != null) {
      for (int i = 0; i < list.size(); i++)
      {
        ListItem item = (ListItem)list.elementAt(i);
        item.bindPlayer(this.main);
        this.menu.addItem(item);
      }
    }
  }
  
  public final void setListItems(Vector items)
  {
    this.menu.reset();
    this.menu.addItems(items);
  }
  
  public final void goToMainMenu()
  {
    this.main.showMainMenu();
  }
  
  public final void setSelectedIndex(int index)
  {
    // An index of -1 leaves the list unchanged. getSelectedIndex returns -1 when there is no list.
    if ((index == -1) || (this.scrollList == null)) {
      return;
    }
    this.scrollList.currentItem = index;
  }
  
  public final void setParentScreen(MainCanvas screen)
  {
    this.parentScreen = screen;
  }
  
  public final void setPrevScreen(MainCanvas screen)
  {
    this.prevScreen = screen;
  }
  
  public final void setNextScreen(MainCanvas screen)
  {
    this.nextScreen = screen;
  }
  
  public final void setActive(boolean active)
  {
    this.active = active;
  }
  
  public final void setTextPanel(MenuItem panel)
  {
    this.textPanel = panel;
  }
  
  public final void setStatusPanel(MenuItem panel)
  {
    this.statusPanel = panel;
  }
  
  public final void setMenu(TextListView menu)
  {
    this.menu = menu;
  }
  
  public final void setScrollList(ScrollList scrollList)
  {
    this.scrollList = scrollList;
  }
  
  public final ScrollList getScrollList()
  {
    return this.scrollList;
  }
  
  public final SoftKeyBar getSoftKeys()
  {
    return this.softKeys;
  }
  
  public final int getSelectedIndex()
  {
    if (this.scrollList != null) {
      return this.scrollList.currentItem;
    }
    return -1;
  }
}
