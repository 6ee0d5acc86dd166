/*
 * Acts as the singleton hub. The constructor publishes itself as Game.instance, attaches a canvas
 * to the MIDlet display and starts its thread, opens or creates the save store, builds the HUD and
 * shows screen 0. switchScreen maps integer codes to screens, creating each one and handing it to
 * the canvas. Some screens are cached and reused, while codes 3 and 7 release others by nulling
 * their fields. Screens reach shared services such as hud, music and worldScreen through
 * Game.instance.
 */
package unnamed;

import J2ME.GameCanvas;
import J2ME.MyMIDlet;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * 主游戏控制器，管理屏幕切换与存档。
 */
public final class Game
{
    public static Game instance = null;

    // Different screens
    private SplashScreen2    logoScreen;
    private SplashScreen     soundScreen;
    private StartScreen      startScreen;
    GameScreen      playScreen;
    private SettingsScreen   settingsScreen;
    private HelpScreen       helpScreen;
    private AboutScreen      aboutScreen;
    public Level      worldScreen;
    private ExitScreen     exitScreen;

    // Current game state
    public GameCanvas         canvas;
    private Display            display;
    MyMIDlet                midlet;
    public MusicPlayer music;
    public SaveStore recordFile;
    public GameHud hud;

    /**
     * @param imp the owning MIDlet
     */
    public Game(MyMIDlet imp)
    {
        // instance is published before any screen is built, since screen constructors read
        // Game.instance.hud and Game.instance.music.
        midlet = imp;
        // Set singleton instance
        instance = this;

        // Use the MIDlet's display
        if (display == null)
        {
            display = imp.m_display;
        }

        // Create canvas if missing
        if (canvas == null)
        {
            canvas = new GameCanvas();
            display.setCurrent(canvas);

            // Start game thread
            new Thread(canvas).start();
        }
        String RECORD_STORE_NAME = "SGZJ";
        // An existing store is opened as is. Otherwise any leftover is deleted, with errors
        // ignored, and a fresh store gets four records, each holding the single character "0".
        if (recordStoreExists(RECORD_STORE_NAME)) {
            recordFile = new SaveStore(RECORD_STORE_NAME);
        } else {
            // Create the save store with four "0" records
            try {
                RecordStore.deleteRecordStore(RECORD_STORE_NAME);
            } catch (RecordStoreException e) {
            }
            recordFile = new SaveStore(RECORD_STORE_NAME);
            byte[] data = "0".getBytes();
            recordFile.appendRecord(data, 0, data.length);
            recordFile.appendRecord(data, 0, data.length);
            recordFile.appendRecord(data, 0, data.length);
            recordFile.appendRecord(data, 0, data.length);
        }

        // RMS record IDs start at 1, so these read the first three of the four records.
        byte[] readData1 = recordFile.readRecord(1);
        String someRecord1 = new String(readData1, 0, readData1.length);
        someRecord1.equals("0");
        byte[] readData2 = recordFile.readRecord(2);
        String someRecord2 = new String(readData2, 0, readData2.length);
        someRecord2.equals("0");
        byte[] readData3 = recordFile.readRecord(3);
        String someRecord3 = new String(readData3, 0, readData3.length);
        someRecord3.equals("0");
        // Initialize game state
        hud = new GameHud();

        // Start with the logo screen
        switchScreen(0);
    }

    /**
     * Method to switch between different screens in the game
     * @param screenInt Integer code representing the screen to switch to
     */
    public final void switchScreen(int screenInt)
    {
        // Codes 0, 1 and 2 chain logo, sound splash and start screen, each releasing the previous
        // one; code 8 or any unlisted code changes nothing.
        switch (screenInt)
        {
            case 0:
                // Splash screen
                logoScreen = new SplashScreen2();
                canvas.setScreen(logoScreen);
                break;
            
            case 1:
                logoScreen = null;
                soundScreen = new SplashScreen();
                canvas.setScreen(soundScreen);
                break;
            
            case 2:
                // Load start screen and release the sound screen
                soundScreen = null;
                startScreen = new StartScreen();
                canvas.setScreen(startScreen);
                break;
            // Code 3 releases every other screen, worldScreen included, and builds GameScreen only
            // once, so music track 0 starts only on that first entry. music must already be set.
            case 3:
                logoScreen = null;
                soundScreen = null;
                startScreen   = null;
                worldScreen   = null;
                settingsScreen    = null;
                helpScreen    = null;
                aboutScreen   = null;

                // Load play screen and start background music
                if (playScreen == null)
                {
                    playScreen = new GameScreen();
                    instance.music.play(0);
                }

                canvas.setScreen(playScreen);
                break;
            
            // Help and about are cached, so returning shows the same instance, including the about
            // scroll position, until code 3 or 7 clears them.
            case 4:
                // 加载帮助界面
                if (helpScreen == null)
                    helpScreen = new HelpScreen();
                canvas.setScreen(helpScreen);
                break;

            case 5:
                // 加载关于界面
                if (aboutScreen == null)
                    aboutScreen = new AboutScreen();
                canvas.setScreen(aboutScreen);
                break;
            
            // Settings and exit are rebuilt on every entry, so their state, such as the arrow
            // animation, restarts.
            case 6:
                settingsScreen = new SettingsScreen();
                canvas.setScreen(settingsScreen);
                break;
            
            // Code 7 keeps the splash and start fields but drops the play screen, so the next code
            // 3 builds a new GameScreen and restarts music.
            case 7:
                // 加载世界画面
                playScreen     = null;
                settingsScreen     = null;
                helpScreen     = null;
                aboutScreen    = null;
                if (worldScreen == null)
                    worldScreen = new Level();
                canvas.setScreen(worldScreen);
                break;
                
            case 9:
                // Going to exit screen
                
                exitScreen      = new ExitScreen();
                canvas.setScreen(exitScreen);
                break;
        }
    }
// Checks if a record store with the given name exists; only a missing store counts as absent
    private static boolean recordStoreExists(String name) {
        // Opening with createIfNecessary false throws RecordStoreNotFoundException only for a
        // missing store. Any other exception counts as existing, so the constructor never deletes
        // a store it merely failed to open. finally closes a store that did open.
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, false);
        } catch (RecordStoreNotFoundException e) {
            return false;
        } catch (Exception e) {
            return true;
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ignored) {
                }
            }
        }
        return true;
    }
}
