package ui;

/**
 * The side a drawing faces.
 */
public enum Direction {
    BOTTOM
}
