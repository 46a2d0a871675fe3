/*
 * Pauses a versus fight with the left soft key (gameState 7) and moves the pause cursor. It checks
 * that resuming with the right soft key returns to state 2 without the clock counting the paused
 * time. It then quits the match through the pause menu's second item.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest
{
  @Test
  public void pausesMovesTheCursorResumesTheClockAndQuitsToTheMenu() throws Exception
  {
    final GameCanvas gm = Phone.toMenu();
    Phone.toVersusFight(gm, GameCanvas.ROLE_ZHANGFEI, GameCanvas.ROLE_SHIMING);
    Phone.endRound(gm, true);
    Phone.waitForRound(gm);
    Phone.waitFor("the clock to run", 5, () -> gm.elapsedSeconds >= 2);
    Phone.press(GameCanvas.KEY_LEFT_SOFT);
    assertEquals(7, gm.gameState);
    long stood = gm.elapsedSeconds;
    Phone.press(GameCanvas.KEY_DOWN);
    assertEquals(1, gm.pauseMenuIndex);
    Phone.press(GameCanvas.KEY_UP);
    // From index 1, up gives 0 and the next up wraps round to 3.
    Phone.press(GameCanvas.KEY_UP);
    assertEquals(3, gm.pauseMenuIndex);
    Phone.press(GameCanvas.KEY_LEFT_SOFT);
    assertEquals("only the second item acts", 7, gm.gameState);
    Thread.sleep(3000);
    Phone.press(GameCanvas.KEY_RIGHT_SOFT);
    assertEquals(2, gm.gameState);
    Thread.sleep(500);
    // Three paused seconds plus the half second after resuming may move elapsedSeconds on by at
    // most one.
    assertTrue("the clock went on from " + stood + " to " + gm.elapsedSeconds, gm.elapsedSeconds <= stood + 1);

    Phone.press(GameCanvas.KEY_LEFT_SOFT);
    Phone.press(GameCanvas.KEY_DOWN);
    // On a fresh pause, one down reaches the item that acts, which ends the match with state 4 and
    // then the menu.
    Phone.press(GameCanvas.KEY_LEFT_SOFT);
    assertEquals(4, gm.gameState);
    assertEquals("the match's wins are gone", 0, gm.playerRoundWins);
    Phone.waitFor("the menu", 10, () -> gm.gameState == 1);
  }
}
