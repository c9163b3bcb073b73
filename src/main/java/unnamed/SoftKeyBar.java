/*
 * A red bar drawn at x, y with white bold labels at its left and right ends and, when
 * showIndicator is set, a small volume glyph in the middle. keyPressed turns the left (-6) and
 * right (-7) soft keys into screen actions chosen by label text, then maps up and down to focus
 * moves on the owning screen. isVisible is always false, so MainCanvas focus moves skip it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import wit.mobiletv.player.core.Main;

public final class SoftKeyBar implements UiComponent
{
  public String leftLabel = "";
  private String rightLabel = "";
  public int width = 0;
  public int height = 0;
  public int x = 0;
  public int y = 0;
  private int padding = 3;
  /**
   * Labels are drawn 2 px below the bar top, one less than the padding.
   */
  private int verticalOffset = this.padding - 1;
  private boolean focused = false;
  private MainCanvas screen;
  private int highlightColor = 0xFF0000;
  private int textColor = 0xFFFFFF;
  public boolean showIndicator = false;
  
  public SoftKeyBar(String leftText, String rightText, int w, int h, MainCanvas mainScreen)
  {
    this.leftLabel = leftText;
    this.rightLabel = rightText;
    this.width = w;
    this.height = h;
    this.screen = mainScreen;
  }
  
  public final void setY(int newY)
  {
    this.y = newY;
  }
  
  public final boolean isVisible()
  {
    return false;
  }
  
  public final void paint(Graphics g)
  {
    // The bold font is set here and left on the Graphics for whatever paints next.
    g.setFont(MainCanvas.boldFont);
    
    g.setColor(this.highlightColor);
    g.fillRect(this.x, this.y, this.width, this.height);
    
    g.setColor(this.textColor);
    // Null or blank labels are not drawn.
    if ((this.leftLabel != null) && (!this.leftLabel.trim().equals(""))) {
      g.drawString(this.leftLabel, this.x + this.padding, this.y + this.verticalOffset, Graphics.TOP | Graphics.LEFT);
    }
    if ((this.rightLabel != null) && (!this.rightLabel.trim().equals(""))) {
      // Placed at width minus padding, measured from 0, not from x.
      g.drawString(this.rightLabel, this.width - this.padding, this.y + this.verticalOffset, Graphics.TOP | Graphics.RIGHT);
    }
    if (this.showIndicator) {
      paintIndicator(g);
    }
  }
  
  // "*" and "#" drawn around three rising bars, centred in the bar
  private void paintIndicator(Graphics g)
  {
    // The glyph starts at half an estimated width left of centre, using the widths of "*" and "#"
    // plus 8 for gaps and 15 for bars. With "*#" 14 px wide, it starts at width/2 - 18, measured
    // from 0.
    int barWidth = 5;
    int barSpacing = 2;
    
    int x = this.width / 2 - (MainCanvas.boldFont.stringWidth("*#") + 8 + 15) / 2;
    int y = this.y + this.verticalOffset;
    
    g.setColor(0xFFFFFF);
    g.drawString("*", x, y + 5, Graphics.TOP | Graphics.LEFT);
    // The three bars share a bottom 12 px below the label line and rise 5, 8 and 12 px. Each is 5
    // wide with 2 px gaps.
    int barBottom = y + 12;
    x += MainCanvas.boldFont.stringWidth("*") + barSpacing;
    g.fillRect(x, barBottom - 5, barWidth, 5);
    x += barWidth + barSpacing;
    g.fillRect(x, barBottom - 8, barWidth, 8);
    x += barWidth + barSpacing;
    g.fillRect(x, barBottom - 12, barWidth, 12);
    g.drawString("#", x + barWidth + barSpacing, barBottom - 10, Graphics.TOP | Graphics.LEFT);
  }
  
  public final void keyPressed(int keyCode)
  {
    // The left soft key acts by label: PLAYER_MENU opens the main menu, YES confirms, and BACK
    // goes to the parent screen.
    if (keyCode == -6)
    {
      if ((this.leftLabel != null) && (!this.leftLabel.trim().equals("")) && (this.leftLabel.trim().equalsIgnoreCase(Main.PLAYER_MENU))) {
        this.screen.goToMainMenu();
      }
      if ((this.leftLabel != null) && (!this.leftLabel.trim().equals("")) && (this.leftLabel.trim().equalsIgnoreCase(Main.YES))) {
        this.screen.onYes();
      }
      if ((this.leftLabel != null) && (this.leftLabel.trim().equalsIgnoreCase(Main.BACK))) {
        this.screen.goParentScreen();
      }
    }
    if (keyCode == -7)
    {
      // The right soft key acts by label: EXIT quits, BACK goes to the parent screen, and NO
      // declines.
      if ((this.rightLabel != null) && (!this.rightLabel.trim().equals("")) && (this.rightLabel.trim().equalsIgnoreCase(Main.EXIT))) {
        this.screen.exitApp();
      }
      if ((this.rightLabel != null) && (this.rightLabel.trim().equalsIgnoreCase(Main.BACK))) {
        this.screen.goParentScreen();
      }
      if ((this.rightLabel != null) && (this.rightLabel.trim().equalsIgnoreCase(Main.NO))) {
        this.screen.onNo();
      }
    }
    // Handled after the soft keys: down moves focus to the next item and up to the previous one.
    if (this.screen.getGameAction(keyCode) == Canvas.DOWN)
    {
      this.screen.focusNext();
    }
    else if (this.screen.getGameAction(keyCode) == Canvas.UP)
    {
      this.screen.focusPrevious();
    }
  }
  
  public final void setShowIndicator(boolean showIndicator)
  {
    this.showIndicator = showIndicator;
  }
  
  public final void setLeftLabel(String label)
  {
    this.leftLabel = label;
  }
  
  public final boolean isFocused()
  {
    return this.focused;
  }
  
  public final void setFocused(boolean focused)
  {
    this.focused = focused;
  }
  
  public final int getHeight()
  {
    return this.height;
  }
}
