/*
 * Level, SplashScreen2 and the other screens implement this to receive keys and frame ticks.
 */
package J2ME;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏界面接口，由 GameCanvas 驱动：按键、每帧更新、绘制。
 */
public interface Screen {
    void handleKey(int keyCode);

    void update();

    void paint(Graphics g);
}
