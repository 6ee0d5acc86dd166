/*
 * Moves an enemy along passable tiles one pixel at a time and turns it at obstacles. updateLogic
 * first sets speed from the stun and slow timers, then turns direction into a step vector and
 * probes the last tile layer through tileAt, where 99 means passable. When blocked, it looks 30
 * pixels to each side and turns toward the first open side, which ends the frame.
 */
package unnamed;

// 移动型敌人类，继承自 Enemy，负责自动移动、寻路、动画
public final class Mover extends Enemy {
    public int baseSpeed, dx, dy;
    private int tileUp, tileDown, tileLeft, tileRight;

    // 每帧更新移动型敌人的逻辑，包括状态、移动、碰撞、动画
    public final void updateLogic() {
        // A stun stops movement and a slow halves it; with a base speed of 1, the mover advances
        // only on every second frame, counted by walkCounter.
        if (stunTimer > 0) {
            stunTimer--;
            speed = 0;
        } else if (slowTimer > 0) {
            slowTimer--;
            if (baseSpeed == 1) {
                walkCounter++;
                if (walkCounter % 2 == 0) speed = 1;
                else speed = 0;
            } else {
                speed = baseSpeed / 2;
            }
        } else {
            speed = baseSpeed;
        }
        if (slowTimer > 0 || stunTimer > 0) {
        } else if (posX < 0 || posX > gameRef.mapWidthCells || posY < 0 || posY > gameRef.mapHeightCells) {
            if (speed < 2) speed = 2;
        } else {
            speed = baseSpeed;
        }
        switch (direction) {
            case 1: // 上
                setBodySequence(1);
                dy = -speed;
                dx = 0;
                break;
            case 2: // 下
                setBodySequence(1);
                dy = speed;
                dx = 0;
                break;
            case 3: // 左
                // Only leftward motion uses sequence 0; the other three directions use 1.
                setBodySequence(0);
                dx = -speed;
                dy = 0;
                break;
            case 4: // 右
                setBodySequence(1);
                dx = speed;
                dy = 0;
                break;
            default:
                dx = 0;
                dy = 0;
                break;
        }
        int absDx = Math.abs(dx);
        int absDy = Math.abs(dy);
        // Each pass moves at most one pixel, so speed 3 means up to three passes, while speed 0
        // still runs one pass that only refreshes the probe tiles. Probes reach 20 pixels above,
        // 10 below and 15 to each side.
        do {
            tileUp = tileAt(posX, posY - 20);
            tileDown = tileAt(posX, posY + 10);
            tileLeft = tileAt(posX - 15, posY);
            tileRight = tileAt(posX + 15, posY);
            if (dy < 0 && absDy > 0) {
                if (tileUp == 99) posY--;
                else {
                    // When blocked, it checks 30 pixels to one side and then the other, turning to
                    // the first open one; if both are closed, the position stays put and later
                    // passes try again.
                    if (tileAt(posX - 30, posY) == 99) {
                        direction = 3;
                        return;
                    }
                    if (tileAt(posX + 30, posY) == 99) {
                        direction = 4;
                        return;
                    }
                }
            } else if (dy > 0 && absDy > 0) {
                if (tileDown == 99) posY++;
                else {
                    if (tileAt(posX - 30, posY) == 99) {
                        direction = 3;
                        return;
                    }
                    if (tileAt(posX + 30, posY) == 99) {
                        direction = 4;
                        return;
                    }
                }
            } else if (dx < 0 && absDx > 0) {
                if (tileLeft == 99) posX--;
                else {
                    if (tileAt(posX, posY - 30) == 99) {
                        direction = 1;
                        return;
                    }
                    if (tileAt(posX, posY + 30) == 99) {
                        direction = 2;
                        return;
                    }
                }
            } else if (dx > 0 && absDx > 0) {
                if (tileRight == 99) posX++;
                else {
                    if (tileAt(posX, posY - 30) == 99) {
                        direction = 1;
                        return;
                    }
                    if (tileAt(posX, posY + 30) == 99) {
                        direction = 2;
                        return;
                    }
                }
            }
            if (absDx > 0) absDx--;
            if (absDy > 0) absDy--;
        } while (absDx > 0 || absDy > 0);
    }

    // 获取指定像素坐标的地块类型
    private static int tileAt(int x, int y) {
        // The row comes from y and the column from x, at 30 pixels per cell; Java integer division
        // truncates toward zero, so x from -29 to -1 still maps to column 0.
        int tileX = y / 30;
        int tileY = x / 30;
        // Anything off the grid, or no tile array at all, reads as 99, so the map edges never
        // block movement.
        int tile = 99;
        if (Game.instance.worldScreen.tiles != null && tileX >= 0 && tileX < Game.instance.worldScreen.tiles[0].length && tileY >= 0 && tileY < Game.instance.worldScreen.tiles[0][0].length) {
            tile = Game.instance.worldScreen.tiles[Game.instance.worldScreen.tiles.length - 1][tileX][tileY];
        }
        return tile;
    }
}
