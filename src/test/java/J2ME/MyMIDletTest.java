/*
 * Walks through start-up from the logo to the main menu. The left soft key on the sound choice
 * must set the volume to 60, and fire is repeated on the title until the menu appears. On the menu
 * the map must scroll behind it, seven items must exist with the chosen one raised at least 10,
 * and a transition must have begun.
 */
package J2ME;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Game;
import unnamed.GameScreen;
import unnamed.MusicPlayer;
import unnamed.SplashScreen;
import unnamed.SplashScreen2;
import unnamed.StartScreen;

public class MyMIDletTest {

    @Test
    public void startsWithTheLogoThenSoundChoiceAndTitleUpToTheMenu() {
        Phone.start();
        Phone.waitFor("the logo shows", () -> Phone.screen() instanceof SplashScreen2);
        Phone.waitFor("the sound choice follows the logo", () -> Phone.screen() instanceof SplashScreen);
        Phone.press(-6);
        Phone.waitFor("the title follows the sound choice", () -> Phone.screen() instanceof StartScreen);
        assertEquals(60, MusicPlayer.volumeLevel);
        // Fire is pressed again until it lands, because a press made before the title is ready is
        // lost.
        Phone.waitFor("the title answers a key", () -> {
            Phone.press(-5);
            Thread.sleep(60);
            return Phone.screen() instanceof GameScreen;
        });
        int x = Game.instance.hud.state.cameraX;
        Phone.waitFor("the map scrolls behind the menu", () -> Game.instance.hud.state.cameraX > x + 5);
        int[] offsets = (int[]) Phone.get(Phone.screen(), "menuOffsets");
        assertEquals(7, offsets.length);
        Phone.waitFor("the chosen item rises", () -> offsets[0] >= 10);
        assertTrue(Game.instance.hud.transitionState > 0);
    }
}
