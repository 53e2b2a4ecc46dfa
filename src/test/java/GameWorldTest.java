/*
 * Tests GameWorld on its own with a 176 by 220 screen, setting ball steps directly to force
 * catches and drops.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GameWorldTest
{
  private GameWorld world = new GameWorld(176, 220);

  @Test
  public void aBallLeavingTheFootAtTheBasketIsCaught()
  {
    this.world.setLevel(2);
    this.world.pressKey(4);
    this.world.balls[4] = GameWorld.steps - 1;
    this.world.moveDown();
    assertEquals(1, this.world.caught);
    // A catch at level 2 is worth 10 × 2 = 20 points.
    assertEquals(20, this.world.getScore());
    assertFalse(this.world.isAnimating());
  }

  @Test
  public void aBallLeavingTheFootElsewhereEndsTheRoundUncleared()
  {
    this.world.setLevel(1);
    this.world.pressKey(4);
    this.world.balls[5] = GameWorld.steps - 1;
    this.world.moveDown();
    assertTrue(this.world.isAnimating());
    assertFalse(this.world.isCleared());
  }

  // Always moving the basket to the ball at a foot catches every ball, one at a time, up to the goal.
  @Test
  public void catchingTheGoalClearsTheStage()
  {
    this.world.setLevel(4);
    // At level 4 a ball starts on every call, so the basket must jump to each ball at step 3. The
    // 1000-call bound keeps a failing world from looping forever.
    for (int call = 0; (call < 1000) && (!this.world.isAnimating()); call++) {
      for (int n = 0; n < 6; n++)
        if (this.world.balls[n] == GameWorld.steps - 1)
          this.world.pressKey(n);
      this.world.moveDown();
    }
    assertTrue(this.world.isCleared());
    // The level 4 goal is 5 + 5 × 4 = 25, and 25 catches × 40 points = 1000.
    assertEquals(25, this.world.caught);
    assertEquals(1000, this.world.getScore());
  }
}
