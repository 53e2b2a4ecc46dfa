/*
 * Shares one headless MicroEmulator run of GameMidlet among all the tests, and gives them helpers.
 * start brings the MIDlet back to the main menu, waitFor polls a condition, and field reads
 * private fields by reflection. fire and clearStage drive the canvas through its keys. The
 * canvas's state numbers are read as plain ints: the waits here take 3 as the stage caption and 2
 * as the pass screen.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs GameMidlet once in MicroEmulator's headless phone for all the tests, and reads the canvas.
class Emulator
{
  // The screen that GameMidlet brought to the front when it started.
  static Displayable firstScreen;

  // Each test begins at the main menu, with no game running.
  static GameMidlet start() throws Exception
  {
    // Only the first call launches the emulator. Later calls reuse the MIDlet that MIDletBridge
    // still holds.
    if (MIDletBridge.getCurrentMIDlet() == null) {
      Headless.main(new String[] { "--appclassloader", "system", "GameMidlet" });
      Display display = ((GameMidlet) MIDletBridge.getCurrentMIDlet()).display;
      waitFor("a screen", () -> display.getCurrent() != null);
      // Captured only at the first launch, so it is the screen startApp put up, before any test
      // changed screens.
      firstScreen = display.getCurrent();
    }
    GameMidlet midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
    // Stops the canvas thread and waits 200 ms, so a game left running by the last test cannot
    // change the screen after this.
    midlet.canvas.stopThread();
    Thread.sleep(200);
    // Setting active makes the back command of a text screen return to the menu.
    midlet.menu.setActive(true);
    midlet.show(midlet.menu);
    waitFor("the menu", () -> midlet.display.getCurrent() == midlet.menu);
    return midlet;
  }

  static void waitFor(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception
  {
    // Polls every 20 ms for up to six seconds, then fails the test and names what it was waiting
    // for.
    for (long end = System.currentTimeMillis() + 6000; !condition.call(); Thread.sleep(20))
      if (System.currentTimeMillis() > end)
        throw new AssertionError("timed out waiting for " + what);
  }

  static Object field(Object owner, String name) throws Exception
  {
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(owner);
  }

  static int state(GameCanvas canvas) throws Exception
  {
    return (Integer) field(canvas, "state");
  }

  static void fire(GameCanvas canvas)
  {
    canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
  }

  // From the stage caption: plays the stage and catches its last ball, up to the pass screen.
  static void clearStage(GameCanvas canvas) throws Exception
  {
    waitFor("the stage caption", () -> state(canvas) == 3);
    fire(canvas);
    // The key '3' has to put the basket at slope 0, where the ball is placed next. With caught one
    // short of the goal, the next moveDown catches that ball, clears the stage and leads to the
    // pass screen.
    canvas.keyPressed('3');
    GameWorld world = (GameWorld) field(canvas, "world");
    world.caught = world.goal - 1;
    world.balls[0] = GameWorld.steps - 1;
    waitFor("the pass screen", () -> state(canvas) == 2);
  }
}
