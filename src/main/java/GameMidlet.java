/*
 * Starts the game as a MIDlet: on the first start it builds the score board, the menu and the
 * canvas, loads the canvas images and puts the menu in front. Other classes call show to switch
 * screens. Pause, destroy and exit are passed on to the canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMidlet
  extends MIDlet
{
  Display display;
  ScoreBoard scoreBoard;
  MenuForm menu;
  GameCanvas canvas;

  protected void startApp()
  {
    // startApp runs again when the MIDlet resumes; the screens are made only once.
    if (this.canvas != null)
      return;
    this.display = Display.getDisplay(this);
    this.scoreBoard = new ScoreBoard();
    this.menu = new MenuForm(this);
    this.canvas = new GameCanvas(this.menu, this.scoreBoard);
    this.canvas.setMidlet(this);
    this.canvas.loadImages();
    this.menu.setActive(true);
    show(this.menu);
  }

  public void show(Displayable screen)
  {
    this.display.setCurrent(screen);
  }

  protected void pauseApp()
  {
    this.canvas.pauseGame();
  }

  protected void destroyApp(boolean unconditional)
  {
    this.canvas.shutdown();
  }

  /**
   * Calls destroyApp itself, because the platform does not call destroyApp when a MIDlet ends
   * through notifyDestroyed.
   */
  public void exit()
  {
    destroyApp(true);
    notifyDestroyed();
  }
}
