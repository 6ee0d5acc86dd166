/*
 * Title screen that starts music track 0 and then runs entirely from paint. state moves from -2 to
 * -1 on the second paint, and a blinking notice waits for a key. A key press starts a count of
 * paints that flashes white, swaps the notice for a loading image at 10 and switches to screen 3
 * at 20.
 */
package unnamed;

import J2ME.Screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StartScreen implements Screen
{

    // Internal state

    private Image   logoImage;
    private Image   titleImage;
    private Image   noticeImage;
    private Image   loadingImage;
    private int     frameCount;
    /**
     * -2 before the first painted frame, -1 while waiting for a key, then 0 and up counting paints
     * after the key.
     */
    private int     state      = -2;
    /**
     * Static, so it stays true for any later StartScreen, which then shows the loading image at
     * once.
     */
    public static boolean finished;

    public StartScreen()
    {
        Game.instance.music.play(0);
        try
        {
            logoImage = Image.createImage("/start.png");
            titleImage = Image.createImage("/menu/biaoti.png");
            noticeImage = Image.createImage("/renyijian.png");
            loadingImage = Image.createImage("/loading/duqu.png");
        }
        catch(Exception e)
        {
        }
    }

    // Any key press while waiting starts the exit sequence

    public final void handleKey(int key)
    {
        if(key == 1000)
        {
            return;
        }
        // Only the waiting state reacts; presses during state -2 or after the count has begun are
        // ignored.
        if(state == -1)
        {
            state = 0;
        }
    }

    public final void update()
    {

    }

    public final void paint(Graphics graphics)
    {

        // Draw splash logo and title
        graphics.drawImage(logoImage, 0, 0, 20);
        graphics.drawImage(titleImage, 120, 0, 17);
        if (frameCount == 1) {
            state = -1;
        }
        if (frameCount>= 1) {
            if (state < 0)
            {
                // Blink the notice while waiting for a key
                if(frameCount % 10 < 5)
                {
                    // Visible on 5 paints out of every 10.
                    graphics.drawImage(noticeImage, 120, 293, 17);
                }
            }
            else if(state % 2 == 0)
            {
                // Among even states only 0 is below 2, so the white fill lasts a single paint.
                if(state < 2)
                {
                    graphics.setColor(0xffffff);
                    graphics.fillRect(0, 0, 240, 320);
                }
                if(!finished)
                {
                    graphics.drawImage(noticeImage, 120, 293, 17);
                }
                if (state == 10)
                {
                    finished = true;
                }
                if(state >= 20)
                {
                    Game.instance.switchScreen(3);
                }
            }
            if(finished)
            {
                graphics.drawImage(loadingImage, 120, 293, 17);
            }
        }
        if (state > -1)
        {
            state++;
        }
        frameCount++;
    }
}
