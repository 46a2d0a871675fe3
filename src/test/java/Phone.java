import java.lang.reflect.Method;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;

/**
 * The phone for the tests: starts the MIDlet in MicroEmulator's headless mode on a fresh in-memory
 * record store, presses its keys and reads its screen. The game runs in real time, about 8 frames
 * a second, and its trial check ends it about 1500 frames after the start.
 */
class Phone
{
  static GameCanvas start() throws Exception
  {
    Headless.main(new String[] {"--appclassloader", "system", "start"});
    waitFor("the MIDlet", 10, () -> start.instance != null && start.instance.gm != null);
    return start.instance.gm;
  }

  /** Starts the MIDlet and waits through the logo and the intro until the menu takes keys. */
  static GameCanvas toMenu() throws Exception
  {
    GameCanvas gm = start();
    waitFor("the main menu", 30, () -> gm.gameState == 1 && gm.menuLabelReveal > 35);
    return gm;
  }

  /** From the main menu, opens the versus select screen and fights the two roles picked there. */
  static void toVersusFight(GameCanvas gm, int player, int opponent) throws Exception
  {
    press(GameCanvas.KEY_RIGHT);
    press(GameCanvas.KEY_FIRE);
    pickAndFight(gm, player, opponent);
  }

  /** On the versus select screen, picks the two roles and starts the fight. */
  static void pickAndFight(GameCanvas gm, int player, int opponent) throws Exception
  {
    while (gm.playerRole != player)
      press(GameCanvas.KEY_RIGHT);
    press(GameCanvas.KEY_FIRE);
    while (gm.opponentRole != opponent)
      press(GameCanvas.KEY_RIGHT);
    press(GameCanvas.KEY_FIRE);
    waitFor("the control help", 10, () -> gm.gameState == 10);
    press(GameCanvas.KEY_LEFT_SOFT);
    waitForRound(gm);
  }

  /** Waits until a round is on and the fight keys act. */
  static void waitForRound(GameCanvas gm) throws InterruptedException
  {
    // twice, a moment apart: a frame that starts the next round sets gameState before inRoundIntro
    for (int look = 0; look < 2; look++)
    {
      Thread.sleep(20);
      waitFor("the round to start", 20, () -> gm.gameState == 2 && !gm.inRoundIntro);
    }
  }

  /** Lets the round clock run out at once; the healthier fighter wins. */
  static void timeUp(GameCanvas gm)
  {
    gm.startTime -= 61000;
  }

  /** Ends the round on time with the given side ahead on health. */
  static void endRound(final GameCanvas gm, boolean playerWins) throws Exception
  {
    waitForRound(gm);
    final int rounds = gm.playerRoundWins + gm.opponentRoundWins;
    if (playerWins)
      gm.opponentHealth = 1;
    else
      gm.playerHealth = 1;
    timeUp(gm);
    waitFor("the round to end", 20, () -> gm.playerRoundWins + gm.opponentRoundWins > rounds);
  }

  static DisplayAccess display()
  {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  /** What the phone shows; null while the emulator changes MIDlets. */
  static Displayable current()
  {
    MIDletAccess midlet = MIDletBridge.getMIDletAccess();
    DisplayAccess display = midlet == null ? null : midlet.getDisplayAccess();
    return display == null ? null : display.getCurrent();
  }

  /**
   * Presses and releases a key, one frame apart, and waits a frame: the emulator hands key events
   * to the game on its own thread.
   */
  static void press(int key) throws InterruptedException
  {
    display().keyPressed(key);
    Thread.sleep(130);
    display().keyReleased(key);
    Thread.sleep(130);
  }

  /** A quick press and release, handed on before the next frame. */
  static void tap(int key)
  {
    display().keyPressed(key);
    display().keyReleased(key);
  }

  /** Two quick presses of a key, for the double-tap moves, and waits a frame. */
  static void doubleTap(int key) throws InterruptedException
  {
    tap(key);
    tap(key);
    Thread.sleep(130);
  }

  interface Condition
  {
    boolean holds();
  }

  /** Waits until the condition holds, failing after the given number of seconds. */
  static void waitFor(String what, double seconds, Condition condition) throws InterruptedException
  {
    long end = System.currentTimeMillis() + (long) (seconds * 1000);
    while (!condition.holds())
    {
      if (System.currentTimeMillis() > end)
        throw new AssertionError("timed out waiting for " + what);
      Thread.sleep(5);
    }
  }

  /** The colour on the phone's screen at x, y, as 0xRRGGBB; -1 before the first frame. */
  static int pixel(int x, int y)
  {
    MutableImage screen = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
    if (screen == null)
      return -1;
    int argb[] = new int[1];
    screen.getRGB(argb, 0, 1, x, y, 1, 1);
    return argb[0] & 0xFFFFFF;
  }

  /** The colour of one of the game's (one-colour placeholder) pictures. */
  static int colourOf(String image) throws Exception
  {
    int argb[] = new int[1];
    Image.createImage(image).getRGB(argb, 0, 1, 0, 0, 1, 1);
    return argb[0] & 0xFFFFFF;
  }

  /** Calls one of the game's own private methods. */
  static void call(GameCanvas gm, String name, Object... args) throws Exception
  {
    for (Method m : GameCanvas.class.getDeclaredMethods())
      if (m.getName().equals(name) && m.getParameterCount() == args.length)
      {
        m.setAccessible(true);
        m.invoke(gm, args);
        return;
      }
    throw new NoSuchMethodException(name);
  }
}
