/*
 * Checks the pay prompt that the canvas shows after a stage is cleared. State 888 asks, the left
 * soft key (-6) sends the fee message, and the right soft key (-7) declines. The SMS connection in
 * stubs refuses every send unless a test sets deliver, and the After method restores the flag.
 * Paid progress is reset to 0 before each test.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

// The prompt to pay for the next stage, shown after a stage is cleared.
public class PaidPromptTest
{
  private GameMidlet midlet;
  private GameCanvas canvas;
  private LevelProgress progress = new LevelProgress();
  /**
   * Read once at class load, so each test can set deliver back to its starting value.
   */
  private static final boolean asItIs = Connection.deliver;

  @Before
  public void start() throws Exception
  {
    this.midlet = Emulator.start();
    this.canvas = this.midlet.canvas;
    this.progress.record(0);
  }

  @After
  public void standInAsItIs()
  {
    Connection.deliver = asItIs;
  }

  private void clearStageToThePrompt(int stage) throws Exception
  {
    // Sets the canvas's private savedStage, then Continue (select 1) resumes from it. From stage 1
    // the help screen comes first, as in a new game.
    Field savedStage = GameCanvas.class.getDeclaredField("savedStage");
    savedStage.setAccessible(true);
    savedStage.set(this.canvas, stage);
    this.midlet.menu.select(1);
    if (stage == 1) {
      Emulator.waitFor("the help screen", () -> Emulator.state(this.canvas) == 6);
      Emulator.fire(this.canvas);
    }
    Emulator.clearStage(this.canvas);
    Emulator.fire(this.canvas);
  }

  @Test
  public void unpaidSendGoesBackToTheMenuAndRecordsNothing() throws Exception
  {
    clearStageToThePrompt(1);
    // 888 is the pay prompt.
    assertEquals(888, Emulator.state(this.canvas));
    this.canvas.keyPressed(-6);
    Emulator.waitFor("the menu", () -> this.midlet.display.getCurrent() == this.midlet.menu);
    // The failed send leaves progress at 0 and savedStage at 1.
    assertEquals(0, this.progress.getStars());
    assertEquals(1, Emulator.field(this.canvas, "savedStage"));
  }

  @Test
  public void deliveredSendRecordsTheStageAndShowsItsCaption() throws Exception
  {
    Connection.deliver = true;
    clearStageToThePrompt(1);
    this.canvas.keyPressed(-6);
    // The send went through: progress records the next stage, 2, and that stage's caption (state
    // 3) shows.
    assertEquals(2, this.progress.getStars());
    assertEquals(3, Emulator.state(this.canvas));
    assertEquals(2, Emulator.field(this.canvas, "stage"));
  }

  // With stage 4 paid, stage 3 goes straight on, and clearing stage 4 ends the game at the menu.
  @Test
  public void stageFourAsksOnlyWhenStageTwoWasTheLastPaid() throws Exception
  {
    this.progress.record(2);
    clearStageToThePrompt(3);
    assertEquals(888, Emulator.state(this.canvas));
    // Declines with the right soft key (-7).
    this.canvas.keyPressed(-7);

    this.progress.record(4);
    // start returns to the menu and stops the canvas thread before the second run.
    Emulator.start();
    clearStageToThePrompt(3);
    assertEquals(3, Emulator.state(this.canvas));
    Emulator.clearStage(this.canvas);
    Emulator.fire(this.canvas);
    Emulator.waitFor("the menu", () -> this.midlet.display.getCurrent() == this.midlet.menu);
  }
}
