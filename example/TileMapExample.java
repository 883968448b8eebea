/*
 * Loads a tile map from example.map with 32-pixel tiles, changes the tile at column 1, row 1, and
 * shows the map in a window sized to fit it.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import se.elnonia.graphics.TileMap;

// Exempel: ett spelfönster som visar en tilekarta med standardpaletten
public class TileMapExample {

    public static void main(String[] args) {
        TileMap tileMap = new TileMap("example.map", 32);
        tileMap.setTile(1, 1, 8); // Ändrar en tile till orange

        // Swing components are built on the event dispatch thread, as Swing requires.
        SwingUtilities.invokeLater(() -> {
            JPanel panel = new JPanel() {
                @Override
                protected void paintComponent(Graphics g) {
                    super.paintComponent(g);
                    tileMap.draw((Graphics2D) g);
                }
            };
            // The preferred size is the map's pixel size, so pack() fits the frame to the map.
            panel.setPreferredSize(new Dimension(tileMap.getTileMapWidthInPx(), tileMap.getTileMapHeightInPx()));

            JFrame frame = new JFrame("TileMap");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(panel);
            frame.pack();
            frame.setVisible(true);
        });
    }
}
