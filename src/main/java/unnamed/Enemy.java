/*
 * Models one enemy's health, hit reaction and drawing. takeDamage lowers health and sets state 7
 * once it reaches 0 or less. render then stops drawing the body and health bar and plays the death
 * sprite until its last frame, where deadFlag becomes 1. tick advances the walk animation and
 * calls updateLogic only while the world screen is running. All drawing subtracts the shared
 * camera position from posX and posY.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Enemy {
  public int posX;
  public int posY;
  public int direction;
  public int speed;
  public int pathIndex;
  public int pathProgress;
  public int walkCounter;
  public int yPosOffset;
  public int frameIndex;
  public int health = 50;
  public int maxHealth = 50;
  public Sprite bodySprite;
  public Sprite hitSprite;
  public Sprite deathSprite;
  public int deadFlag;
  public int state = 0;
  public int rewardMultiplier = 0;
  public int stunTimer = 0;
  public int healthBarY = 45;
  /**
   * Read from Game.instance when the enemy is constructed, so the game and its HUD must already
   * exist. It supplies the camera position and coins.
   */
  GameState gameRef = Game.instance.hud.state;
  private boolean hitShown;
  public int waypointIndex;
  public int waypointOffset;
  public int slowTimer;

  /**
   * Hits on an enemy already in state 7 are ignored. A hit while the hit effect is still showing
   * restarts it at frame 0 instead of stacking a second effect.
   */
  public final void takeDamage(int damage) {
    if(this.state != 7) {
      this.health -= damage;
      if(!this.hitShown) {
        this.hitShown = true;
      } else {
        this.hitSprite.resetFrame(0);
      }

      if(this.health <= 0) {
        this.state = 7;
      }
    }
  }

  public void updateLogic() {
  }

  public final void setBodySequence(int value) {
    if(this.bodySprite != null && this.bodySprite.getSequence() != value) {
      this.bodySprite.setSequence(value);
    }
  }

  public final void render(Graphics g) {
    if(this.bodySprite != null && this.state != 7 && this.deadFlag == 0) {
      // Anchor 3 (HCENTER|VCENTER) centres the shadow on the enemy's screen point.
      g.drawImage(Game.instance.worldScreen.shadowImage, this.posX - this.gameRef.cameraX, this.posY - this.gameRef.cameraY - this.gameRef.cameraOffsetY, 3);
      this.bodySprite.setX(this.posX - this.gameRef.cameraX);
      this.bodySprite.setY(this.posY - this.gameRef.cameraY - this.gameRef.cameraOffsetY);
      this.bodySprite.draw(g);
      if(this.hitShown) {
        this.hitSprite.setX(this.posX - this.gameRef.cameraX);
        // The effect is placed partway up toward the health bar. With healthBarY 45 it sits 45/2 -
        // 5 = 17 pixels above the enemy.
        this.hitSprite.setY(this.posY - this.gameRef.cameraY - this.gameRef.cameraOffsetY - this.healthBarY / 2 + 5);
        this.hitSprite.draw(g);
        this.hitSprite.nextFrame();
        if(this.hitSprite.getFrame() == this.hitSprite.getFrameCount() - 1) {
          this.hitShown = false;
        }
      }

      g.drawImage(Game.instance.worldScreen.healthBarFrame, this.posX - this.gameRef.cameraX - 11, this.posY - this.gameRef.cameraY - this.gameRef.cameraOffsetY - this.healthBarY, 20);
      g.setColor(1238786);
      // The bar is scaled to 20 pixels and starts 1 pixel inside its frame. For example, 25 of 50
      // health gives 25*20/50 = 10 pixels.
      g.fillRect(this.posX - this.gameRef.cameraX - 10, this.posY - this.gameRef.cameraY - this.gameRef.cameraOffsetY - this.healthBarY + 1, this.health * 20 / this.maxHealth, 2);
    }

    // play the death animation once, then mark the enemy as removed
    if(this.state == 7 && this.deadFlag == 0) {
      this.deathSprite.setX(this.posX - this.gameRef.cameraX);
      this.deathSprite.setY(this.posY - this.gameRef.cameraY - this.gameRef.cameraOffsetY);
      this.deathSprite.draw(g);
      this.deathSprite.nextFrame();
      if(this.deathSprite.getFrame() >= this.deathSprite.getFrameCount() - 1) {
        this.deadFlag = 1;
        this.deathSprite.resetFrame(0);
      }
    }

  }

  public final void tick() {
    // Enemies freeze while a menu is open, while paused and after removal. In limited mode they
    // also freeze once coins reach 2.
    if((!Game.instance.worldScreen.limitedMode || Game.instance.worldScreen.limitedMode && this.gameRef.coins < 2) && Game.instance.worldScreen.menuState == 0 && !Game.instance.worldScreen.paused && this.deadFlag == 0) {
      // A positive slowTimer holds the walk animation still, but updateLogic still runs.
      if(this.bodySprite != null && this.slowTimer <= 0) {
        this.bodySprite.nextFrame();
      }

      this.updateLogic();
    }

  }
}
