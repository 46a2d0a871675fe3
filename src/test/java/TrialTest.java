/*
 * Leaves the game untouched until the trial check shows the buy notice, gameState 15, after more
 * than 1500 idle ticks, and the game quits. Record 1 of the DEMON store must then hold the int 1.
 * A restart on the same store must show the notice and quit within 100 ticks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

public class TrialTest
{
  @Test
  public void storesTheFlagShowsTheNoticeAndQuitsOnEveryLaterStart() throws Exception
  {
    final GameCanvas gm = Phone.start();
    // About 1500 frames at roughly 8 a second take near 190 seconds, so 300 leaves room.
    Phone.waitFor("the buy notice", 300, () -> gm.gameState == 15);
    assertTrue(gm.idleTicks > 1500);
    Phone.waitFor("the notice on screen", 5, () -> Phone.pixel(5, 5) == 0);
    Phone.waitFor("the game to quit", 10, () -> Phone.current() != gm && Phone.current() != null);

    RecordStore store = RecordStore.openRecordStore("DEMON", false);
    assertEquals(1, new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readInt());
    store.closeRecordStore();

    // the emulator starts the game again, on the same record store
    ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    Phone.waitFor("the game to start again", 10, () -> start.instance.gm != gm);
    final GameCanvas again = start.instance.gm;
    assertEquals(15, again.gameState);
    Phone.waitFor("the notice again", 10, () -> Phone.current() == again && Phone.pixel(5, 5) == 0);
    Phone.waitFor("the game to quit again", 10, () -> Phone.current() != again && Phone.current() != null);
    assertTrue(again.idleTicks < 100);
  }
}
