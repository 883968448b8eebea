/*
 * Checks TileMap against a 4 by 2 map of 8-pixel tiles. Drawing tests render into a blank ARGB
 * image and compare the colour at each tile's centre. The other tests check value lookup by column
 * and row or by pixel, the corner tiles of rectangles and squares, and edits made before and after
 * a draw.
 */
package se.elnonia.graphics;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

// Kartan test.map (4 x 2):  0 4 d 1f  /  5 6 7 9
class TileMapTest {

    private static final int SIZE = 8;
    private static final String MAP = "maps/test.map";
    private static final int BLACK = Color.BLACK.getRGB(), RED = Color.RED.getRGB(), GREEN = Color.GREEN.getRGB(),
            BLUE = Color.BLUE.getRGB(), YELLOW = Color.YELLOW.getRGB(), WHITE = Color.WHITE.getRGB(), CLEAR = 0;

    // Ritar kartan på en tom bild och läser färgen mitt i varje tile, [rad][kolumn]
    private static int[][] draw(TileMap map) {
        BufferedImage img = new BufferedImage(map.getTileMapWidthInPx(), map.getTileMapHeightInPx(),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        map.draw(g);
        g.dispose();
        int[][] px = new int[map.getRows()][map.getCols()];
        for (int row = 0; row < map.getRows(); row++) {
            for (int col = 0; col < map.getCols(); col++) {
                // Sampling the centre keeps clear of tile borders; column 2, row 1 is read at
                // pixel (20, 12).
                px[row][col] = img.getRGB(col * SIZE + SIZE / 2, row * SIZE + SIZE / 2);
            }
        }
        return px;
    }

    @Test
    void drawsDefaultPaletteWithTransparentAndUnknownIds() {
        // With the default palette, ids 0 and 0x1f draw black, while id 0xd draws nothing and the
        // pixel stays fully transparent.
        assertArrayEquals(new int[][] {{BLACK, RED, CLEAR, BLACK}, {GREEN, BLUE, YELLOW, WHITE}},
                draw(new TileMap(MAP, SIZE)));
    }

    @Test
    void drawsGivenPalette() {
        Color[] colors = {Color.WHITE, Color.BLACK, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        // Ids 4 and 5 pick colors[4] and colors[5], blue and yellow; id 0 gives white, and ids
        // past the six colours also come out white.
        assertArrayEquals(new int[][] {{WHITE, BLUE, WHITE, WHITE}, {YELLOW, WHITE, WHITE, WHITE}},
                draw(new TileMap(MAP, SIZE, colors)));
    }

    @Test
    void drawsTileImages() {
        Color[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.WHITE, Color.GREEN, Color.RED};
        Image[] images = new Image[colors.length];
        for (int i = 0; i < colors.length; i++) {
            BufferedImage img = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setColor(colors[i]);
            g.fillRect(0, 0, SIZE, SIZE);
            g.dispose();
            images[i] = img;
        }
        // Ids pick images by index, so 4 gives white, 5 green and 6 red; ids past the seven images
        // draw black.
        assertArrayEquals(new int[][] {{RED, WHITE, BLACK, BLACK}, {GREEN, RED, BLACK, BLACK}},
                draw(new TileMap(MAP, SIZE, images)));
    }

    @Test
    void looksUpTilesByColumnRowAndPixel() {
        TileMap map = new TileMap(MAP, SIZE);
        assertEquals(0x1f, map.getTile(3, 0));
        assertEquals(5, map.getTile(0, 1));
        assertEquals(-1, map.getTile(4, 0));
        assertEquals(-1, map.getTile(0, 2));
        // Pixels divide by the tile size: (31, 7) is column 3, row 0, and (24, 8) is column 3, row
        // 1; x 32 is one past the map's width.
        assertEquals(0x1f, map.getTileFromPx(31, 7));
        assertEquals(9, map.getTileFromPx(24, 8));
        assertEquals(-1, map.getTileFromPx(32, 0));
        assertEquals(-1, map.getTileFromPx(-1, 0));
        assertEquals(-1, map.getTileFromPx(0, -1));
    }

    @Test
    void givesTheFourCornerTiles() {
        TileMap map = new TileMap(MAP, SIZE);
        // Corners come top-left, top-right, bottom-right, bottom-left; the right edge 4 + 20 = 24
        // falls in column 3 and the bottom edge 12 in row 1.
        assertEquals("0,0,0 3,0,31 3,1,9 0,1,5", corners(map.getTilesFromRect(4, 4, 20, 8)));
        // The square's left edge at -4 lies in column -1 and its bottom at 18 in row 2, both
        // outside the map, so those corners report -1.
        assertEquals("-1,1,-1 0,1,5 0,2,-1 -1,2,-1", corners(map.getTilesFromSquare(-4, 10, 8)));
    }

    private static String corners(Tile[] tiles) {
        StringBuilder s = new StringBuilder();
        for (Tile t : tiles) {
            s.append(s.length() > 0 ? " " : "").append(t.COLUMN + "," + t.ROW + "," + t.VALUE);
        }
        return s.toString();
    }

    @Test
    void changesTilesBeforeAndAfterTheFirstDraw() {
        TileMap map = new TileMap(MAP, SIZE);
        map.setTile(1, 0, 13);
        // Pixel (12, 12) is column 1, row 1.
        map.setTileFromPx(12, 12, 9);
        assertEquals(13, map.getTile(1, 0));
        assertEquals(9, map.getTile(1, 1));
        assertArrayEquals(new int[][] {{BLACK, CLEAR, CLEAR, BLACK}, {GREEN, WHITE, YELLOW, WHITE}}, draw(map));

        // Pixel (4, 12) is column 0, row 1; this round checks that edits made after a draw show in
        // the next draw.
        map.setTileFromPx(4, 12, 14);
        map.setTile(2, 0, 6);
        assertEquals(14, map.getTile(0, 1));
        assertEquals(6, map.getTile(2, 0));
        assertArrayEquals(new int[][] {{BLACK, CLEAR, BLUE, BLACK}, {CLEAR, WHITE, YELLOW, WHITE}}, draw(map));
    }
}
