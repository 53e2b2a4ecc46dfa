/*
 * Checks that the first screen the MIDlet showed at launch was the menu.
 */
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class GameMidletTest
{
  @Test
  public void startShowsTheMenu() throws Exception
  {
    GameMidlet midlet = Emulator.start();
    assertSame(midlet.menu, Emulator.firstScreen);
  }
}
