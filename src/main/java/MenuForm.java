/*
 * Draws the full-screen main menu and handles its keys. Up and down move the highlight round the
 * seven items, and FIRE or the left soft key runs select. select starts or resumes the game, shows
 * the rules, leaderboard or about text in a Form, flips the sound flag, or exits. The active flag
 * records whether the menu or the game owns the screen, which tells a text Form's back command
 * where to return.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

public class MenuForm
  extends FullCanvas implements CommandListener
{
  /**
   * Must match the number of '&'-ended items that paint passes to drawMenu, or the wrap-around
   * highlight will skip items or land on none.
   */
  private static final int itemCount = 7;
  private GameMidlet midlet;
  private boolean active;
  private boolean soundOn = false;
  private int selectedItem = 0;

  public MenuForm(GameMidlet midlet)
  {
    this.midlet = midlet;
  }

  // Draws the items of a list that ends each item with '&', one under the other.
  public static void drawMenu(Graphics g, String items, int color, int selectedColor, int width, int height, int selected)
  {
    // Each row is the font height plus 4. Drawing starts one row down, so a blank row sits above
    // the first item.
    int lineHeight = g.getFont().getHeight() + 4;
    int y = lineHeight;
    int index = 0;
    // Only text that is followed by '&' is drawn, so a list without a final '&' loses its last
    // item. index counts the items for the highlight.
    for (int start = 0, end; (end = items.indexOf('&', start)) >= 0; start = end + 1) {
      g.setColor(0);
      g.fillRect(0, y, width, lineHeight);
      g.setColor(index == selected ? selectedColor : color);
      g.drawString(items.substring(start, end), width / 2, y + 2, 17);
      y += lineHeight;
      index++;
    }
  }

  protected void paint(Graphics g)
  {
    g.setColor(0);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setFont(ResourceLoader.font);
    String sound = this.soundOn ? "开" : "关";
    drawMenu(g, "开始游戏&继续游戏&游戏规则&排行榜&关于我们&音效: " + sound + "&退出游戏&", 65280, 8454016, getWidth(), getHeight(), this.selectedItem);
    ScoreBoard.drawSoftKeys(g, 65280, "选择", "", getWidth(), getHeight());
  }

  protected void keyPressed(int keyCode)
  {
    // The left soft key acts as FIRE.
    int action = keyCode == -6 ? FIRE : getGameAction(keyCode);
    // Both directions wrap: DOWN from item 6 gives 0, and UP from item 0 gives (0 + 7 - 1) % 7 =
    // 6.
    if (action == DOWN)
      this.selectedItem = (this.selectedItem + 1) % itemCount;
    else if (action == UP)
      this.selectedItem = (this.selectedItem + itemCount - 1) % itemCount;
    else if (action == FIRE)
      select(this.selectedItem);
    repaint();
  }

  public void select(int item)
  {
    if (this.soundOn) {
      try
      {
        // MIDP's playTone takes a MIDI note, a duration in milliseconds and a volume: here note 72
        // for 100 ms at volume 60.
        Manager.playTone(72, 100, 60);
      } catch (MediaException e) {
        System.out.println("error playing the menu tone");
      }
    }
    switch (item)
    {
    case 0:
    case 1:
      // Clears active before the canvas takes the screen, so a text Form opened while the game
      // owns it returns to the canvas.
      this.active = false;
      this.midlet.show(this.midlet.canvas);
      if (item == 0)
        this.midlet.canvas.startNewGame();
      else
        this.midlet.canvas.restartStage();
      break;
    case 2:
      showText("游戏规则", "接住沿六条斜坡滚下的球。按1、4、7键把篮子移到左边上、中、下斜坡的坡底，按3、6、9键移到右边的。接满目标数即过关，漏接一个则失败。玩时按软键暂停，上下键选择，控制杆键确定。");
      break;
    case 3:
      int[] best = this.midlet.scoreBoard.best;
      // Reads the in-memory best array, which recordScore changes at once; the record store
      // changes only on ScoreBoard.save.
      showText("排行榜", "第一关: " + best[0] + "\n第二关: " + best[1] + "\n第三关: " + best[2] + "\n第四关: " + best[3]);
      break;
    case 4:
      showText("关于我们", "接球小游戏，共四关。");
      break;
    case 5:
      this.soundOn = !this.soundOn;
      break;
    case 6:
      this.midlet.exit();
    }
  }

  private void showText(String title, String text)
  {
    Form form = new Form(title);
    form.append(text);
    // This is the Form's only command. commandAction ignores both the command and the screen it
    // gets.
    form.addCommand(new Command("返回", Command.BACK, 1));
    form.setCommandListener(this);
    this.midlet.show(form);
  }

  // A text screen returns to the menu while it is active, else to the paused game.
  public void commandAction(Command command, Displayable screen)
  {
    this.midlet.show(this.active ? this : this.midlet.canvas);
  }

  public void setActive(boolean active)
  {
    this.active = active;
  }

  public boolean isSoundOn()
  {
    return this.soundOn;
  }
}
