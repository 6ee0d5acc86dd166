/*
 * Runs a scripted conversation: a dialog resource is split into entries queued for display, and
 * every frame render draws the current entry inside a bubble that widens over several frames
 * before any text appears. loadDialog fills the queue and calls nextLine, which pops the head
 * entry, parses its optional portrait and face numbers and clears per-entry state through reset.
 * render then takes one of three paths: a timed face icon while faceIndex is non-negative, a
 * portrait with a typewriter reveal when portraitId is at least -1, or a plain two-line bubble
 * otherwise. The wrapped lines, lineIndex, lineCount and showFull are package-visible state shared
 * with the code that advances the conversation.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 对话框与剧情系统核心类，支持头像、动画、分段对话、交互推进
public final class DialogBox {

    /**
     * Characters revealed so far on the first and second visible wrapped lines; drawPortraitText
     * grows them by one per frame.
     */
    private int[] charCounts;
    private ResourceText dialogFile;
    int dialogId = -1;
    private Vector lines;
    private Vector wrappedLines;
    String text;
    private int faceIndex;
    private int portraitId;
    int lineCount;
    int lineIndex;
    private Image[] faceImages;
    private int faceX;
    private int faceY;
    private int faceFrame;
    private Image[] bubbleImages;
    private int bubbleWidth;
    private boolean bubbleOpen;
    private Sprite bubbleAnim;
    private boolean lineDone;
    boolean showFull;
    private Image portrait;
    private int portraitX;
    private int portraitWidth;
    private int[] bounceOffsets;
    private int bounceIndex;

    public DialogBox() {
        charCounts = new int[2];
        bounceOffsets = new int[]{0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    }

    /**
     * 加载指定ID的对话文本并初始化对话状态
     */
    public final void loadDialog(int dialogId) {
        // Reloading the id already shown does nothing, so a repeated call does not restart a
        // conversation in progress.
        if (this.dialogId != dialogId) {
            this.dialogId = dialogId;
            // The resource is read as key=value text, and the dialog body is the value stored
            // under key d.
            this.dialogFile = new ResourceText("/dialog/" + this.dialogId + ".bin");
            String text = this.dialogFile.getValue("d");
            if (text == null) {
                text = "无对话！";
            }
            // Entries are separated by ~ and blank or whitespace-only pieces are dropped, so
            // "a~~b" queues two entries; new entries are appended after any still queued.
            String[] splitLines = StringUtil.split(text, "~");
            for (int i = 0; i < splitLines.length; i++) {
                String line = splitLines[i];
                if (this.lines == null) {
                    this.lines = new Vector();
                }
                if (line != null && line.trim().length() > 0) {
                    this.lines.addElement(line);
                }
            }
            // Shows the first queued entry at once.
            this.nextLine();
        }
    }

    /**
     * 重置对话框状态
     */
    public final void reset() {
        // Clears only the reveal state of the current page; the queue, lineIndex and cached images
        // are handled by nextLine.
        this.lineDone = false;
        this.charCounts = new int[2];
        this.wrappedLines = null;
        this.showFull = false;
    }

    /**
     * 切换到下一行对话并解析头像参数
     */
    public final void nextLine() {
        String nextLine = null;
        this.reset();
        // Each new entry starts at its first wrapped line and drops the cached portrait and face
        // images, so they reload for the new ids.
        this.lineIndex = 0;
        this.bounceIndex = 0;
        this.portrait = null;
        this.faceImages = null;
        this.bubbleOpen = false;
        this.bubbleWidth = 0;
        // With an empty or absent queue, text becomes null and render draws nothing.
        if (this.lines != null && this.lines.size() > 0) {
            String[] array = StringUtil.split(nextLine = (String) this.lines.elementAt(0), "^");
            // -2 means no header: an entry with fewer than two ^ markers keeps its whole text and
            // later goes to drawPlainText. Example: "2^-1^Hi" gives portraitId 2, faceIndex -1 and
            // text "Hi".
            this.faceIndex = -2;
            this.portraitId = -2;
            if (array.length > 2) {
                this.portraitId = Integer.parseInt(array[0]);
                this.faceIndex = Integer.parseInt(array[1]);
                nextLine = array[2];
            }
            this.lines.removeElementAt(0);
        }
        this.text = nextLine;
    }

    /**
     * 渲染对话内容（头像、气泡、文本）
     */
    public final void render(Graphics g) {
        if (this.text != null) {
            // A non-negative faceIndex shows a face icon instead of text; after 31 frames
            // faceIndex becomes -1, so the next frame falls through to the text branch.
            if (this.faceIndex >= 0) {
                try {
                    if (this.faceImages == null) {
                        this.faceImages = new Image[2];
                        this.faceImages[0] = Image.createImage("/dia/fuhao.png");
                        this.faceImages[1] = Image.createImage("/dia/fuhao" + this.faceIndex + ".png");
                        this.faceX = 50;
                        this.faceY = 50;
                        this.faceFrame = 0;
                    }
                    // Anchor 20 is TOP|LEFT and 17 is TOP|HCENTER, so the second image is centred
                    // 12 pixels right of the first one's left edge.
                    g.drawImage(this.faceImages[0], this.faceX, this.faceY, 20);
                    g.drawImage(this.faceImages[1], this.faceX + 12, this.faceY + 8, 17);
                    this.faceFrame++;
                    if (this.faceFrame > 30) {
                        this.faceFrame = 0;
                        this.faceIndex = -1;
                    }
                } catch (Exception ex2) {
                }
            } else {
                // Wrapping runs once per entry, because reset() nulls wrappedLines; each line is
                // at most 200 pixels wide in Config.font.
                if (this.wrappedLines == null) {
                    this.wrappedLines = StringUtil.wrapText(this.text, Config.font, 200, "~");
                    this.lineCount = this.wrappedLines.size();
                }
                g.setClip(0, 0, 240, 320);
                // portraitId -1 still uses the bottom bubble and typewriter text, but no portrait
                // image is drawn.
                if (this.portraitId >= -1) {
                    this.drawPortraitText(g);
                    return;
                }
                this.drawPlainText(g);
            }
        }
    }

    /**
     * 绘制对话气泡及动画
     * @param g Graphics对象
     * @param bubbleY 气泡y坐标
     */
    private void drawBubble(Graphics g, int bubbleY) {
        if (this.bubbleImages == null) {
            try {
                this.bubbleImages = new Image[3];
                this.bubbleImages[0] = Image.createImage("/duihua/0.png");
                this.bubbleImages[1] = Image.createImage("/duihua/1.png");
                this.bubbleImages[2] = Image.createImage("/duihua/2.png");
                this.bubbleAnim = new Sprite("/spx/duihuaanjian.sprite", "/spx/duihuaanjian.png");
            } catch (IOException ex) {
            }
        }
        // The middle strip is tiled 4 pixels at a time inside a clip between the caps; at full
        // width 119 the clip spans x 20 to 220 and 53 tiles are drawn.
        g.setClip(139 - this.bubbleWidth, 0, (this.bubbleWidth << 1) - 38, 320);
        for (int i = 0; i < ((this.bubbleWidth << 1) - 30) / 4 + 1; i++) {
            g.drawImage(this.bubbleImages[2], 139 - this.bubbleWidth + (i << 2), bubbleY - 5, 36);
        }
        g.setClip(0, 0, 240, 320);
        // The caps are anchored bottom-left and bottom-right at 120 minus and plus bubbleWidth, so
        // the bubble grows outward from the centre.
        g.drawImage(this.bubbleImages[0], 120 - this.bubbleWidth, bubbleY, 36);
        g.drawImage(this.bubbleImages[1], 120 + this.bubbleWidth, bubbleY, 40);
        // Calls draw at widths 0, 20, 40, 60, 80 and 100; on the sixth call the width overshoots
        // to 120 and is pinned at 119 with bubbleOpen set, and it stays at 119 from then on.
        this.bubbleWidth += 20;
        if (this.bubbleWidth >= 101) {
            this.bubbleWidth = 119;
            this.bubbleOpen = true;
        }
        if ((++this.bounceIndex) > this.bounceOffsets.length - 1) {
            this.bounceIndex = 0;
        }
        // The prompt sprite appears only after the bubble is fully open, near the right edge and
        // 15 pixels above bubbleY.
        if (this.bubbleOpen) {
            this.bubbleAnim.setX(225);
            this.bubbleAnim.setY(bubbleY - 15);
            this.bubbleAnim.draw(g);
            this.bubbleAnim.nextFrame();
        }
    }

    /**
     * 绘制带头像的对话文本（两级显示）
     */
    private void drawPortraitText(Graphics g) {
        // The portrait is loaded and slid in only after the bubble has opened, moving 20 pixels
        // per frame until its whole width is showing.
        if (this.portraitId >= 0 && this.bubbleOpen) {
            if (this.portrait == null) {
                try {
                    this.portrait = Image.createImage("/touxiang/touxiang" + this.portraitId + ".png");
                    this.portraitWidth = this.portrait.getWidth();
                    this.portraitX = 0;
                } catch (IOException ex) {
                }
            }
            // Id 2 is anchored bottom-right at portraitX, so it enters from the left edge; every
            // other id is anchored bottom-left at 240 minus portraitX and enters from the right.
            if (this.portraitId == 2) {
                g.drawImage(this.portrait, this.portraitX, 259, 40);
            } else {
                g.drawImage(this.portrait, 240 - this.portraitX, 259, 36);
            }
            this.portraitX += 20;
            if (this.portraitX > this.portraitWidth) {
                this.portraitX = this.portraitWidth;
            }
        }
        this.drawBubble(g, 320);
        if (this.bubbleOpen) {
            g.setColor(16777215);
            // At most two wrapped lines from lineIndex onward are shown; the first sits above y
            // 286 and the second below y 288.
            for (int n = this.lineIndex; n < this.lineIndex + 2; ++n) {
                if (n < this.lineCount) {
                    String string = this.wrappedLines.elementAt(n) + "";
                    if (n - this.lineIndex == 0) {
                        g.drawString(this.showFull ? string : string.substring(0, this.charCounts[(n - this.lineIndex)]), 20, 286, 36);
                    } else {
                        g.drawString(this.showFull ? string : string.substring(0, this.charCounts[(n - this.lineIndex)]), 20, 288, 20);
                    }
                    // Only the very first wrapped line of an entry (n == 0) gets a speaker
                    // highlight: the text before a full-width colon is redrawn in green, cut to
                    // the characters revealed so far. Example: with "A：hi" and charCounts[0] at 0
                    // nothing is green, and from 1 on "A" is.
                    final int index = string.indexOf("：");
                    if (n == 0 && index > 0) {
                        g.setColor(65280);
                        g.drawString(string.substring(0, index).substring(0, (this.charCounts[(n - this.lineIndex)] < index && !this.showFull) ? this.charCounts[(n - this.lineIndex)] : index), 20, 286, 36);
                        g.setColor(16777215);
                    }
                    // The reveal runs in order: the first line gains one character per frame, the
                    // second starts only once lineDone is set, and finishing the second line, or
                    // having none, sets showFull so that whole lines are drawn.
                    if (n == this.lineIndex) {
                        if (this.charCounts[0] < string.length()) {
                            ++this.charCounts[0];
                        } else {
                            this.lineDone = true;
                        }
                    } else if (this.lineDone) {
                        if (this.charCounts[1] < string.length()) {
                            ++this.charCounts[1];
                        } else {
                            this.showFull = true;
                        }
                    }
                } else if (this.lineDone && n == this.lineIndex + 1) {
                    this.showFull = true;
                }
            }
        }
    }

    /**
     * 绘制无头像的普通对话文本
     */
    private void drawPlainText(Graphics g) {
        // The plain bubble sits higher, at y 183, and shows its text at once with no typewriter
        // reveal; its two lines are 23 pixels apart.
        this.drawBubble(g, 183);
        this.showFull = true;
        if (this.bubbleOpen) {
            g.setColor(16777215);
            for (int n = this.lineIndex; n < this.lineIndex + 2; ++n) {
                if (n < this.lineCount) {
                    g.drawString(this.wrappedLines.elementAt(n) + "", 20, 137 + 23 * (n - this.lineIndex), 20);
                }
            }
        }
    }
}
