/*
 * One static flag shared program-wide; it starts false until code sets it.
 */
package unnamed;

/**
 * 音效开关。
 */
public final class SoundSettings {
    public static boolean enabled;
}
