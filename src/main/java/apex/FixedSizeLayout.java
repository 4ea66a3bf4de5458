/*
 * Gives an AWT container a constant preferred size and leaves children at their own bounds, since
 * laying out and add/remove calls do nothing; the minimum size follows the visible children.
 */
package apex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

public class FixedSizeLayout implements LayoutManager {

    private Dimension size;
    
    public FixedSizeLayout(int width, int height) {
        size = new Dimension(width, height);
    }
    
    public void addLayoutComponent(String name, Component comp) {}
    
    public void removeLayoutComponent(Component comp) {}
    
    public void layoutContainer(Container target){}
    
    public Dimension minimumLayoutSize(Container target) { 
        // Starting at the origin, the union spans from (0,0) to the farthest visible corner: a
        // child at (10,5) sized 20x30 gives 30x35.
        Rectangle bounds = new Rectangle(0,0);

        int n = target.countComponents();
        for (int i = 0 ; i < n ; i++) {
            Component comp = target.getComponent(i);
            if (comp.isVisible()) {
                bounds.add(comp.bounds());
            }
        }
        return new Dimension(bounds.width,bounds.height);
    }
    
    public Dimension preferredLayoutSize(Container target) {
        return size;
    }
}
