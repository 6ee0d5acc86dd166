/*
 * Drives each main-menu item with real key presses on a menu that Phone.menu prepares fresh. It
 * checks what each item leaves in GameState, MusicPlayer and the phone stub. Items 0 to 6 are new
 * game, continue, more games, settings, help, about and exit; Phone.choose reaches each by moving
 * right and confirming with the left soft key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import J2ME.Phone;

/** The main menu's jobs, tried as a player would with the phone's keys. */
public class GameScreenTest {

    private static Object get(Object owner, String name) {
        return Phone.get(owner, name);
    }

    /**
     * Waits until the canvas drives a Level, then returns it.
     */
    private static Level battle() {
        Phone.waitFor("the battle starts", () -> Phone.screen() instanceof Level);
        return (Level) Phone.screen();
    }

    @Test
    public void cursorRaisesTheChosenItemAndTheFlashChangesTheMap() {
        GameScreen menu = Phone.menu();
        Phone.press(-4);
        Phone.waitFor("item 1 is chosen", () -> Phone.answers(menu) && get(menu, "menuIndex").equals(1));
        Phone.press(-3);
        Phone.waitFor("item 0 is chosen", () -> Phone.answers(menu) && get(menu, "menuIndex").equals(0));
        // Digit 4 (code 52) moves left like the arrow, so from item 0 it wraps to the last item,
        // 6.
        Phone.press(52);
        Phone.waitFor("the cursor wraps to the last item", () -> Phone.answers(menu) && get(menu, "menuIndex").equals(6));
        int map = menu.currentMap;
        // Setting the counter just short of the flash makes the map advance soon, wrapping modulo
        // 3.
        Phone.set(menu, "frameCounter", 295);
        Phone.waitFor("the flash switches the map", () -> menu.currentMap == (map + 1) % 3);
    }

    @Test
    public void newGameWithoutSaveGoesStraightToTheBattle() {
        GameScreen menu = Phone.menu();
        GameScreen.hasSaveData = false;
        // Stage is set to 2 first to prove a new game resets it to 0.
        Game.instance.hud.state.stage = 2;
        Phone.choose(menu, 0);
        battle();
        assertEquals(0, Game.instance.hud.state.stage);
    }

    @Test
    public void newGameOverASaveAsksBeforeResetting() {
        GameScreen menu = Phone.menu();
        GameScreen.hasSaveData = true;
        GameState state = Game.instance.hud.state;
        state.stage = 2;
        state.lives = 30;
        // The stage and a learned skill flag are set first so the test can see that confirming the
        // question clears them.
        state.unlockFlags[3] = 1;
        Phone.choose(menu, 0);
        Phone.waitFor("the question", () -> (Boolean) get(menu, "dialog"));
        // The right soft key answers no and leaves the menu showing; the left soft key asks again.
        Phone.press(-7);
        Phone.waitFor("no closes the question", () -> !(Boolean) get(menu, "dialog"));
        assertTrue(Phone.screen() == menu);
        Phone.press(-6);
        Phone.waitFor("the question again", () -> (Boolean) get(menu, "dialog"));
        // After a right press, the left soft key accepts, and the battle then starts from stage 0.
        Phone.press(-4);
        Phone.waitFor("the menu answers", () -> Phone.answers(menu));
        Phone.press(-6);
        battle();
        assertEquals(0, state.stage);
        assertEquals(0, state.unlockFlags[3]);
        GameScreen.hasSaveData = false;
    }

    @Test
    public void continueGoesOnFromTheSavedStageUnlessTheStateIsSpent() {
        GameScreen menu = Phone.menu();
        GameState state = Game.instance.hud.state;
        // With 30 lives the saved stage 1 is kept; the second round, with 29 lives, starts the
        // battle from stage 0.
        state.stage = 1;
        state.lives = 30;
        Phone.choose(menu, 1);
        battle();
        assertEquals(1, state.stage);

        GameScreen again = Phone.menu();
        state.stage = 1;
        state.lives = 29;
        Phone.choose(again, 1);
        battle();
        assertEquals(0, state.stage);
    }

    @Test
    public void moreGamesRequestsThePageAndEnds() {
        GameScreen menu = Phone.menu();
        // The flag is cleared first because earlier tests may have ended the MIDlet.
        Phone.get().destroyed = false;
        Phone.choose(menu, 2);
        Phone.waitFor("the MIDlet ends", () -> Phone.get().destroyed);
        // The stub records the page requested, and after the MIDlet ends the canvas drives no
        // screen.
        assertEquals("http://portal.example/gamecms/go/jpgd", Phone.get().request);
        assertNull(Phone.screen());
    }

    @Test
    public void settingsPanelRaisesAndLowersTheVolume() {
        GameScreen menu = Phone.menu();
        MusicPlayer.volumeLevel = 0;
        Phone.choose(menu, 3);
        Phone.waitFor("the panel is down", () -> (Boolean) get(menu, "settingsOpen") && (Integer) get(menu, "panelY") >= 0
                && Game.instance.hud.transitionState == 3);
        // Holding right raises the volume in steps that keep it even and starts the music from 0;
        // holding left drops it to 0 and stops the music.
        Phone.hold(-4);
        Phone.waitFor("the volume rises", () -> MusicPlayer.volumeLevel >= 10);
        Phone.release(-4);
        int level = MusicPlayer.volumeLevel;
        assertEquals(0, level % 2);
        assertNotNull("raising it from 0 starts the music", get(Game.instance.music, "player"));
        Phone.hold(-3);
        Phone.waitFor("the volume falls to 0", () -> MusicPlayer.volumeLevel == 0);
        Phone.release(-3);
        assertNull("lowering it to 0 stops the music", get(Game.instance.music, "player"));
        Phone.press(-7);
        Phone.waitFor("the panel goes up and the menu answers", () -> !(Boolean) get(menu, "settingsOpen") && Phone.answers(menu));
    }

    @Test
    public void helpPanelTurnsElevenPagesRound() {
        GameScreen menu = Phone.menu();
        Phone.choose(menu, 4);
        Phone.waitFor("page 1 shows", () -> (Boolean) get(menu, "helpOpen") && get(menu, "panelTitle") != null
                && Game.instance.hud.transitionState == 3);
        // The help panel has 11 pages, and left from page 1 wraps to page 11, whose text is
        // helpTexts[10] wrapped at 150 pixels.
        assertEquals(11, ((Object[]) get(menu, "helpImages")).length);
        assertEquals(0, get(menu, "helpPage"));
        Phone.press(-3);
        Phone.waitFor("left turns round to page 11", () -> get(menu, "helpPage").equals(10));
        assertEquals(StringUtil.wrapText(Level.helpTexts[10], Config.font, 150, "~"), get(menu, "scrollLines"));
        Phone.press(-4);
        Phone.waitFor("right turns round to page 1", () -> get(menu, "helpPage").equals(0));
        // Holding down speeds the scroll to 5, and releasing it returns the speed to 1.
        Phone.hold(-2);
        assertEquals(5, get(menu, "scrollSpeed"));
        Phone.release(-2);
        assertEquals(1, get(menu, "scrollSpeed"));
        Phone.press(-7);
        Phone.waitFor("the panel closes", () -> !(Boolean) get(menu, "helpOpen") && Phone.answers(menu));
    }

    @Test
    public void aboutPanelScrollsAndCloses() {
        GameScreen menu = Phone.menu();
        Phone.choose(menu, 5);
        // The scroll value falls below 140 as the text moves.
        Phone.waitFor("the about text scrolls", () -> (Boolean) get(menu, "aboutOpen") && (Integer) get(menu, "aboutScroll") < 140);
        Phone.press(-7);
        Phone.waitFor("the panel closes", () -> !(Boolean) get(menu, "aboutOpen") && Phone.answers(menu));
    }

    @Test
    public void exitAsksAndNoGoesBackToTheMenu() {
        GameScreen menu = Phone.menu();
        Phone.choose(menu, 6);
        Phone.waitFor("the exit question", () -> Phone.screen() instanceof ExitScreen);
        // On the exit question, the left soft key returns to the menu.
        Phone.press(-6);
        Phone.waitFor("the menu answers again", () -> Phone.answers(menu));
    }

    @Test
    public void exitYesShowsMoreGamesWhereBothKeysEnd() {
        Phone.menu();
        Phone.get().destroyed = false;
        Phone.get().request = null;
        // Screen 9 is entered directly. A second right soft key press ends the MIDlet without a
        // platform request, while right then left soft key ends it after requesting the page.
        Game.instance.switchScreen(9);
        Phone.press(-7);
        Phone.press(-7);
        assertTrue(Phone.get().destroyed);
        assertNull(Phone.get().request);
        assertNull(Phone.screen());

        Phone.get().destroyed = false;
        Game.instance.switchScreen(9);
        Phone.press(-7);
        Phone.press(-6);
        assertTrue(Phone.get().destroyed);
        assertEquals("http://portal.example/go/jpgd", Phone.get().request);
        assertNull(Phone.screen());
    }
}
