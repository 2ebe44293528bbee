/*
 * Unpacks one cell's bounds from a packed int and sets cellId to -1 for cells with no area.
 */
package unnamed;

final class LayoutCell
{
  public byte columnEnd;
  public byte columnStart;
  public byte rowStart;
  public byte width;
  public byte height;
  int cellId;
  
  public LayoutCell(FontLoader loader, int cellCount, int cellData, int index)
  {
    // Unpacks the cell bounds from the bit fields of cellData
    int col = cellData >> 13 & 0x7;
    int row = cellData >> 8 & 0x1F;
    columnEnd = ((byte)cellData);
    columnStart = ((byte)(cellData >> 21 & 0x7));
    rowStart = ((byte)(cellData >> 16 & 0x1F));
    // For example, columnStart 1, col 1 and columnEnd 10 give width 8; rowStart 2 and row 3 with
    // cellCount 9 give height 4, so the area is 32.
    width = ((byte)(columnEnd - (columnStart + col)));
    height = ((byte)(cellCount - (rowStart + row)));
    if (getArea() <= 0)
    {
      cellId = -1;
    }
    else
    {
      cellId = index;
    }
  }
  
  public final int getArea()
  {
    return width * height;
  }
}
