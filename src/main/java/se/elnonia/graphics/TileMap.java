/*
 * Reads a tile map from a classpath text file into a grid of tile values and renders the grid once
 * into an ARGB BufferedImage. Each tile is drawn from a colour palette or from an image array,
 * depending on the constructor used. draw() copies that image into a VolatileImage and paints it.
 * The VolatileImage is rebuilt when it is first needed or when its contents are lost, and it is
 * recopied after setTile changes a tile. Lookup methods turn pixel or grid positions into tile
 * values, and return -1 when the position lies outside the map.
 */
package se.elnonia.graphics;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class TileMap implements Drawable {

    /**
     * width and height are the map's size in pixels, set in readMapData as cols * tileSize and
     * rows * tileSize.
     */
    private int cols, rows, width, height;
    private final int tileSize;

    /**
     * Indexed as [col][row], not [row][col], matching the x/y loops that draw it.
     */
    private int[][] tileMap;

    private enum Type {
        COL, IMG
    }
    /**
     * Alpha 0, so the palette entries that use it leave their tile fully see-through.
     */
    private final Color transparent = new Color(0, 0, 0, 0);
    /**
     * Indexed directly by tile value, so its 16 entries cover the hex digits 0 to F; values 13 to
     * 15 are transparent.
     */
    private Color[] colorArray = {    // För variant 1
            Color.BLACK,    // 0
            Color.DARK_GRAY,  // 1
            Color.GRAY,       // 2
            Color.LIGHT_GRAY, // 3
            Color.RED,
            Color.GREEN,
            Color.BLUE,
            Color.YELLOW,
            Color.ORANGE,
            Color.WHITE,
            Color.PINK,
            Color.CYAN,
            Color.MAGENTA,
            transparent,
            transparent,
            transparent
    };
    private Image[] tileImgArray;

    private BufferedImage tileMapImg;
    private VolatileImage vImg;

    /**
     * Set by setTileImg after the BufferedImage changes and cleared by getVolatileImage once it
     * has copied the change.
     */
    private boolean redrawMap;
    /**
     * Tile values from 0 up to nrOfItems - 1 are drawn normally; any larger value is drawn with
     * colorArray[0].
     */
    private int nrOfItems;
    private Type tileType;

    /**
     * One shared four-slot buffer that getTilesFromRect overwrites and returns on every call, so
     * callers must copy what they need to keep.
     */
    private Tile[] tiles = new Tile[4];

    /* ************************
     *    Constructors
     ************************ */
    public TileMap(String pathToMap, int tileSize) {        // Constructor för variant 1
        vImg = null;
        tileMapImg = null;
        redrawMap = false;
        // Matches the 16 entries of the default colorArray.
        nrOfItems = 16;
        tileType = Type.COL;
        initTiles();
        this.tileSize = tileSize;
        // tileSize has to be assigned first, because readMapData multiplies by it to get width and
        // height, and tilesToImg needs the grid that readMapData fills.
        this.readMapData(pathToMap);
        this.tilesToImg();
    }

    public TileMap(String pathToMap, int tileSize, Color[] colorArray) {    // Constructor för variant 2
        vImg = null;
        tileMapImg = null;
        redrawMap = false;
        tileType = Type.COL;
        initTiles();
        this.tileSize = tileSize;
        this.colorArray = colorArray;
        // The palette length decides which tile values count as known, so a 4-colour array makes
        // the values 4 and above fall back to the first colour.
        nrOfItems = colorArray.length;
        this.readMapData(pathToMap);
        this.tilesToImg();
    }

    public TileMap(String pathToMap, int tileSize, Image[] tileImgArray) {    // Constructor för variant 3
        vImg = null;
        tileMapImg = null;
        redrawMap = false;
        initTiles();
        this.tileSize = tileSize;
        this.tileImgArray = tileImgArray;
        nrOfItems = tileImgArray.length;
        // In image mode colorArray is still the default palette, and it is used for values with no
        // image.
        tileType = Type.IMG;
        this.readMapData(pathToMap);
        this.tilesToImg();
    }

    private void initTiles() {
        for(int i = 0; i < 4; i++) {
            tiles[i] = new Tile();
        }
    }

    // Skapar en BufferedImage utifrån inläst karta
    private void tilesToImg() {
        // Starts fully transparent, so transparent palette colours leave the pixels empty here.
        tileMapImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D) tileMapImg.getGraphics();

        for (int x = 0; x < cols; x++) {
            for (int y = 0; y < rows; y++) {

                int tile = tileMap[x][y];

                // Bild eller färg?
                if (tileType == Type.IMG && tile < nrOfItems) {
                    // Each image is drawn at its own natural size at the tile's corner; it is not
                    // scaled to tileSize.
                    g.drawImage(tileImgArray[tile], x * tileSize, y * tileSize, null);
                }
                else {
                    if (tile < nrOfItems) {
                        g.setColor(colorArray[tile]);
                    }
                    else {
                        // For example, in the default palette a value of 0x1F (31) is at least 16,
                        // so it is painted black.
                        g.setColor(colorArray[0]); // Okänt tilevärde ritas med första färgen
                    }
                    g.fillRect(x * tileSize, y * tileSize, tileSize, tileSize);
                }
            }
        }
    }
    private VolatileImage getVolatileImage() {
        // Does nothing when the image exists, has its contents, and no tile has changed.
        if (vImg == null || vImg.contentsLost() || redrawMap) {
            // Creates a new image when there is none yet or when its contents were lost; a plain
            // tile change reuses the existing image and only recopies into it.
            if (vImg == null || !redrawMap) {
                GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
                GraphicsDevice graphicsDevice = graphicsEnvironment.getDefaultScreenDevice();
                GraphicsConfiguration graphicsConfiguration = graphicsDevice.getDefaultConfiguration();
                vImg = graphicsConfiguration.createCompatibleVolatileImage(width, height, tileMapImg.getTransparency());
            }
            // Kopiera från BufferedImage till VolatileImage
            Graphics2D g2d = vImg.createGraphics();
            // Src replaces the destination pixels, so a tile that has become transparent clears
            // what the image held before.
            g2d.setComposite(AlphaComposite.Src);
            g2d.drawImage(tileMapImg, 0, 0, null);
            g2d.dispose();
            redrawMap = false;
        }
        return vImg;
    }

    // Läser kartdata: antal kolumner, antal rader, sedan en rad per kartrad med hexvärden åtskilda av blanksteg.
    private void readMapData(String pathToMap) {

        // Resurssökvägen måste börja med '/'
        if (pathToMap.charAt(0) != '/') {
            // Without a leading '/', getResourceAsStream would look relative to this class's
            // package; "maps/a.txt" becomes "/maps/a.txt", which is read from the classpath root.
            pathToMap = '/' + pathToMap;
        }

        BufferedReader mapFile = new BufferedReader(
                new InputStreamReader(getClass().getResourceAsStream(pathToMap)));

        try {
            cols = Integer.parseInt(mapFile.readLine()); // På rad 1 i filen anges antalet kolumner
            rows = Integer.parseInt(mapFile.readLine()); // På rad 2 i filen anges antalet rader
        }
        catch (Exception e) {
            System.out.println(
                    "Fel vid inläsning av antalet rader/kolumner från mapFile. " + e.getMessage());
        }

        width = cols * tileSize;
        height = rows * tileSize;
        // The grid size comes from the header, and every later row is read to fit it.
        tileMap = new int[cols][rows];

        for (int row = 0; row < rows; row++) {

            String rowAsString = null;
            try {
                rowAsString = mapFile.readLine(); // Här börjar själva kartan
            }
            catch (IOException e) {
                System.out.println(
                        "Fel vid inläsning av rader nr: " + (row + 3) + " från mapFile. " + e.getMessage());
            }

            // Splits on single spaces, so each row needs at least cols tokens separated by exactly
            // one space.
            String[] tileIds = rowAsString.split(" ");

            for (int col = 0; col < cols; col++) {
                // Base 16: "A" gives 10 and "1F" gives 31.
                tileMap[col][row] = Integer.parseInt(tileIds[col], 16);
            }
        }
    }

    /* ************************
     *      Gettrar
     ************************ */

    @Override
    public void draw(Graphics2D g) {
        // Always draws at the origin of g, so the caller moves g to place the map.
        g.drawImage(getVolatileImage(), 0, 0, null);
    }

    public int getRows() { return this.rows; }

    public int getCols() { return this.cols; }

    public int getTileMapWidthInPx()        { return this.getCols() * this.getTileSize(); }

    public int getTileMapHeightInPx()       { return this.getRows() * this.getTileSize(); }

    public int getTileSize()                { return this.tileSize; }

    /**
     * Takes grid coordinates; the casts truncate, so 2.9 becomes column 2.
     */
    public int getTile(double col, double row) {
        try {
            // Any index outside the grid lands in the catch block and gives -1 in place of a tile
            // value.
            return tileMap[(int) (col)][(int) (row)];
        }
        catch (ArrayIndexOutOfBoundsException e) {
            return -1;
        }
    }

    // Måste kolla av negativa värden innan div, eftersom 1px /16 => 0 och -1px /16 => 0
    public int getTileFromPx(double x, double y) {
        // Shifting a negative value by one tile makes the truncating division give -1 instead of
        // 0. With tileSize 16, x = -1 becomes -17, and -17 / 16 is -1, which is out of bounds and
        // returns -1.
        if (x < 0) { x -= tileSize; }
        if (y < 0) { y -= tileSize; }
        try {
            return tileMap[(int) x / tileSize][(int) y / tileSize];
        }
        catch (ArrayIndexOutOfBoundsException e) {
            return -1;
        }

    }

    /*
        Hämtar tiles i rektangelns fyra hörn:
            0 = (x, y), 1 = (x+width, y), 2 = (x+width, y+height), 3 = (x, y+height)
     */
    public Tile[] getTilesFromRect(int x, int y, int width, int height) {

        // Corners use x + width, so with width 16 at x = 0 and tileSize 16, corner 1 falls in
        // column 1, not column 0.
        setTileInArray(0, x, y, getTileFromPx(x, y));
        setTileInArray(1, x+width, y, getTileFromPx(x+width, y));
        setTileInArray(2, x+width, y+height, getTileFromPx(x+width, y+height));
        setTileInArray(3, x, y+height, getTileFromPx(x, y+height));

        return tiles;
    }

    public Tile[] getTilesFromSquare(int x, int y, int side) {
        return getTilesFromRect(x, y, side, side);
    }

    /**
     * Uses the same negative shift as getTileFromPx, so the stored column and row agree with the
     * value looked up.
     */
    private void setTileInArray(int pos, int x, int y, int value) {
        if (x < 0) { x-= tileSize; }
        if (y < 0) { y-= tileSize; }
        int col = x / tileSize;
        int row = y / tileSize;
        tiles[pos].COLUMN = col;
        tiles[pos].ROW = row;
        tiles[pos].VALUE = value;
    }

    /* ************************
     *       Sättare
     ************************ */
    public void setTile(int col, int row, int value) {
        // Updates the grid and the cached image together, so the next draw shows the change.
        tileMap[col][row] = value;
        setTileImg(col, row, value);
    }

    // Denna ska användas istället för 'setTile()' om det finns pixelvärden.
    public void setTileFromPx(double x, double y, int value) {
        // Truncates pixels to grid cells without the negative shift used by getTileFromPx.
        int col = (int) x / tileSize;
        int row = (int) y / tileSize;

        setTile(col, row, value);
    }

    // Denna ska göras när ett tileobjekt ändras eller läggs till.
    private void setTileImg(int x, int y, int tile) {

        // Draws into the existing BufferedImage, so only this one tile's area is repainted.
        Graphics2D g = (Graphics2D) tileMapImg.getGraphics();
        g.setComposite(AlphaComposite.Src); // Transparent tile ska ersätta den gamla

        // Bild eller färg?
        if (tileType == Type.IMG && tile < nrOfItems) {
            g.drawImage(tileImgArray[tile], x * tileSize, y * tileSize, null);
        }
        else {
            if (tile < nrOfItems) {
                g.setColor(colorArray[tile]);
            }
            else {
                g.setColor(colorArray[0]); // Okänt tilevärde ritas med första färgen
            }
            g.fillRect(x * tileSize, y * tileSize, tileSize, tileSize);
        }
        // Kom ihåg att detta ska uppdatera VolatileImage innan den ritas nästa gång.
        redrawMap = true;
    }
}
