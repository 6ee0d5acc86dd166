/*
 * Shows a start screen that waits for key -6 or -7 to choose a sound level, then hands over to
 * screen 2 on the next update.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Screen;

//开场界面类
public final class SplashScreen implements Screen {

    private Image[] images;
    private boolean done;
    private int[] bobOffsets = {0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1};
    private int frame;

    public SplashScreen() {
        try {
            images = new Image[4];
            images[0] = Image.createImage("/shengyin0.png");
            images[1] = Image.createImage("/shengyin1.png");
            images[2] = Image.createImage("/shengyin2.png");
            images[3] = Image.createImage("/shengyin3.png");
        } catch (Exception e) {
        }
        Game.instance.hud.transitionState = 1;
    }

    public final void handleKey(int keyCode) {
        // done makes the choice count only once; either key fetches the MusicPlayer instance, with
        // -6 setting volume 60 and -7 setting volume 0.
        if (!done) {
            switch (keyCode) {
                case -7: // 右软健
                    Game.instance.music = MusicPlayer.getInstance();
                    MusicPlayer.volumeLevel = 0; // Sound off
                    done = true;
                    break;
                case -6: // 左软健
                    Game.instance.music = MusicPlayer.getInstance();
                    MusicPlayer.volumeLevel = 60; // Sound on
                    done = true;
                    break;
            }
        }
    }

    public final void update() {
        if (!done) {
            return;
        } else {
            Game.instance.switchScreen(2);
        }
    }

    public final void paint(Graphics g) {
        // The two lower images bob in opposite directions by 0 to 3 pixels over the 12-frame cycle
        // of bobOffsets.
        g.drawImage(images[0], 120, 180, 33);
        g.drawImage(images[1], 120, 183, 17);
        // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, which pins these images to the two
        // bottom corners of the screen.
        g.drawImage(images[2], 1, (319 + bobOffsets[frame]), 36);
        g.drawImage(images[3], 239, (319 - bobOffsets[frame]), 40);
        frame++;
        if (frame >= bobOffsets.length) {
            frame = 0;
        }
    }
}
