/*
 * Sprite that draws an ImageSource as a grid of stretched tiles. setScroll stores the target size,
 * which getMinWidth and getMinHeight return, and marks the layout dirty. On paint, the loader's
 * distributeB and distributeA turn that size into column widths and row heights, recomputed only
 * when dirty and only if loader.fits accepts the size. The source image is cut once into tiles by
 * its native segment sizes and shared through the ImageSource; each tile is then drawn scaled to
 * its cell.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class TileView extends AnimatedSprite
{
	private ImageSource tileMap = null;

	private int scrollX = 0;
	private int scrollY = 0;
	
	private boolean dirty = true;

	private Vector columnWidths = null;
	private Vector rowHeights = null;

	public TileView()
	{
		this(null);
	}

	public TileView(ImageSource tileMap)
	{
		setTileMap(tileMap);
	}

	public final void setTileMap(ImageSource tileMap)
	{
		this.tileMap = tileMap;
		
		this.dirty = true;
	}

	public final void setScroll(int scrollX, int scrollY)
	{
		this.scrollX = scrollX;
		this.dirty = true;

		this.scrollY = scrollY;
		this.dirty = true;
	}

	public final int getMinWidth()
	{
		return scrollX;
	}

	public final int getMinHeight()
	{
		return scrollY;
	}

	public final int getMapWidth()
	{
		return tileMap == null ? 0 : tileMap.loader.totalB;
	}

	public final int getMapHeight()
	{
		return tileMap == null ? 0 : tileMap.loader.totalA;
	}

	public final void paint(Graphics g)
	{
		if (tileMap == null)
		{
			return;
		}

		if (!isOnScreen())
		{
			return;
		}
		
		if (dirty)
		{
			// When the size does not fit, nothing is drawn and dirty stays true, so the next paint
			// tries again.
			if (!tileMap.loader.fits(scrollX, scrollY))
			{
				return;
			}
		
			columnWidths = tileMap.loader.distributeB(scrollX);
			rowHeights = tileMap.loader.distributeA(scrollY);
			
			dirty = false;
		}
		
		ImageSource source = tileMap;

		// Cut the source image into tiles on first use
		if (!source.tilesBuilt)
		{
			if (!source.imageLoaded)
			{
				source.image = TextUtil.loadImage(source.filename);
				source.imageLoaded = true;
			}

			Vector tiles;

			// A failed load still sets tilesBuilt with tiles null, so later paints draw nothing
			// and do not retry loading.
			if (source.image == null)
			{
				tiles = null;
			}
			else
			{
				int rows = source.loader.sizesA.size();
				int columns = source.loader.sizesB.size();

				tiles = new Vector(rows * columns);

				int y = 0;

				for (int row = 0; row < rows; row++)
				{
					int height = source.loader.getSizeA(row);
					int x = 0;

					for (int column = 0; column < columns; column++)
					{
						int width = source.loader.getSizeB(column);
						int[] rgb = new int[width * height];

						source.image.getRGB(rgb, 0, width, x, y, width, height);

						tiles.addElement(ImageSource.createImage(rgb, width, height));

						x += width;
					}

					y += height;
				}

				// Dropping the full image after cutting leaves only the tiles held by the
				// ImageSource.
				source.image = null;
			}

			source.tiles = tiles;
			source.tilesBuilt = true;
		}

		if (source.tiles != null)
		{
			int rowCount = rowHeights.size();
			int columnCount = columnWidths.size();

			// Tiles were stored row by row, so one running index matches this loop order: with 3
			// rows and 3 columns, row 1 starts at index 3. The distributed vectors must have as
			// many entries as the loader's segment lists.
			int index = 0;
			int y = posY;

			for (int row = 0; row < rowCount; row++)
			{
				int x = super.posX;
				int height = ((Integer) rowHeights.elementAt(row)).intValue();

				for (int column = 0; column < columnCount; column++)
				{
					int width = ((Integer) columnWidths.elementAt(column)).intValue();

					((Drawable) source.tiles.elementAt(index++)).paint(g, x, y, width, height);

					x += width;
				}

				y += height;
			}
		}
	}
}
