import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VersusTest
{
  @Test
  public void picksBothRolesFightsBestOfThreeAndReturnsToTheSelectScreen() throws Exception
  {
    final GameCanvas gm = Phone.toMenu();
    Phone.toVersusFight(gm, GameCanvas.ROLE_MO, GameCanvas.ROLE_LING);
    assertEquals(GameCanvas.ROLE_MO, gm.playerRole);
    assertEquals(GameCanvas.ROLE_LING, gm.opponentRole);
    // a versus match always plays its three rounds
    Phone.endRound(gm, true);
    Phone.endRound(gm, false);
    Phone.endRound(gm, true);
    // ling's blow lands on the player as the match ends, and its effect is still on
    gm.playerLingHitShown = true;
    assertEquals(2, gm.playerRoundWins);
    assertEquals(1, gm.opponentRoundWins);
    Phone.waitFor("the select screen", 20, () -> gm.gameState == 1 && gm.activeSubmenu == 2);
    assertEquals(0, gm.playerRoundWins);
    // the select screen starts over with the player's role
    Phone.waitFor("the menu to take keys", 10, () -> gm.menuLabelReveal > 35);
    Phone.press(GameCanvas.KEY_RIGHT);
    assertEquals(GameCanvas.ROLE_SHIMING, gm.playerRole);

    // the next match, without ling and so without her effect's picture, starts its round
    Phone.pickAndFight(gm, GameCanvas.ROLE_SHIMING, GameCanvas.ROLE_ZHANGFEI);
    assertEquals(GameCanvas.ROLE_ZHANGFEI, gm.opponentRole);
  }
}
