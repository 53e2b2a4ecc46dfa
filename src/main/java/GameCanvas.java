/*
 * Runs the game screen as a full-screen canvas with a worker thread and an integer state machine:
 * 6 shows a help image, 3 a growing black panel with the stage title, 1 live play handled by
 * GameWorld, 2 a pass image, 5 a fail image, and 888 a paged text prompt. startStage sets the
 * stage and state and then starts run. run ticks the world, paces frames at 150 ms, and moves to 2
 * or 5 once the world reports it is animating. keyPressed moves between states on FIRE, a pause
 * flag overlays a six-item menu with its own key handling, and prompt text is wrapped once per
 * distinct string and shown a page at a time.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas
  extends FullCanvas implements Runnable
{
  /**
   * Indexed by stage - 1 for the title in paintStageFade, so only stages 1 to 4 have a label.
   */
  private static final String[] stageLabels = { "一", "二", "三", "四" };
  /**
   * Number of entries in the pause menu; used for wrap-around selection.
   */
  private static final int itemCount = 6;
  private static final int lastStage = 4;
  /**
   * Target milliseconds per loop tick in run.
   */
  private static final int frameDelay = 150;
  private int frame;
  private int screenHeight;
  private int screenWidth;
  private ScoreBoard scoreBoard;
  private boolean running = false;
  private GameMidlet midlet;
  private Image failImage;
  private GameWorld world;
  /**
   * One of 1, 2, 3, 5, 6 or 888; set only through setState so the animation counters reset with
   * it.
   */
  private int state;
  private Image helpImage;
  /**
   * Stage that restartStage resumes; setStage keeps it equal to stage, and leaving the prompt sets
   * it back one.
   */
  private int savedStage;
  private int stage;
  /**
   * Steps 0 to 6 of the stage-intro panel; at 6 the panel fills the screen and the title appears.
   */
  private int fillProgress;
  private MenuForm menu;
  private Image passImage;
  private boolean paused;
  private int selectedItem;
  int lineCount;
  String[] lines;
  int linesPerPage;
  boolean pageChanged;
  String lastText;
  int textHeight;
  int textWidth;
  int pageIndex;
  private LevelProgress progress;

  /**
   * The world stays null until loadImages runs, so loadImages must be called before the canvas is
   * painted or a stage is started, since both use the world.
   */
  public GameCanvas(MenuForm menuForm, ScoreBoard board)
  {
    this.paused = false;
    this.selectedItem = 0;
    this.frame = 0;
    this.fillProgress = 0;
    this.stage = 1;
    this.savedStage = 1;
    this.state = 1;
    this.failImage = null;
    this.passImage = null;
    this.helpImage = null;
    this.scoreBoard = null;
    this.world = null;
    this.menu = null;
    this.midlet = null;
    this.lastText = "";
    this.progress = new LevelProgress();
    // Screen size is read once here, and all later layout uses these cached values.
    this.screenWidth = getWidth();
    this.screenHeight = getHeight();
    this.menu = menuForm;
    this.scoreBoard = board;
  }

  /**
   * Requires lines to have been built by wrapText; true while the window can still move down.
   */
  public boolean canPageDown()
  {
    return this.pageIndex + this.linesPerPage < this.lines.length;
  }

  public boolean canPageUp()
  {
    return this.pageIndex > 0;
  }

  /**
   * Scrolls by one line, not by a whole page.
   */
  public void pageDown()
  {
    if (this.pageIndex + this.linesPerPage < this.lines.length)
      this.pageIndex += 1;
  }

  /**
   * Rewraps only when the text differs from the last call, then draws from pageIndex up to
   * linesPerPage + 1 lines so a partial last line shows under the clip; anchor 20 is TOP|LEFT and
   * the pitch is font height + 2.
   */
  public void drawText(Graphics graphics, String fullText, int x, int y, int width, int height)
  {
    wrapText(graphics, fullText, x, y, width, height);
    graphics.setClip(x, y, width, height);
    int topY = y;
    for (int i = this.pageIndex; (i < this.lines.length) && (i < this.pageIndex + this.linesPerPage + 1); i++)
    {
      graphics.drawString(
        this.lines[i], 
        x, 
        topY, 
        20);
      topY += graphics.getFont().getHeight() + 2;
    }
    // Resets the clip to a fixed 220 by 220 area, not to the cached screen size.
    graphics.setClip(0, 0, 220, 220);
  }

  public void resetPaging()
  {
    this.pageChanged = true;
    this.pageIndex = 0;
    this.lineCount = 0;
  }

  // Splits the text into lines that fit the width; '^' forces a line break.
  public void wrapText(Graphics g, String fullText, int x, int y, int width, int height)
  {
    String text;

    // A space is appended so that the final chunk, which excludes the last index, still holds
    // every real character; null becomes a single space.
    if (fullText == null)
      text = " ";
    else {
      text = fullText + " ";
    }
    // Identical text skips all work, which keeps pageIndex stable across repaints.
    if (this.lastText.compareTo(text) != 0)
    {
      this.lastText = text;
      resetPaging();
      this.textWidth = width;
      this.textHeight = height;
      int lineStart = 0;
      String[] lineBuffer = new String[100];
      int lineStartIndex = 0;
      int lineCount = 0;
      // For example, a height of 200 with a 16-pixel font gives 200 / 18 = 11 lines per page.
      this.linesPerPage = (height / (g.getFont().getHeight() + 2));
      // Stopping at 98 keeps the 100-slot buffer in bounds, since the last character can add two
      // lines.
      for (int lineEnd = 0; 
        (lineEnd < text.length()) && (lineCount <= 98); lineEnd++)
      {
        // A '^' ends the line without being copied, so consecutive '^' produce empty lines.
        if (text.charAt(lineEnd) == '^'){
          String paragraph = text.substring(lineStartIndex, lineEnd);
          lineStartIndex = lineEnd + 1;
          lineBuffer[(lineCount++)] = paragraph;
        }
        else
        {
          if (lineEnd == text.length() - 1) {
            String lastPart = text.substring(lineStartIndex, lineEnd);
            if (g.getFont().stringWidth(lastPart) >= width) {
              String cutLine = text.substring(lineStartIndex, lineEnd - 1);
              lineBuffer[(lineCount++)] = cutLine;
              lastPart = text.substring(lineEnd - 1, lineEnd);
              lineBuffer[(lineCount++)] = lastPart;
              break;
            }
            lineBuffer[(lineCount++)] = lastPart;
            break;
          }

          // Breaks by character, not by word: with 12-pixel glyphs and width 150, a 13-character
          // prefix measures 156, so the line keeps 12 characters and the 13th starts the next
          // line.
          String partial = text.substring(lineStartIndex, lineEnd);
          if (g.getFont().stringWidth(partial) >= width) {
            String wrappedLine = text.substring(lineStartIndex, lineEnd - 1);
            lineStartIndex = lineEnd - 1;
            lineBuffer[(lineCount++)] = wrappedLine;
          }
        }
      }

      // The previous array is cleared and dropped before the new one is built, so lines always
      // holds exactly lineCount entries.
      if (this.lines != null) {
        for (int idx = 0; idx < this.lines.length; idx++)
          this.lines[idx] = null;
        this.lines = null;
        System.gc();
      }

      if (this.lines == null) {
        this.lines = new String[lineCount];
        for (int idx = 0; idx < this.lines.length; idx++)
          this.lines[idx] = lineBuffer[idx];
      }
      this.lineCount = lineCount;

      if (lineBuffer != null) {
        for (int idx = 0; idx < lineBuffer.length; idx++)
          lineBuffer[idx] = null;
        lineBuffer = null;
        System.gc();
      }
    }
  }

  public void pageUp()
  {
    if (this.pageIndex > 0)
      this.pageIndex -= 1;
  }

  /**
   * Clearing running lets the thread exit after its current iteration; the menu is reactivated and
   * shown directly.
   */
  private void exitToMenu()
  {
    stopThread();
    this.menu.setActive(true);
    this.midlet.show(this.menu);
    this.midlet.display.setCurrent(this.menu);
  }

  /**
   * States without a branch draw nothing, and the pause menu is painted last so it covers the
   * scene.
   */
  private void paintScene(Graphics g)
  {
    if (this.state == 1)
      this.world.paint(g);
    else if (this.state == 3)
      paintStageFade(g);
    else if (this.state == 6)
      g.drawImage(this.helpImage, 0, 0, 20);
    else if (this.state == 2)
      g.drawImage(this.passImage, 0, 0, 20);
    else if (this.state == 5)
      paintEndImage(g);
    else if (this.state == 888)
      paintPaidPrompt(g);
    if (this.paused)
      paintPauseMenu(g);
  }

  private void paintEndImage(Graphics g)
  {
    g.drawImage(this.failImage, 0, 0, 20);
  }

  private void paintStageFade(Graphics g)
  {
    // For example, with width 176 and progress 3 the panel is 88 wide at x = 44, growing from the
    // centre until it covers the screen at 6.
    int barWidth = this.fillProgress * this.screenWidth / 6;
    int barHeight = this.fillProgress * this.screenHeight / 6;

    int barX = (this.screenWidth - barWidth) / 2;
    int barY = (this.screenHeight - barHeight) / 2;

    g.setColor(0);
    g.fillRect(barX, barY, barWidth, barHeight);

    if (this.fillProgress >= 6) {
      g.setColor(16777215);
      // Anchor 17 is TOP|HCENTER, centring both strings on the screen middle.
      g.drawString(
        "第 " + stageLabels[this.stage - 1] + " 关", 
        this.screenWidth / 2, 
        this.screenHeight / 2, 
        17);
      g.drawString(
        "请按控制杆键或5键开始", 
        this.screenWidth / 2, 
        this.screenHeight / 2 + 50, 
        17);
    }
  }

  public void paintPauseMenu(Graphics g)
  {
    g.setFont(ResourceLoader.font);
    ScoreBoard.drawSoftKeys(g, 65280, "选择", "返回", this.screenWidth, this.screenHeight);

    // Items are separated by '&', and the fifth label shows the current sound setting.
    String menuItems = "主菜单&游戏规则&排行榜&关于我们&音效: 关&退出游戏&";
    if (this.menu.isSoundOn()) {
      menuItems = "主菜单&游戏规则&排行榜&关于我们&音效: 开&退出游戏&";
    }
    MenuForm.drawMenu(g, menuItems, 65280, 8454016, this.screenWidth, this.screenHeight, this.selectedItem);
  }

  private void paintPaidPrompt(Graphics g)
  {
    // Coordinates here are fixed rather than derived from the screen size.
    g.setColor(-1);
    g.fillRect(0, 0, this.screenWidth, this.screenHeight);

    g.setColor(0);
    g.drawString("系统提示", 80, 5, 20);

    // The trailing '^' characters add empty lines, giving the wrapped text more lines to page
    // through.
    String helpText = "        您可以按 \"发送\" 软键发送短信(收费一元)后，进入下一关,也可以按右软键回到主菜单，从头开始游戏.^欢迎加入示例玩家群：12345678。^^^^^^^^^";

    drawText(g, helpText, 10, 25, 150, 200);

    // Soft keys are laid out for a fixed 176 by 208 area.
    ScoreBoard.drawSoftKeys(g, 65280, "发送", "返回", 176, 208);
  }

  private void handleDigitKey(int code)
  {
    // Keypad digits map to world codes 1→1, 3→0, 4→2, 6→4, 7→5, 9→3.
    switch (code)
    {
    // 2, 5 and 8 do nothing here.
    case KEY_NUM3:
      this.world.pressKey(0);
      break;
    case KEY_NUM1:
      this.world.pressKey(1);
      break;
    case KEY_NUM7:
      this.world.pressKey(5);
      break;
    case KEY_NUM9:
      this.world.pressKey(3);
      break;
    case KEY_NUM4:
      this.world.pressKey(2);
      break;
    case KEY_NUM6:
      this.world.pressKey(4);
    }
  }

  public void loadImages()
  {
    try
    {
      // An exception in any of the three steps is only logged, leaving the fields after it unset.
      this.world = new GameWorld(this.screenWidth, this.screenHeight);
      this.passImage = ResourceLoader.loadImage("pass.png");
      this.helpImage = ResourceLoader.loadImage("help.png");
    } catch (Exception e) {
      System.out.println("error loading the scene images in maincanvas");
    }
  }

  public void handlePauseMenuKey(int code)
  {
    // The right soft key closes the menu, and the left soft key acts as FIRE.
    if (code == -7)
    {
      resumeGame();
      return;
    }

    int action = getGameAction(code);
    if (code == -6)
      action = FIRE;

    switch (action)
    {
    case DOWN:
      // DOWN from the last item, 5, wraps to 0.
      this.selectedItem = (this.selectedItem + 1) % itemCount;
      repaint(0, 0, this.screenWidth, this.screenHeight);
      break;
    case UP:
      // Adding itemCount before subtracting keeps the index non-negative, so UP from item 0 wraps
      // to the last item.
      this.selectedItem = (this.selectedItem + itemCount - 1) % itemCount;
      repaint(0, 0, this.screenWidth, this.screenHeight);
      break;
    case FIRE:
      // Item 0 returns to the main menu; the others show this canvas and pass selectedItem + 1 to
      // menu.select.
      if (this.selectedItem == 0) {
        exitToMenu();
      }
      else {
        this.midlet.show(this);
        this.menu.select(this.selectedItem + 1);
        // Item 4 is the sound entry, so the overlay is repainted to update its label.
        if (this.selectedItem == 4) {
          repaint();
        }
      }
      break;
    }
  }

  public void keyPressed(int keyCode)
  {
    if (this.paused) {
      handlePauseMenuKey(keyCode);
    }
    else
    {
      // Soft keys pause the game except in state 888, where they are the prompt's own actions.
      if (((keyCode == -6) || (keyCode == -7)) && (this.state != 888)) {
        pauseGame();
        return;
      }
      int action = getGameAction(keyCode);

      if (this.state == 1)
        handleDigitKey(keyCode);
      else if (this.state == 888) {
        // mapKey lets the alternate soft-key codes 21 and 22 count as well.
        switch (mapKey(keyCode)) {
        case -7:
          exitToMenu();
          // stage was already advanced when the last stage was cleared, so stepping back makes
          // restartStage replay the cleared stage.
          this.stage -= 1;
          this.savedStage = this.stage;

          break;
        case -6:
          RetryCounter counter = new RetryCounter();
          // Only when count() returns 0 is the stage recorded and its intro shown; otherwise this
          // leaves to the menu as the back key does.
          if (counter.count() == 0) {
            this.progress.record(this.stage);
            if (this.stage <= lastStage) {
              setState(3);
              repaint();
            } else {
              exitToMenu();
              this.stage -= 1;
              this.savedStage = this.stage;
            }
            break;
          }
          exitToMenu();
          this.stage -= 1;
          this.savedStage = this.stage;

          break;
        // UP and DOWN scroll the prompt one line at a time.
        case DOWN:
          if (canPageDown())
            pageDown();
          repaint();
          break;
        case UP:
          if (canPageUp())
            pageUp();
          repaint();
          break;
        }
      } else if (action == FIRE)
      {
        if (this.state == 6) {
          setState(3);
        }
        else if (this.state == 3) {
          setState(1);
        }
        else if (this.state == 2) {
          // Here stage is already the next stage, so stage 2 means stage 1 was just passed: with
          // no stars the prompt appears, and at stage 4 it appears when stars equals 2.
          int stars = this.progress.getStars();
          switch (this.stage) {
          case 2:
            if (stars <= 0) {
              setState(888);
              repaint();
              return;
            }
            break;
          case 4:
            if (stars != 2)
              break;
            setState(888);
            repaint();
            return;
          }
          // After the final stage, stage is 5, so the thread is stopped and run then returns to
          // the menu.
          if (this.stage <= lastStage) {
            setState(3);
          } else {
            stopThread();
          }
        } else if (this.state == 5) {
          // Stopping the thread from the fail screen lets run show the menu, because
          // showMenuOnExit was set.
          stopThread();
        }
      }
    }
  }

  public void keyReleased(int keyCode)
  {
  }

  private void loadFailImage()
  {
    try
    {
      this.failImage = ResourceLoader.loadImage("fail.png");
    } catch (Exception e) {
      System.out.println("error loading end picture");
    }
  }

  private void setStage(int newStage)
  {
    this.stage = newStage;
    this.savedStage = this.stage;
    // Keeps savedStage in step and tells the world which level to load.
    this.world.setLevel(newStage);
  }

  // Maps the soft keys to -6 (left) and -7 (right), everything else to its game action.
  public int mapKey(int rawCode)
  {
    // Both signs of 21 and 22 count, alongside the standard -6 and -7 codes.
    if ((rawCode == 22) || (rawCode == -22) || (rawCode == -6))
      return -6;
    if ((rawCode == 21) || (rawCode == -21) || (rawCode == -7)) {
      return -7;
    }
    return getGameAction(rawCode);
  }

  protected void paint(Graphics g)
  {
    paintScene(g);
  }

  /**
   * While paused in state 1, run falls into its idle branch, so the world is not ticked.
   */
  public synchronized void pauseGame()
  {
    this.paused = true;
    repaint(0, 0, this.screenWidth, this.screenHeight);
  }

  public void shutdown()
  {
    stopThread();
  }

  private void startGame()
  {
    // running must be set before the thread starts, or run's loop would exit at once.
    this.running = true;
    this.paused = false;
    this.frame = 0;
    this.stage = 1;
  }

  public synchronized void resumeGame()
  {
    this.paused = false;
    repaint(0, 0, this.screenWidth, this.screenHeight);
  }

  public void run()
  {
    boolean showMenuOnExit = false;
    boolean isFirstTick = true;
    // The world moves down once every 999 ms of play, timed from this value.
    long lastMoveTick = System.currentTimeMillis();
    long moveOffset = 0L;
    try
    {
      while (this.running)
      {
        if ((this.state == 1) && (!this.paused))
        {
          isFirstTick = true;
          long frameStart = System.currentTimeMillis();
          if (System.currentTimeMillis() - lastMoveTick >= 999L) {
            lastMoveTick = System.currentTimeMillis();
            // Skipping the move while animating keeps the world still during its animation.
            if (!this.world.isAnimating()) {
              this.world.moveDown();
            }
          }
          advanceAnimation();
          repaint(0, 0, this.screenWidth, this.screenHeight);
          serviceRepaints();
          if (this.world.isAnimating()) {
            // Holds the animation on screen for 1.5 s before the result is judged.
            Thread.sleep(1500L);

            if (this.world.isCleared()) {
              // A cleared stage records the score, saves it on a new record, advances the stage
              // and shows the pass image.
              if (this.stage < lastStage) {
                int score = this.world.getScore();
                this.scoreBoard.recordScore(this.stage, score);
                if (this.scoreBoard.isNewRecord()) {
                  this.midlet.show(this);
                  this.scoreBoard.save();
                }
                setStage(this.stage + 1);
                setState(2);
                repaint(0, 0, this.screenWidth, this.screenHeight);
              }
              else {
                int score = this.world.getScore();
                this.scoreBoard.recordScore(this.stage, score);
                if (this.scoreBoard.isNewRecord()) {
                  this.midlet.show(this);
                  this.scoreBoard.save();
                }
                // Setting stage to 5 makes the next FIRE on the pass image stop the thread instead
                // of starting another intro.
                this.stage = 5;
                setState(2);
                repaint(0, 0, this.screenWidth, this.screenHeight);
                showMenuOnExit = true;
              }
            }
            else {
              // The fail image is loaded only when it is needed.
              loadFailImage();
              setState(5);
              showMenuOnExit = true;
            }
          }

          // For example, a tick that took 40 ms sleeps 110 ms more to keep a 150 ms pace.
          long elapsed = System.currentTimeMillis() - frameStart;
          if (elapsed < frameDelay) {
            Thread.sleep(frameDelay - elapsed);
          }
          else
            Thread.yield();
        }
        else if (this.state == 3) {
          // The intro panel grows one step per tick until full, then the loop only sleeps while
          // waiting for FIRE.
          if (this.fillProgress < 6) {
            advanceAnimation();
            repaint(0, 0, this.screenWidth, this.screenHeight);
          }
          Thread.sleep(frameDelay);
        }
        else if (this.state == 5) {
          advanceAnimation();
          Thread.sleep(frameDelay);
          repaint(0, 0, this.screenWidth, this.screenHeight);
        }
        else {
          // Keep the move timer's offset while the game is not in play.
          if (isFirstTick) {
            // For example, a pause 600 ms after a move keeps that 600 ms gap, so play resumes with
            // about 399 ms left before the next move; isFirstTick is set again on each play tick.
            moveOffset = System.currentTimeMillis() - lastMoveTick;
            isFirstTick = false;
          }
          lastMoveTick = System.currentTimeMillis() - moveOffset;
          Thread.sleep(50L);
        }
      }

      // Reached only after running is cleared, and only the last-stage and fail paths set
      // showMenuOnExit.
      if (showMenuOnExit) {
        this.menu.setActive(true);
        this.midlet.show(this.menu);
        this.midlet.display.setCurrent(this.menu);
      }
    }
    catch (InterruptedException e)
    {
    }
  }

  public void setMidlet(GameMidlet midlet)
  {
    this.midlet = midlet;
  }

  /**
   * Resets both animation counters so each state starts its animation from zero.
   */
  private void setState(int state)
  {
    this.state = state;
    this.frame = 0;
    this.fillProgress = 0;
  }

  public void startNewGame()
  {
    startStage(1);
  }

  public void restartStage()
  {
    startStage(this.savedStage);
  }

  private void startStage(int targetStage)
  {
    // Out-of-range stages and calls made while a thread is already running are ignored.
    if ((targetStage < 1) || (targetStage > lastStage)) {
      return;
    }
    if (this.running) {
      return;
    }
    startGame();
    setStage(targetStage);
    // Stage 1 opens on the help image; later stages go straight to the intro panel.
    if (this.stage == 1) {
      setState(6);
    }
    else {
      setState(3);
    }
    new Thread(this).start();
  }

  public void stopThread()
  {
    // Only clears the flag; the loop ends at its next check, after any current sleep.
    this.running = false;
  }

  public void advanceAnimation()
  {
    if (this.state == 1) {
      this.world.update();
    }
    else if (this.state == 5) {
      // The fail screen toggles the frame between 0 and 1 each tick.
      this.frame = ((this.frame + 1) % 2);
    }
    else if ((this.state == 3) && 
      (this.fillProgress < 6))
      this.fillProgress = ((this.fillProgress + 1) % 7);
  }
}
