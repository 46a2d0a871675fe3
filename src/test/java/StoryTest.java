import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StoryTest
{
  /** Ends the round on time with the given side ahead on health. */
  static void endRound(final GameCanvas gm, boolean playerWins) throws Exception
  {
    Phone.waitForRound(gm);
    final int rounds = gm.leftWins + gm.rightWins;
    if (playerWins)
      gm.counter = 1;
    else
      gm.counter2 = 1;
    Phone.timeUp(gm);
    Phone.waitFor("the round to end", 20, () -> gm.leftWins + gm.rightWins > rounds);
  }

  @Test
  public void fightsTheOpponentsInTurnWithTheDialogueBetween() throws Exception
  {
    final GameCanvas gm = Phone.toMenu();
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    for (int opponent = 3; opponent >= 1; opponent--)
    {
      Phone.waitFor("the control help", 20, () -> gm.gameState == 10);
      assertEquals(0, gm.leftPlayer);
      assertEquals(opponent, gm.mode2);
      Phone.press(Phone.LEFT_SOFT);
      endRound(gm, true);
      endRound(gm, true);
      Phone.waitFor("the dialogue", 10, () -> gm.gameState == 9);
      assertEquals(1, gm.textIndex);
    }
    Phone.waitFor("the menu after the last opponent", 20, () -> gm.gameState == 1);

    // a lost match goes three rounds, then through the dialogue back to the menu
    Phone.waitFor("the menu to take keys", 10, () -> gm.hitCounter == 0 && gm.hintY > 35);
    Phone.press(Phone.FIRE);
    Phone.press(Phone.FIRE);
    Phone.waitFor("the control help", 20, () -> gm.gameState == 10);
    assertEquals("the opponent's portrait is back in place", 0, gm.textOffsetX);
    Phone.press(Phone.LEFT_SOFT);
    for (int round = 0; round < 3; round++)
      endRound(gm, false);
    Phone.waitFor("the dialogue", 10, () -> gm.gameState == 9);
    assertEquals(2, gm.textIndex);
    Phone.waitFor("the menu", 20, () -> gm.gameState == 1);
  }
}
