/*
 * Checks the fight's rules by calling GameCanvas's private methods through reflection while one
 * shared fight sits paused. The pause keeps the game loop from changing health, gauges or modes
 * between a call and its assertions. Each test first pauses a live round and resets both healths
 * to 62, both gauges to 0 and the time-up flag. Some tests put back the mode or actionState they
 * changed, so that later tests start from idle whatever order JUnit runs them in.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the fight rests on, checked in a paused fight of role 2 against role 1. */
public class RulesTest
{
  static GameCanvas gm;

  @BeforeClass
  public static void startAFight() throws Exception
  {
    gm = Phone.toMenu();
    Phone.toVersusFight(gm, GameCanvas.ROLE_MO, GameCanvas.ROLE_SHIMING);
  }

  /** Pauses a live round, so only the test changes the fight. */
  static void pause() throws Exception
  {
    Phone.waitFor("the pause box", 30, () -> {
      // The soft key is sent only while the round is live and the player idle, and it is sent
      // again on every 5 ms poll until gameState reaches 7.
      if (gm.gameState == 2 && !gm.inRoundIntro && gm.mode == 0)
        Phone.display().keyPressed(GameCanvas.KEY_LEFT_SOFT);
      return gm.gameState == 7;
    });
    Thread.sleep(130);
    gm.playerHealth = 62;
    gm.opponentHealth = 62;
    gm.playerGauge = 0;
    gm.opponentGauge = 0;
    gm.timeIsUp = false;
  }

  @Test
  public void aHitTakesTheDamageTableAndFillsTheGaugeOnlyOfRoles0And2() throws Exception
  {
    pause();
    // With true the player takes the hit. A 3, 3 hit costs 12 health and adds 36 gauge, so a
    // second hit would make 72, which stops at 68 and sets the full flag.
    Phone.call(gm, "applyDamage", 3, 3, true);
    assertEquals(62 - 12, gm.playerHealth);
    assertEquals(36, gm.playerGauge);
    Phone.call(gm, "applyDamage", 3, 3, true);
    assertEquals(68, gm.playerGauge);
    assertTrue(gm.playerGaugeFull);

    // With false the opponent takes the hit; a 0, 1 hit costs 5 health.
    Phone.call(gm, "applyDamage", 0, 1, false);
    assertEquals(62 - 5, gm.opponentHealth);
    assertEquals("role 1 gains no gauge from blows", 0, gm.opponentGauge);

    // Once the time is up no damage lands, so health stays at the 57 left by the previous hit.
    gm.timeIsUp = true;
    Phone.call(gm, "applyDamage", 3, 3, false);
    assertEquals("no damage once the time is up", 62 - 5, gm.opponentHealth);
  }

  @Test
  public void aKnockoutCountsOnce() throws Exception
  {
    pause();
    int wins = gm.playerRoundWins;
    gm.opponentHealth = 5;
    // A 3, 3 hit on 5 health leaves 0 rather than a negative value, starts pose 26 and the K.O.
    // state 5. The second call on the knocked-out fighter must not add another round win.
    Phone.call(gm, "applyDamage", 3, 3, false);
    assertEquals(0, gm.opponentHealth);
    assertEquals(26, gm.actionState);
    assertEquals(5, gm.gameState);
    Phone.call(gm, "applyDamage", 3, 3, false);
    assertEquals(wins + 1, gm.playerRoundWins);
  }

  @Test
  public void aGaugeMoveCostsAtMostWhatIsLeft() throws Exception
  {
    pause();
    gm.opponentGauge = 5;
    // Whatever this move costs, a gauge of 5 ends at 0 instead of going below it.
    Phone.call(gm, "spendGauge", 0, 2, false);
    assertEquals(0, gm.opponentGauge);
  }

  @Test
  public void holdingBackGuardsOnlyWhileTheOpponentAttacksAndLettingGoEndsIt() throws Exception
  {
    pause();
    // Facing right with left held counts as holding back.
    gm.facingRight = true;
    Flags.leftPressed = true;
    gm.actionState = 3;
    // A walk (actionState 3) is not an attack, so no guard is taken. Attack state 4 gives the
    // standing guard 11, and from crouch mode 1 it gives the crouching guard 12.
    Phone.call(gm, "updateGuardAndGauges");
    assertEquals("no guard against a walk", 0, gm.mode);
    gm.actionState = 4;
    Phone.call(gm, "updateGuardAndGauges");
    assertEquals(11, gm.mode);
    gm.mode = 1;
    Phone.call(gm, "updateGuardAndGauges");
    assertEquals("a crouching guard", 12, gm.mode);
    gm.mode = 11;
    gm.gameState = 5;
    // The release goes through the emulator's key handling, not Flags, and it must still drop the
    // guard even during the K.O. state 5.
    Phone.display().keyReleased(GameCanvas.KEY_LEFT);
    Phone.waitFor("letting go to end the guard during the K.O. flash", 1, () -> gm.mode == 0);
    gm.actionState = 0;
  }

  @Test
  public void aStandingGuardTakesTheOpponentsShotWithoutDamage() throws Exception
  {
    pause();
    // role 1's shot in flight, short of the player, who holds back
    gm.facingRight = true;
    gm.mode = 0;
    gm.opponentShimingShotFlyingRight = true;
    // The shot starts 80 pixels to the player's left and flies right, towards the player.
    gm.opponentShimingShotX = gm.playerX - 80;
    gm.opponentShimingShotActive = true;
    Flags.leftPressed = true;
    Phone.call(gm, "updateGuardAndGauges");
    Flags.leftPressed = false;
    assertEquals(11, gm.mode);
    // the shot reaches the player; the paused frames draw it and let it burst
    gm.opponentShimingShotBurstFrame = 2;
    gm.opponentShimingShotBursting = true;
    Phone.waitFor("the shot to burst", 2, () -> !gm.opponentShimingShotActive);
    assertEquals(62, gm.playerHealth);
    assertEquals(11, gm.mode);
    gm.mode = 0;
  }

  @Test
  public void aHoldEndsOnceTheHoldersMoveIsOver() throws Exception
  {
    pause();
    // at the last frame of the held pose
    gm.mode = 22;
    gm.actionState = 16;
    gm.player.frameIndex = 4;
    Phone.call(gm, "updatePlayerState");
    assertEquals("held while role 1's move goes on", 22, gm.mode);
    gm.actionState = 14;
    gm.player.frameIndex = 4;
    Phone.call(gm, "updatePlayerState");
    assertEquals(0, gm.mode);
  }

  @Test
  public void aDrawOnHealthAtTimeUpGoesToTheOpponent() throws Exception
  {
    pause();
    int wins = gm.opponentRoundWins;
    gm.playerHealth = 30;
    gm.opponentHealth = 30;
    // the result waits for both fighters to stand idle
    gm.mode = 0;
    gm.actionState = 0;
    // Twelve calls with 60 give the time-up check frames to settle. A 30 to 30 tie then gives the
    // round to the opponent and leaves opponentLost false.
    for (int frame = 0; frame < 12; frame++)
      Phone.call(gm, "drawClockAndCheckTimeUp", 60);
    assertTrue(gm.timeIsUp);
    assertEquals(6, gm.gameState);
    assertEquals(wins + 1, gm.opponentRoundWins);
    assertFalse(gm.opponentLost);
  }
}
