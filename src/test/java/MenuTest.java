/*
 * Drives the main menu through Phone and reads menuIndex, activeSubmenu and slideOffset. It first
 * opens a submenu while the menu is still sliding back. It then opens each of the first four
 * entries with fire, waits for each to slide in to minus the screen width, and closes each with
 * the right soft key. Last, the fifth entry quits the game.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuTest
{
  @Test
  public void opensEachScreenGoesBackAndExits() throws Exception
  {
    GameCanvas gm = Phone.toMenu();
    Phone.press(GameCanvas.KEY_LEFT);
    assertEquals(0, gm.menuIndex);
    // the versus select opened while the menu still slides back from the story panel
    Phone.press(GameCanvas.KEY_FIRE);
    Phone.waitFor("the story panel", 5, () -> gm.slideOffset == -GameCanvas.SCREEN_WIDTH);
    // Taps rather than presses, so back, right and fire all reach the game within about one frame,
    // before the slide back can finish.
    Phone.tap(GameCanvas.KEY_RIGHT_SOFT);
    Phone.tap(GameCanvas.KEY_RIGHT);
    Phone.tap(GameCanvas.KEY_FIRE);
    Thread.sleep(130);
    assertEquals(2, gm.activeSubmenu);
    int head = Phone.colourOf("/images/head/s.png");
    Phone.waitFor("the select screen", 5, () -> gm.slideOffset == -GameCanvas.SCREEN_WIDTH && Phone.pixel(70, 70) == head);
    Phone.press(GameCanvas.KEY_RIGHT_SOFT);
    Phone.waitFor("the menu to slide back", 5, () -> gm.slideOffset == 0);
    Phone.press(GameCanvas.KEY_LEFT);
    // story panel, versus select, help and the fourth screen
    for (int entry = 0; entry < 4; entry++)
    {
      assertEquals(entry, gm.menuIndex);
      Phone.press(GameCanvas.KEY_FIRE);
      assertEquals(entry + 1, gm.activeSubmenu);
      Phone.waitFor("the screen to slide in", 5, () -> gm.slideOffset == -GameCanvas.SCREEN_WIDTH);
      Phone.press(GameCanvas.KEY_RIGHT_SOFT);
      assertEquals(0, gm.activeSubmenu);
      Phone.waitFor("the menu to slide back", 5, () -> gm.slideOffset == 0);
      Phone.press(GameCanvas.KEY_RIGHT);
    }
    // The loop's four right presses already leave index 4, so this extra press checks that the
    // cursor stays on the last entry.
    Phone.press(GameCanvas.KEY_RIGHT);
    assertEquals(4, gm.menuIndex);
    Phone.press(GameCanvas.KEY_FIRE);
    Phone.waitFor("the game to end", 5, () -> Phone.current() != gm && Phone.current() != null);
  }
}
