package se.elnonia.graphics;

// En tile i kartan: kolumn, rad och tilevärde (-1 utanför kartan)
public class Tile {
    /**
     * COLUMN and ROW may lie outside the map, e.g. -1; VALUE is then -1.
     */
    public int COLUMN, ROW, VALUE;
}
