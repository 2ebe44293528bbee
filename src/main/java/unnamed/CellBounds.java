/*
 * Unpacks one bit-packed int into size, origin and span bytes, and keeps slot only when the span's
 * area is positive.
 */
package unnamed;

final class CellBounds
{
  public byte sizeX, originX, originY, spanX, spanY;
  int slot;

  public CellBounds(final BitmapFont rc, final int lineHeight, final int s, final int slot)
  {
    final int endX = (s >> 13) & 0x07;
    final int endY = (s >> 8) & 0x1F;

    sizeX = (byte)s;
    originX = (byte)((s >> 21) & 0x07);
    originY = (byte)((s >> 16) & 0x1F);
    // With sizeX 10, originX 1 and endX 2, spanX is 7.
    spanX = (byte)(sizeX - (originX + endX));
    spanY = (byte)(lineHeight - (originY + endY));

    if (area() > 0) this.slot = slot;
    else this.slot = -1;
  }

  public final int area()
  {
     return (this.spanX * this.spanY);
  }
}
