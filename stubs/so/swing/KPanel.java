/* Stand-in for the SO kernel framework (not the product): a panel that paints a background image. */
package so.swing;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/** A panel with an optional background image: mode 0 tiles it, any other mode stretches it. */
public class KPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private ImageIcon backgroundImage;
    private int backgroundMode;

    public void setBackgroundImage(ImageIcon image, int mode) {
        backgroundImage = image;
        backgroundMode = mode;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int w = backgroundImage == null ? 0 : backgroundImage.getIconWidth();
        int h = backgroundImage == null ? 0 : backgroundImage.getIconHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        if (backgroundMode != 0) {
            g.drawImage(backgroundImage.getImage(), 0, 0, getWidth(), getHeight(), this);
            return;
        }
        BufferedImage tile = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        tile.getGraphics().drawImage(backgroundImage.getImage(), 0, 0, null);
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setPaint(new TexturePaint(tile, new Rectangle(0, 0, w, h)));
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.dispose();
    }
}
