/*
 * Shows a logo centred on a white 240×320 screen and ignores keys. On the 40th update it asks Game
 * to switch to screen 1, the sound choice.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Screen;

//标志界面类：显示标志一段时间后进入声音选择
public final class SplashScreen2 implements Screen {

    private Image logoImage;
    private int frame;

    public SplashScreen2() {
        try {
            logoImage = Image.createImage("/logo/logo.png");
        } catch (Exception e) {
        }
    }

    public final void handleKey(int keyCode) {
    }

    public final void update() {
        // 40 帧，约 2 秒
        if (++frame == 40) {
            // Testing with == rather than >= requests the switch once, even if update runs again
            // before the screen changes.
            Game.instance.switchScreen(1);
        }
    }

    public final void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(logoImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    }
}
