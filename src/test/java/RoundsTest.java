import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RoundsTest
{
  @Test
  public void aKnockoutAndATimeUpEachEndARoundAndThreeEndTheMatch() throws Exception
  {
    final GameCanvas gm = Phone.toMenu();
    Phone.toVersusFight(gm, GameCanvas.ROLE_MO, GameCanvas.ROLE_ZHANGFEI);

    // the opponent's blows take the player's last health: the K.O. flash, the pose, the mark
    gm.playerHealth = 1;
    Phone.waitFor("the K.O. flash", 60, () -> gm.gameState == 5);
    assertEquals(1, gm.opponentRoundWins);
    assertEquals(0, gm.playerHealth);
    Phone.waitFor("the red and white flash", 2,
        () -> Phone.pixel(2, 120) == 0xFF0000 || Phone.pixel(2, 120) == 0xFFFFFF);
    Phone.waitFor("the K.O. pose", 5, () -> gm.gameState == 2 && gm.mode == 26);
    Phone.waitFor("the round end", 10, () -> gm.gameState == 6);
    int mark = Phone.colourOf("/images/game/winsign.png");
    Phone.waitFor("the opponent's win mark", 5, () -> Phone.pixel(147, 6) == mark);
    Phone.waitFor("the next round", 10, () -> gm.gameState == 2 && gm.roundIndex == 1);
    assertEquals(62, gm.playerHealth);
    assertEquals(62, gm.opponentHealth);

    // at 60 seconds the time is up and the healthier fighter takes the round
    Phone.waitForRound(gm);
    gm.opponentHealth = 40;
    gm.startTime = System.currentTimeMillis() - 60000;
    Phone.waitFor("time up", 5, () -> gm.timeIsUp);
    int timeOver = Phone.colourOf("/images/game/timeover.png");
    Phone.waitFor("the time-up sign", 5, () -> Phone.pixel(88, 100) == timeOver);
    Phone.waitFor("the round end", 20, () -> gm.gameState == 6);
    assertEquals(1, gm.playerRoundWins);

    // the third round ends the match and the select screen comes back
    Phone.endRound(gm, true);
    Phone.waitFor("the select screen", 20, () -> gm.gameState == 1 && gm.activeSubmenu == 2);
  }
}
