/*
 * Runs the game loop on a full-screen 240x320 canvas. run repeatedly updates the current screen,
 * requests a repaint and sleeps so each frame takes about Config.frameMillis. paint fills the
 * background, lets the screen draw, and covers everything with a pause prompt while the canvas is
 * hidden or resuming. hideNotify stops the music and halts the loop; the next nonzero key press
 * clears the prompt and replays the current track.
 */
package J2ME;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.Config;
import unnamed.Game;
import unnamed.MusicPlayer;

public final class GameCanvas extends Canvas implements Runnable {
    private boolean running = true; // 线程运行标志
    /**
     * Volatile because the lifecycle and key callbacks write it while the run thread reads it.
     */
    private volatile boolean paused = false; // 暂停标志

    private long frameStartTime = 0;
    private long frameEndTime = 0;
    private long frameElapsed = 0;
    private long sleepTime = 0;

    private Screen screen;
    /**
     * setScreen(null) keeps the old reference but switches off painting, key handling and updates.
     */
    private boolean hasScreen;

    /**
     * Set by hideNotify and cleared only by a nonzero key press; while set, update is skipped and
     * the overlay is drawn.
     */
    private boolean showingPauseHint;

    public GameCanvas() {
        setFullScreenMode(true);
    }

    public final synchronized void setScreen(Screen screen) {
        if (screen != null) {
            this.screen = screen;
            hasScreen = true;
        } else {
            hasScreen = false;
        }
    }

    protected final void paint(Graphics g) {
        if (hasScreen) {
            g.setColor(0x423331);
            g.fillRect(0, 0, 240, 320);

            g.setFont(Config.font);

            screen.paint(g);

            if (showingPauseHint) {
                // The clip is reset to the full screen so the overlay covers the whole display
                // whatever clip screen.paint left.
                g.setClip(0, 0, 240, 320);
                g.setColor(0x000000);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0xffffff);
                g.drawString("按任意键继续游戏", 240 / 2, 260 / 2, Graphics.HCENTER | Graphics.TOP);
            }
        }
    }

    protected final void keyPressed(int keys) {
        if (hasScreen) {
            if (showingPauseHint) {
                // 任意键继续
                if (keys != 0) {
                    paused = false;
                    showingPauseHint = false;
                    
                    // 重新启动音乐（hideNotify 中已停止）
                    Game.instance.music = MusicPlayer.getInstance();
                    Game.instance.music.play(Game.instance.music.currentTrackId);
                }
                // The resume key is consumed so the screen never receives it.
                return; // 阻止按键继续传递
            }
            screen.handleKey(keys);
        }
    }

    protected final void keyReleased(int keys) {
        if (hasScreen) {
            // Any release is reported to the screen as key code 1000, whichever key was let go.
            screen.handleKey(1000);
        }
    }

    public final void pointerPressed(int x, int y) {
    }
    public final void pointerReleased(int x, int y) {
    }
    public final void run() {
        while (running) {
            try {
                if (!paused) {
                    frameStartTime = System.currentTimeMillis();
                    if (hasScreen) {
                        if (!showingPauseHint) {
                            screen.update();
                        }
                    }
                    // 描画
                    if (running && isShown()) {
                        repaint();
                    }

                    // 帧率控制
                    frameEndTime = System.currentTimeMillis();
                    frameElapsed = frameEndTime - frameStartTime;
                    sleepTime = Config.frameMillis - frameElapsed;
                    // The sleep never drops below 3 ms. With frameMillis 50, a 48 ms frame gives 2
                    // and a 60 ms frame gives -10; both become 3.
                    if (sleepTime < 3L) {
                        sleepTime = 3L;
                    }
                    Thread.sleep(sleepTime);
                } // if (!paused)
            } catch (Exception e) {
                // Exceptions are logged and the loop goes on with the next frame.
                System.out.println(this.getClass().getName());
                e.printStackTrace();
            }
        }
    }

    protected final void hideNotify() {
        showingPauseHint = true; // 显示提示并暂停
        repaint();
        paused = true;
        if (Game.instance.music != null) {
            Game.instance.music.stop();
        }
    }

    protected final void showNotify() {
        // showingPauseHint stays set, so frames are drawn but the screen is not updated until a
        // key is pressed.
        paused = false; // 继续主循环
    }
}
