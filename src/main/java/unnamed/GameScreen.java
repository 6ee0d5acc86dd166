/*
 * Runs the title menu: a tile map scrolls around its border behind animated unit sprites, an intro
 * slides in two portraits and a title, and then a row of seven menu items lets the player start,
 * continue, open a settings, help or about panel, switch screens or exit. The constructor loads
 * all images and the three maps. After that, handleKey reacts to input, update moves the camera
 * and carries out choices, and paint draws the frame while also advancing most animation state
 * (intro, panel slide, item lift, arrow swing), so those move once per drawn frame. handleKey and
 * update coordinate through the shared hud's transitionState: handleKey sets it to 2 and marks the
 * choice, and update acts only once that value has become 0. The map is drawn through a ring
 * buffer that repaints only the tile rows and columns the moving camera newly exposes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import J2ME.Screen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏主菜单界面 — 滚动地图背景 + 开场动画 + 主菜单 + 设置/帮助/关于面板
 */
public final class GameScreen implements Screen {

    // 关于界面文字，以~分行
    private String aboutText = "示例科技公司是一家资深电信增值服务提供商，多年无线增值业务及游戏开发运营经验。拥有强大的用户数据库和业务支撑平台。~客服电话：12345678~客服邮箱:service@mail.example~我们都将竭力为您提供最优质的客户服务。";

    // 地图相机
    private GameState camera;
    // 已选定的菜单项
    private int menuIndex;
    // 主菜单文字图片（前一半为选中样式，后一半为未选中样式）
    private Image[] menuTextImages;
    // 菜单背景图片
    private Image[] menuFrameImages;
    // 方向箭头图片
    private Image[] arrowImages;
    // 各关卡的城楼图片
    private Image wallImage, wallImage1, wallImage2;
    // 角色头像
    private Image portraitLeft, portraitRight;
    // 面板背景框
    private Image panelImage;
    // 游戏标题
    private Image titleImage;
    // 精灵脚下的影子
    private Image shadowImage;
    // 精灵模板池
    private Sprite[] spriteTemplates;
    // 是否已有存档
    public static boolean hasSaveData = false;
    // 菜单项已确认，等待过渡结束
    private boolean menuConfirmed;
    // 音量调节方向：0不变，1减小，2增大
    private int addVoice;
    // 帧计数
    private int frameCounter;
    // 各菜单项的升起偏移
    private int[] menuOffsets;
    // 当前光标所在菜单项
    private int menuCursor;
    // 上一次光标所在菜单项
    private int previousCursor = 1;
    // 箭头摆动方向
    private int arrowDirection;
    // 箭头摆动偏移
    private int arrowOffset;
    // 步刀兵
    private Sprite[] soldierSprites;
    // 弓手
    private Sprite[] archerSprites;
    // 术士
    private Sprite[] magicianSprites;
    // 鼓手
    private Sprite[] drummerSprites;

    // 步刀兵帧及坐标（按地图）
    private int[][] soldierFrames = {{1, 1, 18, 1, 1, 1, 18}, {11, 1, 0, 0, 11, 1, 1, 0}, {17, 17, 1, 1, 17, 1}};
    /**
     * World positions in pixels, indexed [currentMap][i] in step with soldierFrames and
     * soldierSprites; paint subtracts the camera position to place them. Map 1 has eight soldiers,
     * which is why the soldier pool holds eight sprites.
     */
    private int[][] soldierX = {{15, 75, 135, 135, 195, 255, 315}, {45, 135, 135, 225, 255, 285, 285, 285}, {135, 165, 195, 225, 255, 285}};
    /**
     * Each inner array must match soldierX and soldierFrames in length, since paint indexes all
     * three with one counter.
     */
    private int[][] soldierY = {{230, 110, 140, 200, 230, 110, 200}, {200, 170, 320, 320, 170, 80, 260, 320}, {260, 50, 260, 320, 110, 260}};

    // 弓手帧及坐标
    private int[][] archerFrames = {{3, 3}, {17, 17, 17}, {3, 3, 3}};
    /**
     * Archer layout per map; the longest list has three entries, matching the three archer
     * sprites.
     */
    private int[][] archerX = {{105, 255}, {105, 165, 285}, {45, 135, 255}};
    private int[][] archerY = {{290, 230}, {140, 80, 50}, {140, 110, 170}};

    // 术士帧及坐标
    private int[][] magicianFrames = {new int[0], {9, 9}, {2, 2, 17, 17, 2}};
    /**
     * Map 0 has no magicians, so the empty arrays make the paint loop draw none there; map 2 uses
     * all five magician sprites.
     */
    private int[][] magicianX = {new int[0], {195, 225}, {105, 195, 225, 285, 315}};
    private int[][] magicianY = {new int[0], {230, 140}, {260, 170, 110, 320, 140}};

    // 鼓手帧及坐标
    private int[][] drummerFrames = {new int[0], {0, 1}, {0, 1, 0}};
    /**
     * Drummer layout; as with magicians, map 0 has none and the other maps fit the three-sprite
     * pool.
     */
    private int[][] drummerX = {new int[0], {105, 255}, {45, 135, 225}};
    private int[][] drummerY = {new int[0], {320, 230}, {200, 320, 170}};

    // 设置界面
    private boolean settingsOpen;
    // 帮助界面
    private boolean helpOpen;
    // 关于界面
    private boolean aboutOpen;
    // 开场动画阶段切换时的白屏闪烁
    private boolean whiteFlash;

    // 面板状态：0下降或停留，1收起
    private int panelState;
    // 面板绘制位置
    private int panelY = -200;
    // 面板图片
    private Image panelTitle, volumeBarImage, adjustImage;
    // 帮助图片数组
    private Image[] helpImages;
    // 面板中滚动的文字行
    private Vector scrollLines;
    // 帮助页码
    private int helpPage;
    // 帮助文字滚动偏移
    private int helpScroll = 120;
    // 文字滚动速度
    private int scrollSpeed = 1;
    // 关于文字滚动偏移
    private int aboutScroll = 145;
    // 头像滑入偏移
    private int portraitLeftOffset, portraitRightOffset;
    // 开场动画进度：0左头像滑入，1右头像滑入，2标题下移，3完成
    private int introStep;
    // 标题下移偏移
    private int titleOffset;
    /**
     * Tile size and tileset columns, written by loadMap; each call overwrites them, so after the
     * constructor they hold the third map's values and are used for whichever map is drawn.
     */
    private int tile_w, tile_h, tiles_per_row;
    /**
     * Tile indices per map, laid out [map][layer][row][column]; a negative entry marks an empty
     * cell.
     */
    private int[][][][] tilemap = new int[3][][][];
    private Image[] mapImage;
    private int mapCounter = 0;

    /**
     * When set, the next paint repaints the whole visible tile range into the buffer. Changing
     * currentMap needs this, because otherwise only newly exposed edges are repainted and old
     * tiles would stay.
     */
    public boolean needsMapRedraw;
    /**
     * Off-screen ring buffer of 300x390 pixels (10 by 13 cells of 30 pixels), which is more than
     * the 240x320 view; a map tile lands in the cell given by its column and row modulo the
     * buffer's cell counts.
     */
    private Image buffer;
    private Graphics bufferGraphics;
    /**
     * Inclusive tile range the buffer currently holds; paint compares it with the new visible
     * range to find the strips to repaint.
     */
    private int leftTile, rightTile, topTile, bottomTile;
    private int bufferWidth, bufferHeight;

    /**
     * Selects which map, wall image and unit layout paint uses; it starts at 0.
     */
    public int currentMap; // 当前地图
    /**
     * While true, drawDialog covers the lower screen and handleKey sends the soft keys to the
     * yes/no choice instead of the menu.
     */
    private boolean dialog; // 是否显示对话框
    private String dialogContent = "新游戏会删除已有存档，您确定继续？";
    /**
     * dialogContent wrapped to 220 pixels at '~' marks; filled when the dialog opens and read by
     * drawDialog.
     */
    private Vector dialogSplited;

    // =========== 加载图片、精灵与关卡地图 ===========
    public GameScreen() {
        int[] offsets = {2, -2, 2, -2, 2, -2, 2, 0, 0};

        // Sets up the shared hud: phase 1, data set 1 and a fade-in (transitionState 1). handleKey
        // ignores input until the hud's transitionState is 3.
        Game.instance.hud.phase = 1;
        // camera is the hud's own state object, so the camera movement done here and the hud share
        // the same fields.
        this.camera = Game.instance.hud.state;
        Game.instance.hud.loadData(1);
        Game.instance.hud.transitionState = 1; // 淡入
        // An IOException ends loading silently, and every image or sprite assigned after the
        // failing one stays null.
        try {
            // Fourteen text images: 0-6 are the selected look of the seven menu items, 7-13 the
            // unselected look of the same items.
            this.menuTextImages = new Image[14];
            for (int i = 0; i < this.menuTextImages.length; ++i) {
                this.menuTextImages[i] = Image.createImage("/menu/caidanwenzi" + i + ".png");
            }
            this.menuFrameImages = new Image[2];
            for (int i = 0; i < this.menuFrameImages.length; ++i) {
                this.menuFrameImages[i] = Image.createImage("/menu/caidankuang" + i + ".png");
            }
            this.arrowImages = new Image[2];
            for (int i = 0; i < this.arrowImages.length; ++i) {
                this.arrowImages[i] = Image.createImage("/kuaijie/jiantou" + i + ".png");
            }
            this.mapImage = new Image[3];
            this.mapImage[0] = Image.createImage("/map/1.png");
            this.mapImage[1] = Image.createImage("/map/2.png");
            this.mapImage[2] = Image.createImage("/map/3.png");
            this.wallImage = Image.createImage("/game1/chenglou.png");
            this.wallImage1 = Image.createImage("/game1/chenglou1.png");
            this.wallImage2 = Image.createImage("/game1/chenglou2.png");
            this.portraitLeft = Image.createImage("/touxiang/touxiang1.png");
            this.portraitRight = Image.createImage("/touxiang/touxiang7.png");
            this.titleImage = Image.createImage("/menu/biaoti.png");
            // One template per unit type is loaded from its sprite data and image; each pool entry
            // below is built from a template and is positioned and animated on its own in paint.
            this.spriteTemplates = new Sprite[5];
            this.spriteTemplates[0] = new Sprite("/spx/budaobing.sprite", "/spx/budaobing.png");
            this.spriteTemplates[1] = new Sprite("/spx/gongshou.sprite", "/spx/gongshou.png");
            this.spriteTemplates[2] = new Sprite("/spx/shushi.sprite", "/spx/shushi.png");
            this.spriteTemplates[3] = new Sprite("/spx/gushou.sprite", "/spx/gushou.png");
            this.spriteTemplates[4] = new Sprite("/spx/budaobing.sprite", "/spx/budaobing.png");
            this.soldierSprites = new Sprite[8];
            for (int i = 0; i < this.soldierSprites.length; ++i) {
                this.soldierSprites[i] = new Sprite(this.spriteTemplates[0]);
            }
            this.archerSprites = new Sprite[3];
            for (int i = 0; i < this.archerSprites.length; ++i) {
                this.archerSprites[i] = new Sprite(this.spriteTemplates[1]);
            }
            this.magicianSprites = new Sprite[5];
            for (int i = 0; i < this.magicianSprites.length; ++i) {
                this.magicianSprites[i] = new Sprite(this.spriteTemplates[2]);
            }
            this.drummerSprites = new Sprite[3];
            for (int i = 0; i < this.drummerSprites.length; ++i) {
                this.drummerSprites[i] = new Sprite(this.spriteTemplates[3]);
            }
            this.panelImage = Image.createImage("/menu/kuang.png");
            this.shadowImage = Image.createImage("/game1/touying.png");
        } catch (IOException ex) {
        }

        // The camera starts at the top-left corner, where update's border loop begins by moving
        // right.
        this.camera.cameraX = 0;
        this.camera.cameraY = 0;

        // One lift offset per menu item, seven in all, used both for drawing and for handleKey's
        // gate.
        this.menuOffsets = new int[this.menuTextImages.length / 2];

        // Loaded in order 0, 1, 2. Each call also rewrites the camera's map size, so the third
        // map's width and height remain for update's border loop.
        this.loadMap("/map/map1-1.map", 0);
        this.loadMap("/map/map2-1.map", 1);
        this.loadMap("/map/map3-1.map", 2);
        this.buffer = null;
        this.bufferGraphics = null;
        // 300x390 is ten 30-pixel columns and thirteen rows, enough for the ten columns
        // (left..left+9) and twelve rows (top..top+11) that paint keeps.
        this.bufferWidth = 300;
        this.bufferHeight = 390;
        this.buffer = Image.createImage(this.bufferWidth, this.bufferHeight);
        this.bufferGraphics = this.buffer.getGraphics();
        // A white fill so cells no tile has touched yet show white rather than undefined pixels.
        this.bufferGraphics.setColor(0x00ffffff);
        this.bufferGraphics.fillRect(0, 0, this.bufferWidth, this.bufferHeight);
        // Forces the first paint to fill the whole visible tile range rather than only the changed
        // edges.
        this.needsMapRedraw = true;

        // Sound starts switched off each time this screen is built.
        SoundSettings.enabled = false; //默认关闭
    }

    // =========== 按键事件处理 ===========
    /**
     * 按键事件，仅在开场动画结束且菜单项升起完成后响应
     */
    public final void handleKey(int keyCode) {
        // Keys are accepted only when the hud's transition has settled (state 3), the intro has
        // finished, and the item under the cursor has fully risen to its 10-pixel lift. Presses
        // during any of these animations are dropped, not queued.
        if (Game.instance.hud.transitionState == 3 && this.introStep == 3 && this.menuOffsets[this.menuCursor] >= 10) {
            switch (keyCode) {
                case -7: // 右软键
                    // With no panel open, the right soft key only closes the new-game dialog,
                    // whose '否' label is drawn at the bottom right.
                    if (!this.settingsOpen && !this.helpOpen && !this.aboutOpen) {
                        if (this.dialog) {
                            this.dialog = false;
                            return;
                        }
                        break;
                    }
                    // With a panel open, this starts the panel sliding up. paint closes the panel
                    // once panelY reaches -200 and then fades the menu back in.
                    this.panelState = 1;
                    Game.instance.hud.transitionState = 2;
                    return;

                case -6: // 左软键
                case -5: // 确认键
                case 53: // 5
                    // Confirm keys act on menuIndex, the item that has finished rising, not on
                    // menuCursor.
                    if (!this.helpOpen && !this.settingsOpen && !this.aboutOpen) {
                        if (this.dialog) {
                            // Inside the dialog only the left soft key, labelled '是', confirms;
                            // the centre key and 5 do nothing there.
                            if (keyCode == -6) {
                                this.menuConfirmed = true;
                                Game.instance.hud.transitionState = 2;
                                return;
                            }
                            break;
                        }
                        // Choosing item 0 while a save exists asks first; the new game starts only
                        // after the dialog is confirmed.
                        if (this.menuIndex == 0 && GameScreen.hasSaveData) {
                            this.dialog = true;
                            this.dialogSplited = StringUtil.wrapText(this.dialogContent, Config.font, 220, "~");
                            return;
                        }
                        // The choice itself runs in update, after the fade-out started here has
                        // reached state 0.
                        this.menuConfirmed = true;
                        Game.instance.hud.transitionState = 2;
                        return;
                    }
                    break;

                case -4: // 右键
                case 54: // 6
                    if (this.helpOpen) {
                        // Help pages wrap around the eleven help images (from the last page back
                        // to 0). Each change rewraps that page's text at 150 pixels and restarts
                        // its scroll from the bottom of the window.
                        this.helpPage = ((this.helpPage < this.helpImages.length - 1) ? this.helpPage + 1 : 0);
                        this.scrollLines = StringUtil.wrapText(Level.helpTexts[this.helpPage], Config.font, 150, "~");
                        this.helpScroll = 120;
                        return;
                    }
                    if (this.settingsOpen) {
                        // Volume keeps changing in update for as long as the key is held; the
                        // release code 1000 sets addVoice back to 0.
                        this.addVoice = 2;
                        return;
                    }
                    // The open dialog blocks cursor moves.
                    if (this.dialog) {
                        return;
                    }
                    // Keeping the old cursor lets paint lower that item while the new one rises.
                    // The cursor wraps over the seven items, e.g. from 6 to 0.
                    this.previousCursor = this.menuCursor;
                    this.menuCursor = ((this.menuCursor < this.menuTextImages.length / 2 - 1) ? this.menuCursor + 1 : 0);
                    return;

                case -3: // 左键
                case 52: // 4
                    if (this.helpOpen) {
                        this.helpPage = ((this.helpPage > 0) ? this.helpPage - 1 : this.helpImages.length - 1);
                        this.scrollLines = StringUtil.wrapText(Level.helpTexts[this.helpPage], Config.font, 150, "~");
                        this.helpScroll = 120;
                        return;
                    }
                    if (this.settingsOpen) {
                        this.addVoice = 1;
                        return;
                    }
                    if (this.dialog) {
                        return;
                    }
                    this.previousCursor = this.menuCursor;
                    // Moving left wraps the other way, e.g. from 0 to 6.
                    this.menuCursor = ((this.menuCursor > 0) ? this.menuCursor - 1 : this.menuTextImages.length / 2 - 1);
                    return;

                case -2: // 下键
                case 56: // 8
                    // Down speeds text scrolling five-fold, but only in the help or about panel.
                    if (!this.helpOpen && !this.aboutOpen) {
                        break;
                    }
                    this.scrollSpeed = 5;
                    return;

                case 1000: // 按键松开
                    // Release clears both held-key effects: volume change and fast scrolling.
                    this.addVoice = 0;
                    this.scrollSpeed = 1;
                    break;

                default:
                    break;
            }
        }
    }

    // =========== 帧更新 ===========
    /**
     * 每帧更新
     */
    public final void update() {
        // 选项结束状态转换
        if (this.menuConfirmed && Game.instance.hud.transitionState == 0) {
            // Runs once the fade-out started by handleKey has finished (transitionState 0).
            // menuConfirmed is then cleared, so each choice fires once.
            switch (this.menuIndex) {
                case 0:
                    // New game: state is reset before switching to screen 7.
                    this.camera.resetState();
                    Game.instance.music.stop();
                    Game.instance.switchScreen(7);
                    break;
                case 1:
                    // Continue keeps the stored state unless lives is below 30, in which case it
                    // is reset as well.
                    if (this.camera.lives < 30) {
                        this.camera.resetState();
                    }
                    Game.instance.music.stop();
                    Game.instance.switchScreen(7);
                    break;
                case 2:
                    try {
                        // Asks the platform to open a portal page, ignoring any failure, then
                        // stops the music, clears the canvas screen and ends the MIDlet.
                        Game.instance.midlet.platformRequest("http://portal.example/gamecms/go/jpgd");
                    } catch (Exception ex) {
                    }
                    Game.instance.music.stop();
                    Game.instance.canvas.setScreen(null);
                    Game.instance.midlet.notifyDestroyed();
                    break;
                case 3:
                    // Panels open with a fade-in; paint loads their images on the first frame and
                    // slides them down.
                    this.settingsOpen = true;
                    Game.instance.hud.transitionState = 1;
                    break;
                case 4:
                    this.helpOpen = true;
                    Game.instance.hud.transitionState = 1;
                    break;
                case 5:
                    this.aboutOpen = true;
                    Game.instance.hud.transitionState = 1;
                    break;
                case 6:
                    // Item 6 switches straight to screen 9, without stopping the music.
                    Game.instance.switchScreen(9);
                    break;
                default:
                    break;
            }
            this.menuConfirmed = false;
        } else if (this.settingsOpen && this.panelY >= 0) {
            // 音量变化
            if (this.addVoice == 1) {
                // Volume changes only after the settings panel has fully dropped (panelY 0), by 2
                // per update within 0..100. Reaching 0 stops the music.
                if (MusicPlayer.volumeLevel > 0) {
                    MusicPlayer.volumeLevel -= 2;
                    Game.instance.music.applyVolume();
                    if (MusicPlayer.volumeLevel == 0) {
                        Game.instance.music.stop();
                    }
                }
            } else if (this.addVoice == 2 && MusicPlayer.volumeLevel < 100) {
                MusicPlayer.volumeLevel += 2;
                // On the way up from 0, the first step to 2 restarts the current track before the
                // volume is applied.
                if (MusicPlayer.volumeLevel == 2) {
                    Game.instance.music.play(MusicPlayer.currentTrack);
                }
                Game.instance.music.applyVolume();
            }
        }

        // 定时闪屏
        this.frameCounter++;
        // After the intro, the hud flashes every 300 updates and its phase is set back to 1.
        if (this.introStep == 3 && this.frameCounter % 300 == 0) {
            Game.instance.hud.startFlash(0, 0, 10, true, false);
            Game.instance.hud.phase = 1;
        }

        // 背景地图沿边界绕圈移动
        if (this.camera.cameraY == 0 && this.camera.cameraX < this.camera.mapWidthCells - 240) {
            this.camera.cameraX++;
            return;
        }
        if (this.camera.cameraX == this.camera.mapWidthCells - 240 && this.camera.cameraY < this.camera.mapHeightCells - 320) {
            this.camera.cameraY++;
            return;
        }
        if (this.camera.cameraY == this.camera.mapHeightCells - 320 && this.camera.cameraX > 0) {
            this.camera.cameraX--;
            return;
        }
        if (this.camera.cameraX == 0 && this.camera.cameraY > 0) {
            this.camera.cameraY--;
        }
    }

    // =========== 帧绘制 ===========
    /**
     * 每帧绘制——游戏地图 + 精灵 + 菜单 + 浮层
     */
    public final void paint(Graphics graphics) {
        // 绘制地图
        final int x = this.camera.cameraX;
        // The map layer uses cameraY minus cameraOffsetY, while the walls and units below use
        // cameraY alone.
        final int y = this.camera.cameraY - this.camera.cameraOffsetY;

        if (this.buffer != null) {
            // 可见图块范围（30像素一格，屏幕宽8格、高10格）
            final int left = x / 30;
            // The visible range assumes 30-pixel tiles: eight columns fill 240 pixels, one more
            // covers a partly scrolled view, and right is inclusive, giving left..left+9; rows
            // likewise give top..top+11.
            final int right = left + 8 + 1;
            final int top = y / 30;
            final int bottom = top + 10 + 1;
            // A full refresh paints every visible cell and records the range as what the buffer
            // now holds.
            if (this.needsMapRedraw) {
                this.needsMapRedraw = false;
                this.redrawMapRegion(left, top, right, bottom);
                this.leftTile = left;
                this.topTile = top;
                this.rightTile = right;
                this.bottomTile = bottom;
            }
            // Sideways motion repaints only the columns entering the view. Moving from left 3
            // (right 12) to left 4 (right 13) repaints column 13 alone, from rightTile+1 to right,
            // and that column lands in the buffer cells that held column 3.
            if (this.leftTile != left) {
                int from;
                int to;
                if (this.leftTile < left) {
                    from = this.rightTile + 1;
                    to = right;
                } else {
                    from = left;
                    to = this.leftTile - 1;
                }
                this.redrawMapRegion(from, top, to, bottom);
                this.leftTile = left;
                this.rightTile = right;
            }
            // Vertical motion repaints only the entering rows, across the already updated
            // left..right range.
            if (this.topTile != top) {
                int from;
                int to;
                if (this.topTile < top) {
                    from = this.bottomTile + 1;
                    to = bottom;
                } else {
                    from = top;
                    to = this.topTile - 1;
                }
                this.redrawMapRegion(left, from, right, to);
                this.topTile = top;
                this.bottomTile = bottom;
            }
            // 缓冲区为环形，按是否跨越边界分块绘制
            final int srcX = x % this.bufferWidth;
            final int srcY = y % this.bufferHeight;
            final int endX = (x + 240) % this.bufferWidth;
            final int endY = (y + 320) % this.bufferHeight;
            if (endX > srcX) {
                if (endY > srcY) {
                    this.drawMapRegion(graphics, srcX, srcY, 240, 320, 0, 0);
                } else {
                    this.drawMapRegion(graphics, srcX, srcY, 240, 320 - endY, 0, 0);
                    this.drawMapRegion(graphics, srcX, 0, 240, endY, 0, 320 - endY);
                }
            } else if (endY > srcY) {
                this.drawMapRegion(graphics, srcX, srcY, 240 - endX, 320, 0, 0);
                this.drawMapRegion(graphics, 0, srcY, endX, 320, 240 - endX, 0);
            } else {
                this.drawMapRegion(graphics, srcX, srcY, 240 - endX, 320 - endY, 0, 0);
                this.drawMapRegion(graphics, srcX, 0, 240 - endX, endY, 0, 320 - endY);
                this.drawMapRegion(graphics, 0, srcY, endX, 320 - endY, 240 - endX, 0);
                this.drawMapRegion(graphics, 0, 0, endX, endY, 240 - endX, 320 - endY);
            }
        }

        // 绘制城楼
        if (this.currentMap == 0) {
            // Each map has its own wall image at a fixed world position, drawn top-left anchored
            // and moved with the camera.
            graphics.drawImage(this.wallImage, 242 - this.camera.cameraX, -17 - this.camera.cameraY, 20);
        } else if (this.currentMap == 1) {
            graphics.drawImage(this.wallImage1, 32 - this.camera.cameraX, -17 - this.camera.cameraY, 20);
        } else if (this.currentMap == 2) {
            graphics.drawImage(this.wallImage2, 222 - this.camera.cameraX, 28 - this.camera.cameraY, 20);
        }

        // 步刀兵
        for (int i = 0; i < this.soldierFrames[this.currentMap].length; ++i) {
            this.soldierSprites[i].setSequence(this.soldierFrames[this.currentMap][i]);
            this.soldierSprites[i].setX(this.soldierX[this.currentMap][i] - this.camera.cameraX);
            this.soldierSprites[i].setY(this.soldierY[this.currentMap][i] - this.camera.cameraY);
            graphics.drawImage(this.shadowImage, this.soldierX[this.currentMap][i] - this.camera.cameraX, this.soldierY[this.currentMap][i] - this.camera.cameraY, 3);
            this.soldierSprites[i].draw(graphics);
            this.soldierSprites[i].nextFrame();
        }

        // 弓手
        for (int i = 0; i < this.archerFrames[this.currentMap].length; i++) {
            this.archerSprites[i].setSequence(this.archerFrames[this.currentMap][i]);
            this.archerSprites[i].setX(this.archerX[this.currentMap][i] - this.camera.cameraX);
            this.archerSprites[i].setY(this.archerY[this.currentMap][i] - this.camera.cameraY);
            graphics.drawImage(this.shadowImage, this.archerX[this.currentMap][i] - this.camera.cameraX, this.archerY[this.currentMap][i] - this.camera.cameraY, 3);
            this.archerSprites[i].draw(graphics);
            this.archerSprites[i].nextFrame();
        }

        // 术士
        for (int i = 0; i < this.magicianFrames[this.currentMap].length; i++) {
            this.magicianSprites[i].setSequence(this.magicianFrames[this.currentMap][i]);
            this.magicianSprites[i].setX(this.magicianX[this.currentMap][i] - this.camera.cameraX);
            this.magicianSprites[i].setY(this.magicianY[this.currentMap][i] - this.camera.cameraY);
            graphics.drawImage(this.shadowImage, this.magicianX[this.currentMap][i] - this.camera.cameraX, this.magicianY[this.currentMap][i] - this.camera.cameraY, 3);
            this.magicianSprites[i].draw(graphics);
            this.magicianSprites[i].nextFrame();
        }

        // 鼓手
        for (int i = 0; i < this.drummerFrames[this.currentMap].length; i++) {
            this.drummerSprites[i].setSequence(this.drummerFrames[this.currentMap][i]);
            this.drummerSprites[i].setX(this.drummerX[this.currentMap][i] - this.camera.cameraX);
            this.drummerSprites[i].setY(this.drummerY[this.currentMap][i] - this.camera.cameraY);
            graphics.drawImage(this.shadowImage, this.drummerX[this.currentMap][i] - this.camera.cameraX, this.drummerY[this.currentMap][i] - this.camera.cameraY, 3);
            this.drummerSprites[i].draw(graphics);
            this.drummerSprites[i].nextFrame();
        }

        // 绘制闪屏效果
        Game.instance.hud.drawFlash(graphics);

        //角色移动
        graphics.drawImage(this.portraitLeft, 10 + this.portraitLeftOffset, 350, 40);
        graphics.drawImage(this.portraitRight, 220 - this.portraitRightOffset, 340, 36);
        graphics.drawImage(this.titleImage, 120, -200 + this.titleOffset, 17);

        // One intro step moves per paint: 20 pixels per frame for each portrait (five frames to
        // reach 100, a sixth to move on) and 40 per frame for the title. Each stage change sets
        // whiteFlash.
        if (this.introStep == 0) {
            if (this.portraitLeftOffset < 100) {
                this.portraitLeftOffset += 20;
            } else {
                this.introStep = 1;
                this.whiteFlash = true;
            }
        } else if (this.introStep == 1) {
            if (this.portraitRightOffset < 100) {
                this.portraitRightOffset += 20;
            } else {
                this.introStep = 2;
                this.whiteFlash = true;
            }
        } else if (this.introStep == 2) {
            if (this.titleOffset < 200) {
                this.titleOffset += 40;
            } else {
                this.introStep = 3;
                this.whiteFlash = true;
            }
        }

        // The flash covers everything drawn so far for exactly one frame; the panels and menu
        // below are still drawn on top.
        if (this.whiteFlash) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, 240, 320);
            this.whiteFlash = false;
        }

        if (this.settingsOpen) {
            // A null panelTitle means this panel's images are not loaded yet, so that frame only
            // loads them and draws nothing of the panel. Closing sets it back to null, so the next
            // panel opened loads its own title.
            if (this.panelTitle == null) {
                try {
                    this.panelTitle = Image.createImage("/menu/shezhi.png");
                    this.volumeBarImage = Image.createImage("/menu/shengyintiao.png");
                    this.adjustImage = Image.createImage("/menu/tiaozheng.png");
                } catch (IOException ex) {}
            } else {
                graphics.drawImage(this.panelImage, 120, 160 + this.panelY, 3);
                graphics.drawImage(this.panelTitle, 120, 70 + this.panelY, 17);
                graphics.drawImage(this.adjustImage, 120, 130 + this.panelY, 17);
                graphics.drawImage(this.volumeBarImage, 120, 160 + this.panelY, 17);
                graphics.drawImage(this.arrowImages[0], 50 + this.arrowOffset, 170 + this.panelY, 17);
                graphics.drawImage(this.arrowImages[1], 190 - this.arrowOffset, 170 + this.panelY, 17);
                graphics.setColor(16173095);
                // The bar is volumeLevel pixels wide from x 70, so levels 0..100 fill up to x 170
                // between the arrows.
                graphics.fillRect(70, 172 + this.panelY, MusicPlayer.volumeLevel, 6);
                Game.instance.hud.drawMediumNumberRight(graphics, 120, 169 + this.panelY, MusicPlayer.volumeLevel);
                // Medium digit image 11 is drawn left-aligned at x 120, just right of the
                // right-aligned level number.
                graphics.drawImage(Game.instance.hud.mediumDigits[11], 120, 169 + this.panelY, 20);
                Game.instance.hud.drawTransition(graphics, 1, 1);

                // While open, panelY climbs from -200 to 0 in five steps of 40. When panelState is
                // 1 it falls back the same way, and at -200 the panel closes, frees its images and
                // fades the menu in.
                if (this.panelState == 0) {
                    if (this.panelY < 0) {
                        this.panelY += 40;
                    }
                } else if (this.panelState == 1) {
                    if (this.panelY > -200) {
                        this.panelY -= 40;
                    } else {
                        this.settingsOpen = false;
                        this.panelState = 0;
                        this.adjustImage = null;
                        this.volumeBarImage = null;
                        this.panelTitle = null;
                        Game.instance.hud.transitionState = 1;
                    }
                }
            }
        } else if (this.helpOpen) {
            if (this.panelTitle == null) {
                try {
                    this.panelTitle = Image.createImage("/menu/bangzhu.png");
                    // Eleven help images give the page count used for paging and for the number
                    // shown.
                    this.helpImages = new Image[11];
                    for (int i = 0; i < this.helpImages.length; ++i) {
                        this.helpImages[i] = Image.createImage("/help/help" + i + ".png");
                    }
                } catch (IOException ex) {}
                // Runs even if image loading failed, so the text for the current page is always
                // ready on the next frame.
                this.scrollLines = StringUtil.wrapText(Level.helpTexts[this.helpPage], Config.font, 150, "~");
            } else {
                graphics.drawImage(this.panelImage, 120, 160 + this.panelY, 3);
                graphics.drawImage(this.panelTitle, 120, 70 + this.panelY, 17);
                graphics.drawImage(this.helpImages[this.helpPage], 120, 99 + this.panelY, 17);
                graphics.drawImage(this.arrowImages[0], 70 + this.arrowOffset, 101 + this.panelY, 17);
                graphics.drawImage(this.arrowImages[1], 170 - this.arrowOffset, 101 + this.panelY, 17);
                // The page number is right-aligned before x 182, small digit image 10 sits at 182,
                // and the page count is left-aligned from 187.
                Game.instance.hud.drawSmallNumberRight(graphics, 182, 116 + this.panelY, this.helpPage + 1);
                graphics.drawImage(Game.instance.hud.smallDigits[10], 182, 116 + this.panelY, 20);
                Game.instance.hud.drawSmallNumberLeft(graphics, 187, 116 + this.panelY, this.helpImages.length);
                // Text is clipped to a 120-pixel window. helpScroll starts at 120, so the text
                // enters at the window's bottom, moves up scrollSpeed pixels per frame, and
                // restarts at 120 once its last line has passed the top.
                graphics.setClip(0, 125 + this.panelY, 240, 120);
                graphics.setColor(16777215);

                for (int i = 0; i < this.scrollLines.size(); ++i) {
                    graphics.drawString((String) this.scrollLines.elementAt(i), 45, 125 + i * Config.lineHeight + this.helpScroll + this.panelY, 20);
                }

                // For example, six lines with a lineHeight of 16 keep scrolling until helpScroll
                // reaches -96, and then the scroll restarts.
                if (this.helpScroll + this.scrollLines.size() * Config.lineHeight > 0) {
                    this.helpScroll -= this.scrollSpeed;
                } else {
                    this.helpScroll = 120;
                }

                // The clip is restored so the transition and everything drawn afterwards can cover
                // the whole screen.
                graphics.setClip(0, 0, 240, 320);
                Game.instance.hud.drawTransition(graphics, 1, 1);

                if (this.panelState == 0) {
                    if (this.panelY < 0) {
                        this.panelY += 40;
                    }
                } else if (this.panelState == 1) {
                    if (this.panelY > -200) {
                        this.panelY -= 40;
                    } else {
                        this.helpOpen = false;
                        this.panelState = 0;
                        // Resetting page and scroll makes the next opening start at page 1 from
                        // the bottom of the window.
                        this.helpPage = 0;
                        this.helpScroll = 120;
                        this.helpImages = null;
                        this.panelTitle = null;
                        Game.instance.hud.transitionState = 1;
                    }
                }
            }
        } else if (this.aboutOpen) {
            if (this.panelTitle == null) {
                try {
                    this.panelTitle = Image.createImage("/menu/guanyu.png");
                } catch (IOException ex) {
                }
                this.scrollLines = StringUtil.wrapText(this.aboutText, Config.font, 150, "~");
            } else {
                graphics.drawImage(this.panelImage, 120, 160 + this.panelY, 3);
                graphics.drawImage(this.panelTitle, 120, 70 + this.panelY, 17);
                // The about text uses a 145-pixel window from y 100, and aboutScroll starts at 145
                // so the text enters from the window's bottom.
                graphics.setClip(0, 100 + this.panelY, 240, 145);
                graphics.setColor(16777215);

                for (int i = 0; i < this.scrollLines.size(); ++i) {
                    graphics.drawString((String) this.scrollLines.elementAt(i), 45, 100 + i * Config.lineHeight + this.aboutScroll + this.panelY, 20);
                }

                if (this.aboutScroll + this.scrollLines.size() * Config.lineHeight > 0) {
                    this.aboutScroll -= this.scrollSpeed;
                } else {
                    this.aboutScroll = 145;
                }

                graphics.setClip(0, 0, 240, 320);
                Game.instance.hud.drawTransition(graphics, 1, 1);

                if (this.panelState == 0) {
                    if (this.panelY < 0) {
                        this.panelY += 40;
                    }
                } else if (this.panelState == 1) {
                    if (this.panelY > -200) {
                        this.panelY -= 40;
                    } else {
                        this.aboutOpen = false;
                        this.panelState = 0;
                        this.aboutScroll = 145;
                        this.panelTitle = null;
                        Game.instance.hud.transitionState = 1;
                    }
                }
            }
        } else {
            // 绘制主菜单
            for (int i = 0; i < this.menuTextImages.length / 2; ++i) {
                // Items sit 25 pixels apart from x 47, raised by their lift offset. The chosen
                // item uses frame image 0 and text from the first half; the others use frame 1 and
                // the second half.
                if (this.menuIndex == i) {
                    graphics.drawImage(this.menuFrameImages[0], 47 + i * 25, 330 - this.menuOffsets[i], 36);
                    graphics.drawImage(this.menuTextImages[i], 53 + i * 25, 325 - this.menuOffsets[i], 36);
                } else {
                    graphics.drawImage(this.menuFrameImages[1], 47 + i * 25, 330 - this.menuOffsets[i], 36);
                    graphics.drawImage(this.menuTextImages[i + this.menuTextImages.length / 2], 53 + i * 25, 325 - this.menuOffsets[i], 36);
                }
            }

            // The two arrows bracket the chosen item and swing outward by arrowOffset.
            graphics.drawImage(this.arrowImages[0], 51 + this.menuIndex * 25 - this.arrowOffset, 303 - this.menuOffsets[this.menuIndex], 40);
            graphics.drawImage(this.arrowImages[1], 68 + this.menuIndex * 25 + this.arrowOffset, 303 - this.menuOffsets[this.menuIndex], 36);

            // 光标所在项升起，升到位后成为选定项
            if (this.menuOffsets[this.menuCursor] < 10) {
                this.menuOffsets[this.menuCursor] += 2;
                if (this.menuOffsets[this.menuCursor] >= 10) {
                    this.menuIndex = this.menuCursor;
                }
            }

            Game.instance.hud.drawTransition(graphics, 0, 0);
        }

        // 上一项落下
        if (this.menuOffsets[this.previousCursor] > 0) {
            this.menuOffsets[this.previousCursor] -= 2;
        }
        // The arrow swing counts 0..3 and back, one pixel per frame, pausing a frame at each end
        // to flip direction.
        if (this.arrowDirection == 0) {
            if (this.arrowOffset < 3) {
                ++this.arrowOffset;
            } else {
                this.arrowDirection = 1;
            }
        } else if (this.arrowDirection == 1) {
            if (this.arrowOffset > 0) {
                --this.arrowOffset;
            } else {
                this.arrowDirection = 0;
            }
        }
        // The dialog is drawn last so it lies over the menu and any panel.
        this.drawDialog(graphics);
    }

    /**
     * Reads a map file: a layer byte, the column and row counts, the tile width and height, and
     * then one signed byte per cell for every layer, row by row. Because bytes are signed, only
     * tile indices 0..127 can be drawn; negative ones mark empty cells. Any error is printed and
     * leaves tilemap[index] partly filled or null.
     */
    private void loadMap(final String path, final int index) {
        final InputStream resourceAsStream = this.getClass().getResourceAsStream(path);
        final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
        try {
            // Two more layers are allocated and read than the stored byte states; redrawMapRegion
            // draws all but those last two.
            final byte layers = (byte) (dataInputStream.readByte() + 2);
            final byte columns = dataInputStream.readByte();
            final byte rows = dataInputStream.readByte();
            this.tilemap[index] = new int[layers][rows][columns];
            this.tile_w = dataInputStream.readByte();
            this.tile_h = dataInputStream.readByte();
            // The number of tiles per tileset row comes from the map image width, e.g. a 150-pixel
            // image with 30-pixel tiles gives 5.
            this.tiles_per_row = this.mapImage[index].getWidth() / this.tile_w;
            this.mapImage[index].getHeight();
            // The map size in pixels is written to the shared camera, where update uses it to
            // bound the border loop.
            this.camera.mapWidthCells = columns * this.tile_w;
            this.camera.mapHeightCells = rows * this.tile_h;
            for (int i = 0; i < this.tilemap[index].length; i++) {
                for (int row = 0; row < rows; row++) {
                    for (int column = 0; column < columns; column++) {
                        this.tilemap[index][i][row][column] = dataInputStream.readByte();
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Both streams are closed even after a read error; a failure here is only printed.
        try {
            resourceAsStream.close();
            dataInputStream.close();
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    /**
     * 从缓冲区截取一块绘制到屏幕
     */
    private void drawMapRegion(final Graphics graphics, final int srcX, final int srcY, final int width, final int height, final int destX, final int destY) {
        // Clips to the destination rectangle and draws the whole buffer shifted by dest minus src,
        // so only buffer pixels srcX..srcX+width and srcY..srcY+height show; the clip then goes
        // back to the full screen.
        graphics.setClip(destX, destY, width, height);
        graphics.clipRect(destX, destY, width, height);
        graphics.drawImage(this.buffer, destX - srcX, destY - srcY, 20);
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * 重绘地图区域到缓冲区
     */
    private void redrawMapRegion(final int left, final int top, final int right, final int bottom) {
        // Paints every layer except the last two for the inclusive cell range. Cells outside the
        // map are skipped, so ranges may start below 0 or run past the map edge.
        for (int i = 0; i < this.tilemap[this.currentMap].length - 2; ++i) {
            for (int j = left; j < right + 1; ++j) {
                for (int k = top; k < bottom + 1; ++k) {
                    if (j > -1 && k > -1 && k < this.tilemap[this.currentMap][0].length && j < this.tilemap[this.currentMap][0][k].length) {
                        final int tile = this.tilemap[this.currentMap][i][k][j];
                        if (tile > -1) {
                            // Each tile is clipped to its buffer cell, and the tileset is shifted
                            // so the right tile falls in that cell. With tiles_per_row 5 and
                            // 30-pixel tiles, tile 7 is tileset column 2, row 1, so the image is
                            // drawn 60 pixels left of and 30 pixels above the cell.
                            this.bufferGraphics.setClip(j % (this.bufferWidth / this.tile_w) * this.tile_w, k % (this.bufferHeight / this.tile_w) * this.tile_h, this.tile_w, this.tile_h);
                            this.bufferGraphics.drawImage(this.mapImage[this.currentMap], j % (this.bufferWidth / this.tile_w) * this.tile_w - tile % this.tiles_per_row * this.tile_w, k % (this.bufferHeight / this.tile_w) * this.tile_h - tile / this.tiles_per_row * this.tile_h, 20);
                        }
                    }
                }
            }
        }
        // The buffer's clip is reset after painting so later drawing on it is not limited to the
        // last tile cell.
        this.bufferGraphics.setClip(0, 0, 240, 320);
    }

    /**
     * 绘制对话框
     */
    private void drawDialog(final Graphics graphics) {
        // Only when dialog is set: the lower half turns black, the wrapped lines are drawn from y
        // 165, and '是' and '否' sit at the bottom left and right, matching the left and right soft
        // keys handleKey uses.
        if (this.dialog) {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0);
            graphics.fillRect(0, 160, 240, 161);
            graphics.setColor(16777215);

            for (int i = 0; i < this.dialogSplited.size(); ++i) {
                graphics.drawString((String) this.dialogSplited.elementAt(i), 10, 165 + i * Config.lineHeight, 20);
            }

            graphics.drawString("是", 1, 319, 36);
            graphics.drawString("否", 239, 319, 40);
        }
    }
}
