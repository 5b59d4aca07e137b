/*
 * Lists the seven regions that OnePieceGeography.regionAt assigns to a column.
 */
package br.com.zalrerix.opwllegacy.worldgen;

public enum RegionType {
    NORTH_BLUE,
    SOUTH_BLUE,
    EAST_BLUE,
    WEST_BLUE,
    GRAND_LINE,
    CALM_BELT,
    RED_LINE
}
