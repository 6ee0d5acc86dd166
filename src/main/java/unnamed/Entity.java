/*
 * Base for drawable world objects. render draws, in order, a shadow, the subclass hooks drawFx and
 * drawOverlay, an optional head sprite, the body, a blood effect and an aura, each placed by
 * subtracting the shared GameState camera from world coordinates. render also advances animation
 * frames and calls update, but only when hitStop is 0 and slow motion is off or lives are below 2,
 * so per-frame logic is driven by painting. State 7 is an aura phase that ends when the aura
 * sequence reaches its last frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 通用实体基类，管理精灵、位置和绘制。
 */

public class Entity
{
    // World state
    GameState    gameState;

    // Animation sprites
    public Sprite     mainAnim;       // Main body
    public Sprite auraAnim;
    public Sprite     weaponAnim;
    public Sprite     hitAnim;
    public Sprite     headAnim;
    public Sprite     bloodAnim;
    public Sprite     shadowAnim;
    public Sprite     flashAnim;
    
    // Position
    public int posX;
    public int posY;

    // Action and movement
    public int actionState;
    public int moveState;
    public int state;
    public int speed;

    // Dimensions
    public int height;
    public int width;
    
    // Misc counters
    public int counter;
    public int range;
    public int step;
    public int timer;
    public int delay;
    public int effectCount;
    private int hitOffset;      // Vertical offset of the phase-7 effect
    
    // Flags
    boolean hasShield;
    boolean visible;

    public Entity()
    {
        actionState = 0;
        hitOffset = 15;
        // Starting in state 7 means a new idle entity is first shown only as its aura; the body
        // appears once the aura finishes.
        state = 7;
        step = 1;
        height = 40;
        width = 10;
        range = 20;
        // Captures the HUD's GameState once, so the HUD must exist before any entity is built.
        gameState = Game.instance.hud.state;
    }

    public void update() {}   // Per-frame logic, overridden by subclasses

    public final void render(Graphics g)
    {
        if (mainAnim == null) return;
        g.drawImage(Game.instance.worldScreen.shadowImage, 
            posX - gameState.cameraX, posY - gameState.cameraY - gameState.cameraOffsetY, 3);
        drawFx(g);
        drawOverlay(g);
        mainAnim.setX(posX - gameState.cameraX);
        // When moveState and actionState are both 2, the body is lifted 6 px and headAnim is
        // drawn, so headAnim must then be non-null.
        if (moveState == 2 && actionState == 2)
            mainAnim.setY(posY - gameState.cameraY - gameState.cameraOffsetY - 6);
        else
            mainAnim.setY(posY - gameState.cameraY - gameState.cameraOffsetY);

        if ((!Game.instance.worldScreen.slowMotion 
         || (Game.instance.worldScreen.slowMotion && gameState.lives < 2))
         && Game.instance.worldScreen.hitStop == 0)
        {
            if (mainAnim != null)
            {
                mainAnim.nextFrame();
                if (moveState == 2 && actionState == 2)
                    headAnim.nextFrame();
                // bloodAnim must be set while effectCount is positive.
                if (effectCount > 0)
                    bloodAnim.nextFrame();
            }
            update();
        }

        if (moveState == 2 && actionState == 2)
        {
            headAnim.setSequence(24);
            headAnim.setX(posX - gameState.cameraX + 1);
            headAnim.setY(posY - gameState.cameraY - 4);
            headAnim.draw(g);
        }
        // The body is hidden while an idle entity is in phase 7
        if (state != 7 || actionState != 0)
            mainAnim.draw(g);

        if (effectCount > 0)
        {
            bloodAnim.setX(posX - gameState.cameraX);
            bloodAnim.setY(posY - gameState.cameraY - 45);
            bloodAnim.draw(g);
        }

        // Zero lives forces state 0 here, so the aura block below is skipped.
        if (gameState.lives == 0)
            state = 0;

        if (state == 7 && gameState.lives > 0)
        {
            auraAnim.setX(posX - gameState.cameraX);
            auraAnim.setY(posY - hitOffset - gameState.cameraY - gameState.cameraOffsetY);
            auraAnim.draw(g);
            auraAnim.nextFrame();
            if (auraAnim.getFrame() == auraAnim.getFrameCount() - 1)
                state = 0;
        }
    }

    /**
     * 简化帧设置，只有在帧实际改变时才更新避免不必要的重置
    */
    public final void setFrame(int frameIndex)
    {
        // Skipping an equal sequence keeps a running animation from restarting when the same
        // sequence is requested every frame.
        if (mainAnim != null && mainAnim.getSequence() != frameIndex)
            mainAnim.setSequence(frameIndex);
    }

    /**
     * 是否播放完
    */
    public final boolean isFinished()
    {
        // True only on the last frame; mainAnim must be non-null.
        if (mainAnim.getFrame() == mainAnim.getFrameCount() - 1)
        {
            return true;
        }
        return false;
    }
    public void drawFx(Graphics g) {}

    public void drawOverlay(Graphics g) {}
}
