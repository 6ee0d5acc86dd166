/*
 * Shows a header image in a frame and scrolls wrapped text upward through a clipped band,
 * restarting from below once the last line has left. Keys change the scroll speed or set the
 * shared hud.transitionState to 2. update switches to screen 3 and sets the state back to 1 once
 * the HUD reports 0. paint both draws and advances the scroll and pulse counters, so their speed
 * follows the paint rate.
 */
package unnamed;

import J2ME.Screen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AboutScreen implements Screen
{

    private Image   frameImage;
    private Image   aboutImage;
    private String  aboutText        = "<开发商>~示例工作室~~<客服电话>~000-00000000~~<公司网站>~www.studio.example~~<客服邮箱>~support@studio.example";
    private int     pulseState;
    private int     pulseCounter;
    /**
     * 145 equals the clip band height, so the first line starts just below the band's bottom edge
     * at y 245.
     */
    private int     scrollY          = 145;
    private int     scrollSpeed      = 1;
    private Vector  lines;

    public AboutScreen()
    {
        try
        {
            frameImage = Image.createImage("/menu/kuang.png");
            aboutImage = Image.createImage("/menu/guanyu.png");
            Game.instance.hud.transitionState = 1;
        }
        catch(Exception e)
        {
        }

        // Wrap the about text, "~" marks line breaks
        lines = StringUtil.wrapText(aboutText, Config.font, 150, "~");
    }

    // Handle button actions

    public final void handleKey(int key)
    {
        switch(key)
        {
            case -6:
            case -7:
                // These codes set state 2; update reacts only when the HUD later reports 0.
                Game.instance.hud.transitionState = 2;
                break;            
                case -2:
                case 56:
                    // Speed up scrolling
                    scrollSpeed = 5;
                    return;
                // Code 1000 drops back to speed 1, so the fast speed lasts from a -2 or 56 press
                // until a 1000 arrives.
                case 1000:
                    // Restore normal scrolling speed
                    scrollSpeed = 1;
                    return;
        }
    }

    // Update logic per frame

    public final void update()
    {

        // When transition ends, go back to the game screen

        if (Game.instance.hud.transitionState == 0)
        {
            Game.instance.switchScreen(3);
            Game.instance.hud.transitionState = 1;
        }
    }

    // Draw the screen

    public final void paint(Graphics g)
    {

        // Draw background and frame

        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(frameImage, 120, 160, 3);
        g.drawImage(aboutImage, 120, 70, 17);

        // Draw scrolling text

        g.setClip(0, 100, 240, 145);
        g.setColor(0xffffff);

        for (int i = 0; i < lines.size(); i++)
        {
            // Lines sit lineHeight apart below y 100, all shifted by scrollY; the clip hides
            // whatever falls outside y 100 to 245.
            g.drawString((String) lines.elementAt(i), 45, 100 + (i * Config.lineHeight) + scrollY, 20);
        }

        // Scroll up and reset when finished

        if ( ( scrollY + ( lines.size() * Config.lineHeight ) ) > 0 )
        {
            // Example: with 8 lines of height 14, scrolling continues until scrollY reaches -112.
            // The last line's top is then at y 86, fully above the clip top at y 100, and scrollY
            // returns to 145.
            scrollY -= scrollSpeed;
        }

        else
        {
            scrollY = 145;
        }

        g.setClip(0, 0, 240, 320);

        // Animate pulse indicator

        if (pulseState == 0)
        {

            // The counter climbs to 4, holds one frame while the state flips, falls to 0, then
            // holds again before climbing.
            if (pulseCounter < 4)
            {
                pulseCounter ++;
            }

            else
            {
                pulseState = 1;
            }
        }

        else if (pulseState == 1)
        {

            if (pulseCounter > 0)
            {
                pulseCounter --;
            }

            else
            {
                pulseState = 0;
            }
        }

        // Draw transition effect

        Game.instance.hud.drawTransition(g, 0, 0);
        Game.instance.hud.drawTransition(g, 1, 1);
    }
}
