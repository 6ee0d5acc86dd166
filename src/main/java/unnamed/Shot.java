/*
 * Drives an entity that, after a cooldown, picks a nearby enemy and plays an aiming animation. It
 * then fires an arrow along a parabola fitted through the launch point, a raised middle point and
 * the target. update searches for a target in state 0, aims in state 5 and only shows a frame in
 * state 7. Frame 4 of the aim sets hasShield and finished, and drawFx then moves the arrow a step
 * per call. On landing drawFx damages enemies near the arrow and plays an impact animation, then
 * clears the flags so update can search again. Arrow positions are screen coordinates for the
 * camera at launch, stored in baseX/baseY.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Shot extends Entity {

    private Level world;
    /**
     * Set when the shot is released; blocks new target searches until the impact animation in
     * drawFx ends.
     */
    private boolean finished;
    /**
     * False while the arrow flies, true from landing until the impact animation's last frame.
     */
    private boolean hitDone;

    private int launchX, launchY;   // 发射位置（屏幕坐标）

    private int startX; // 目标初始X（屏幕坐标）
    private int startY; // 目标初始Y（屏幕坐标）

    private int fromX, fromY;       // 抛物线起点（箭的初始位置）

    private int baseX, baseY;       // 发射时的镜头位置（用于偏移计算）
    private int targetX, targetY;   // 目标位置（敌人）
    
    /**
     * The path is y = (coefA*x*x + coefB*x + coefC) / gravity, and gravity scales the coefficients
     * so integer math keeps precision.
     */
    private long coefA, coefB, coefC;
    private long gravity = 100000L; // 抛物线系数的定点缩放倍数

    private int shotX, shotY;       // 当前箭的位置（发射时更新）

    /**
     * Horizontal pixels the arrow moves per drawFx call.
     */
    private int stepSize = 3;

    /**
     * animBase is the last aim direction and serves as the idle frame; idleTicks counts the
     * cooldown.
     */
    private int animBase, side, targetIndex, idleTicks;

    
    public Shot() {
        world = Game.instance.worldScreen;
        fromX = 100;
        fromY = 200;
        targetX = 180;
        targetY = 300;
    }

    public final void update() {
        switch (state) {
        case 0:
            if (actionState == 0) {
                // actionState chooses frame bank offset 0, 8 or 16.
                setFrame(animBase);
            } else if (actionState == 1) {
                setFrame(animBase + 8);
            } else if (actionState == 2) {
                setFrame(animBase + 16);
            }

            targetIndex = 0;
            // With unlockFlags[6] == 1 the cooldown runs twice as fast, so range 60 is reached
            // after 30 ticks instead of 60.
            if (gameState.unlockFlags[6] == 0) {
                idleTicks++;
            } else if (gameState.unlockFlags[6] == 1) {
                idleTicks+=2;
            }
            if (finished) {
                return;
            }
            if (this.world.enemies == null) {
                return;
            }
            // idleTicks grows before the finished check, so the cooldown also runs during the
            // arrow's flight.
            if (idleTicks < range) {
                return; // 冷却未到，直接等待
            }
            for (int i = 0; i < this.world.enemies.size(); i++) {
                Enemy e = (Enemy) this.world.enemies.elementAt(i);
                if (e.deadFlag == 0) {
                    // Searches a square of half-size height around the entity. Height 50 at
                    // (100,100) accepts x and y from 50 to 150.
                    boolean inRange = e.posX >= posX - height
                            && e.posX <= posX + height
                            && e.posY >= posY - height
                            && e.posY <= posY + height;
                    // The enemy must also lie strictly inside the map bounds.
                    if (inRange && e.posX > 0
                            && e.posX < gameState.mapWidthCells
                            && e.posY > 0
                            && e.posY < gameState.mapHeightCells) {
                        // The first qualifying enemy in vector order wins, and the break below
                        // ends the search.
                        targetIndex = i;
                        this.startX = e.posX - gameState.cameraX;
                        this.startY = e.posY - gameState.cameraY;
                        state = 5;
                        // side is the quadrant: 0 up-left, 1 up-right, 2 down-left, 3 down-right.
                        // Equal x counts as right, equal y as down.
                        if (e.posY < posY) {
                            if (e.posX < posX) {
                                side = 0;
                            }
                        }

                        if (e.posY < posY) {
                            if (e.posX >= posX) {
                                side = 1;
                            }
                        }

                        if (e.posY >= posY) {
                            if (e.posX < posX) {
                                side = 2;
                            }
                        }

                        if (e.posY >= posY) {
                            if (e.posX >= posX) {
                                side = 3;
                            }
                        }

                        if (side == 0 || side == 2) {
                            launchX = posX - gameState.cameraX + 10;
                        } else {
                            launchX = posX - gameState.cameraX - 10;
                        }
                        launchY = posY - gameState.cameraY - 20;

                        targetX = startX;
                        targetY = startY;

                        // === 初始化抛物线 ===
                        fromX = launchX;
                        fromY = launchY;
                        // The camera at launch is kept so drawing can add baseX - cameraX and hold
                        // the arrow on its path while the camera scrolls.
                        this.baseX = gameState.cameraX;
                        this.baseY = gameState.cameraY;
                        this.shotX = fromX;
                        // 动态生成中点
                        if (targetY == fromY) {
                            targetY += 5; // 防止 targetY == fromY
                        }
                        // The middle point sits yOffset above the higher endpoint. fromY 200 and
                        // targetY 300 give yOffset 50 and midY2 150.
                        int yOffset = Math.abs(targetY - fromY) / 2;
                        if (yOffset < 30) yOffset = 30; // 最小高度 30
                        int midX;
                        if (targetX > fromX) {
                            // The middle x shifts toward the target by distance*10/yOffset. fromX
                            // 100, targetX 180 and yOffset 50 give 140 + 16 = 156.
                            midX = (fromX + targetX) / 2 + Math.abs(targetX - fromX) * 10 / yOffset;
                        } else {
                            midX = (fromX + targetX) / 2 - Math.abs(targetX - fromX) * 10 / yOffset;
                        }

                        // 防止 midX 和 fromX/targetX 重复
                        if (midX == fromX) {
                            midX += 5; // 偏移一点
                        }

                        // A parabola needs three distinct x values; fromX equal to targetX would
                        // zero the denominators below.
                        if (targetX == fromX) {
                            targetX += 4;
                        }

                        int midY2;
                        if (targetY < fromY) {
                            midY2 = targetY - yOffset;
                        } else {
                            midY2 = fromY - yOffset;
                        }
                        // If a denominator is zero, the ArithmeticException is swallowed and
                        // coefficients not yet assigned keep their earlier values.
                        try {
                            // These lines solve y = a*x*x + b*x + c through (fromX,fromY),
                            // (midX,midY2) and (targetX,targetY) by elimination, scaled by
                            // gravity.
                            coefB = ((fromY - targetY) * (fromX * fromX - midX * midX) - (fromY - midY2) * (fromX * fromX - targetX * targetX)) * gravity / (((fromX - targetX) * (fromX * fromX - midX * midX)) - ((fromX - midX) * (fromX * fromX - targetX * targetX)));
                            coefA = (((fromY - midY2) * gravity) - (coefB * (fromX - midX))) / (fromX * fromX - midX * midX);
                            coefC = fromY * gravity - coefA * fromX * fromX - coefB * fromX;
                        } catch (Exception ex) {

                        }

                        //计算步长
                        stepSize = Math.abs(targetX - shotX) / 20;
                        if (stepSize == 0) stepSize = 1;
                        
                        break;
                    }
                }
            }
            break;
        case 5:
            if (this.actionState == 0) {
                setFrame(this.side + 4);
            } else if (this.actionState == 1) {
                setFrame(this.side + 4 + 8);
            } else if (this.actionState == 2) {
                setFrame(this.side + 4 + 16);
            }

            // Aim frame 4 releases the arrow: hasShield starts drawing in drawFx and finished
            // blocks new searches.
            if (this.mainAnim.getFrame() == 4) {
                this.hasShield = true;
                this.finished = true;
            }

            // The entity returns to idle with the cooldown reset and the aim direction kept as the
            // idle frame.
            if (isFinished()) {
                state = 0;
                targetIndex = 0;
                idleTicks = 0;

                animBase = this.side;
            }
            break;
        case 7:
            if (actionState == 0) {
                setFrame(animBase);
            } else if (actionState == 1) {
                setFrame(animBase + 8);
            } else if (actionState == 2) {
                setFrame(animBase + 16);
            }
            break;
        } // switch
      }

    /**
     * The arrow advances once per call, so its speed follows the paint rate, not update.
     */
    public final void drawFx(Graphics g) {
        if (hasShield) {
            // === 动态箭位置 ===
            if (this.hitDone == false) { 
            // y is evaluated at the current x before the step.
            int newY = (int) ((coefA * shotX * shotX + coefB * shotX + coefC) / gravity);
            shotY = newY;

            // 向目标移动
            if (targetX > fromX) {
                shotX += stepSize;
                if (shotX >= targetX) {
                    //命中 打伤
                    for (int i = 0; i < world.enemies.size(); i++) {
                        Enemy enemy = (Enemy) world.enemies.elementAt(i);
                        // Every enemy within 30 px of the landing point is hit, not only the
                        // chosen target; enemy positions are made relative to the launch camera.
                        if (enemy.posX - baseX >= shotX - 30 && enemy.posX - baseX <= shotX + 30 && enemy.posY - baseY >= shotY - 30 && enemy.posY - baseY <= shotY + 30) {
                            enemy.takeDamage(width);
                            if (gameState.unlockFlags[5] == 1) {
                                // With unlockFlags[5] == 1, a nextRandom(100) result below 30 also
                                // sets a slow timer of 100.
                                if (Game.instance.hud.nextRandom(100) < 30) {
                                    enemy.slowTimer = 100;
                                }
                            }
                        }
                        
                    }
                    this.hitDone = true;
                    Game.instance.hud.phase = 6;
                }
            } else {
                shotX -= stepSize;
                if (shotX <= targetX) {
                    //命中 打伤
                    for (int i = 0; i < world.enemies.size(); i++) {
                        Enemy enemy = (Enemy) world.enemies.elementAt(i);
                        if (enemy.posX - baseX >= shotX - 30 && enemy.posX - baseX <= shotX + 30 && enemy.posY - baseY >= shotY - 30 && enemy.posY - baseY <= shotY + 30) {
                            enemy.takeDamage(width);
                            if (gameState.unlockFlags[5] == 1) {
                                if (Game.instance.hud.nextRandom(100) < 30) {
                                    enemy.slowTimer = 100;
                                }
                            }
                        }
                    }
                    this.hitDone = true;
                    Game.instance.hud.phase = 6;
                }
            }

            // === 绘制动态箭 ===
            if (this.actionState == 0) {
                // The arrow uses sequence 1 when actionState is 0, otherwise 3; the y offset of 20
                // is applied when drawing.
                weaponAnim.setSequence(1);
            } else {
                weaponAnim.setSequence(3);
            }
            weaponAnim.setX(shotX + baseX - gameState.cameraX);
            weaponAnim.setY(shotY + baseY - gameState.cameraY + 20);
            weaponAnim.draw(g);
            weaponAnim.nextFrame();
            } else {
                // After landing, actionState 0 plays hitAnim; any other value plays flashAnim.
                if (this.actionState == 0) {
                hitAnim.setX(this.shotX + baseX - gameState.cameraX);
                hitAnim.setY(this.shotY + baseY - gameState.cameraY + 20);
                hitAnim.draw(g);
                hitAnim.nextFrame();
                // On the last frame all three flags clear and the animation rewinds, letting
                // update find a new target.
                if (hitAnim.getFrame() == hitAnim.getFrameCount()-1) {
                    this.hitDone = false;
                    hasShield = false;
                    finished = false;
                    hitAnim.resetFrame(0);
                }
            } else {
                flashAnim.setX(this.shotX + baseX - gameState.cameraX);
                flashAnim.setY(this.shotY + baseY - gameState.cameraY + 20);
                flashAnim.draw(g);
                flashAnim.nextFrame();
                if (flashAnim.getFrame() == flashAnim.getFrameCount()-1) {
                    this.hitDone = false;
                    hasShield = false;
                    finished = false;
                    flashAnim.resetFrame(0);
                }
            }
            }
        }
    }
}
