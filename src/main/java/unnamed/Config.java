package unnamed;

import javax.microedition.lcdui.Font;

public final class Config
{
    public static int spacing = 40;

    // Font used for UI text
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public static int lineHeight = Config.font.getHeight();

    // Milliseconds per frame: 100 ticks make 5 s
    public static final int frameMillis = 50;
}
