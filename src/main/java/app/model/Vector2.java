/*
 * Holds two float pairs: x and y, and posX and posY.
 */
package app.model;

public final class Vector2 {

    public float x;

    public float y;

    public float posX;

    public float posY;
}
