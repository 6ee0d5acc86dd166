/*
 * Runs one battle stage on the shared GameState. The constructor loads images, sprite templates
 * and the stage map, then resets coins, lives and wave and loads the opening dialog. The canvas
 * then calls handleKey, update and paint: step moves from dialog (0) to combat (1) to result (2),
 * and menuState lays the pause menu or the skill list over combat. update spawns each wave's
 * enemies on a timer, ticks them, pays for kills, counts escapes and saves after the third wave.
 * Keys build and upgrade towers at a grid cursor.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import J2ME.Screen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 战斗界面 — 地图、敌兵波次、建造与升级兵种、暂停菜单与技能、胜负
 */
public final class Level implements Screen {

    // 帮助文字（主菜单帮助面板与帮助界面共用，11页）
    public static String[] helpTexts = {
        "方向键或2、4、6、8键移动光标，确定键或5键建造、升级，右软键暂停游戏。",
        "光标移到路旁的空地上，按确定键或5键打开建造菜单，左右键选择兵种，再按确定键花费金钱建造。",
        "朴刀兵：攻击上下左右一条线上靠近的敌兵，造价低廉。",
        "弓箭手：向范围内的敌兵射出追踪箭，射程较远。",
        "术士：以法术击伤范围内的敌兵，并使其减速。",
        "战鼓：不能攻击，为周围的兵种擂鼓助威。",
        "投石车：抛出石块，砸伤落点附近的所有敌兵。",
        "光标移到已建造的兵种上，按确定键或5键花费金钱升级，每个兵种最多升两级，射程和攻击力随之提高。",
        "暂停菜单中可学习八种技能。消灭敌兵得到的金钱同时计入技能值，学习技能消耗技能值。",
        "每关三波敌兵。敌兵从城楼下逃出则沦陷数减一，沦陷数为零守城失败；消灭全部敌兵即可过关。",
        "按右软键暂停游戏，可选择继续游戏、学习技能或返回主菜单。"
    };

    // 敌兵与兵种
    public Vector enemies, entities;
    // 影子与血条框
    public Image shadowImage, healthBarFrame;
    /**
     * paused is set together with the pause menu and cleared on resume; while it is true, update
     * returns early and paint draws only each tower's body animation.
     */
    public boolean slowMotion, limitedMode, paused;
    // 顿帧计数；菜单状态：0无，1暂停菜单，2技能
    public int hitStop, menuState;
    // 地图各层 [层][行][列]
    public int[][][] tiles;

    /**
     * Taken from Game.instance in the constructor; it draws tips, the build panel, floating
     * numbers and transitions, and it owns the GameState below.
     */
    private GameHud hud;
    /**
     * Same object as hud.state, so the coins, lives, stage and unlock flags changed here outlast
     * the battle and go into saveData.
     */
    private GameState state;
    /**
     * mapImage is a tile sheet of 30-pixel cells picked by tile number; wallImage is the stage's
     * gate tower drawn over the tiles.
     */
    private Image mapImage, wallImage;
    // 兵种精灵模板：朴刀兵、弓箭手、术士、战鼓、投石车
    private Sprite[] towerSprites;
    /**
     * One template per enemy kind: all kinds share one animation file and differ only in image,
     * and spawn picks the index from the wave's table.
     */
    private Sprite[] enemySprites;
    /**
     * Effect templates; build and spawn give each tower or enemy new Sprite objects made from them
     * rather than the templates themselves.
     */
    private Sprite buildSprite, drumSprite, arrowSprite, stoneSprite, impactSprite, hitSprite, deathSprite;
    private DialogBox dialog;
    // 0剧情对话，1战斗，2结束（失败或过关）
    private int step;
    /**
     * Set only when the third wave of a stage is cleared; on the result screen it picks the
     * success message over the defeat one.
     */
    private boolean cleared;
    // 返回主菜单（在游戏线程里切换界面）
    private boolean leave;
    /**
     * Cursor position in grid cells, not pixels; a cell's pixel centre is cell*30+15.
     */
    private int cursorCol, cursorRow;
    /**
     * While true, key handling only changes selectedTower, builds, or closes the panel.
     */
    private boolean panelOpen;
    // 当前显示的提示，-1无
    private int tip = -1;
    /**
     * menuCursor cycles over the three pause items, skillCursor over the eight skills.
     */
    private int menuCursor, skillCursor;
    // 敌兵入口
    private int spawnX, spawnY, spawnDir;
    /**
     * Enemies spawned so far in the current wave, and frames counted since the last spawn; spawned
     * goes back to 0 at each new wave.
     */
    private int spawned, spawnTimer;

    public Level() {
        this.hud = Game.instance.hud;
        this.state = this.hud.state;
        // The stage index starts at 0 while map files are numbered from 1, so stage 0 loads
        // /map/1.png and map1-1.map.
        int map = this.state.stage + 1;
        try {
            this.mapImage = Image.createImage("/map/" + map + ".png");
            // Stage 0 uses the unnumbered wall image; later stages append the stage number.
            this.wallImage = Image.createImage(this.state.stage == 0 ? "/game1/chenglou.png" : "/game1/chenglou" + this.state.stage + ".png");
            this.shadowImage = Image.createImage("/game1/touying.png");
            this.healthBarFrame = Image.createImage("/game1/xuetiao.png");
            this.towerSprites = new Sprite[5];
            this.towerSprites[0] = new Sprite("/spx/budaobing.sprite", "/spx/budaobing.png");
            this.towerSprites[1] = new Sprite("/spx/gongshou.sprite", "/spx/gongshou.png");
            this.towerSprites[2] = new Sprite("/spx/shushi.sprite", "/spx/shushi.png");
            this.towerSprites[3] = new Sprite("/spx/gushou.sprite", "/spx/gushou.png");
            this.towerSprites[4] = new Sprite("/spx/budaobing.sprite", "/spx/budaobing.png");
            this.enemySprites = new Sprite[5];
            for (int k = 0; k < this.enemySprites.length; k++) {
                this.enemySprites[k] = new Sprite("/spx/diren.sprite", "/spx/diren" + k + ".png");
            }
            this.buildSprite = new Sprite("/spx/jianzao.sprite", "/spx/jianzao.png");
            this.drumSprite = new Sprite("/spx/guwu.sprite", "/spx/guwu.png");
            this.arrowSprite = new Sprite("/spx/jian.sprite", "/spx/jian.png");
            this.stoneSprite = new Sprite("/spx/shitou.sprite", "/spx/shitou.png");
            this.impactSprite = new Sprite("/spx/baozha.sprite", "/spx/baozha.png");
            this.hitSprite = new Sprite("/spx/shouji.sprite", "/spx/shouji.png");
            this.deathSprite = new Sprite("/spx/siwang.sprite", "/spx/siwang.png");
        } catch (IOException ex) {
        }
        // loadMap writes the map size and camera into state and places the cursor and spawn point.
        this.loadMap("/map/map" + map + "-1.map");
        this.enemies = new Vector();
        this.entities = new Vector();
        // Every battle starts with 100 coins, wave 0 and no game over, whatever the last battle
        // left; lives are 40 once skill 0 is learned, else 30.
        this.state.coins = 100;
        this.state.lives = this.state.unlockFlags[0] == 1 ? 40 : 30;
        this.state.waveNumber = 0;
        this.state.gameOver = false;
        this.hud.transitionState = 1;
        // The track index is 2 plus the stage.
        Game.instance.music.play(2 + this.state.stage);
        this.dialog = new DialogBox();
        // step starts at 0, so keys go to this dialog until its text runs out.
        this.dialog.loadDialog(this.state.stage);
    }

    /**
     * 读取地图：入口为道路层在左、右、下边缘上的格子，光标从第一个建造点开始
     */
    private void loadMap(String path) {
        DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(path));
        try {
            // The file holds the stored count plus two layers: drawn tile layers first, then the
            // build layer and the road layer as the last two. Columns and rows follow, then two
            // bytes that are skipped.
            int layers = in.readByte() + 2;
            int columns = in.readByte();
            int rows = in.readByte();
            in.readByte();
            in.readByte();
            // Indexed [layer][row][column], one signed byte per cell; paint treats negative values
            // in drawn layers as empty.
            this.tiles = new int[layers][rows][columns];
            for (int i = 0; i < layers; i++) {
                for (int row = 0; row < rows; row++) {
                    for (int column = 0; column < columns; column++) {
                        this.tiles[i][row][column] = in.readByte();
                    }
                }
            }
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        int rows = this.tiles[0].length;
        int columns = this.tiles[0][0].length;
        // These hold pixel sizes at 30 pixels per cell, so 8 columns give 240.
        this.state.mapWidthCells = columns * 30;
        this.state.mapHeightCells = rows * 30;
        int[][] road = this.tiles[this.tiles.length - 1];
        // Rows are scanned bottom-up and columns right to left, overwriting on each build cell, so
        // the last hit, the left-most build cell of the top-most row with one, becomes the cursor
        // start.
        for (int row = rows - 1; row >= 0; row--) {
            for (int column = columns - 1; column >= 0; column--) {
                if (this.tiles[this.tiles.length - 2][row][column] != 0) {
                    this.cursorCol = column;
                    this.cursorRow = row;
                }
            }
            // Road value 99 in an edge column marks the entry, and the spawn point lies half a
            // cell outside the map. Because rows go bottom-up, the top-most side entry wins, and
            // within one row the left edge is checked first.
            if (road[row][0] == 99) {
                this.setSpawn(-15, row * 30 + 15, 4);
            } else if (road[row][columns - 1] == 99) {
                this.setSpawn(this.state.mapWidthCells + 15, row * 30 + 15, 3);
            }
        }
        // Bottom-edge entries are checked after the sides, so one found here replaces any side
        // entry; among several, the right-most wins.
        for (int column = 0; column < columns; column++) {
            if (road[rows - 1][column] == 99) {
                this.setSpawn(column * 30 + 15, this.state.mapHeightCells + 15, 1);
            }
        }
        // A zero move clamps the cursor and centres the camera on it.
        this.moveCursor(0, 0);
    }

    private void setSpawn(int x, int y, int direction) {
        this.spawnX = x;
        this.spawnY = y;
        this.spawnDir = direction;
    }

    // 移动光标，视野跟随且不超出地图
    private void moveCursor(int dx, int dy) {
        // Clamping to the grid makes presses at an edge do nothing.
        this.cursorCol = Math.max(0, Math.min(this.tiles[0][0].length - 1, this.cursorCol + dx));
        this.cursorRow = Math.max(0, Math.min(this.tiles[0].length - 1, this.cursorRow + dy));
        // The view is 240×320. The camera centres the cursor cell in it, clamped to the map:
        // column 6 gives 6*30+15-120 = 75; on a map narrower than 240 the min goes negative and
        // the max gives 0.
        this.state.cameraX = Math.max(0, Math.min(this.state.mapWidthCells - 240, this.cursorCol * 30 + 15 - 120));
        this.state.cameraY = Math.max(0, Math.min(this.state.mapHeightCells - 320, this.cursorRow * 30 + 15 - 160));
    }

    /**
     * Keeping the index lets handleKey spend the next key on the tip and know whether it was the
     * skill confirmation (4).
     */
    private void showTip(int index) {
        this.tip = index;
        this.hud.showTip(index);
    }

    // =========== 按键 ===========
    public final void handleKey(int keyCode) {
        // Code 1000 is ignored before anything else.
        if (keyCode == 1000) {
            return;
        }
        // An open tip swallows the key, so that key cannot also move the cursor or choose a menu
        // item.
        if (this.tip >= 0) {
            // 提示框：任意键关闭，确认学习时确定键学会技能
            if (this.tip == 4 && (keyCode == -5 || keyCode == 53)) {
                this.learnSkill(this.skillCursor);
            }
            this.tip = -1;
            this.hud.tipMode = 1;
            return;
        }
        // Fire is the select key (-5) or digit 5 (53). Arrows -3/-4/-1/-2 and digits 4/6/2/8 give
        // a one-step dx or dy; other keys leave both at 0.
        boolean fire = keyCode == -5 || keyCode == 53;
        int dx = (keyCode == -3 || keyCode == 52) ? -1 : (keyCode == -4 || keyCode == 54) ? 1 : 0;
        int dy = (keyCode == -1 || keyCode == 50) ? -1 : (keyCode == -2 || keyCode == 56) ? 1 : 0;
        // States are checked in priority order: dialog, result, pause menu, skill list, build
        // panel, then plain battle input.
        if (this.step == 0) {
            if (fire) {
                // The first fire completes the current line and the second advances; when nextLine
                // leaves text null the dialog is over and combat starts.
                if (!this.dialog.showFull) {
                    this.dialog.showFull = true;
                } else {
                    this.dialog.nextLine();
                    if (this.dialog.text == null) {
                        this.step = 1;
                    }
                }
            }
        } else if (this.step == 2) {
            // Any key on the result screen sets leave, and the next update performs the switch.
            this.leave = true;
        } else if (this.menuState == 1) {
            if (dx + dy != 0) {
                // Adding 3 keeps the sum non-negative before the modulo: item 0 moving back gives
                // (0-1+3)%3 = 2, wrapping to the last item.
                this.menuCursor = (this.menuCursor + dx + dy + 3) % 3;
            } else if (keyCode == -7 || (fire && this.menuCursor == 0)) {
                this.menuState = 0;
                this.paused = false;
            } else if (fire && this.menuCursor == 1) {
                this.menuState = 2;
            } else if (fire) {
                this.leave = true;
            }
        } else if (this.menuState == 2) {
            if (dx + dy != 0) {
                this.skillCursor = (this.skillCursor + dx + dy + 8) % 8;
            } else if (fire) {
                // Fire never learns directly. It shows tip 6 if the skill is already learned and
                // tip 5 if score is short; otherwise it shows tip 4, and the next fire on that tip
                // runs learnSkill.
                if (this.state.unlockFlags[this.skillCursor] == 1) {
                    this.showTip(6);
                } else if (this.state.score < this.state.skillCosts[this.skillCursor]) {
                    this.showTip(5);
                } else {
                    this.showTip(4);
                }
            } else if (keyCode == -6 || keyCode == -7) {
                // Either soft key goes back to the pause menu.
                this.menuState = 1;
            }
        } else if (this.panelOpen) {
            if (dx != 0) {
                // Only left and right change the type; adding 5 makes left from 0 wrap to 4.
                this.state.selectedTower = (this.state.selectedTower + dx + 5) % 5;
            } else if (fire) {
                // The panel closes even when build fails for lack of coins; tip 1 shows instead.
                this.panelOpen = false;
                this.build(this.state.selectedTower);
            } else if (keyCode == -6 || keyCode == -7) {
                this.panelOpen = false;
            }
        } else if (keyCode == -7) {
            // The right soft key pauses and always opens the menu on item 0.
            this.paused = true;
            this.menuState = 1;
            this.menuCursor = 0;
        } else if (fire) {
            // The tower check comes first, so fire on a built cell upgrades and never reopens the
            // panel. An empty build cell (non-zero build layer) opens the panel; any other cell
            // shows tip 0.
            Entity tower = this.towerAtCursor();
            if (tower != null) {
                this.upgrade(tower);
            } else if (this.tiles[this.tiles.length - 2][this.cursorRow][this.cursorCol] != 0) {
                this.panelOpen = true;
                this.hud.showPanel(15, 200, 210, 90);
            } else {
                this.showTip(0);
            }
        } else {
            // Any other key re-runs moveCursor, with dx and dy both 0 for keys that are not
            // directions.
            this.moveCursor(dx, dy);
        }
    }

    /**
     * Towers sit at cell centres, so pixel/30 maps each one back to its cell; the first match in
     * build order is returned.
     */
    private Entity towerAtCursor() {
        for (int i = 0; i < this.entities.size(); i++) {
            Entity e = (Entity) this.entities.elementAt(i);
            if (e.posX / 30 == this.cursorCol && e.posY / 30 == this.cursorRow) {
                return e;
            }
        }
        return null;
    }

    /**
     * 在光标处建造兵种 t，建造特效播放完后开始工作
     */
    private void build(int t) {
        // The price comes from towerCosts, which skill 1 can lower; when coins are short, tip 1
        // shows and nothing is built.
        if (this.state.coins < this.state.towerCosts[t]) {
            this.showTip(1);
            return;
        }
        this.state.coins -= this.state.towerCosts[t];
        Entity e;
        if (t == 0) {
            e = new Turret();
        } else if (t == 1) {
            e = new Animation();
        } else if (t == 2) {
            e = new Walker();
        } else if (t == 3) {
            e = new Renderer();
        } else {
            e = new Shot();
        }
        // The tower is placed at the centre of the cursor cell, which towerAtCursor relies on.
        e.posX = this.cursorCol * 30 + 15;
        e.posY = this.cursorRow * 30 + 15;
        // moveState holds the tower type and indexes the cost, reach and damage tables;
        // actionState holds the level.
        e.moveState = t;
        e.mainAnim = new Sprite(this.towerSprites[t]);
        e.auraAnim = new Sprite(this.buildSprite);
        e.bloodAnim = new Sprite(this.drumSprite);
        // Only type 1 gets the arrow as its projectile; every other type gets the stone.
        e.weaponAnim = new Sprite(t == 1 ? this.arrowSprite : this.stoneSprite);
        e.hitAnim = new Sprite(this.impactSprite);
        e.flashAnim = new Sprite(this.impactSprite);
        e.headAnim = new Sprite(this.towerSprites[2]);
        // Level 0 sets the starting reach and damage before the tower is added.
        this.setTowerLevel(e, 0);
        this.entities.addElement(e);
    }

    private void upgrade(Entity e) {
        // Levels run from 0 to 2, and at 2 tip 3 shows. The price is upgradeCosts[type][next
        // level], so a level-0 tower pays entry [type][1].
        if (e.actionState >= 2) {
            this.showTip(3);
        } else if (this.state.coins < this.state.upgradeCosts[e.moveState][e.actionState + 1]) {
            this.showTip(1);
        } else {
            this.state.coins -= this.state.upgradeCosts[e.moveState][e.actionState + 1];
            this.setTowerLevel(e, e.actionState + 1);
        }
    }

    /**
     * Reach is stored in height and damage in width, both read from per-type, per-level tables in
     * state.
     */
    private void setTowerLevel(Entity e, int level) {
        e.actionState = level;
        e.height = this.state.towerReaches[e.moveState][level];
        e.width = this.state.towerDamages[e.moveState][level];
    }

    /**
     * Reached only from the tip 4 confirmation, after handleKey found the skill unlearned and
     * affordable, while the game is paused.
     */
    private void learnSkill(int i) {
        this.state.score -= this.state.skillCosts[i];
        this.state.unlockFlags[i] = 1;
        if (i == 0) {
            // Skill 0 adds 10 lives now and also raises the lives each later battle starts with to
            // 40.
            this.state.lives += 10;
        } else if (i == 1) {
            for (int t = 0; t < this.state.towerCosts.length; t++) {
                // Integer division rounds each cost down, so 75 becomes 67.
                this.state.towerCosts[t] = this.state.towerCosts[t] * 9 / 10;
            }
        }
    }

    // =========== 帧更新 ===========
    public final void update() {
        // leave is checked before the step and pause checks, so leaving works from the result
        // screen and from the paused menu.
        if (this.leave) {
            Game.instance.switchScreen(3);
            return;
        }
        // Nothing advances during the dialog, after the result, or while paused.
        if (this.step != 1 || this.paused) {
            return;
        }
        int s = this.state.stage;
        int w = this.state.waveNumber;
        // One enemy spawns every waveSpawnDelays[s][w] frames until the wave's count is reached; a
        // delay of 20 spawns on frames 20, 40 and so on.
        if (this.spawned < this.state.waveEnemyCounts[s][w]) {
            if (++this.spawnTimer >= this.state.waveSpawnDelays[s][w]) {
                this.spawnTimer = 0;
                this.spawn(s, w);
            }
        }
        if (this.hitStop > 0) {
            this.hitStop--;
        }
        for (int i = 0; i < this.entities.size(); i++) {
            Entity e = (Entity) this.entities.elementAt(i);
            if (e.effectCount > 0) {
                e.effectCount--;
            }
        }
        boolean alive = false;
        for (int i = 0; i < this.enemies.size(); i++) {
            Enemy e = (Enemy) this.enemies.elementAt(i);
            e.tick();
            // deadFlag 1 is a kill not yet paid; setting 2 pays it exactly once. Handled enemies
            // stay in the vector, and flag 2 keeps them from counting again.
            if (e.deadFlag == 1) {
                // 击杀：得到金钱与技能值
                int coins = this.state.waveEnemyHealth[s][w];
                if (this.state.unlockFlags[7] == 1 && this.hud.nextRandom(100) < 30) {
                    coins <<= 1;
                }
                this.state.coins += coins;
                this.state.score += coins;
                this.state.killCount++;
                this.hud.addFloatingNumber(e.posX, e.posY - 40, coins, 0);
                e.deadFlag = 2;
            } else if (e.deadFlag == 0 && e.posY < 0) {
                // 从城楼下逃出
                e.deadFlag = 2;
                // Only a living enemy above the top edge costs a life, and only once, since it is
                // flagged 2 at the same time.
                this.state.lives--;
            }
            // alive stays true while any enemy is neither paid for nor escaped.
            alive |= e.deadFlag < 2;
        }
        // Defeat is checked before wave progress, so losing the last life to the final enemy is
        // still a defeat.
        if (this.state.lives <= 0) {
            this.state.lives = 0;
            this.state.gameOver = true;
            this.step = 2;
        } else if (!alive && this.spawned >= this.state.waveEnemyCounts[s][w]) {
            if (w < 2) {
                this.state.waveNumber++;
                this.spawned = 0;
            } else {
                // 过关：进入下一关并存档
                if (this.state.stage < 2) {
                    // The stage is advanced before saving, so the save points to the next battle;
                    // after stage 2 it stays 2.
                    this.state.stage++;
                }
                // Lives are reset before saveData, so the save holds the full starting lives.
                this.state.lives = this.state.unlockFlags[0] == 1 ? 40 : 30;
                this.hud.saveData(1);
                this.cleared = true;
                this.step = 2;
            }
        }
    }

    private void spawn(int s, int w) {
        // types has one entry per enemy kind, and a kind appears in this wave where its entry is
        // 1; count is how many kinds appear.
        int[] types = this.state.waveSpawnTable[s][w];
        int count = 0;
        for (int k = 0; k < types.length; k++) {
            count += types[k];
        }
        // 本波出现的敌兵种类轮流出场
        int n = this.spawned % count;
        int type = 0;
        for (int k = 0; k < types.length; k++) {
            // n is decremented only on present kinds and goes negative after the match, so later
            // kinds never overwrite type.
            if (types[k] == 1 && n-- == 0) {
                type = k;
            }
        }
        // Each enemy starts at the entry point with its direction, speed 1 and full health equal
        // to the wave's value.
        Mover m = new Mover();
        m.posX = this.spawnX;
        m.posY = this.spawnY;
        m.direction = this.spawnDir;
        m.baseSpeed = 1;
        m.health = m.maxHealth = this.state.waveEnemyHealth[s][w];
        m.bodySprite = new Sprite(this.enemySprites[type]);
        m.hitSprite = new Sprite(this.hitSprite);
        m.deathSprite = new Sprite(this.deathSprite);
        this.enemies.addElement(m);
        this.spawned++;
    }

    // =========== 绘制 ===========
    public final void paint(Graphics g) {
        // Camera offset in map pixels; every world position is drawn shifted by it.
        int x = this.state.cameraX;
        int y = this.state.cameraY;
        int perRow = this.mapImage.getWidth() / 30;
        // Only drawn layers are painted; the last two, build and road, never are.
        for (int i = 0; i < this.tiles.length - 2; i++) {
            // Only rows and columns touching the 240×320 view are visited, bounded by the layer
            // size.
            for (int row = y / 30; row <= (y + 319) / 30 && row < this.tiles[i].length; row++) {
                for (int column = x / 30; column <= (x + 239) / 30 && column < this.tiles[i][row].length; column++) {
                    int tile = this.tiles[i][row][column];
                    if (tile > -1) {
                        // The clip limits drawing to one cell while the whole sheet is drawn
                        // shifted so that the tile lands in it. With 8 tiles per row, tile 10 is
                        // at sheet column 2, row 1, so the sheet moves 60 left and 30 up. Anchor
                        // 20 is TOP|LEFT.
                        g.setClip(column * 30 - x, row * 30 - y, 30, 30);
                        g.drawImage(this.mapImage, column * 30 - x - tile % perRow * 30, row * 30 - y - tile / perRow * 30, 20);
                    }
                }
            }
        }
        // Without this reset, later drawing would stay clipped to the last tile cell.
        g.setClip(0, 0, 240, 320);

        // 城楼
        if (this.state.stage == 0) {
            g.drawImage(this.wallImage, 242 - x, -17 - y, 20);
        } else if (this.state.stage == 1) {
            g.drawImage(this.wallImage, 32 - x, -17 - y, 20);
        } else {
            g.drawImage(this.wallImage, 222 - x, 28 - y, 20);
        }

        // Enemies are drawn first, so towers appear on top of them.
        for (int i = 0; i < this.enemies.size(); i++) {
            ((Enemy) this.enemies.elementAt(i)).render(g);
        }
        // 兵种（绘制时更新），暂停时只画身体
        for (int i = 0; i < this.entities.size(); i++) {
            Entity e = (Entity) this.entities.elementAt(i);
            if (this.paused) {
                e.mainAnim.draw(g);
            } else {
                e.render(g);
            }
        }

        g.setColor(0xffff00);
        // A 29-pixel size keeps the frame inside one 30-pixel cell.
        g.drawRect(this.cursorCol * 30 - x, this.cursorRow * 30 - y, 29, 29);

        // 金钱、沦陷数、波次
        g.setColor(0xffffff);
        g.drawString("金", 4, 4, 20);
        this.hud.drawMediumNumberLeft(g, 20, 6, this.state.coins);
        g.drawString("城", 84, 4, 20);
        this.hud.drawMediumNumberLeft(g, 100, 6, this.state.lives);
        g.drawString("波", 164, 4, 20);
        // Waves are shown counting from 1.
        this.hud.drawMediumNumberLeft(g, 180, 6, this.state.waveNumber + 1);

        this.hud.drawFloatingNumbers(g);
        this.hud.drawSnow(g, this.state.stage == 2 ? 3 : this.state.stage);

        if (this.panelOpen) {
            this.hud.drawPanel(g);
            // Tower icons and prices appear only once the panel's opening animation reaches full
            // width.
            if (this.hud.panelWidth >= this.hud.panelTargetWidth) {
                for (int t = 0; t < 5; t++) {
                    this.towerSprites[t].drawAt(g, 40 + t * 40, 260);
                    g.setColor(0xffffff);
                    g.drawString("" + this.state.towerCosts[t], 40 + t * 40, 264, Graphics.HCENTER | Graphics.TOP);
                }
                g.setColor(0xffff00);
                // The frame is 32 wide and starts 16 left of each icon's x of 40 + t*40.
                g.drawRect(24 + this.state.selectedTower * 40, 218, 32, 66);
            }
        }
        // Only one overlay is drawn, in priority dialog, result, pause menu, skill list; the tip
        // and transition are painted last, over any of them.
        if (this.step == 0) {
            this.dialog.render(g);
            g.setClip(0, 0, 240, 320);
        } else if (this.step == 2) {
            this.hud.drawBackdrop(g);
            g.setColor(0xffffff);
            g.drawString(this.cleared ? "成功守住城池" : "城池失守", 120, 140, Graphics.HCENTER | Graphics.TOP);
            g.drawString("按任意键返回", 120, 170, Graphics.HCENTER | Graphics.TOP);
        } else if (this.menuState == 1) {
            this.hud.drawBackdrop(g);
            String[] items = {"继续游戏", "技能", "返回主菜单"};
            for (int i = 0; i < items.length; i++) {
                g.setColor(i == this.menuCursor ? 0xffff00 : 0xffffff);
                g.drawString(items[i], 120, 120 + i * 30, Graphics.HCENTER | Graphics.TOP);
            }
        } else if (this.menuState == 2) {
            this.hud.drawBackdrop(g);
            g.setColor(0xffffff);
            g.drawString("技能 " + (this.skillCursor + 1) + "/8  技能值 " + this.state.score, 120, 60, Graphics.HCENTER | Graphics.TOP);
            // The skill text is wrapped to 180 pixels in the game font and drawn one line per
            // Config.lineHeight.
            Vector lines = StringUtil.wrapText(this.state.skillTexts[this.skillCursor], Config.font, 180, "~");
            for (int i = 0; i < lines.size(); i++) {
                g.drawString((String) lines.elementAt(i), 30, 100 + i * Config.lineHeight, 20);
            }
            // Learned skills show hud message 6, others their cost in score.
            g.drawString(this.state.unlockFlags[this.skillCursor] == 1 ? this.hud.messages[6] : "需要 " + this.state.skillCosts[this.skillCursor], 120, 200, Graphics.HCENTER | Graphics.TOP);
        }
        this.hud.drawTip(g);
        this.hud.drawTransition(g, 1, 2);
    }
}
