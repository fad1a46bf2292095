/*
 * Image analysis plus a text command link to a helper process. The process is started once by the
 * static block; commands go to its standard input as lines, and replies come from one shared
 * output stream, so each reply must be read before the next command is sent. getPallet and
 * getPicker find dark square and cross markers, detect finds where most picker points match a
 * color, and createApproximateColorImage draws a swatch of all colors within tolerance.
 */
package pkg;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.imageio.ImageIO;

public class Util {

    private static Process p;
    private static InputStream is;

    static {
        try {
            p = Runtime.getRuntime().exec("./bin/mabi_staining_util.exe");
            is = p.getInputStream();
        } catch(IOException ex) {
            System.out.println("runtime error");
        }
    }

    /**
     * Counts pixels that are not near black and passes when under 10% are; with 256 pixels, 25
     * give 0.098 and pass, 26 give 0.102 and fail, and an empty array gives NaN and fails.
     */
    private static boolean isLine(int[] n) {
        float err = 0;
        int l = n.length;
        for(int i = 0; i < l; i++) {
            Color c = new Color(n[i]);
            int r = c.getRed();
            int g = c.getGreen();
            int b = c.getBlue();
            // 色の白さ判定条件
            if(1024.0 < (r*r + g*g + b*b)) {
                err++;
            }
        }
        return (err / l) < 0.1;
    }

    /**
     * Returns the first top-left corner, in row order, of a 256×256 square with all four edges
     * dark, or null.
     */
    public static int[] getPallet(BufferedImage bi) {
        int x_end = bi.getWidth() - 256;
        int y_end = bi.getHeight() - 256;
        for(int y = 0; y <= y_end; y++) {
            for(int x = 0; x <= x_end; x++) {
                if(    isLine(bi.getRGB(x, y      , 256, 1  , null, 0, 256))
                    && isLine(bi.getRGB(x, y + 255, 256, 1  , null, 0, 256))
                    && isLine(bi.getRGB(x, y      , 1  , 256, null, 0  , 1))
                    && isLine(bi.getRGB(x + 255, y, 1  , 256, null, 0  , 1))) {
                    System.out.println("パレット座標：" + x + ", " + y);
                    return new int[] {x, y};
                }
            }
        }
        return null;
    }

    /**
     * A match is a dark cross: arms on row y+4 at x..x+3 and x+7..x+10 and on column x+5 at y..y+2
     * and y+6..y+8, centered on (x+5, y+4). Fewer than five centers give null.
     */
    public static int[][] getPicker(BufferedImage bi) {
        final int[][] ret = new int[5][2];
        int cnt = 0;
        int x_end = bi.getWidth() - 19;
        int y_end = bi.getHeight() - 10;
        for(int y = 0; y < y_end; y++) {
            for(int x = 0; x < x_end; x++) {
                if(    isLine(bi.getRGB(x + 0, y + 4, 4, 1, null, 0, 4))
                    && isLine(bi.getRGB(x + 7, y + 4, 4, 1, null, 0, 4))
                    && isLine(bi.getRGB(x + 5, y + 0, 1, 3, null, 0, 1))
                    && isLine(bi.getRGB(x + 5, y + 6, 1, 3, null, 0, 1))) {

                    System.out.println("ピッカー座標：" + (x + 5) + ", " + (y + 4));
                    ret[cnt][0] = x + 5;
                    ret[cnt][1] = y + 4;
                    cnt++;
                    if(cnt == 5) {
                        return ret;
                    }
                }
            }
        }
        return null;
    }

    /**
     * picker must be non-empty and retval must have a slot; retval[0] receives the best count.
     */
    public static int[] detect(BufferedImage bi, int[][] picker, ConstColor c, double range_h, double range_s, double range_l, int[] retval) {
        int cnt = 0;
        int _cnt;
        int[] ret = new int[2];
        int maxX = picker[0][0];
        int maxY = picker[0][1];
        for(int[] ary : picker) {
            if(maxX < ary[0]) {
                maxX = ary[0];
            }
            if(maxY < ary[1]) {
                maxY = ary[1];
            }
        }
        // Subtracting the largest offsets keeps every sampled pixel inside the image.
        final int y_end = bi.getHeight() - maxY - 1;
        final int x_end = bi.getWidth() - maxX - 1;
        System.out.println("ピッカー最大座標：" + maxX + ", " + maxY);
        for(int y = 1; y < y_end; y++) {
            for(int x = 1; x < x_end; x++) {
                _cnt = 0;
                for(int[] ary : picker) {
                    ConstColor _c = new ConstColor(bi.getRGB(x + ary[0], y + ary[1]));
                    if(c.isApproximateColor(_c, range_h, range_s, range_l)) {
                        _cnt++;
                        // Strict comparison keeps the earliest origin on ties.
                        if(_cnt > cnt) {
                            cnt = _cnt;
                            ret[0] = x;
                            ret[1] = y;
                        }
                    }
                }
            }
        }
        retval[0] = cnt;
        System.out.println("選択可能マス：" + cnt);
        return (cnt == 0) ? null : ret;
    }

    public static synchronized BufferedImage createApproximateColorImage(ConstColor c, double range_h, double range_s, double range_l) {
        // Only non-empty (r, g) rows of matching blues are kept, packed from index 0. With no
        // matches, imgary[0] stays a black entry of length zero, so every pixel reads it and the
        // image is black.
        int[][] imgary = new int[65536][];
        int[] imgary_y_lens = new int[65536];
        imgary[0] = new int[] {Color.BLACK.getRGB()};
        int imgary_y_len;
        int[] imgary_y;
        int imgary_x_len = 0;
        for(int r = 0; r < 256; r++) {
            for(int g = 0; g < 256; g++) {
                imgary_y      = new int[256];
                imgary_y_len  = 0;
                for(int b = 0; b < 256; b++) {
                    ConstColor _c = new ConstColor(r, g, b);
                    if(c.isApproximateColor(_c, range_h, range_s, range_l)) {
                        imgary_y[imgary_y_len++] = _c.rgb;
                    }
                }
                if(imgary_y_len != 0) {
                    imgary[imgary_x_len] = imgary_y;
                    imgary_y_lens[imgary_x_len] = imgary_y_len;
                    imgary_x_len++;
                }
            }
        }
        BufferedImage bi = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        double x_index = 0., y_index;
        // With 100 rows, column x uses row floor(x × 100 / 256), repeating rows; with 1000 rows,
        // rows are skipped.
        for (
            int x = 0                                     ;
                x < 256                                   ;
                x++             , x_index += imgary_x_len / 256.) {

            imgary_y_len = imgary_y_lens[(int)x_index];

            y_index = 0.;
            for (
                int y = 0;
                y < 256;
                y++  , y_index += imgary_y_len / 256.) {

                bi.setRGB(x, y, imgary[(int)x_index][(int)y_index]);
            }
        }
        return bi;
    }

    private static void sendCommand(String s) throws Exception {
        System.out.println("sendCommand(\"" + s + "\")");
        // Flushed but not closed, since closing would close the process's standard input.
        PrintWriter command = new PrintWriter(new BufferedWriter(new OutputStreamWriter(p.getOutputStream())));
        command.println(s);
        command.flush();
    }

    public static int[] getWindowPos() {
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "SJIS"));
            sendCommand("getWindowPos Mabinogi");
            String s = br.readLine();
            // Takes the text between BEGIN and END, or the whole line without BEGIN, and parses
            // two comma-separated ints; failure yields null.
            String[] splited = s.split("BEGIN");
            s = (splited.length == 1) ? splited[0] : splited[1];
            s = s.split("END")[0];
            splited = s.split(",");
            return new int[] {Integer.parseInt(splited[0]), Integer.parseInt(splited[1])};
        } catch(Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static BufferedImage capture() {
        try {
            sendCommand("capture Mabinogi");
            return ImageIO.read(is);
        } catch(Exception ex) {
            System.out.println("スクリーンショットを撮れませんでした");
            ex.printStackTrace();
            return null;
        }
    }

    public static void quit() {
        try {
            sendCommand("quit");
            p.getErrorStream().close();
            p.getInputStream().close();
            p.getOutputStream().close();
            p.waitFor();
            p.destroy();
        } catch(Exception ex) {}
        if(p != null) {
            System.out.println("exit :" + p.exitValue());
        }
    }

    public static void mouseLock(boolean flag) {
        String cmd = flag ? "mouse_lock" : "mouse_unlock";
        try {
            sendCommand(cmd);
            // The reply is discarded but must be read to keep replies in step with commands.
            new BufferedReader(new InputStreamReader(is, "SJIS")).readLine();
        } catch(Exception ex) {}
    }

    public static void mouseClick(int x, int y) {
        try {
            sendCommand("mouse_click " + x + " " + y);
            new BufferedReader(new InputStreamReader(is, "SJIS")).readLine();
            Thread.sleep(500L);
        } catch(Exception ex) {}
    }

    public static void mouseMove(int x, int y) {
        try {
            sendCommand("mouse_move " + x + " " + y);
            new BufferedReader(new InputStreamReader(is, "SJIS")).readLine();
            Thread.sleep(500L);
        } catch(Exception ex) {}
    }

}
