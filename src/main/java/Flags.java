//flags

public class Flags
{
  /**
   * Global switches shared through static fields; all start false and keep their values until some
   * code changes them.
   */
  public static boolean flagInt   = false;
  public static boolean flagLong  = false;
  public static boolean flagNew   = false;
  public static boolean flagCase  = false;
  public static boolean flagA     = false;
  public static boolean flagElse  = false;
  public static boolean flagGoto  = false;
  public static boolean downPressed = false;
  public static boolean flagByte  = false;
  public static boolean flagTry   = false;
  public static boolean flagFor   = false;
  public static boolean flagIf    = false;
  public static boolean flagChar  = false;
  /**
   * Keys held down: GameCanvas.keyPressed sets the direction keys and keyReleased clears them and
   * the fire key. downPressed is the down key.
   */
  public static boolean leftPressed  = false;
  public static boolean rightPressed = false;
  public static boolean upPressed    = false;
  public static boolean firePressed  = false;
}
