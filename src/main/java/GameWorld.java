/*
 * Holds one round of the ball game and draws it. setLevel resets the round, pressKey moves the
 * basket, and each moveDown moves every ball one step and may start a new one. A ball that reaches
 * the foot of the basket's slope scores. A ball that reaches any other foot sets animating and
 * ends the round uncleared, and reaching the goal sets cleared as well. Callers poll isAnimating
 * and isCleared after moveDown. update only counts frames, which paint uses to blink the basket.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

// Balls roll down six slopes, three on each side; the player moves the basket to the foot of the
// slope a ball is about to leave.
public class GameWorld
{
  static final int steps = 4;
  // Slopes in the order of pressKey: upper right, upper left, middle left, lower right, middle
  // right, lower left.
  private static final int[] slopeRow = { 0, 0, 1, 2, 1, 2 };
  private static final boolean[] rightSide = { true, false, false, true, true, false };
  private int width;
  private int height;
  private Random random = new Random();
  // The step of the ball on each slope, -1 where there is none.
  int[] balls = new int[6];
  /**
   * Index of the slope whose foot the basket sits under, as set by pressKey; setLevel puts it back
   * to 0.
   */
  int basket;
  int caught;
  int goal;
  private int level;
  private int score;
  private int frame;
  private boolean animating;
  private boolean cleared;

  public GameWorld(int width, int height)
  {
    this.width = width;
    this.height = height;
  }

  public void setLevel(int level)
  {
    this.level = level;
    // The goal grows by five a level: level 1 needs 10 catches and level 4 needs 25.
    this.goal = 5 + 5 * level;
    this.score = 0;
    this.caught = 0;
    this.basket = 0;
    this.animating = false;
    this.cleared = false;
    for (int n = 0; n < 6; n++)
      this.balls[n] = -1;
  }

  public void pressKey(int slope)
  {
    this.basket = slope;
  }

  public void moveDown()
  {
    for (int n = 0; n < 6; n++) {
      if (this.balls[n] < 0)
        continue;
      this.balls[n] += 1;
      if (this.balls[n] < steps)
        continue;
      // The ball leaves the foot of its slope: caught by the basket, or lost.
      this.balls[n] = -1;
      // A ball lost at one foot ends the round, but the loop goes on, so the other balls still
      // move and can still score in this call.
      if (n != this.basket) {
        this.animating = true;
      }
      else {
        // Each catch is worth ten times the level, so clearing level 4 gives 25 × 40 = 1000.
        this.score += 10 * this.level;
        this.caught += 1;
        if (this.caught >= this.goal) {
          this.animating = true;
          this.cleared = true;
        }
      }
    }
    // At most one new ball a call, so no two balls reach the foot together.
    if ((!this.animating) && (this.random.nextInt(6) < this.level + 2)) {
      // The check above gives a new ball with a chance of (level + 2) in 6: half the calls at
      // level 1, and every call at level 4. Each ball lives four calls and at most one starts per
      // call, so at most three balls remain after the moves and this loop always finds a free
      // slope.
      int n;
      do
        n = this.random.nextInt(6);
      while (this.balls[n] >= 0);
      this.balls[n] = 0;
    }
  }

  public void update()
  {
    this.frame += 1;
  }

  public boolean isAnimating()
  {
    return this.animating;
  }

  public boolean isCleared()
  {
    return this.cleared;
  }

  public int getScore()
  {
    return this.score;
  }

  // A slope runs from the screen's edge down towards the middle, one row a quarter of the height.
  private int slopeX(int n, int step)
  {
    // The multiplication comes before the integer division. With width 176, step 1 gives 6 + 58 /
    // 4 = 20 and step 4 gives 64; a right-side slope mirrors this to 176 - 64 = 112.
    int x = 6 + step * (this.width / 2 - 30) / steps;
    return rightSide[n] ? this.width - x : x;
  }

  private int slopeY(int n, int step)
  {
    // With height 220, the top row starts at 55 - 20 = 35 and drops 8 pixels a step, reaching 67
    // at the foot.
    return (slopeRow[n] + 1) * this.height / 4 - 20 + step * 8;
  }

  public void paint(Graphics g)
  {
    g.setColor(16777215);
    g.fillRect(0, 0, this.width, this.height);
    g.setColor(0);
    // Anchor 17 is TOP | HCENTER, which centres the status line at the top of the screen.
    g.drawString("得分 " + this.score + "   接住 " + this.caught + "/" + this.goal, this.width / 2, 2, 17);
    for (int n = 0; n < 6; n++) {
      g.drawLine(slopeX(n, 0), slopeY(n, 0), slopeX(n, steps), slopeY(n, steps));
      if (this.balls[n] >= 0)
        g.fillArc(slopeX(n, this.balls[n]) - 5, slopeY(n, this.balls[n]) - 10, 10, 10, 0, 360);
    }
    // The basket blinks while the round ends.
    if ((!this.animating) || (this.frame % 2 == 0))
      g.fillRect(slopeX(this.basket, steps) - 10, slopeY(this.basket, steps), 20, 8);
  }
}
