/*
 * Shows a paged help viewer in which each page pairs one of eleven help images with text from
 * Level.helpTexts, wrapped to 150 pixels and scrolled upward in a clipped band. handleKey changes
 * the page or the scroll speed, and exit keys set the shared HUD transitionState to 2. update
 * waits until that state reads 0, then switches to screen 3. paint draws the page every frame and
 * also advances the scroll and the arrow sway.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Screen;

public final class HelpScreen implements Screen {

    private Image frameImage;
    private Image titleImage;
    private Image[] arrowImages;
    private Image[] helpImages;
    private int slideDir;
    private int slideOffset;
    private int pageIndex;
    private int scrollY = 120;
    private int scrollStep = 1;
    private Vector pageLines;

    public HelpScreen() {
        try {
            this.arrowImages = new Image[2];
            for (int i = 0; i < this.arrowImages.length; ++i) {
                this.arrowImages[i] = Image.createImage("/kuaijie/jiantou" + i + ".png");
            }
            // The image count sets the number of pages, so Level.helpTexts must have at least
            // eleven entries.
            this.helpImages = new Image[11];
            for (int j = 0; j < this.helpImages.length; ++j) {
                this.helpImages[j] = Image.createImage("/help/help" + j + ".png");
            }
            this.frameImage = Image.createImage("/menu/kuang.png");
            this.titleImage = Image.createImage("/menu/bangzhu.png");
            Game.instance.hud.transitionState = 1;
        } catch (Exception ex) {
        }
        this.pageLines = StringUtil.wrapText(Level.helpTexts[this.pageIndex], Config.font, 150, "~");
    }

    public final void handleKey(int key) {
        switch (key) {
            case -7:
            case -6: {
                Game.instance.hud.transitionState = 2;
                return;
            }
            case -4:
            case 54: {
                // Paging wraps in both directions: next from the last page goes to page 0,
                // previous from page 0 goes to the last page, and the text restarts at scrollY
                // 120.
                this.pageIndex = ((this.pageIndex < this.helpImages.length - 1) ? (this.pageIndex + 1) : 0);
                this.pageLines = StringUtil.wrapText(Level.helpTexts[this.pageIndex], Config.font, 150, "~");
                this.scrollY = 120;
                break;
            }
            case -3:
            case 52: {
                this.pageIndex = ((this.pageIndex > 0) ? (this.pageIndex - 1) : this.helpImages.length - 1);
                this.pageLines = StringUtil.wrapText(Level.helpTexts[this.pageIndex], Config.font, 150, "~");
                this.scrollY = 120;
                break;
            }
            case -2:
            case 56: {
                // Keys -2 and 56 speed scrolling up to 5 pixels per frame until code 1000 sets it
                // back to 1.
                this.scrollStep = 5;
                break;
            }
            case 1000: {
                this.scrollStep = 1;
                break;
            }
        }
    }

    public final void update() {
        if (Game.instance.hud.transitionState == 0) {
            Game.instance.switchScreen(3);
            Game.instance.hud.transitionState = 1;
        }
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(this.frameImage, 120, 160, 3);
        g.drawImage(this.titleImage, 120, 70, 17);
        g.drawImage(this.helpImages[this.pageIndex], 120, 99, 17);
        g.drawImage(this.arrowImages[0], 70 + this.slideOffset, 101, 17);
        g.drawImage(this.arrowImages[1], 170 - this.slideOffset, 101, 17);
        Game.instance.hud.drawSmallNumberRight(g, 182, 116, this.pageIndex + 1);
        g.drawImage(Game.instance.hud.smallDigits[10], 182, 116, 20);
        Game.instance.hud.drawSmallNumberLeft(g, 187, 116, this.helpImages.length);
        // Text is clipped to the band from y 125 to 245 and starts 120 pixels below the top of
        // that band.
        g.setClip(0, 125, 240, 120);
        g.setColor(16777215);
        for (int lineIndex = 0; lineIndex < this.pageLines.size(); ++lineIndex) {
            g.drawString((String) this.pageLines.elementAt(lineIndex), 45, 125 + lineIndex * Config.lineHeight + this.scrollY, 20);
        }
        // Scrolling continues until the last line has passed the top of the band, then restarts.
        // Example: 5 lines with lineHeight 16 keep moving until scrollY is -80 or less.
        if (this.scrollY + this.pageLines.size() * Config.lineHeight > 0) {
            this.scrollY -= this.scrollStep;
        } else {
            this.scrollY = 120;
        }
        g.setClip(0, 0, 240, 320);
        // The arrows sway inward by up to 4 pixels and back at one pixel per frame, a 10-frame
        // cycle counting the two frames that only flip slideDir.
        if (this.slideDir == 0) {
            if (this.slideOffset < 4) {
                ++this.slideOffset;
            } else {
                this.slideDir = 1;
            }
        } else if (this.slideDir == 1) {
            if (this.slideOffset > 0) {
                --this.slideOffset;
            } else {
                this.slideDir = 0;
            }
        }
        // The transition overlays are drawn last so they cover the page.
        Game.instance.hud.drawTransition(g, 0, 0);
        Game.instance.hud.drawTransition(g, 1, 1);
    }
}
