/*
 * Holds one color as a packed opaque RGB int, its 0–255 components and, optionally, hue,
 * saturation and lightness. Each constructor fills rgb and r, g, b, then calls rgb2hsl only when
 * calcHSL is true, so h, s and l otherwise stay zero. isSameColor compares only the packed value,
 * while isApproximateColor compares HSL and so needs both sides built with HSL.
 */
package pkg;

import java.awt.Color;

/**
 *  Colorクラスの互換クラス
 */
public class ConstColor {

    public int rgb;
    public int r;
    public int g;
    public int b;
    public double h;
    public double s;
    public double l;

    public ConstColor(int rgb) {
        this(rgb, true);
    }

    public ConstColor(int rgb, boolean calcHSL) {
        // Keeping the low 24 bits and subtracting 0x1000000 equals setting alpha to 0xFF, e.g.
        // 0x123456 becomes 0xFF123456, matching Color.getRGB for opaque colors.
        this.rgb = (rgb & 0x00FFFFFF) - 0x1000000;
        r = (rgb & 0x00FF0000) >> 16;
        g = (rgb & 0x0000FF00) >> 8;
        b = rgb & 0x000000FF;
        if(calcHSL) {
            rgb2hsl();
        }
    }

    public ConstColor(Color c) {
        this(c, true);
    }

    public ConstColor(Color c, boolean calcHSL) {
        rgb = (c.getRGB() & 0x00FFFFFF) - 0x1000000;
        r = c.getRed();
        g = c.getGreen();
        b = c.getBlue();
        if(calcHSL) {
            rgb2hsl();
        }
    }

    public ConstColor(int r, int g, int b) {
        this(r, g, b, true);
    }

    public ConstColor(int r, int g, int b, boolean calcHSL) {
        this.r = r & 0xFF;
        this.g = g & 0xFF;
        this.b = b & 0xFF;
        this.rgb = (r << 16) + (g << 8) + b - 0x1000000;
        if(calcHSL) {
            rgb2hsl();
        }
    }

    /**
     * h is hue in degrees divided by 180 (0–2), and s and l are 0–1; a gray has no hue, so it is
     * marked with positive infinity.
     */
    private void rgb2hsl() {
        double max = Math.max(Math.max(r, g), b);
        double min = Math.min(Math.min(r, g), b);
        l = ((max + min) / 2.0d) / 255d; // lは単位割合にしておく
        if(max == min) {
            h = Double.POSITIVE_INFINITY;
            s = 0;
        } else {
            if(max == r) {
                // e.g. pure red (255, 0, 0): h = 0, l = 0.5, and since l is not below 0.5, s = 255
                // / (510 − 255) = 1.
                h = 0   + (g - b) * 60 / (max - min);
            } else if(max == g) {
                h = 120 + (b - r) * 60 / (max - min);
            } else {
                h = 240 + (r - g) * 60 / (max - min);
            }
            // Only the red branch can go negative, when b exceeds g.
            if(h < 0) {
                h = h + 360;
            }
            h = h / 180d; // hは0～2の範囲にしておく

            if(l < 0.5d) {
                s = (max - min) / (max + min);
            } else {
                s = (max - min) / (510d - max - min);
            }
        }
    }

    public boolean isSameColor(ConstColor c) {
        return rgb == c.rgb;
    }

    public boolean isSameColor(Color c) {
        return isSameColor(new ConstColor(c, false));
    }

    public boolean isSameColor(int rgb) {
        return isSameColor(new ConstColor(rgb, false));
    }

    // 色相の範囲は0～2、彩度・明度の範囲は0～1で
    public boolean isApproximateColor(ConstColor c, double range_h, double range_s, double range_l) {
        // h値に±∞が含まれる場合、色相の比較は行わない
        if(Double.isInfinite(this.h) || Double.isInfinite(c.h)) {
            // do_nothing
        } else {
            // hの差が1を超えたら反対回りの差にする（差は0～1になる）
            double h = Math.max(this.h, c.h) - Math.min(this.h, c.h);
            // e.g. hues 0.1 and 1.9 differ by 1.8 directly but by 0.2 around the circle.
            if(h > 1.0d) {
                h = 2.0d - h;
            }
            if(range_h < h) { return false; }
        }

        double s = this.s - c.s;
        if(range_s < Math.abs(s)) { return false; }

        double l = this.l - c.l;
        if(range_l < Math.abs(l)) { return false; }

        return true;
    }

    public boolean isApproximateColor(Color c, double range_h, double range_s, double range_l) {
        // The argument is built with HSL, unlike the isSameColor overloads.
        return isApproximateColor(new ConstColor(c), range_h, range_s, range_l);
    }

    public boolean isApproximateColor(int rgb, double range_h, double range_s, double range_l) {
        return isApproximateColor(new ConstColor(rgb), range_h, range_s, range_l);
    }

}
