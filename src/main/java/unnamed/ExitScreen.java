/*
 * Shows a two-page quit dialog drawn on a 240x320 area. Page 0 asks for confirmation; page 1 shows
 * the logo image and promotional text. confirmState only ever moves from 0 to 1. Both keys on page
 * 1 stop the music, clear the canvas screen and destroy the MIDlet.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Screen;

public final class ExitScreen implements Screen {
   private int screenWidth;
   private int screenHeight;
   private int confirmState;
   private Image logoImage;
   public ExitScreen() {
      this.screenWidth = 240;
      this.screenHeight = 320;
      this.confirmState = 0;

      try {
         // A load failure is swallowed, leaving logoImage null for page 1.
         this.logoImage = Image.createImage("/logo/tuichu.png");
      } catch (Exception e) {
         ;
      }

   }

   public final void handleKey(int keyCode) {
      switch(keyCode) {
      // Key -7 moves from page 0 to page 1; a second press quits.
      case -7:
         if (this.confirmState == 0) {
            this.confirmState = 1;
         } else if (this.confirmState == 1) {
            Game.instance.music.stop();
            Game.instance.canvas.setScreen(null);
            Game.instance.midlet.notifyDestroyed();
         }
         break;
      // On page 0, key -6 returns to screen 3 and sets the HUD transitionState. On page 1 it first
      // makes a platform request, ignoring any failure, and then quits.
      case -6:
         if (this.confirmState == 0) {
            Game.instance.switchScreen(3);
            Game.instance.hud.transitionState = 1;
         } else if (this.confirmState == 1) {
            try {
               Game.instance.midlet.platformRequest("http://portal.example/go/jpgd");
            } catch (Exception e) {
               ;
            }

            Game.instance.music.stop();
            Game.instance.canvas.setScreen(null);
            Game.instance.midlet.notifyDestroyed();
         }
      }

   }

   public final void update() {
   }

   public final void paint(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
      graphics.setColor(16777215);
      // Anchor 17 centres text horizontally by its top edge. Anchors 36 and 40 pin the labels to
      // the bottom-left and bottom-right corners.
      if (this.confirmState == 0) {
         graphics.drawString("确认退出", this.screenWidth / 2, this.screenHeight / 4 + 20, 17);
         graphics.drawString("否", 2, this.screenHeight - 2, 36);
         graphics.drawString("是", this.screenWidth - 2, this.screenHeight - 2, 40);
      } else {
         graphics.drawImage(this.logoImage, 120, 160, 3);
         graphics.drawString("更多精彩游戏", this.screenWidth / 2, this.screenHeight / 4, 17);
         graphics.drawString("尽在游戏频道", this.screenWidth / 2, this.screenHeight / 4 + 20, 17);
         graphics.drawString("wap.portal.example", this.screenWidth / 2, this.screenHeight / 4 + 40, 17);
         graphics.drawString("确认", 2, this.screenHeight - 2, 36);
         graphics.drawString("退出", this.screenWidth - 2, this.screenHeight - 2, 40);
      }
   }
}
