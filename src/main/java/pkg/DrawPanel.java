/*
 * Panel that shows one of three things at full size: a solid color, an image stretched to the
 * panel, or black multi-line text on white. Each public setter stores its content, switches the
 * mode and asks for a repaint, and paintComponent chooses what to draw from the current mode.
 */
package pkg;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class DrawPanel extends JPanel {

    private static final int DRAW_MODE_NOP    = -1; // moda-ha-nanimosinaiyo
    private static final int DRAW_MODE_FILL   =  0;
    private static final int DRAW_MODE_IMAGE  =  1;
    private static final int DRAW_MODE_STRING =  2; // mojiretukaku

    private BufferedImage bi  = null;
    private Color         c   = Color.WHITE;
    private String        s;
    /**
     * Starts in fill mode with white, so the panel paints white before any setter is called.
     */
    private int           mode = DRAW_MODE_FILL;

    public DrawPanel() {
        initComponents();
    }

    public void fill(Color c) {
        this.c = c;
        mode = DRAW_MODE_FILL;
        repaint();
    }

    public void drawImage(BufferedImage bi) {
        this.bi = bi;
        mode = DRAW_MODE_IMAGE;
        repaint();
    }

    public void drawString(String s) {
        this.s = s;
        mode = DRAW_MODE_STRING;
        repaint();
    }

    private void _repaint() {
        super.repaint();
    }

    // 裏でredrawさせる
    @Override
    public void repaint() {
        // super.repaint is called from a new thread on each call; it only queues a paint request,
        // and the drawing itself still happens in paintComponent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                _repaint();
            }
        }).start();
    }

    @Override
    protected void paintComponent(Graphics g) {
        switch(mode) {
            case DRAW_MODE_FILL:
                g.setColor(c);
                g.fillRect(0, 0, getWidth(), getHeight());
                break;
            case DRAW_MODE_IMAGE:
                g.drawImage(bi, 0, 0, getWidth(), getHeight(), this);
                break;
            case DRAW_MODE_STRING:
                g.setColor(Color.white);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setColor(Color.black);
                // Lines are drawn 16 pixels apart with a 10-pixel left margin, so the third line's
                // baseline is at y = 48.
                String[] ary = s.split("\n");
                for(int i = 0; i < ary.length; i++) {
                    g.drawString(ary[i], 10, 16 * (i + 1));
                }
                break;
            case DRAW_MODE_NOP:
            default:
                break;
        }
    }

    private void initComponents() {
        setLayout(null);
    }

}
