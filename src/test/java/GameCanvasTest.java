/*
 * Plays real rounds through the shared emulator. Before each test, stage 2 is recorded as paid,
 * New Game is picked from the menu, and the help screen (state 6) is fired past. Each test then
 * checks clearing, losing or pausing.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

// A round played through the menu and the canvas, as the MIDlet joins them.
public class GameCanvasTest
{
  private GameMidlet midlet;
  private GameCanvas canvas;

  @Before
  public void start() throws Exception
  {
    this.midlet = Emulator.start();
    this.canvas = this.midlet.canvas;
    // With progress at 2, clearing stage 1 goes on to stage 2 without the pay prompt.
    new LevelProgress().record(2);
    this.midlet.menu.select(0);
    Emulator.waitFor("the help screen", () -> Emulator.state(this.canvas) == 6);
    Emulator.fire(this.canvas);
  }

  @Test
  public void clearingAStageRecordsTheScoreAndGoesOnToTheNext() throws Exception
  {
    Emulator.clearStage(this.canvas);
    assertEquals(2, Emulator.field(this.canvas, "stage"));
    // caught is set to one short of the goal rather than earned, so the score is only the one
    // catch: 10 × level 1 = 10.
    assertEquals(10, this.midlet.scoreBoard.best[0]);
    Emulator.fire(this.canvas);
    assertEquals(3, Emulator.state(this.canvas));
  }

  @Test
  public void aDroppedBallShowsTheFailScreenAndFireGoesBackToTheMenu() throws Exception
  {
    // Fires past the stage caption to start play.
    Emulator.fire(this.canvas);
    GameWorld world = (GameWorld) Emulator.field(this.canvas, "world");
    // Puts a ball on slope 3 one step from its foot. The basket stays at slope 0, where setLevel
    // put it, so the ball is dropped.
    world.balls[3] = GameWorld.steps - 1;
    Emulator.waitFor("the fail screen", () -> Emulator.state(this.canvas) == 5);
    Emulator.fire(this.canvas);
    Emulator.waitFor("the menu", () -> this.midlet.display.getCurrent() == this.midlet.menu);
  }

  @Test
  public void aPauseKeepsTheTimeSinceTheLastDrop() throws Exception
  {
    Emulator.fire(this.canvas);
    GameWorld world = (GameWorld) Emulator.field(this.canvas, "world");
    world.balls[0] = 0;
    Emulator.waitFor("a drop", () -> world.balls[0] == 1);
    // Pauses 600 ms into a drop interval. If the canvas keeps that elapsed time across the pause,
    // the next drop comes less than 700 ms after resuming.
    Thread.sleep(600);
    this.canvas.pauseGame();
    Thread.sleep(500);
    this.canvas.resumeGame();
    long resumed = System.currentTimeMillis();
    Emulator.waitFor("the next drop", () -> world.balls[0] == 2);
    assertTrue(System.currentTimeMillis() - resumed < 700);
  }
}
