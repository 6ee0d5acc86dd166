/*
 * Draws the heads-up layer of a 240 by 320 game area and keeps its small animations and saved
 * progress. Each draw method is meant to be called once per frame: it paints from fields and then
 * advances them, so showPanel, showTip, addFloatingNumber and startFlash only set state that the
 * matching draw method animates over the following frames. Digit images loaded once in the
 * constructor are shared by all number painters. Floating numbers and snow are placed in world
 * coordinates by subtracting the camera position kept in state. saveData and loadData move that
 * state's fields to and from record 1 of Game.instance.recordFile in one fixed order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameHud {
    public GameState state;
    public int phase;
    Random random;
    /**
     * Two images for the sliding command bar: index 0 for the left side and 1 for the right,
     * chosen by drawTransition's direction.
     */
    private Image[] dialogFrames;
    /**
     * Eight images indexed by drawTransition's mode argument, so mode must be 0 to 7.
     */
    private Image[] commandButtons;
    /**
     * 0 hidden, 1 sliding in, 3 held fully in, 2 sliding out; drawTransition moves 1 to 3 and 2 to
     * 0, while moving into 1 or 2 is done by callers.
     */
    public int transitionState;
    /**
     * Pixels the command images have moved onscreen, stepped by 11 between 0 and 44.
     */
    private int slideOffset;
    public int pendingLevel;
    public Sprite[] sprites;
    Image bannerImage;
    Image overlayImage;
    public int scrollX;
    public int scrollY;
    int[] swayDeltas;
    int[] thresholds;
    int bonusCount;
    private boolean panelVisible;
    private int panelX;
    private int panelY;
    /**
     * Current panel size in pixels, starting at 21 and grown by drawPanel in steps of 10 toward
     * the target size.
     */
    public int panelWidth;
    public int panelHeight;
    public int panelTargetWidth;
    public int panelTargetHeight;
    boolean tipShown;
    int tipIndex;
    public String[] messages;
    private Vector tipLines;
    private boolean tipVisible;
    /**
     * 0 makes drawTip widen the box, 1 makes it shrink and then hide; showTip resets it to 0, so
     * closing is done by setting 1 from outside.
     */
    int tipMode;
    /**
     * Half-width growth of the tip box, kept between 0 and 90.
     */
    private int tipWidth;
    /**
     * Next slot in the floating-number ring buffer, wrapping to 0 after 29.
     */
    private int floatIndex;
    /**
     * The five float arrays are parallel, one entry per slot: frames left to live, style (0 uses
     * the plus digit set, other values the minus set), world x, world y and the number shown.
     */
    private int[] floatTimers;
    private int[] floatValues;
    private int[] floatX;
    private int[] floatY;
    private int[] floatNumbers;
    /**
     * Per-channel offsets added to the start color's red, green and blue as the flash moves toward
     * its end color.
     */
    private int flashRed;
    private int flashGreen;
    private int flashBlue;
    /**
     * Current alpha of the fill, 0 to 255.
     */
    private int flashAlpha;
    /**
     * Counts frames after a ramp has finished; completion fires only when it reaches a multiple of
     * the step count.
     */
    private int flashTick;
    private int flashFrom;
    private int flashTo;
    private int flashSteps;
    public boolean flashActive;
    private boolean flashFading;
    private boolean flashLoop;
    private boolean flashProcessAlpha;
    /**
     * Each row is {x, y offset, fall speed, camera y it is anchored to}, with -1 in the last
     * column until drawSnow first anchors it.
     */
    private int[][] snowflakes;
    private Image snowImage;
    public Image[] smallDigits;
    public Image[] plainDigits;
    public Image[] mediumDigits;
    private Image[] mediumPlainDigits;
    /**
     * Digit images 0 to 9 plus, at index 10, the sign image that drawFloatingNumbers puts before
     * the number.
     */
    private Image[] plusDigits;
    private Image[] minusDigits;
    private Image[] panelFrames;
    private Image[] tipFrames;
    private Image transparentFill;
    private Sprite[] snowSprites;

    public GameHud() {
        swayDeltas = new int[]{5, -4, 0, 5, 2, 0};
        thresholds = new int[]{0, 0, 0, 0, 5, 20};
        // Tip texts indexed by showTip's argument.
        messages = new String[]{"\u65e0\u6cd5\u5efa\u9020", "\u91d1\u94b1\u4e0d\u8db3", "\u65e0\u6cd5\u5347\u7ea7", "\u5df2\u6ee1\u7ea7", "\u786e\u5b9a\u5b66\u4e60\uff1f", "\u6280\u80fd\u503c\u4e0d\u8db3", "\u5df2\u5b66\u4f1a", "\u8bf7\u6309\u5bfc\u822a\u63d0\u793a\u64cd\u4f5c", "\u8bf7\u5efa\u9020\u8865\u5200\u5175", "\u8bf7\u79fb\u52a8\u5230\u5149\u6807\u6307\u5b9a\u4f4d\u7f6e", "\u8bf7\u70b9\u51fb\u786e\u5b9a\u952e\u6216\u8005\u6570\u5b57\u952e5\u6253\u5f00\u5efa\u9020\u83dc\u5355", "\u8bf7\u70b9\u51fb\u786e\u5b9a\u952e\u6216\u6570\u5b57\u952e5\u6253\u5f00\u5347\u7ea7\u83dc\u5355", "\u8bf7\u9009\u62e9\u5347\u7ea7\u9009\u9879", "\u6734\u5200\u5175\u76ee\u524d\u5904\u4e8e\u5c01\u9501\u72b6\u6001", "\u5f13\u7bad\u5175\u76ee\u524d\u5904\u4e8e\u5c01\u9501\u72b6\u6001", "\u672f\u58eb\u76ee\u524d\u5904\u4e8e\u5c01\u9501\u72b6\u6001", "\u6218\u9f13\u76ee\u524d\u5904\u4e8e\u5c01\u9501\u72b6\u6001", "\u6295\u77f3\u8f66\u76ee\u524d\u5904\u4e8e\u5c01\u9501\u72b6\u6001"};
        // Room for 30 floating numbers at once; the 31st added overwrites the slot written
        // earliest.
        floatTimers = new int[30];
        floatValues = new int[30];
        floatX = new int[30];
        floatY = new int[30];
        floatNumbers = new int[30];
        // Ten flakes spread across the width, several starting above the top edge with a negative
        // y offset, with speeds 1 to 4.
        snowflakes = new int[][]{{10, -20, 3, -1}, {30, 10, 2, -1}, {50, -50, 1, -1}, {70, 25, 4, -1}, {90, -70, 2, -1}, {110, -27, 3, -1}, {140, 10, 2, -1}, {170, -90, 3, -1}, {200, 15, 2, -1}, {225, -50, 3, -1}};
        // Images load before GameState is built; a failed load is only printed, leaving later
        // image arrays null.
        loadImages();
        state = new GameState();
        random = new Random();
    }

    /**
     * Draws the sliding command image for one frame and then advances the slide; call every frame
     * while transitionState is non-zero. Direction 0 anchors the images' bottom-right corner at
     * slideOffset, so they enter from the left edge. Direction 1 anchors bottom-left at 240 minus
     * slideOffset, so they enter from the right. Any other direction draws nothing but still
     * advances the slide.
     */
    public final void drawTransition(Graphics g, int direction, int mode) {
        if (transitionState > 0) {
            if (direction == 0) {
                g.drawImage(dialogFrames[0], 0 + slideOffset, 320, 40);
                g.drawImage(commandButtons[mode], -17 + slideOffset, 318, 40);
            } else if (direction == 1) {
                g.drawImage(dialogFrames[1], 240 - slideOffset, 320, 36);
                g.drawImage(commandButtons[mode], 257 - slideOffset, 318, 36);
            }
            // Sliding in draws offsets 0, 11, 22, 33 and 44 on five frames, and the frame drawn at
            // 44 switches to state 3, which leaves the images in place.
            if (transitionState == 1) {
                if (slideOffset >= 44) {
                    transitionState = 3;
                } else {
                    slideOffset += 11;
                }
            } else if (transitionState == 2) {
                // Sliding out steps back by 11, and only the frame drawn at 0 returns to state 0,
                // so that last frame still draws the images at their hidden position.
                if (slideOffset <= 0) {
                    slideOffset = 0;
                    transitionState = 0;
                } else {
                    slideOffset -= 11;
                }
            }
        }
    }

    /**
     * The unsigned shift drops the sign bit so the remainder falls in 0 to n-1; n must be
     * positive, and 0 throws ArithmeticException.
     */
    public final int nextRandom(int n) {
        return (random.nextInt() >>> 1) % n;
    }

    /**
     * Paints digits from the last one leftward, each anchored top-right 5 pixels apart, so x is
     * the number's right edge. For 305 the loop draws 5 at x, 0 at x-5 and 3 at x-10. Negative
     * numbers are shown as 0.
     */
    public final void drawSmallNumberRight(Graphics g, int x, int y, int number) {
        if (number < 0) {
            number = 0;
        }
        int slen = ("" + number).length();
        int divisor = 1;
        while (slen > 0) {
            g.drawImage(smallDigits[(number / divisor) % 10], x, y, 24);
            divisor *= 10;
            x -= 5;
            --slen;
        }
    }

    /**
     * Paints each character of the decimal string left to right from x with top-left anchoring, 5
     * pixels apart; negatives are shown as 0.
     */
    public final void drawSmallNumberLeft(Graphics g, int x, int y, int number) {
        if (number < 0) {
            number = 0;
        }
        String s;
        int slen = (s = number + "").length();
        for (int i = 0; i < slen; ++i) {
            g.drawImage(smallDigits[Integer.parseInt(s.substring(i, i + 1))], x, y, 20);
            x += 5;
        }
    }

    /**
     * Same right-aligned scheme as drawSmallNumberRight, using the medium digit set and a 7-pixel
     * step.
     */
    public final void drawMediumNumberRight(Graphics g, int x, int y, int number) {
        if (number < 0) {
            number = 0;
        }
        int slen = ("" + number).length();
        int divisor = 1;
        while (slen > 0) {
            g.drawImage(mediumDigits[(number / divisor) % 10], x, y, 24);
            divisor *= 10;
            x -= 7;
            --slen;
        }
    }

    /**
     * Same left-aligned scheme as drawSmallNumberLeft, using the medium digit set and a 7-pixel
     * step.
     */
    public final void drawMediumNumberLeft(Graphics g, int x, int y, int number) {
        if (number < 0) {
            number = 0;
        }
        String s;
        int slen = (s = number + "").length();
        for (int i = 0; i < slen; ++i) {
            g.drawImage(mediumDigits[Integer.parseInt(s.substring(i, i + 1))], x, y, 20);
            x += 7;
        }
    }

    /**
     * Right-aligned like drawSmallNumberRight, using the plain medium set and a 9-pixel step.
     */
    public final void drawPlainNumberRight(Graphics g, int x, int y, int number) {
        if (number < 0) {
            number = 0;
        }
        int slen = ("" + number).length();
        int divisor = 1;
        while (slen > 0) {
            g.drawImage(mediumPlainDigits[(number / divisor) % 10], x, y, 24);
            divisor *= 10;
            x -= 9;
            --slen;
        }
    }

    /**
     * Resets the panel to 21 by 21 at (x, y) so drawPanel grows it over later frames. Growth adds
     * 10 until the size reaches or passes the target, so a target of 100 ends at 101 after 8
     * frames.
     */
    public final void showPanel(int x, int y, int tw, int th) {
        panelVisible = true;
        panelX = x;
        panelY = y;
        panelWidth = 21;
        panelHeight = 21;
        panelTargetWidth = tw;
        panelTargetHeight = th;
    }

    /**
     * Paints the panel at its current size and grows it afterwards, so the first frame always
     * shows it at 21 by 21.
     */
    public final void drawPanel(Graphics g) {
        if (panelVisible) {
            // Fills the interior with 10-pixel tiles, counting whole tens only, so a width of 101
            // gives 10 columns.
            for (int i = 0; i < panelWidth / 10; ++i) {
                for (int j = 0; j < panelHeight / 10; ++j) {
                    g.drawImage(panelFrames[4], panelX + 1 + i * 10, panelY + 1 + j * 10, 20);
                }
            }
            // Edges are bars 3 pixels thick with a 1-pixel line of a second color inside, stopping
            // 9 pixels short of each corner, where the corner images go.
            g.setColor(12863293);
            g.fillRect(panelX + 9, panelY, panelWidth - 18, 3);
            g.fillRect(panelX + 9, panelY + panelHeight - 3, panelWidth - 18, 3);
            g.fillRect(panelX, panelY + 9, 3, panelHeight - 18);
            g.fillRect(panelX + panelWidth - 3, panelY + 9, 3, panelHeight - 18);
            g.setColor(16157991);
            g.fillRect(panelX + 9, panelY + 1, panelWidth - 18, 1);
            g.fillRect(panelX + 9, panelY + panelHeight - 2, panelWidth - 18, 1);
            g.fillRect(panelX + 1, panelY + 9, 1, panelHeight - 18);
            g.fillRect(panelX + panelWidth - 2, panelY + 9, 1, panelHeight - 18);
            // Each corner image is anchored by its matching corner, so all four sit inside the
            // panel rectangle.
            g.drawImage(panelFrames[0], panelX, panelY, 20);
            g.drawImage(panelFrames[1], panelX + panelWidth, panelY, 24);
            g.drawImage(panelFrames[2], panelX, panelY + panelHeight, 36);
            g.drawImage(panelFrames[3], panelX + panelWidth, panelY + panelHeight, 40);
            if (panelWidth < panelTargetWidth) {
                panelWidth += 10;
            }
            if (panelHeight < panelTargetHeight) {
                panelHeight += 10;
            }
        }
    }

    /**
     * Opens a tip: wraps the chosen message to 180 pixels with the shared font and restarts the
     * widening animation. tipWidth and tipShown are not reset, so calling it while a tip is fully
     * open shows the new text at once.
     */
    public final void showTip(int index) {
        tipVisible = true;
        tipMode = 0;
        tipIndex = index;
        tipLines = StringUtil.wrapText(messages[tipIndex], Config.font, 180, "~");
    }

    /**
     * Paints the tip box centered on x 120 and then steps its width. The box spans from 110 minus
     * tipWidth to 130 plus tipWidth. Its top is 160 minus half the line count, rounded down, times
     * the line height, and its height is the lines plus 30 pixels. Text appears only once the box
     * is fully open.
     */
    public final void drawTip(Graphics g) {
        if (tipVisible) {
            g.setColor(13391400);
            g.fillRect(110 - tipWidth, 160 - tipLines.size() / 2 * Config.lineHeight, (tipWidth << 1) + 20, tipLines.size() * Config.lineHeight + 30);
            g.drawImage(tipFrames[0], 110 - tipWidth, 160 - tipLines.size() / 2 * Config.lineHeight, 20);
            g.drawImage(tipFrames[1], 130 + tipWidth, 160 - tipLines.size() / 2 * Config.lineHeight, 24);
            g.drawImage(tipFrames[2], 110 - tipWidth, 160 - tipLines.size() / 2 * Config.lineHeight + tipLines.size() * Config.lineHeight + 30, 36);
            g.drawImage(tipFrames[3], 130 + tipWidth, 160 - tipLines.size() / 2 * Config.lineHeight + tipLines.size() * Config.lineHeight + 30, 40);
            g.setColor(8991557);
            // Border bars 4 pixels thick with a 2-pixel inner line of a second color, kept 9
            // pixels from the corners.
            g.fillRect(110 - tipWidth + 9, 160 - tipLines.size() / 2 * Config.lineHeight, 2 + (tipWidth << 1), 4);
            g.fillRect(110 - tipWidth + 9, 160 - tipLines.size() / 2 * Config.lineHeight + tipLines.size() * Config.lineHeight + 30 - 4, 2 + (tipWidth << 1), 4);
            g.fillRect(110 - tipWidth, 160 - tipLines.size() / 2 * Config.lineHeight + 9, 4, tipLines.size() * Config.lineHeight + 30 - 18);
            g.fillRect(130 + tipWidth - 4, 160 - tipLines.size() / 2 * Config.lineHeight + 9, 4, tipLines.size() * Config.lineHeight + 30 - 18);
            g.setColor(16173095);
            g.fillRect(110 - tipWidth + 9, 160 - tipLines.size() / 2 * Config.lineHeight + 1, 2 + (tipWidth << 1), 2);
            g.fillRect(110 - tipWidth + 9, 160 - tipLines.size() / 2 * Config.lineHeight + tipLines.size() * Config.lineHeight + 30 - 4 + 1, 2 + (tipWidth << 1), 2);
            g.fillRect(110 - tipWidth + 1, 160 - tipLines.size() / 2 * Config.lineHeight + 9, 2, tipLines.size() * Config.lineHeight + 30 - 18);
            g.fillRect(130 + tipWidth - 4 + 1, 160 - tipLines.size() / 2 * Config.lineHeight + 9, 2, tipLines.size() * Config.lineHeight + 30 - 18);
            if (tipWidth >= 90 && tipShown) {
                g.setColor(16777215);
                for (int i = 0; i < tipLines.size(); ++i) {
                    // Several lines are left-aligned at x 30; a single line is centered at x 120
                    // with a top and horizontal-center anchor.
                    if (tipLines.size() > 1) {
                        g.drawString((String) tipLines.elementAt(i), 30, 160 - tipLines.size() / 2 * Config.lineHeight + i * Config.lineHeight + 15, 20);
                    } else {
                        g.drawString((String) tipLines.elementAt(i), 120, 160 - tipLines.size() / 2 * Config.lineHeight + 15, 17);
                    }
                }
            }
            // Opening steps 0, 20, 40, 60, 80, then 100 is clamped to 90 on the fifth frame, which
            // also sets tipShown, so text starts on the frame after.
            if (tipMode == 0) {
                if (tipWidth < 90) {
                    tipWidth += 20;
                    if (tipWidth > 90) {
                        tipWidth = 90;
                        tipShown = true;
                    }
                }
            } else if (tipMode == 1) {
                // Closing steps 90, 70, 50, 30, 10, then -10 is clamped to 0, and the tip is
                // hidden with tipShown cleared.
                if (tipWidth > 0) {
                    tipWidth -= 20;
                    if (tipWidth <= 0) {
                        tipWidth = 0;
                        tipVisible = false;
                        tipShown = false;
                    }
                }
            }
        }
    }

    /**
     * Tiles the fill image down 17 rows 20 pixels apart, 340 pixels in all, which covers the full
     * 320-pixel height.
     */
    public final void drawBackdrop(Graphics g) {
        for (int i = 0; i < 17; ++i) {
            g.drawImage(transparentFill, 0, i * 20, 20);
        }
    }

    /**
     * Queues a number that drifts upward for 20 frames; type 0 uses the plus digit set and any
     * other value the minus set. Slots are reused in order, so more than 30 calls within 20 frames
     * cut short the earliest numbers.
     */
    public final void addFloatingNumber(int x, int y, int value, int type) {
        floatValues[floatIndex] = type;
        floatX[floatIndex] = x;
        floatY[floatIndex] = y;
        floatNumbers[floatIndex] = value;
        floatTimers[floatIndex] = 20;
        if (floatIndex < floatValues.length - 1) {
            ++floatIndex;
        } else {
            floatIndex = 0;
        }
    }

    /**
     * Ticks every live slot: draws it relative to the camera, then moves it up 2 pixels and counts
     * its timer down, so each number ends 40 pixels above where it started.
     */
    public final void drawFloatingNumbers(Graphics g) {
        for (int i = 0; i < floatValues.length; ++i) {
            if (floatTimers[i] > 0) {
                if (floatValues[i] == 0) {
                    int v;
                    String s;
                    // Inline left-aligned digits from the plus set, 5 pixels apart; negative
                    // values are shown as 0.
                    for (int j = floatX[i] - state.cameraX, slen = (s = (v = floatNumbers[i]) < 0 ? "0" : v + "").length(), k = 0; k < slen; ++k) {
                        g.drawImage(plusDigits[Integer.parseInt(s.substring(k, k + 1))], j, floatY[i] - state.cameraY, 20);
                        j += 5;
                    }
                    // The sign image is anchored top-right at the number's x, so it sits just left
                    // of the first digit, 1 pixel lower.
                    g.drawImage(plusDigits[10], floatX[i] - state.cameraX, floatY[i] + 1 - state.cameraY, 24);
                } else {
                    drawDamageNumber(g, floatX[i] - state.cameraX, floatY[i] - state.cameraY, floatNumbers[i]);
                    // Same placement for the minus sign, 2 pixels lower.
                    g.drawImage(minusDigits[10], floatX[i] - state.cameraX, floatY[i] + 2 - state.cameraY, 24);
                }
                floatY[i] -= 2;
                --floatTimers[i];
            }
        }
    }

    /**
     * Left-aligned digits from the minus set, 5 pixels apart; negatives are shown as 0.
     */
    private void drawDamageNumber(Graphics g, int x, int y, int number) {
        if (number < 0) {
            number = 0;
        }
        String s;
        int slen = (s = number + "").length();
        for (int i = 0; i < slen; ++i) {
            g.drawImage(minusDigits[Integer.parseInt(s.substring(i, i + 1))], x, y, 20);
            x += 5;
        }
    }

    /**
     * Fills the 240 by 320 area with one color whose RGB moves from flashFrom toward flashTo and
     * whose alpha ramps up, or down once fading. Each channel moves by its total difference
     * divided by the step count per frame; alpha moves by 255 divided by the step count. The local
     * done becomes false when a ramp reaches its end, and only then does the completion block run.
     */
    public final void drawFlash(Graphics g) {
        if (flashActive) {
            int speed = flashSteps;
            int fromR = flashFrom >> 16 & 255;
            int fromG = flashFrom >> 8 & 255;
            int fromB = flashFrom & 255;
            int toR = flashTo >> 16 & 255;
            int toG = flashTo >> 8 & 255;
            int toB = flashTo & 255;
            int deltaR = toR - fromR;
            int deltaG = toG - fromG;
            int deltaB = toB - fromB;
            int[] pixels = new int[240];
            boolean done = true;
            // A step count of 0 or less falls back to 3, which also keeps the divisions below from
            // dividing by zero.
            if (flashSteps <= 0) {
                speed = 3;
            }
            // The branch is chosen by comparing the packed colors as whole ints; within it each
            // channel is stepped only while it has not yet reached its end value.
            if (flashFrom < flashTo) {
                if (flashRed + fromR < toR) {
                    flashRed += deltaR / speed;
                    if (flashRed + fromR > toR) {
                        // Overshoot snaps the offset to the full difference so the equality test
                        // below can detect the end.
                        flashRed = deltaR;
                    }
                }
                if (flashGreen + fromG < toG) {
                    flashGreen += deltaG / speed;
                    if (flashGreen + fromG > toG) {
                        flashGreen = deltaG;
                    }
                }
                if (flashBlue + fromB < toB) {
                    flashBlue += deltaB / speed;
                    if (flashBlue + fromB > toB) {
                        flashBlue = deltaB;
                    }
                }
                if (flashRed == deltaR && flashGreen == deltaG && flashBlue == deltaB) {
                    done = false;
                }
            } else if (flashFrom > flashTo) {
                if (fromR + flashRed > toR) {
                    flashRed += deltaR / speed;
                    if (flashRed + fromR < toR) {
                        flashRed = deltaR;
                    }
                }
                if (fromG + flashGreen > toG) {
                    flashGreen += deltaG / speed;
                    if (fromG + flashGreen < toG) {
                        flashGreen = deltaG;
                    }
                }
                if (fromB + flashBlue > toB) {
                    flashBlue += deltaB / speed;
                    if (fromB + flashBlue < toB) {
                        flashBlue = deltaB;
                    }
                }
                if (flashRed == deltaR && flashGreen == deltaG && flashBlue == deltaB) {
                    done = false;
                }
            } else {
                flashBlue = 0;
                flashGreen = 0;
                flashRed = 0;
                if (!flashProcessAlpha) {
                    done = false;
                }
            }
            // Loop mode starts each run fully opaque and fades out; flashFading stays set until
            // the completion block clears it.
            if (flashLoop && !flashFading) {
                flashAlpha = 255;
                flashFading = true;
            }
            if (flashFading) {
                // With 10 steps alpha changes by 25 per frame: fading goes 230, 205 and so on down
                // to 5, then clamps to 0 on the eleventh frame.
                flashAlpha -= 255 / speed;
                if (flashAlpha < 0) {
                    flashAlpha = 0;
                    done = false;
                }
            } else {
                flashAlpha += 255 / speed;
                if (flashAlpha > 255) {
                    flashAlpha = 255;
                    done = false;
                }
            }
            // Packs the current color; the alpha byte is added per pixel below, and drawRGB only
            // honours it when flashProcessAlpha is true.
            int rgb = (fromR + flashRed << 16 & 16711680) | (fromG + flashGreen << 8 & '\uff00') | (fromB + flashBlue & 255);
            for (int i = 0; i < pixels.length; ++i) {
                pixels[i] = rgb | (flashAlpha << 24);
            }
            // One 240-pixel row buffer is drawn 320 times, so the buffer holds a single row rather
            // than the whole area.
            for (int row = 0; row < 320; ++row) {
                g.drawRGB(pixels, 0, 240, 0, row, 240, 1, flashProcessAlpha);
            }
            // After a ramp ends, each later frame hits the clamped value again and keeps done
            // false, so flashTick keeps counting, and the reset runs on the frame where it reaches
            // a multiple of the step count. flashTick is only ever incremented, so that wait
            // varies from run to run.
            if (!done) {
                flashTick++;
                if (flashTick % speed == 0) {
                    // Stage 112 keeps the flash active after completion, so a new ramp starts from
                    // zero on the next frame.
                    if (state.stage != 112) {
                        flashActive = false;
                    }
                    flashAlpha = 0;
                    flashBlue = 0;
                    flashGreen = 0;
                    flashRed = 0;
                    flashFading = false;
                    // Phase 1 chains a second flash and moves to phase 2, then advances the play
                    // screen's map through 0, 1, 2 and back to 0, marking the map for redraw.
                    if (phase == 1) {
                        startFlash(0, 0, 10, true, true);
                        phase = 2;
                        if (Game.instance.playScreen != null) {
                            Game.instance.playScreen.needsMapRedraw = true;
                            int newMap = 0;
                            if (Game.instance.playScreen.currentMap < 2) {
                                newMap = ++Game.instance.playScreen.currentMap;
                            }
                            Game.instance.playScreen.currentMap = newMap;
                        }
                    }
                }
            }
        }
    }

    /**
     * Arms drawFlash with equal start and end colors, 10 steps and alpha processing on, so only
     * the alpha ramp runs. A loop value of true makes it a fade out from opaque, and false makes
     * it a fade in. The remaining ramp fields keep the values drawFlash's completion block left
     * them at.
     */
    public final void startFlash(int fromColor, int toColor, int steps, boolean reverse, boolean loop) {
        flashFrom = 0;
        flashTo = 0;
        flashSteps = 10;
        flashProcessAlpha = true;
        flashLoop = loop;
        flashActive = true;
    }

    /**
     * Moves and draws the ten flakes for one frame. A flake's screen y is its offset plus the
     * camera y it was anchored at, minus the current camera y. Flakes therefore drift with camera
     * scrolling until one passes 40 pixels beyond the top or bottom and is re-anchored at the
     * opposite edge.
     */
    public final void drawSnow(Graphics g, int mode) {
        for (int i = 0; i < snowflakes.length; ++i) {
            if (snowflakes[i][3] == -1) {
                snowflakes[i][3] = state.cameraY;
            }
            // x jitters by -2 to 2 each frame, since the remainder keeps the sign of nextInt.
            snowflakes[i][0] = snowflakes[i][0] + random.nextInt() % 3;
            snowflakes[i][1] = snowflakes[i][1] + snowflakes[i][2];
            if (snowflakes[i][1] + snowflakes[i][3] - state.cameraY > 320 + 40) {
                // Re-enters above the top with an offset between -59 and -21 and a new speed of 2
                // or 3.
                snowflakes[i][1] = random.nextInt() % 20 - 40;
                snowflakes[i][3] = state.cameraY;
                snowflakes[i][2] = Math.abs(random.nextInt()) % 2 + 2;
            } else if (snowflakes[i][1] + snowflakes[i][3] - state.cameraY < -40) {
                // Re-enters below the bottom with an offset between 341 and 379 and a new speed of
                // 2 or 3.
                snowflakes[i][1] = random.nextInt() % 20 + 40 + 320;
                snowflakes[i][3] = state.cameraY;
                snowflakes[i][2] = Math.abs(random.nextInt()) % 2 + 2;
            }
            // Mode 3 draws one still image, loaded on first use and centered on the flake's x
            // without camera x; other modes draw one of the three sprites, chosen by index modulo
            // 3 and shifted by camera x.
            if (mode == 3) {
                if (snowImage == null) {
                    try {
                        snowImage = Image.createImage("/game1/xue.png");
                    } catch (Exception e) {
                    }
                }
                g.drawImage(snowImage, snowflakes[i][0], snowflakes[i][1] + snowflakes[i][3] - state.cameraY, 17);
            } else {
                snowSprites[i % 3].drawAt(g, snowflakes[i][0] - state.cameraX, snowflakes[i][1] + snowflakes[i][3] - state.cameraY);
            }
        }
        // Only modes 0 and 1 select a sprite sequence and advance the animation; other modes leave
        // the sprites on their current frame.
        if (mode < 2) {
            snowSprites[0].setSequence(mode);
            snowSprites[1].setSequence(mode);
            snowSprites[2].setSequence(mode);
            snowSprites[0].nextFrame();
            snowSprites[1].nextFrame();
            snowSprites[2].nextFrame();
        }
    }

    /**
     * Writes the state as a flat run of ints: stage, lives, selected tower, then the skill levels,
     * the tower grid row by row, the tower costs and the unlock flags. No lengths are stored, so
     * loadData reads it back correctly only while these arrays keep the same sizes. The bytes go
     * to record 1; any exception is printed and the save is skipped.
     */
    public final void saveData(int slot) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeInt(state.stage);
            dos.writeInt(state.lives);
            dos.writeInt(state.selectedTower);
            int i;
            for (i = 0; i < state.skillLevels.length; ++i) {
                dos.writeInt(state.skillLevels[i]);
            }
            for (i = 0; i < state.towerGrid.length; ++i) {
                for (int j = 0; j < state.towerGrid[i].length; ++j) {
                    dos.writeInt(state.towerGrid[i][j]);
                }
            }
            for (i = 0; i < state.towerCosts.length; ++i) {
                dos.writeInt(state.towerCosts[i]);
            }
            for (i = 0; i < state.unlockFlags.length; ++i) {
                dos.writeInt(state.unlockFlags[i]);
            }
            byte[] data = bos.toByteArray();
            Game.instance.recordFile.writeRecord(1, data, 0, data.length);
            dos.close();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads record 1 and, unless its bytes spell the string "0", marks that save data exists and
     * fills the state in the same order saveData wrote it.
     */
    public final void loadData(int slot) {
        try {
            byte[] data = Game.instance.recordFile.readRecord(1);
            if (!new String(data, 0, data.length).equals("0")) {
                // The flag is set before parsing, so a short record that throws EOFException part
                // way leaves it set with only the earlier fields replaced.
                GameScreen.hasSaveData = true;
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bis);
                state.stage = dis.readInt();
                state.lives = dis.readInt();
                state.selectedTower = dis.readInt();
                int i;
                for (i = 0; i < state.skillLevels.length; ++i) {
                    state.skillLevels[i] = dis.readInt();
                }
                for (i = 0; i < state.towerGrid.length; ++i) {
                    for (int j = 0; j < state.towerGrid[i].length; ++j) {
                        state.towerGrid[i][j] = dis.readInt();
                    }
                }
                for (i = 0; i < state.towerCosts.length; ++i) {
                    state.towerCosts[i] = dis.readInt();
                }
                for (i = 0; i < state.unlockFlags.length; ++i) {
                    state.unlockFlags[i] = dis.readInt();
                }
                dis.close();
                bis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads every image set as a resource; an IOException stops loading at that point and is only
     * printed, leaving the remaining arrays null.
     */
    private void loadImages() {
        try {
            dialogFrames = new Image[2];
            int i;
            for (i = 0; i < dialogFrames.length; ++i) {
                dialogFrames[i] = Image.createImage("/menu/ruanjiankuang" + i + ".png");
            }
            commandButtons = new Image[8];
            for (i = 0; i < commandButtons.length; ++i) {
                commandButtons[i] = Image.createImage("/menu/command" + i + ".png");
            }
            // The small, plus and minus sets hold 11 images, and drawFloatingNumbers uses index 10
            // of the plus and minus sets as the sign; the plain and medium plain sets hold the ten
            // digits only.
            smallDigits = new Image[11];
            for (i = 0; i < smallDigits.length; ++i) {
                smallDigits[i] = Image.createImage("/xiaoshuzi/shuzi" + i + ".png");
            }
            plusDigits = new Image[11];
            for (i = 0; i < plusDigits.length; ++i) {
                plusDigits[i] = Image.createImage("/piaofen/jia" + i + ".png");
            }
            minusDigits = new Image[11];
            for (i = 0; i < minusDigits.length; ++i) {
                minusDigits[i] = Image.createImage("/piaofen/jian" + i + ".png");
            }
            plainDigits = new Image[10];
            for (i = 0; i < plainDigits.length; ++i) {
                plainDigits[i] = Image.createImage("/shuzi/" + i + ".png");
            }
            // Thirteen medium images, of which the number painters here use only 0 to 9.
            mediumDigits = new Image[13];
            for (i = 0; i < mediumDigits.length; ++i) {
                mediumDigits[i] = Image.createImage("/zhongshuzi/shuzi" + i + ".png");
            }
            mediumPlainDigits = new Image[10];
            for (i = 0; i < mediumPlainDigits.length; ++i) {
                mediumPlainDigits[i] = Image.createImage("/zhongshuzi/" + i + ".png");
            }
            panelFrames = new Image[5];
            for (i = 0; i < panelFrames.length; ++i) {
                panelFrames[i] = Image.createImage("/game1/toumingkuang" + i + ".png");
            }
            tipFrames = new Image[4];
            for (i = 0; i < tipFrames.length; ++i) {
                tipFrames[i] = Image.createImage("/game1/tishikuang" + i + ".png");
            }
            transparentFill = Image.createImage("/game1/touming.png");
            // The second and third sprites are built from the first rather than from files.
            snowSprites = new Sprite[3];
            snowSprites[0] = new Sprite("/spx/luoye.sprite", "/spx/luoye.png");
            snowSprites[1] = new Sprite(snowSprites[0]);
            snowSprites[2] = new Sprite(snowSprites[0]);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
