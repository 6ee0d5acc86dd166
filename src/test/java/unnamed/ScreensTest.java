/*
 * Opens the help, about and settings screens from the menu and returns with key -7. backToTheMenu
 * waits until the menu screen answers keys again, so the next test starts from a menu that takes
 * input. The help screen wraps its page index both ways, the about text scrolls up by itself, and
 * holding a key on the settings screen changes the shared volume between fixed bounds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import J2ME.Phone;

/** Help, about and settings as screens of their own (Game.switchScreen 4, 5 and 6). */
public class ScreensTest {

    private static void backToTheMenu() {
        Phone.press(-7);
        // Returning to the menu is not immediate, so the test polls instead of checking once.
        Phone.waitFor("the menu answers keys", () -> Phone.screen() instanceof GameScreen && Phone.answers((GameScreen) Phone.screen()));
    }

    @Test
    public void helpScreenTurnsPagesAndReturns() {
        Phone.menu();
        Game.instance.switchScreen(4);
        HelpScreen help = (HelpScreen) Phone.screen();
        // Left on page 0 wraps to page 10, the last page. Its lines are the help text wrapped to
        // 150 pixels with "~" as the break mark.
        Phone.press(-3);
        assertEquals(10, Phone.get(help, "pageIndex"));
        assertEquals(StringUtil.wrapText(Level.helpTexts[10], Config.font, 150, "~"), Phone.get(help, "pageLines"));
        // Right (code 54) on the last page wraps back to page 0.
        Phone.press(54);
        assertEquals(0, Phone.get(help, "pageIndex"));
        backToTheMenu();
    }

    @Test
    public void aboutScreenScrollsAndReturns() {
        Phone.menu();
        Game.instance.switchScreen(5);
        AboutScreen about = (AboutScreen) Phone.screen();
        // scrollY starts at 140 or more and falls as the text moves up.
        Phone.waitFor("the text scrolls", () -> (Integer) Phone.get(about, "scrollY") < 140);
        backToTheMenu();
    }

    @Test
    public void settingsScreenRaisesAndLowersTheVolume() {
        Phone.menu();
        MusicPlayer.volumeLevel = 50;
        Game.instance.switchScreen(6);
        // Keys are taken only once the hud transition reaches state 3.
        Phone.waitFor("the screen answers keys", () -> Game.instance.hud.transitionState == 3);
        Phone.hold(-4);
        // Holding right raises the volume up to 100 and no further.
        Phone.waitFor("the volume rises to 100", () -> MusicPlayer.volumeLevel == 100);
        Phone.release(-4);
        Phone.hold(52);
        Phone.waitFor("the volume falls", () -> MusicPlayer.volumeLevel < 90);
        Phone.release(52);
        int level = MusicPlayer.volumeLevel;
        // The volume moves in even steps, so from 50 or 100 it stays even.
        assertTrue(level % 2 == 0);
        MusicPlayer.volumeLevel = 0;
        backToTheMenu();
    }
}
