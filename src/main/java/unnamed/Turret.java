/*
 * A tower that watches four straight lanes (up, down, left and right of itself) and attacks the
 * first living enemy it finds in one. State 0 idles, counts up its cooldown and then scans
 * gameMap.enemies. A find switches to state 5, which plays the attack, deals damage on animation
 * frame 4 and returns to state 0 when the animation finishes. Frames come in blocks of 8 per
 * actionState: directions 0-3 are idle frames and 4-7 are attack frames.
 */
package unnamed;

public final class Turret extends Entity {
  private Level gameMap = Game.instance.worldScreen;
  private int lastDirection;
  private int aimDirection;
  private int targetIndex;
  private int attackFrame;
  private int cooldown;

  public final void update() {
    switch(this.state) {
    case 0:
      if(this.actionState == 0) {
        this.setFrame(this.lastDirection);
      } else if(this.actionState == 1) {
        this.setFrame(this.lastDirection + 8);
      } else if(this.actionState == 2) {
        this.setFrame(this.lastDirection + 16);
      }

      this.targetIndex = 0;
      this.attackFrame = 0;
      // The cooldown rises by 1 per update, or by 2 when unlockFlags[6] is 1. For example, with
      // range 30 the next scan waits 30 or 15 updates.
      if(this.gameState.unlockFlags[6] == 0) {
        ++this.cooldown;
      } else if(this.gameState.unlockFlags[6] == 1) {
        this.cooldown += 2;
      }

      if(this.gameMap.enemies == null) {
        return;
      }

      if(this.cooldown < this.range) {
        return;
      }

      // look for a living enemy in line above, below, left or right within range
      for(int i = 0; i < this.gameMap.enemies.size(); ++i) {
        Enemy enemy = (Enemy)this.gameMap.enemies.elementAt(i);
        if(enemy.deadFlag == 0) {
          // Each lane is 31 pixels wide (within 15 either side) and reaches this.height pixels. An
          // enemy exactly at the turret's own point matches no lane.
          if(enemy.posX >= this.posX - 15 && enemy.posX <= this.posX + 15 && enemy.posY >= this.posY - this.height && enemy.posY < this.posY) {
            this.aimDirection = 0;
            this.state = 5;
            this.targetIndex = i;
            return;
          }

          if(enemy.posX >= this.posX - 15 && enemy.posX <= this.posX + 15 && enemy.posY <= this.posY + this.height && enemy.posY > this.posY) {
            this.aimDirection = 1;
            this.state = 5;
            this.targetIndex = i;
            return;
          }

          if(enemy.posY >= this.posY - 15 && enemy.posY <= this.posY + 15 && enemy.posX >= this.posX - this.height && enemy.posX < this.posX) {
            this.aimDirection = 2;
            this.state = 5;
            this.targetIndex = i;
            return;
          }

          if(enemy.posY >= this.posY - 15 && enemy.posY <= this.posY + 15 && enemy.posX <= this.posX + this.height && enemy.posX > this.posX) {
            this.aimDirection = 3;
            this.state = 5;
            this.targetIndex = i;
            return;
          }
        }
      }
    // When no enemy was found, case 0 falls through to here and returns without attacking.
    case 1:
      return;
    case 2:
      return;
    case 3:
      return;
    case 4:
      return;
    case 5:
      if(this.actionState == 0) {
        this.setFrame(this.aimDirection + 4);
      } else if(this.actionState == 1) {
        this.setFrame(this.aimDirection + 4 + 8);
      } else if(this.actionState == 2) {
        this.setFrame(this.aimDirection + 4 + 16);
      }

      Enemy enemy = (Enemy)this.gameMap.enemies.elementAt(this.targetIndex);
      // damage lands on frame 4 of the attack animation
      if(this.mainAnim.getFrame() == 4) {
        // this.width is the base damage. With unlockFlags[2] set, a nextRandom(100) result above
        // 29 doubles it.
        if(this.gameState.unlockFlags[2] == 1 && Game.instance.hud.nextRandom(100) > 29) {
          enemy.takeDamage(this.width << 1);
        } else {
          enemy.takeDamage(this.width);
        }
      }

      // Resetting the cooldown makes the next scan wait a full period; the turret keeps facing its
      // last target.
      if(this.isFinished()) {
        this.state = 0;
        this.targetIndex = 0;
        this.cooldown = 0;
        this.lastDirection = this.aimDirection;
        return;
      }
      break;
    case 6:
      return;
    // State 7 only shows the idle frame for the last direction; it never counts cooldown or
    // attacks.
    case 7:
      if(this.actionState == 0) {
        this.setFrame(this.lastDirection);
        return;
      }

      if(this.actionState == 1) {
        this.setFrame(this.lastDirection + 8);
        return;
      }

      if(this.actionState == 2) {
        this.setFrame(this.lastDirection + 16);
      }
    }

  }
}
