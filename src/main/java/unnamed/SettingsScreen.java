/*
 * Volume settings screen. Keys act only once the HUD transition state is 3, setting a direction
 * flag that update applies on every call until code 1000 clears it. update moves the shared
 * MusicPlayer.volumeLevel by 2 and applies it, stopping the music at 0 and replaying the current
 * track on rising to 2. Like the other menu screens, it switches to screen 3 when the HUD state
 * reaches 0. paint shows the level as a bar and a number and animates two arrows.
 */
package unnamed;

import J2ME.Screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SettingsScreen implements Screen
{
    private Image    frameImage;
    private Image    settingsImage;
    private Image    soundBarImage;
    private Image    adjustImage;
    private Image[]  arrowImages;
    /**
     * 0 means no change, 1 lower, 2 raise. The value is held across frames, so one press keeps
     * adjusting until a 1000 code arrives.
     */
    private int      selected;
    private int      arrowDir;
    private int      arrowOffset;

    public SettingsScreen()
    {
        try
        {
            arrowImages  = new Image[2];

            for (int i = 0; i < arrowImages.length; i = i + 1)
            {
                arrowImages[i] = Image.createImage("/kuaijie/jiantou" + i + ".png");
            }

            frameImage    = Image.createImage("/menu/kuang.png");
            settingsImage = Image.createImage("/menu/shezhi.png");
            soundBarImage = Image.createImage("/menu/shengyintiao.png");
            adjustImage   = Image.createImage("/menu/tiaozheng.png");

            Game.instance.hud.transitionState = 1;
        }
        catch(Exception e)
        {
        }
    }

    // Handle button actions

    public final void handleKey(int key)
    {
        // Input during the opening transition is dropped until the HUD reports state 3.
        if (Game.instance.hud.transitionState == 3)
        {
            switch (key)
            {
                case -7:
                case -6:
                    Game.instance.hud.transitionState = 2;
                    break;
                case -4:
                case 54:
                    selected = 2;
                    break;
                case -3:
                case 52:
                    selected = 1;
                    break;
                case 1000:
                    selected = 0;
                    break;
            }
        }
    }

    // Update logic per frame

    public final void update()
    {
        if (Game.instance.hud.transitionState == 0)
        {
            Game.instance.switchScreen(3);
            Game.instance.hud.transitionState = 1;
        }

        if (selected == 1)
        {
            if (MusicPlayer.volumeLevel > 0)
            {
                // Steps of 2 from an even level land exactly on 0 and 2, which both equality
                // checks depend on; a full 0 to 100 sweep takes 50 updates.
                MusicPlayer.volumeLevel -= 2;
                Game.instance.music.applyVolume();

                if (MusicPlayer.volumeLevel == 0)
                {
                    Game.instance.music.stop();
                }
            }
        }

        else if (selected == 2)
        {
            if (MusicPlayer.volumeLevel < 100)
            {
                MusicPlayer.volumeLevel += 2;

                if (MusicPlayer.volumeLevel == 2)
                {
                    // Reaching 0 stopped playback, so leaving silence replays the current track.
                    Game.instance.music.play(MusicPlayer.currentTrack);
                }

                Game.instance.music.applyVolume();
            }
        }
    }

    // Draw the screen

    public final void paint(Graphics g)
    {

        // Draw background and menu

        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(frameImage, 120, 160, 3);
        g.drawImage(settingsImage, 120, 70, 17);
        g.drawImage(adjustImage, 120, 130, 17);
        g.drawImage(soundBarImage, 120, 160, 17);

        // Draw arrows

        g.drawImage(arrowImages[0], 50 + arrowOffset, 170, 17);
        g.drawImage(arrowImages[1], 190 - arrowOffset, 170, 17);

        // Fill sound level bar and draw its value

        g.setColor(0xF6C827);
        // Bar width in pixels equals the level, so levels 0 to 100 fill from x 70 up to x 170.
        g.fillRect(70, 172, MusicPlayer.volumeLevel, 6);
        Game.instance.hud.drawMediumNumberRight(g, 120, 169, MusicPlayer.volumeLevel);
        g.drawImage(Game.instance.hud.mediumDigits[11], 120, 169, 20);

        // Animate arrows

        if (arrowDir == 0)
        {
            // arrowOffset bounces between 0 and 4, moving the left arrow right and the right arrow
            // left by the same amount.
            if (arrowOffset < 4)
            {
                arrowOffset ++;
            }

            else
            {
                arrowDir = 1;
            }
        }

        else if (arrowDir == 1)
        {
            if (arrowOffset > 0)
            {
                arrowOffset --;
            }

            else
            {
                arrowDir = 0;
            }
        }

        // Draw transition effects

        Game.instance.hud.drawTransition(g, 0, 0);
        Game.instance.hud.drawTransition(g, 1, 1);
    }
}
