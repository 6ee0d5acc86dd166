package J2ME;

import java.io.InputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Assert;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

import unnamed.Game;
import unnamed.GameScreen;
import unnamed.SplashScreen;
import unnamed.StartScreen;

/**
 * Test helper: runs the game in MicroEmulator without a window, presses keys on its canvas as the
 * phone does and waits for what the game thread does. It stands between the game and MicroEmulator
 * so that a test sees the platform requests and the end of the MIDlet; the emulator keeps running.
 */
public final class Phone implements MicroEmulator {
    private static Phone phone;

    private final MicroEmulator host;
    private final MIDletContext context;
    public String request;
    public boolean destroyed;

    private Phone(MicroEmulator host, MIDletContext context) {
        this.host = host;
        this.context = context;
    }

    /** Starts J2ME.MyMIDlet once per test JVM, in memory RMS, and returns it. */
    public static synchronized MyMIDlet start() {
        if (phone == null) {
            Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "J2ME.MyMIDlet"});
            waitFor("the MIDlet starts", () -> Game.instance != null && MIDletBridge.getCurrentMIDlet() instanceof MyMIDlet);
            phone = new Phone(MIDletBridge.getMicroEmulator(), MIDletBridge.getMIDletContext(MIDletBridge.getCurrentMIDlet()));
            MIDletBridge.setMicroEmulator(phone);
        }
        return (MyMIDlet) phone.context.getMIDlet();
    }

    public static Phone get() {
        start();
        return phone;
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.holds()) {
                if (System.currentTimeMillis() > end) {
                    Assert.fail("timed out waiting until " + what);
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A key pressed and released on the game's canvas. */
    public static void press(int key) {
        Game.instance.canvas.keyPressed(key);
        Game.instance.canvas.keyReleased(key);
    }

    /** A key pressed and held. */
    public static void hold(int key) {
        Game.instance.canvas.keyPressed(key);
    }

    public static void release(int key) {
        Game.instance.canvas.keyReleased(key);
    }

    /** The screen the canvas drives, or null when it has none. */
    public static Screen screen() {
        return (Boolean) get(Game.instance.canvas, "hasScreen") ? (Screen) get(Game.instance.canvas, "screen") : null;
    }

    /**
     * A fresh main menu, as the game makes it when it comes back from the battle, once it answers
     * keys. The first time, the sound choice is answered with sound off.
     */
    public static GameScreen menu() {
        MyMIDlet midlet = start();
        if (Game.instance.music == null) {
            waitFor("the sound choice", () -> screen() instanceof SplashScreen);
            press(-7);
            waitFor("the title", () -> screen() instanceof StartScreen);
        }
        // a MIDlet that a test has ended is taken up again
        MIDletBridge.registerMIDletContext(phone.context);
        set(Game.instance, "playScreen", null);
        Game.instance.switchScreen(3);
        if ((Boolean) get(Game.instance.canvas, "showingPauseHint")) {
            // a test paused the game: the phone shows it again and a key resumes it
            midlet.startApp();
            waitFor("a key resumes the game", () -> {
                press(-5);
                Thread.sleep(50);
                return !(Boolean) get(Game.instance.canvas, "showingPauseHint");
            });
        }
        GameScreen menu = (GameScreen) screen();
        waitFor("the menu answers keys", () -> answers(menu));
        return menu;
    }

    public static boolean answers(GameScreen menu) {
        int[] offsets = (int[]) get(menu, "menuOffsets");
        return screen() == menu && Game.instance.hud.transitionState == 3 && (Integer) get(menu, "introStep") == 3
                && offsets[(Integer) get(menu, "menuCursor")] >= 10;
    }

    /** Moves the menu's cursor right onto an item and confirms it with the left soft key. */
    public static void choose(GameScreen menu, int item) {
        while ((Integer) get(menu, "menuIndex") != item) {
            press(-4);
            waitFor("the item under the cursor rises", () -> answers(menu) && get(menu, "menuIndex").equals(get(menu, "menuCursor")));
        }
        press(-6);
    }

    /** Stops the game thread as the phone does when it pauses the MIDlet, so a test can step it. */
    public static void pause() {
        start().pauseApp();
        try {
            Thread.sleep(150);
        } catch (InterruptedException e) {
        }
    }

    /** One frame as GameCanvas.run gives it: update, then paint the screen the canvas drives then. */
    public static void frame() {
        screen().update();
        Graphics g = Image.createImage(240, 320).getGraphics();
        g.setFont(unnamed.Config.font);
        screen().paint(g);
    }

    public static Object get(Object owner, String name) {
        try {
            Field f = field(owner.getClass(), name);
            return f.get(owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void set(Object owner, String name, Object value) {
        try {
            field(owner.getClass(), name).set(owner, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class c, String name) throws NoSuchFieldException {
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
                c = c.getSuperclass();
            }
        }
    }

    public RecordStoreManager getRecordStoreManager() {
        return host.getRecordStoreManager();
    }

    public Launcher getLauncher() {
        return host.getLauncher();
    }

    public String getAppProperty(String key) {
        return host.getAppProperty(key);
    }

    public InputStream getResourceAsStream(String name) {
        return host.getResourceAsStream(name);
    }

    public void notifyDestroyed(MIDletContext midletContext) {
        destroyed = true;
    }

    public void destroyMIDletContext(MIDletContext midletContext) {
        destroyed = true;
    }

    public int checkPermission(String permission) {
        return host.checkPermission(permission);
    }

    public boolean platformRequest(String url) {
        request = url;
        return false;
    }
}
