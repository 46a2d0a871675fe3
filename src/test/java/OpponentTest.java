/*
 * Samples the opponent's actionState every 5 ms for up to 30 seconds with no keys pressed. It
 * needs a walk (state 3), an attack state and a later return to idle.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OpponentTest
{
  @Test
  public void theOpponentWalksAttacksAndReturnsToIdleByItself() throws Exception
  {
    final GameCanvas gm = Phone.toMenu();
    Phone.toVersusFight(gm, GameCanvas.ROLE_ZHANGFEI, GameCanvas.ROLE_LING);
    boolean walked = false;
    boolean attacked = false;
    boolean backToIdle = false;
    long end = System.currentTimeMillis() + 30000;
    while (System.currentTimeMillis() < end && !(walked && backToIdle))
    {
      int state = gm.actionState;
      walked |= state == 3;
      // States 4, 5, 6 and 15 to 17 count as attacks. Idle counts only after one of them, so the
      // loop can stop early once both the walk and that return have been seen.
      if (state == 4 || state == 5 || state == 6 || state == 15 || state == 16 || state == 17)
        attacked = true;
      else if (attacked && state == 0)
        backToIdle = true;
      Thread.sleep(5);
    }
    assertTrue("the opponent walked", walked);
    assertTrue("the opponent attacked", attacked);
    assertTrue("the opponent went back to idle", backToIdle);
  }
}
