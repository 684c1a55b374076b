/* Stand-in for the SO kernel framework (not the product): loads icons from the class path. */
package so.swing;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

/** Loads images from the class path. */
public class IconResourcer {

    /** The image at the class path resource, or a blank 1x1 icon when it is missing. */
    public static ImageIcon getIcon(String path) {
        URL url = IconResourcer.class.getClassLoader().getResource(path);
        return url != null ? new ImageIcon(url) : new ImageIcon(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));
    }
}
