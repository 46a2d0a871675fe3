/*
 * Plays story mode as GameCanvas.ROLE_ZHANGFEI. Opponents come in turn from role 3 down to 1, and
 * each match is won in two rounds by forcing time up with the player ahead. Dialogue 1 follows
 * each win, and the menu follows the last one. A second story run loses three rounds and expects
 * dialogue 2 before the menu, with the opponent's portrait offset back at 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StoryTest
{
  @Test
  public void fightsTheOpponentsInTurnWithTheDialogueBetween() throws Exception
  {
    final GameCanvas gm = Phone.toMenu();
    Phone.press(GameCanvas.KEY_FIRE);
    Phone.press(GameCanvas.KEY_FIRE);
    for (int opponent = 3; opponent >= 1; opponent--)
    {
      Phone.waitFor("the control help", 20, () -> gm.gameState == 10);
      assertEquals(GameCanvas.ROLE_ZHANGFEI, gm.playerRole);
      assertEquals(opponent, gm.opponentRole);
      Phone.press(GameCanvas.KEY_LEFT_SOFT);
      Phone.endRound(gm, true);
      Phone.endRound(gm, true);
      Phone.waitFor("the dialogue", 10, () -> gm.gameState == 9);
      assertEquals(1, gm.dialogueIndex);
    }
    Phone.waitFor("the menu after the last opponent", 20, () -> gm.gameState == 1);

    // a lost match goes three rounds, then through the dialogue back to the menu
    Phone.waitFor("the menu to take keys", 10, () -> gm.activeSubmenu == 0 && gm.menuLabelReveal > 35);
    Phone.press(GameCanvas.KEY_FIRE);
    Phone.press(GameCanvas.KEY_FIRE);
    Phone.waitFor("the control help", 20, () -> gm.gameState == 10);
    assertEquals("the opponent's portrait is back in place", 0, gm.opponentPortraitOffsetX);
    Phone.press(GameCanvas.KEY_LEFT_SOFT);
    for (int round = 0; round < 3; round++)
      Phone.endRound(gm, false);
    Phone.waitFor("the dialogue", 10, () -> gm.gameState == 9);
    assertEquals(2, gm.dialogueIndex);
    Phone.waitFor("the menu", 20, () -> gm.gameState == 1);
  }
}
