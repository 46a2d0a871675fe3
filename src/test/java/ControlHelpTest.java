import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ControlHelpTest
{
  @Test
  public void showsTheMoveListWithADemoFighterThatTheKeysDrive() throws Exception
  {
    final GameCanvas gm = Phone.toMenu();
    Phone.press(GameCanvas.KEY_RIGHT);
    Phone.press(GameCanvas.KEY_FIRE);
    Phone.press(GameCanvas.KEY_RIGHT);
    Phone.press(GameCanvas.KEY_FIRE);
    Phone.press(GameCanvas.KEY_FIRE);
    Phone.waitFor("the control help", 10, () -> gm.gameState == 10);
    assertEquals(GameCanvas.ROLE_SHIMING, gm.playerRole);
    int tg = Phone.colourOf("/images/game/tg.png");
    Phone.waitFor("the help screen", 5, () -> Phone.pixel(10, 192) == tg);

    // the demo fighter: a punch plays through and ends
    Phone.press(GameCanvas.KEY_5);
    assertEquals(4, gm.mode);
    Phone.waitFor("the punch to end", 5, () -> gm.mode == 0);
    // the super, as the demo gauge is always full
    Phone.doubleTap(GameCanvas.KEY_HASH);
    assertEquals(25, gm.mode);
    Phone.waitFor("the super to end", 10, () -> gm.mode == 0);
    assertEquals(10, gm.gameState);
    // the demo's shots hit the unseen opponent without ending the help
    for (int shot = 0; shot < 12; shot++)
    {
      Phone.waitFor("the shot to end", 10, () -> gm.mode == 0 && !gm.playerShimingShotActive);
      Phone.doubleTap(GameCanvas.KEY_7);
    }
    Thread.sleep(1000);
    assertEquals(10, gm.gameState);
    assertEquals(0, gm.playerRoundWins);

    Phone.press(GameCanvas.KEY_LEFT_SOFT);
    assertEquals(2, gm.gameState);
  }
}
