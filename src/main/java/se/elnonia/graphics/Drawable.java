package se.elnonia.graphics;

import java.awt.Graphics2D;

// Allt som kan ritas ut på en Graphics2D
public interface Drawable {
    /**
     * The example calls this from paintComponent, so it runs on every repaint.
     */
    void draw(Graphics2D g);
}
