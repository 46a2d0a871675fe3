import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FightControlsTest
{
  static GameCanvas gm;

  interface Keys
  {
    void play() throws Exception;
  }

  /**
   * Plays keys from the idle pose until they start the expected move; a hit from the opponent may
   * cut a try short.
   */
  static void move(int expected, Keys keys) throws Exception
  {
    for (int tries = 0; tries < 5; tries++)
    {
      Phone.waitFor("the idle pose", 10, () -> gm.mode == 0);
      keys.play();
      if (gm.mode == expected)
        return;
    }
    throw new AssertionError("move " + expected + " did not start");
  }

  @Test
  public void everyKeyStartsItsMoveAndTheGaugeMovesPay() throws Exception
  {
    gm = Phone.toMenu();
    Phone.toVersusFight(gm, GameCanvas.ROLE_SHIMING, GameCanvas.ROLE_ZHANGFEI);
    assertEquals(68, gm.playerGauge);

    move(25, () -> Phone.doubleTap(GameCanvas.KEY_HASH));
    assertEquals("the super empties the gauge", 0, gm.playerGauge);
    // holding * charges the gauge
    while (gm.playerGauge < 30)
    {
      move(23, () -> { Phone.display().keyPressed(GameCanvas.KEY_STAR); Thread.sleep(130); });
      Phone.waitFor("the charge", 10, () -> gm.playerGauge >= 30 || gm.mode != 23);
      Phone.display().keyReleased(GameCanvas.KEY_STAR);
      Thread.sleep(130);
    }
    int gauge[] = new int[1];
    move(15, () -> { gauge[0] = gm.playerGauge; Phone.doubleTap(GameCanvas.KEY_7); });
    assertEquals(gauge[0] - 7, gm.playerGauge);
    move(16, () -> { gauge[0] = gm.playerGauge; Phone.doubleTap(GameCanvas.KEY_0); });
    assertEquals(gauge[0] - 10, gm.playerGauge);
    move(17, () -> { gauge[0] = gm.playerGauge; Phone.doubleTap(GameCanvas.KEY_9); });
    assertEquals(gauge[0] - 12, gm.playerGauge);
    // a gauge move needs its cost
    Phone.waitFor("the idle pose", 10, () -> gm.mode == 0);
    gm.playerGauge = 11;
    Phone.doubleTap(GameCanvas.KEY_9);
    assertEquals(11, gm.playerGauge);
    assertTrue(gm.mode != 17);

    move(4, () -> Phone.press(GameCanvas.KEY_5));
    move(4, () -> Phone.press(GameCanvas.KEY_FIRE));
    move(2, () -> Phone.press(GameCanvas.KEY_UP));
    move(2, () -> Phone.press(GameCanvas.KEY_3));
    move(1, () -> { Phone.display().keyPressed(GameCanvas.KEY_DOWN); Thread.sleep(130); });
    Phone.display().keyReleased(GameCanvas.KEY_DOWN);
    Phone.waitFor("the crouch to end", 5, () -> gm.mode != 1);
    // the opponent may hit the walker or push back against it, so a few tries; each lets go of the
    // key, since a held key turns into the guard once the opponent attacks
    boolean walked = false;
    for (int tries = 0; tries < 5 && !walked; tries++)
    {
      Phone.waitFor("the idle pose", 10, () -> gm.mode == 0);
      int place = gm.playerX - gm.stageX;
      Phone.display().keyPressed(GameCanvas.KEY_6);
      Thread.sleep(430);
      walked = gm.mode == 3 && gm.playerX - gm.stageX > place;
      Phone.display().keyReleased(GameCanvas.KEY_6);
    }
    assertTrue("walking moves the fighter along the stage", walked);
  }
}
