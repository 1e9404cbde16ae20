// Stand-in for the ads library's ad sizes (com.google.ads.AdSize); sizes are in dp.
package com.google.ads;

public class AdSize {
    /** The standard banner size, 320 x 50 dp. */
    public static final AdSize b = new AdSize(320, 50);

    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
