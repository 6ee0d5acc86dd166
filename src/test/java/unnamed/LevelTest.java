/*
 * Drives the battle screen through the phone harness, stepping frames by hand while the game
 * thread is paused. Each test calls battle. It opens the menu, pauses, resets the shared state,
 * sets the stage, switches to screen 7 and presses fire until the level's private step field reads
 * 1. Helpers read private fields by name through Phone.get, send each key code followed by code
 * 1000, and move the build cursor one cell per key. The state lives in Game.instance and its hud,
 * so every test resets it before changing coins, score, lives or unlock flags.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

import J2ME.Phone;

/**
 * The battle as the game creates it from the menu. The game thread is paused as the phone pauses
 * it, and each test steps the battle frame by frame and presses its keys.
 */
public class LevelTest {

    /**
     * Codes passed to handleKey. The tests also use the digit codes 50, 52, 54 and 56, which move
     * the cursor up, left, right and down.
     */
    private static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, MENU = -7;

    /**
     * Set by battle and read by every helper, so a helper is only valid after battle or the same
     * setup has run.
     */
    private GameState state;
    private Level level;

    /** A new battle at a stage, past its story. */
    private Level battle(int stage) {
        Phone.menu();
        // While paused, time advances only through Phone.frame, so the frame counts in the tests
        // are exact.
        Phone.pause();
        state = Game.instance.hud.state;
        // Earlier tests leave coins, flags and the stage changed in the shared state, so it is
        // reset before the stage is chosen.
        state.resetState();
        state.stage = stage;
        Game.instance.switchScreen(7);
        level = Game.instance.worldScreen;
        assertSame(level, Phone.screen());
        // Step 0 is the story; fire pages through it. The bound of 10 stops a test from spinning
        // if the story never ends, and the assert below then fails instead.
        for (int i = 0; i < 10 && (Integer) Phone.get(level, "step") == 0; i++) {
            key(FIRE);
        }
        assertEquals(1, Phone.get(level, "step"));
        return level;
    }

    private void key(int code) {
        // Every press sends the key code and then code 1000, so two presses of the same key arrive
        // as separate handleKey pairs.
        level.handleKey(code);
        level.handleKey(1000);
    }

    private void frames(int n) {
        for (int i = 0; i < n; i++) {
            Phone.frame();
        }
    }

    private void moveTo(int col, int row) {
        // Columns are matched first, then rows, reading the cursor again after each key because
        // one key moves it by one cell.
        while ((Integer) Phone.get(level, "cursorCol") != col) {
            key((Integer) Phone.get(level, "cursorCol") < col ? RIGHT : LEFT);
        }
        while ((Integer) Phone.get(level, "cursorRow") != row) {
            key((Integer) Phone.get(level, "cursorRow") < row ? DOWN : UP);
        }
    }

    /** Builds tower type t at a build spot with the build panel. */
    private Entity build(int col, int row, int t) {
        moveTo(col, row);
        // The first fire opens the build panel. Right then cycles selectedTower until it equals t,
        // and the second fire places the tower, which is appended to entities.
        key(FIRE);
        while (state.selectedTower != t) {
            key(RIGHT);
        }
        int count = level.entities.size();
        key(FIRE);
        assertEquals(count + 1, level.entities.size());
        return (Entity) level.entities.lastElement();
    }

    private int tip() {
        // The tip code is read before fire closes it. The tests expect 0 off a build spot, 1 for
        // too few coins, 3 for a full tower, 4 for a skill confirmation, 5 for too little score
        // and 6 for a learned skill.
        int tip = (Integer) Phone.get(level, "tip");
        key(FIRE);
        return tip;
    }

    private Enemy enemy(int i) {
        return (Enemy) level.enemies.elementAt(i);
    }

    private boolean anyHurt() {
        // Returns true as soon as any enemy has less health than its maximum. An empty enemy list
        // gives false.
        for (int i = 0; i < level.enemies.size(); i++) {
            if (enemy(i).health < enemy(i).maxHealth) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void entersWithTheMapHudAndStoryThenPlaysTheStageTrack() {
        Phone.menu();
        Phone.pause();
        state = Game.instance.hud.state;
        state.resetState();
        // The volume is nonzero only while the screen switches, and the assert below checks that
        // track 2 was chosen for the stage.
        MusicPlayer.volumeLevel = 60;
        Game.instance.switchScreen(7);
        MusicPlayer.volumeLevel = 0;
        level = Game.instance.worldScreen;
        assertEquals(2, MusicPlayer.currentTrack);
        // The map is 360 by 420 pixels, that is 12 by 14 cells of 30 pixels. This matches cursor
        // columns 0 to 11 and rows 0 to 13 in the cursor test.
        assertEquals(360, state.mapWidthCells);
        assertEquals(420, state.mapHeightCells);
        assertEquals(100, state.coins);
        assertEquals(30, state.lives);
        assertNotNull(level.shadowImage);
        frames(40);
        assertEquals("no enemy comes during the story", 0, level.enemies.size());
        key(LEFT);
        // The cursor starts at column 9, and LEFT during the story leaves it there.
        assertEquals("the story takes no cursor key", 9, Phone.get(level, "cursorCol"));
        for (int i = 0; i < 10 && (Integer) Phone.get(level, "step") == 0; i++) {
            key(FIRE);
        }
        assertEquals(1, Phone.get(level, "step"));
        assertArrayEquals(new String[] {"a", "b"}, StringUtil.split("a::b", "::"));
        // The first enemy of wave 0 appears after exactly waveSpawnDelays[0][0] frames.
        frames(state.waveSpawnDelays[0][0]);
        assertEquals(1, level.enemies.size());
    }

    @Test
    public void cursorMovesAndTheViewFollowsWithinTheMap() {
        battle(0);
        for (int i = 0; i < 12; i++) {
            // The twelfth press is ignored: the column stops at 11, the last of the 12. The camera
            // reaches 120, which is the map width 360 less 240.
            key(54);
        }
        assertEquals(11, Phone.get(level, "cursorCol"));
        assertEquals(120, state.cameraX);
        for (int i = 0; i < 14; i++) {
            key(56);
        }
        // Likewise the row stops at 13 and cameraY at 100, which is the map height 420 less 320.
        assertEquals(13, Phone.get(level, "cursorRow"));
        assertEquals(100, state.cameraY);
        for (int i = 0; i < 14; i++) {
            // Fourteen pairs of left and up bring both the cursor and the camera back to zero,
            // with no overshoot below it.
            key(52);
            key(50);
        }
        assertEquals(0, Phone.get(level, "cursorCol"));
        assertEquals(0, state.cameraX);
        assertEquals(0, state.cameraY);
    }

    @Test
    public void buildsEachTowerOnABuildSpotPaidFromCoins() {
        battle(0);
        state.coins = 1000;
        // Five build spots, one for each tower type. kinds[t] is the entity class that type t
        // creates.
        int[][] spots = {{3, 11}, {4, 10}, {4, 7}, {6, 7}, {7, 5}};
        Class[] kinds = {Turret.class, Animation.class, Walker.class, Renderer.class, Shot.class};
        for (int t = 0; t < 5; t++) {
            int coins = state.coins;
            Entity e = build(spots[t][0], spots[t][1], t);
            assertSame(kinds[t], e.getClass());
            assertEquals(coins - state.towerCosts[t], state.coins);
            // For a new tower, moveState holds its type, height its reach and width its damage,
            // both at level 0. The position is the cell centre, so for (3, 11) it is 3*30+15 = 105
            // and 11*30+15 = 345.
            assertEquals(t, e.moveState);
            assertEquals(spots[t][0] * 30 + 15, e.posX);
            assertEquals(spots[t][1] * 30 + 15, e.posY);
            assertEquals(state.towerReaches[t][0], e.height);
            assertEquals(state.towerDamages[t][0], e.width);
        }
        Entity first = (Entity) level.entities.firstElement();
        // A new tower shows state 7, the build effect, and within 10 frames it is back at state 0.
        assertEquals("the build effect plays first", 7, first.state);
        frames(10);
        assertEquals("then the tower works", 0, first.state);

        // (3, 12) is not a build spot: fire shows tip 0 and builds nothing.
        moveTo(3, 12);
        key(FIRE);
        assertEquals("off a build spot", 0, tip());
        // With cost4 - 1 coins, a type 0 tower at (7, 3) is still affordable. After it is paid
        // for, type 4 is not, so the last fire shows tip 1, adds no entity and takes no coins.
        state.coins = state.towerCosts[4] - 1;
        build(7, 3, 0);
        int count = level.entities.size();
        moveTo(9, 2);
        key(FIRE);
        // From the panel's current selection, left cycles down to type 4.
        while (state.selectedTower != 4) {
            key(LEFT);
        }
        key(FIRE);
        assertEquals("too few coins", 1, tip());
        assertEquals(count, level.entities.size());
        assertEquals(state.towerCosts[4] - 1 - state.towerCosts[0], state.coins);
    }

    @Test
    public void upgradesTwiceForCoinsThenIsFull() {
        battle(0);
        Entity e = build(3, 11, 1);
        // After build the cursor is still on the tower, so fire upgrades it. With exactly
        // upgradeCosts[1][1] coins, the upgrade leaves 0. actionState is the level, and reach and
        // damage come from the same row of the tables.
        state.coins = state.upgradeCosts[1][1];
        key(FIRE);
        assertEquals(1, e.actionState);
        assertEquals(0, state.coins);
        assertEquals(state.towerReaches[1][1], e.height);
        assertEquals(state.towerDamages[1][1], e.width);
        // One coin short shows tip 1 and keeps level 1. One more coin is enough for level 2.
        state.coins = state.upgradeCosts[1][2] - 1;
        key(FIRE);
        assertEquals("too few coins", 1, tip());
        assertEquals(1, e.actionState);
        state.coins++;
        key(FIRE);
        assertEquals(2, e.actionState);
        assertEquals(state.towerReaches[1][2], e.height);
        state.coins = 500;
        // Level 2 is the top level: fire shows tip 3 and the 500 coins are untouched.
        key(FIRE);
        assertEquals("full at level 2", 3, tip());
        assertEquals(500, state.coins);
        assertEquals(2, e.actionState);
    }

    @Test
    public void wavesComeAsTheTablesSayAndTheNextWaitsForTheLast() {
        battle(0);
        int interval = state.waveSpawnDelays[0][0];
        int count = state.waveEnemyCounts[0][0];
        // Enemy i of the wave appears at frame interval*(i+1), so after interval*count - 1 frames
        // one is still missing.
        frames(interval * count - 1);
        assertEquals(count - 1, level.enemies.size());
        frames(interval * 3);
        assertEquals(count, level.enemies.size());
        assertEquals(state.waveEnemyHealth[0][0], enemy(0).maxHealth);
        assertEquals(state.waveEnemyHealth[0][0], enemy(0).health);
        // Enemies enter from the bottom of the map and walk up, so posY drops below the map height
        // of 420.
        assertTrue("enemies walk the road in from the bottom", enemy(0).posY < state.mapHeightCells);
        for (int i = 1; i < count; i++) {
            enemy(i).takeDamage(10000);
        }
        frames(20);
        // Wave 0 does not advance while one enemy of it is alive, even after all others are dead.
        assertEquals("the next wave waits for the last enemy", 0, state.waveNumber);
        enemy(0).takeDamage(10000);
        frames(10);
        assertEquals(1, state.waveNumber);
        // Wave 1 brings four enemies within four of its intervals. They have their own health, and
        // their sprite sheets alternate between enemy types 0 and 1.
        frames(state.waveSpawnDelays[0][1] * 4 + 1);
        Sprite[] kinds = (Sprite[]) Phone.get(level, "enemySprites");
        for (int i = 0; i < 4; i++) {
            Enemy e = enemy(count + i);
            assertEquals(state.waveEnemyHealth[0][1], e.health);
            assertSame("types 0 and 1 take turns", Phone.get(kinds[i % 2], "sheet"), Phone.get(e.bodySprite, "sheet"));
        }
    }

    @Test
    public void eachTowerTypeAttacksPassingEnemies() {
        for (int t = 0; t < 5; t++) {
            // Each tower type gets a fresh battle, so towers from the previous type do not help.
            battle(0);
            state.coins = 1000;
            Entity e = build(3, 11, t);
            // Type 3 does no damage: its width, the damage field, is asserted to be 0. It is
            // detected through the type 0 tower built beside it at (4, 10), whose effectCount
            // rises.
            Entity beside = t == 3 ? build(4, 10, 0) : null;
            boolean done = false;
            // Up to 600 frames for the first enemies to come into reach.
            for (int i = 0; i < 600 && !done; i++) {
                frames(1);
                done = t == 3 ? beside.effectCount > 0 : anyHurt();
            }
            assertTrue("tower type " + t + " works", done);
            if (t == 3) {
                assertEquals(0, e.width);
            }
        }
    }

    @Test
    public void killsPayCoinsAndScoreAndSkill7SometimesDoublesThem() {
        battle(0);
        frames(state.waveSpawnDelays[0][0] * 2);
        enemy(0).takeDamage(10000);
        // deadFlag reaches 2 a few frames after the fatal hit, once the kill is paid out.
        for (int i = 0; i < 20 && enemy(0).deadFlag != 2; i++) {
            frames(1);
        }
        // A kill pays its wave's enemy health both as coins and as score. Here the 100 starting
        // coins become 100 + pay.
        int pay = state.waveEnemyHealth[0][0];
        assertEquals(2, enemy(0).deadFlag);
        assertEquals(100 + pay, state.coins);
        assertEquals(pay, state.score);
        assertEquals(1, state.killCount);

        state.unlockFlags[7] = 1;
        // With skill 7 learned and nextInt forced to 0, the random roll always succeeds. The
        // second kill then adds 2*pay to score, giving 3*pay in all. The real Random is restored
        // afterwards for later tests.
        Game.instance.hud.random = new Random() {
            public int nextInt() {
                return 0;
            }
        };
        enemy(1).takeDamage(10000);
        frames(20);
        Game.instance.hud.random = new Random();
        assertEquals(3 * pay, state.score);
    }

    @Test
    public void escapesCostLivesAndNoLivesLosesWithoutSaving() {
        battle(0);
        state.lives = 2;
        // With no towers, each enemy walks off the top of the map. The first escape takes one life
        // and marks the enemy dead with deadFlag 2.
        for (int i = 0; i < 3000 && state.lives == 2; i++) {
            frames(1);
        }
        assertEquals(1, state.lives);
        assertEquals(2, enemy(0).deadFlag);
        assertTrue(enemy(0).posY < 0);
        for (int i = 0; i < 3000 && !state.gameOver; i++) {
            frames(1);
        }
        assertTrue(state.gameOver);
        assertEquals(0, state.lives);
        // Losing writes nothing: record 1 still holds "0". Fire then returns to the menu screen.
        assertEquals("0", new String(Game.instance.recordFile.readRecord(1)));
        key(FIRE);
        frames(1);
        assertTrue(Phone.screen() instanceof GameScreen);
    }

    @Test
    public void clearingTheStageSavesTheNextForContinueAlsoAfterARestart() {
        battle(0);
        // Skill 0 adds 10 lives (30 to 40, as the skills test also shows). With no escape, 40
        // remain at the end.
        state.unlockFlags[0] = 1;
        // towers on the spots beside the road as the coins come, and only their attacks
        int[][] spots = {{3, 11}, {4, 10}, {4, 7}, {3, 6}, {6, 7}, {7, 5}, {7, 3}, {9, 2}};
        int built = 0;
        // Up to 20000 frames while the battle runs. A type 0 tower is built on the next spot
        // whenever the coins allow, until all 8 spots are used.
        for (int i = 0; i < 20000 && (Integer) Phone.get(level, "step") == 1; i++) {
            if (built < spots.length && state.coins >= state.towerCosts[0]) {
                build(spots[built][0], spots[built++][1], 0);
            }
            frames(1);
        }
        // Step 2 is the cleared stage, and the stage index has moved on to 1.
        assertEquals(2, Phone.get(level, "step"));
        assertFalse(state.gameOver);
        assertEquals(1, state.stage);
        assertEquals(40, state.lives);
        key(FIRE);
        frames(1);
        assertTrue(Phone.screen() instanceof GameScreen);

        // the game starts again: its state comes from the save store
        Game.instance.hud = new GameHud();
        GameScreen.hasSaveData = false;
        GameScreen menu = Phone.menu();
        assertTrue(GameScreen.hasSaveData);
        assertEquals(1, Game.instance.hud.state.stage);
        // Menu item 1 continues from the save and opens the battle at stage index 1, with the
        // learned skill restored.
        Phone.choose(menu, 1);
        Phone.waitFor("the battle of stage 2", () -> Phone.screen() instanceof Level);
        assertEquals(1, Game.instance.hud.state.stage);
        assertEquals(1, Game.instance.hud.state.unlockFlags[0]);
        // Record 1 is set back to "0" and the flag cleared, so later tests start without save
        // data.
        Game.instance.recordFile.writeRecord(1, "0".getBytes(), 0, 1);
        GameScreen.hasSaveData = false;
    }

    @Test
    public void pauseMenuStopsEnemiesResumesAndGoesBackToTheMenu() {
        battle(0);
        frames(state.waveSpawnDelays[0][0] * 2);
        // The menu key pauses: for 30 frames no enemy moves and none spawns. Fire resumes, and the
        // enemies walk up again.
        key(MENU);
        assertTrue(level.paused);
        int y = enemy(0).posY;
        int count = level.enemies.size();
        frames(30);
        assertEquals(y, enemy(0).posY);
        assertEquals(count, level.enemies.size());
        key(FIRE);
        assertFalse(level.paused);
        frames(5);
        assertTrue(enemy(0).posY < y);
        key(MENU);
        // The third pause menu item goes back to the menu screen.
        key(DOWN);
        key(DOWN);
        key(FIRE);
        frames(1);
        assertTrue(Phone.screen() instanceof GameScreen);
    }

    @Test
    public void skillsAreLearnedWithScoreOnceEach() {
        battle(0);
        key(MENU);
        key(DOWN);
        // The second pause menu item opens the skill menu, menuState 2.
        key(FIRE);
        assertEquals(2, level.menuState);
        key(FIRE);
        assertEquals("too little score", 5, tip());
        assertEquals(0, state.unlockFlags[0]);
        state.score = 1000;
        // With enough score, the first fire only asks for confirmation (tip 4). Menu cancels it.
        // Fire then closes the cancel and fires again to confirm.
        key(FIRE);
        assertEquals(4, Phone.get(level, "tip"));
        key(MENU);
        assertEquals("any other key does not learn", 0, state.unlockFlags[0]);
        key(FIRE);
        key(FIRE);
        assertEquals(1, state.unlockFlags[0]);
        assertEquals(1000 - state.skillCosts[0], state.score);
        assertEquals(40, state.lives);
        key(FIRE);
        assertEquals("learned already", 6, tip());
        assertEquals(1000 - state.skillCosts[0], state.score);
        // Skill 1 lowers tower costs, here to 27 for type 0 and 108 for type 4.
        key(RIGHT);
        key(FIRE);
        key(FIRE);
        assertEquals(1, state.unlockFlags[1]);
        assertEquals(27, state.towerCosts[0]);
        assertEquals(108, state.towerCosts[4]);
        // From skill 2, two presses of left reach skill 8 (index 7), so the selection wraps
        // around.
        key(LEFT);
        key(LEFT);
        key(FIRE);
        key(FIRE);
        assertEquals("left turns round to skill 8", 1, state.unlockFlags[7]);
        // Menu leaves the skill menu for the pause menu, menuState 1.
        key(MENU);
        assertEquals(1, level.menuState);
    }

    @Test
    public void leavesAndSnowDriftOverTheBattle() {
        battle(0);
        // The hud's snowflake array is read directly, so its moving y values are seen frame by
        // frame.
        int[][] flakes = (int[][]) Phone.get(Game.instance.hud, "snowflakes");
        int y = flakes[0][1];
        frames(1);
        assertTrue(flakes[0][1] != y);
        // Stage index 2 loads a snow image.
        battle(2);
        frames(1);
        assertNotNull("snow on the third map", Phone.get(Game.instance.hud, "snowImage"));
    }
}
