/*
 * Drives a stationary attacking unit. In state 0 it charges a timer and, once the timer reaches
 * range, picks an enemy inside a square of half-size height around itself and switches to state 5.
 * State 5 plays the attack animation, applies damage, slow and a possible stun on frame 12, and
 * returns to state 0 when the animation ends. drawOverlay then plays the hit effect over that
 * enemy until the effect finishes or the enemy's deadFlag becomes 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 攻击单位，继承自 Entity，检测范围内的敌人并发动攻击
public final class Walker extends Entity {
    private Level level; // 当前关卡引用
    private int drawX, drawY; // 攻击动画绘制坐标
    private int savedDir, dir, targetIndex, bestDist;
    private boolean attacking;

    public Walker() {
        this.level = Game.instance.worldScreen;
    }

    // 每帧更新状态
    public final void update() {
        // Frames are grouped by actionState in blocks of 8: idle frames sit at 0, 8 or 16 plus the
        // direction, and attack frames 4 further on; actionState 0 idles on savedDir, the others
        // on dir.
        switch (state) {
            case 0: // 站立状态
                // 设置站立动画
                if (actionState == 0) setFrame(savedDir);
                else if (actionState == 1) setFrame(dir + 8);
                else if (actionState == 2) setFrame(dir + 16);
                // No new target is searched for while the previous hit effect is still playing.
                if (attacking) return;
                targetIndex = 0;
                bestDist = 0;
                // unlockFlags[6] equal to 1 doubles the charge rate; values other than 0 or 1
                // leave the timer unchanged.
                if (gameState.unlockFlags[6] == 0) timer++;
                else if (gameState.unlockFlags[6] == 1) timer += 2;
                if (level.enemies == null || timer < range) return;
                for (int i = 0; i < level.enemies.size(); i++) {
                    Enemy e = (Enemy) level.enemies.elementAt(i);
                    if (e.deadFlag == 0 && e.posX >= posX - height && e.posX <= posX + height && e.posY >= posY - height && e.posY <= posY + height) {
                        targetIndex = i;
                        // Slowed enemies are passed over unless they are last in the list, which
                        // favours targets that are not yet slowed.
                        if (!(e.slowTimer <= 0 || i >= level.enemies.size() - 1)) continue;
                        // The facing follows the larger axis offset, and a later check wins only
                        // on a strictly larger gap: an enemy 40 pixels right and 10 above first
                        // gives dir 0, then dir 3.
                        state = 5; // 进入攻击状态
                        // 确定攻击方向
                        if (e.posY < posY) {
                            bestDist = Math.abs(e.posY - posY);
                            dir = 0;
                        }
                        if (e.posY > posY && e.posY - posY > bestDist) {
                            bestDist = e.posY - posY;
                            dir = 1;
                        }
                        if (e.posX < posX && Math.abs(e.posX - posX) > bestDist) {
                            bestDist = Math.abs(e.posX - posX);
                            dir = 2;
                        }
                        if (e.posX > posX && e.posX - posX > bestDist) {
                            bestDist = e.posX - posX;
                            dir = 3;
                        }
                        return;
                    }
                }
                return;
            case 1:
                return;
            case 2:
                return;
            case 3:
                return;
            case 4:
                return;
            case 5: // 攻击状态
                // 设置攻击动画
                if (actionState == 0) setFrame(dir + 4);
                else if (actionState == 1) setFrame(dir + 4 + 8);
                else if (actionState == 2) setFrame(dir + 4 + 16);
                // Frame 12 is the hit: damage equals width, the slow lasts 25, 50 or 75 frames for
                // actionState 0, 1 or 2, and when unlockFlags[4] is 1, a nextRandom(100) result
                // below 30 also stuns the enemy for 70 frames.
                if (mainAnim.getFrame() == 12) { // 攻击帧
                    Enemy e = (Enemy) level.enemies.elementAt(targetIndex);
                    e.takeDamage(width);
                    attacking = true;
                    hitAnim.resetFrame(0);
                    e.slowTimer = (actionState + 1) * 25;
                    if (gameState.unlockFlags[4] == 1 && Game.instance.hud.nextRandom(100) < 30) {
                        e.stunTimer = 70;
                    }
                }
                if (isFinished()) {
                    state = 0;
                    targetIndex = 0;
                    timer = 0;
                    // savedDir keeps the idle pose facing the direction of the last attack.
                    savedDir = dir;
                }
                return;
            case 6:
                return;
            case 7:
                if (actionState == 0) {
                    setFrame(savedDir);
                } else if (actionState == 1) {
                    setFrame(dir + 8);
                } else if (actionState == 2) {
                    setFrame(dir + 16);
                }
                break;
        }
    }

    // 在目标敌人位置绘制攻击命中动画
    public final void drawOverlay(javax.microedition.lcdui.Graphics g) {
        if (attacking) {
            Enemy e = (Enemy) level.enemies.elementAt(targetIndex);
            if (e.deadFlag == 2) {
                attacking = false;
                return;
            }
            drawX = e.posX;
            drawY = e.posY;
            hitAnim.setSequence(actionState);
            // The effect follows the target every frame and is placed in screen space by
            // subtracting the camera offset.
            hitAnim.setX(drawX - gameState.cameraX);
            hitAnim.setY(drawY - gameState.cameraY);
            hitAnim.draw(g);
            hitAnim.nextFrame();
            if (hitAnim.getFrame() == hitAnim.getFrameCount() - 1) {
                attacking = false;
            }
        }
    }
}
