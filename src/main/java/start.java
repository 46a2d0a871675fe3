import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Holds the MIDlet itself in a static instance, builds one GameCanvas and shows it on each start.
 */
public class start extends MIDlet
{
  private Display display;
  GameCanvas gm;
  public static start instance = null;

  public start()
  {
    instance = this;
    display = Display.getDisplay(this);
    gm = new GameCanvas();
  }

  public void startApp()
  {
    display.setCurrent(gm);
  }

  public void pauseApp()
  {
  }

  public void destroyApp(boolean unconditional)
  {
  }

  void exit()
  {
    // The platform does not call destroyApp after notifyDestroyed, so it is called here first.
    destroyApp(false);
    notifyDestroyed();
  }
}
