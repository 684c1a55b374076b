/* Stand-in for the SO kernel framework (not the product): a page of a visual form, shown in a background scroll pane. */
package so.kernel.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.border.Border;

import so.kernel.core.Binder;
import so.kernel.core.persistence.DesktopInputStream;
import so.kernel.core.persistence.DesktopOutputStream;

/**
 * A page of a visual form. The desktop builds its GUI once: initializeGUI(), then the component of
 * createScrollPanel() goes into the background scroll pane, whose viewport paints the background image
 * when isBackgroundPaneUsed(). It also keeps the default look of the text fields of its cells.
 */
public class VisualPage extends JPanel {

    private static final long serialVersionUID = 1L;

    VisualDocument visualDocument;
    private boolean built;
    private ImageIcon backgroundImage;
    private boolean backgroundTiled;
    private boolean supportRL;
    private boolean flip;
    private final JScrollPane backgroundScrollPane = new JScrollPane();

    private Color textFg = Color.black;
    private Color textBg = Color.white;
    private Color focusFg = Color.white;
    private Color focusBg = new Color(49, 106, 197);
    private Border textBorder = BorderFactory.createEmptyBorder(0, 2, 0, 2);
    private Border focusBorder = BorderFactory.createEmptyBorder(0, 2, 0, 2);
    private final Color errorBg = new Color(255, 110, 110);
    private final Color warningBg = Color.yellow;

    public VisualPage() {
        super(new BorderLayout());
        setName(getClass().getSimpleName());
        backgroundScrollPane.setViewport(new JViewport() {
            private static final long serialVersionUID = 1L;

            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                paintBackgroundImage(g, this);
            }
        });
    }

    /** The document of the visual document this page belongs to (null before it is added). */
    public Binder getDocument() {
        return visualDocument == null ? null : visualDocument.getDocument();
    }

    public VisualDocument getVisualDocument() {
        return visualDocument;
    }

    /** Hook: builds the page; the document is bound. */
    protected void initializeGUI() {
    }

    /** Hook: true paints the background image behind the scroll panel. */
    protected boolean isBackgroundPaneUsed() {
        return false;
    }

    /** Hook: the component shown in the background scroll pane. */
    protected JComponent createScrollPanel() {
        return new JPanel();
    }

    /** Builds the GUI once (called by the desktop). */
    void buildGUI() {
        if (built) {
            return;
        }
        built = true;
        initializeGUI();
        backgroundScrollPane.setViewportView(createScrollPanel());
        add(backgroundScrollPane, BorderLayout.CENTER);
    }

    protected JScrollPane getBackgroundScrollPane() {
        return backgroundScrollPane;
    }

    /** The background image of the scroll pane, tiled or drawn once at the top left. */
    protected void setBackgroundImage(ImageIcon image, boolean tiled) {
        backgroundImage = image;
        backgroundTiled = tiled;
        backgroundScrollPane.getViewport().repaint();
    }

    protected void setSupportRL(boolean b) {
        supportRL = b;
    }

    /** Mirror the background image in a right-to-left orientation (with setSupportRL(true)). */
    protected void setBackgroundFlip(boolean b) {
        flip = b;
    }

    protected void setHorizontalFlip(boolean b) {
        flip = b;
    }

    private void paintBackgroundImage(Graphics g, JViewport v) {
        int w = backgroundImage == null ? 0 : backgroundImage.getIconWidth();
        int h = backgroundImage == null ? 0 : backgroundImage.getIconHeight();
        if (!isBackgroundPaneUsed() || w <= 0 || h <= 0) {
            return;
        }
        boolean mirror = flip && supportRL && !v.getComponentOrientation().isLeftToRight();
        BufferedImage tile = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        tile.getGraphics().drawImage(backgroundImage.getImage(), mirror ? w : 0, 0, mirror ? 0 : w, h, 0, 0, w, h, null);
        int x = mirror ? v.getWidth() - w : 0;
        Graphics2D g2 = (Graphics2D) g.create();
        if (backgroundTiled) {
            g2.setPaint(new TexturePaint(tile, new Rectangle(x, 0, w, h)));
            g2.fillRect(0, 0, v.getWidth(), v.getHeight());
        } else {
            g2.drawImage(tile, x, 0, null);
        }
        g2.dispose();
    }

    protected void setDefaultJTextFieldBorder(Border b) {
        textBorder = b;
    }

    protected void setDefaultFocusedJTextFieldBorder(Border b) {
        focusBorder = b;
    }

    /** Sets the foreground and background of the text fields, or of the focused ones when focused is true. */
    protected void setDefaultJTextFieldColor(Color fg, Color bg, boolean focused) {
        if (focused) {
            focusFg = fg;
            focusBg = bg;
        } else {
            textFg = fg;
            textBg = bg;
        }
    }

    public Color getDefaultJTextFieldForeground() {
        return textFg;
    }

    public Color getDefaultJTextFieldBackground() {
        return textBg;
    }

    public Border getDefaultJTextFieldBorder() {
        return textBorder;
    }

    public Font getDefaultJTextFieldFont() {
        return KVisualPage.defaultFont;
    }

    public Color getDefaultFocusedJTextFieldForeground() {
        return focusFg;
    }

    public Color getDefaultFocusedJTextFieldBackground() {
        return focusBg;
    }

    public Border getDefaultFocusedJTextFieldBorder() {
        return focusBorder;
    }

    public Color getDefaultErrorJTextFieldBackground() {
        return errorBg;
    }

    public Color getDefaultWarningJTextFieldBackground() {
        return warningBg;
    }

    /** Hook: writes the page's state (nothing here). */
    protected void saveDesktop(DesktopOutputStream out) throws IOException {
    }

    /** Hook: reads the page's state (nothing here). */
    protected void loadDesktop(DesktopInputStream in) throws IOException, ClassNotFoundException {
    }
}
