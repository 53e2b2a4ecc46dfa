/*
 * Uses the shared emulator to check the menu's text screens, sound toggle and leaderboard, calling
 * select and commandAction as key presses would.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;

public class MenuFormTest
{
  private GameMidlet midlet;

  @Before
  public void start() throws Exception
  {
    this.midlet = Emulator.start();
  }

  private Form showText(int item, String title) throws Exception
  {
    this.midlet.menu.select(item);
    // Waits for any Form to come up; the caller then checks its title.
    Emulator.waitFor(title, () -> this.midlet.display.getCurrent() instanceof Form);
    Form form = (Form) this.midlet.display.getCurrent();
    assertEquals(title, form.getTitle());
    return form;
  }

  @Test
  public void textScreensReturnToTheMenuWhileActiveElseToTheGame() throws Exception
  {
    Form rules = showText(2, "游戏规则");
    // commandAction ignores its command argument, so passing null is enough.
    this.midlet.menu.commandAction(null, rules);
    Emulator.waitFor("the menu", () -> this.midlet.display.getCurrent() == this.midlet.menu);

    // Clears active, as select 0 or 1 does when handing over to the game, so the back command has
    // to show the canvas.
    this.midlet.menu.setActive(false);
    Form about = showText(4, "关于我们");
    this.midlet.menu.commandAction(null, about);
    Emulator.waitFor("the game", () -> this.midlet.display.getCurrent() == this.midlet.canvas);
  }

  @Test
  public void soundChoiceFlipsTheSetting()
  {
    boolean before = this.midlet.menu.isSoundOn();
    this.midlet.menu.select(5);
    assertEquals(!before, this.midlet.menu.isSoundOn());
    this.midlet.menu.select(5);
    assertEquals(before, this.midlet.menu.isSoundOn());
  }

  @Test
  public void leaderboardShowsTheBestScoreAndKeepsItAcrossANewScoreBoard() throws Exception
  {
    ScoreBoard board = this.midlet.scoreBoard;
    // Adds 70 to the stored best so the score is new whatever earlier runs saved in the shared
    // store.
    int best = board.best[2] + 70;
    board.recordScore(3, best);
    assertTrue(board.isNewRecord());
    // A lower score after the new best must not count as a record.
    board.recordScore(3, best - 1);
    assertFalse(board.isNewRecord());
    board.save();
    // get(0) is the StringItem that Form.append(String) adds.
    StringItem text = (StringItem) showText(3, "排行榜").get(0);
    assertTrue(text.getText().contains("第三关: " + best));

    // A fresh ScoreBoard reads the saved store, so an equal score is no record but one point more
    // is.
    ScoreBoard reloaded = new ScoreBoard();
    reloaded.recordScore(3, best);
    assertFalse(reloaded.isNewRecord());
    reloaded.recordScore(3, best + 1);
    assertTrue(reloaded.isNewRecord());
  }
}
