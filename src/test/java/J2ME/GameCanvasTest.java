/*
 * Checks pausing and resuming the MIDlet on the main menu. pauseApp must drop the music player and
 * freeze the menu's frame counter; after startApp the canvas must be current again, and a key must
 * clear the pause hint. That key must only resume, leaving the menu cursor at 0, and the track
 * must start again. The volume is raised to 60 so that a player exists, and set back to 0 at the
 * end so later tests stay silent.
 */
package J2ME;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;

import org.junit.Test;

import unnamed.Game;
import unnamed.GameScreen;
import unnamed.MusicPlayer;

public class GameCanvasTest {

    @Test
    public void pauseStopsTheMusicAndAnyKeyResumesTheScreenWhereItWas() throws Exception {
        GameScreen menu = Phone.menu();
        MusicPlayer.volumeLevel = 60;
        Game.instance.music.play(0);
        MyMIDlet midlet = Phone.start();
        midlet.pauseApp();
        assertNull("the music stops", Phone.get(Game.instance.music, "player"));
        Thread.sleep(100);
        int frame = (Integer) Phone.get(menu, "frameCounter");
        Thread.sleep(200);
        assertEquals("the game stands still", frame, Phone.get(menu, "frameCounter"));
        midlet.startApp();
        assertSame(Game.instance.canvas, Display.getDisplay(midlet).getCurrent());
        Phone.waitFor("a key resumes the game", () -> {
            Phone.press(-4);
            Thread.sleep(50);
            return !(Boolean) Phone.get(Game.instance.canvas, "showingPauseHint");
        });
        Phone.waitFor("the menu goes on", () -> (Integer) Phone.get(menu, "frameCounter") > frame);
        assertSame(menu, Phone.screen());
        assertEquals("the key only resumes", 0, Phone.get(menu, "menuCursor"));
        assertNotNull("the track starts again", Phone.get(Game.instance.music, "player"));
        MusicPlayer.volumeLevel = 0;
    }
}
