/*
 * Loads sprites from a data file and an image and draws them onto an off-screen image to test the
 * pixels. One test copies a sprite whose data names one image per entry and checks that the copy
 * draws both entries. The other loads a second data file on an image already used by the first and
 * checks that the new file's sequences are read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import J2ME.Phone;

/** Sprites read from their data files, with a sheet or with one image per entry. */
public class SpriteTest {

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha byte is masked off, so pixels compare as plain 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }

    @Test
    public void perEntryImagesAreLoadedAndACopyDrawsThem() {
        Phone.start();
        Image screen = Image.createImage(240, 320);
        Sprite sprite = new Sprite("/spx/duo.sprite", "/spx/duo.png");
        // The copy is drawn at (10, 10), so (11, 11) and (15, 11) fall on its red and blue
        // entries.
        new Sprite(sprite).drawAt(screen.getGraphics(), 10, 10);
        assertEquals(0xff0000, pixel(screen, 11, 11));
        assertEquals(0x0000ff, pixel(screen, 15, 11));
    }

    @Test
    public void aNewDataFileIsReadAlsoWhenItsImageIsShared() {
        Phone.start();
        new Sprite("/spx/budaobing.sprite", "/spx/budaobing.png");
        Sprite arrow = new Sprite("/spx/jian.sprite", "/spx/budaobing.png");
        // Sequence 15 of jian's data has two frames, so this count comes from jian's file and not
        // from the one read earlier for the same image.
        arrow.setSequence(15);
        assertEquals("jian's last sequence has two frames", 2, arrow.getFrameCount());
    }
}
