/*
 * Holds the mutable state of one game: camera, coins, lives, score, wave counters, skill flags and
 * two 4x3 tower grids. It also holds the cost and balance tables that other classes read.
 * resetState restores the per-game fields and replaces the mutable arrays with fresh copies of
 * their starting values.
 */
package unnamed;

public final class GameState {
  public int mapWidthCells;
  public int mapHeightCells;
  public int archerLevel = 1;
  public int cannonLevel = 1;
  public int magicLevel = 1;
  public int coins = 0;
  public int cameraX;
  public int cameraY;
  public int waveNumber = 0;
  public int lives = 0;
  public int killCount;
  public int score;
  public int tickCount;
  public int selectedTower = 0;
  public int stage;
  public int cameraOffsetY;
  public int cameraOffsetX;
  /**
   * waveEnemyCounts, waveSpawnDelays and waveEnemyHealth each have 4 rows of 3 values, and
   * resetState rebuilds them.
   */
  public int[][] waveEnemyCounts = {{10, 12, 15}, {20, 22, 24}, {26, 28, 30}, {32, 35, 40}};
  public int[][] waveSpawnDelays = {{10, 15, 15}, {20, 20, 20}, {15, 15, 15}, {20, 20, 20}};
  public int[][] waveEnemyHealth = {{10, 15, 15}, {20, 20, 20}, {15, 15, 15}, {20, 20, 20}};
  public int[] towerCosts = {30, 40, 25, 80, 120};
  public int[][][] waveSpawnTable = {{{1, 0, 0, 0, 0}, {1, 1, 0, 0, 0}, {1, 1, 1, 0, 0}}, {{0, 1, 1, 0, 0}, {1, 1, 1, 1, 0}, {0, 0, 1, 1, 1}}, {{1, 0, 0, 1, 1}, {1, 1, 1, 1, 0}, {1, 1, 1, 1, 1}}, {{1, 0, 0, 1, 1}, {1, 1, 1, 0, 1}, {1, 1, 1, 1, 1}}};
  public int[][] buildCosts = {{30, 30}, {40, 40}, {25, 25}, {80, 80}, {120, 120}};
  public int[][] upgradeCosts = {{15, 30, 45}, {20, 40, 60}, {12, 25, 37}, {40, 80, 120}, {60, 120, 180}};
  public int[][] towerDamageTable = {{120, 90, 300}, {200, 150, 200}, {400, 350, 400}, {100, 200, 300}};
  public int[][] towerDamages = {{10, 20, 30}, {8, 12, 18}, {3, 6, 9}, {0, 0, 0}, {30, 40, 50}};
  public int[][] towerReaches = {{31, 31, 31}, {60, 60, 90}, {31, 60, 90}, {31, 31, 31}, {120, 150, 180}};
  /**
   * unlockFlags, skillCosts and skillTexts each have 8 entries, one per skill. Turret reads
   * unlockFlags[6] for a faster cooldown and unlockFlags[2] for a chance at double damage.
   */
  public int[] unlockFlags = {0, 0, 0, 0, 0, 0, 0, 0};
  public int[] skillCosts = {80, 150, 200, 200, 180, 180, 250, 180};
  public String[] skillTexts = {"沦陷数增加10名士兵。", "降低少许建造费用。", "朴刀兵击中敌兵有30%几率打出致命一击。", "弓箭手击中敌兵有30%几率打出致命一击。", "术士击中敌兵有30%几率将其困在原地不动，持续3秒。", "投石车击中敌兵有30%几率产生减速效果，持续5秒。", "增加建筑的攻击速度。", "杀死敌兵时有几率获得更多金币。"};
  public int[] skillLevels = {1, 0, 0, 0};
  public int[][] towerGrid = new int[4][3];
  public int[][] towerLevelGrid = new int[4][3];
  public boolean gameOver;
  
  /**
   * Leaves some fields untouched: map size, camera and offsets, buildCosts, upgradeCosts, the
   * damage and reach tables, and the skill strings. New arrays are allocated here, so code still
   * holding a reference to an old array keeps the previous values.
   */
  public final void resetState() {
    this.archerLevel = 1;
    this.cannonLevel = 1;
    this.magicLevel = 1;
    this.coins = 0;
    this.waveNumber = 0;
    this.lives = 0;
    this.killCount = 0;
    this.score = 0;
    this.tickCount = 0;
    this.selectedTower = 0;
    this.stage = 0;
    this.towerCosts = new int[]{30, 40, 25, 80, 120};
    this.waveEnemyCounts = new int[][]{{10, 12, 15}, {20, 22, 24}, {26, 28, 30}, {32, 35, 40}};
    this.waveSpawnDelays = new int[][]{{10, 15, 15}, {20, 20, 20}, {15, 15, 15}, {20, 20, 20}};
    this.waveEnemyHealth = new int[][]{{10, 15, 15}, {20, 20, 20}, {15, 15, 15}, {20, 20, 20}};
    this.unlockFlags = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
    this.skillLevels = new int[]{1, 0, 0, 0};
    this.towerGrid = new int[4][3];
    this.towerLevelGrid = new int[4][3];
    this.gameOver = false;
  }
}
