/*
 * Starts the MIDlet and follows it by gameState and sampled pixels: the logo at state -1, then the
 * intro at 0 with a name picture, then the menu at 1 once menuLabelReveal passes 35, whose
 * background and label colours are checked.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest
{
  @Test
  public void showsTheLogoTheIntroScenesThenTheMenu() throws Exception
  {
    GameCanvas gm = Phone.start();
    int logo = Phone.colourOf("/images/falsh/logo1.png");
    Phone.waitFor("the logo", 5, () -> gm.gameState == -1 && Phone.pixel(88, 104) == logo);
    Phone.waitFor("the intro scenes", 10, () -> gm.gameState == 0);
    int name = Phone.colourOf("/images/falsh/name.png");
    Phone.waitFor("a fighter's name in the intro", 10, () -> Phone.pixel(20, 95) == name);
    Phone.waitFor("the menu", 20, () -> gm.gameState == 1 && gm.menuLabelReveal > 35);
    assertEquals(Phone.colourOf("/images/menu/menuback.png"), Phone.pixel(88, 160));
    assertEquals(Phone.colourOf("/images/menu/menuword.png"), Phone.pixel(88, 182));
  }
}
