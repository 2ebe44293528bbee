package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/*
 * This Sprite shows a bitmap and stretches it dynamically
 */
 
public class StretchBitmapSprite extends ScreenSprite
{
    //
    // Variables:
    //
    
    private Vector columns;
    private Vector rows;

    //
    // Private data:
    //    
    
    private StretchBitmapTemplate template;

    /**
     * Set by setTemplate and setSize3; while set, paint recomputes columns and rows before
     * drawing.
     */
    private boolean dirty;
    private int width3;
    private int height3;

    public StretchBitmapSprite() {
        this(null);
    }
    
    //
    // Construction/destruction:
    //
    
    public StretchBitmapSprite(StretchBitmapTemplate newTemplate)
    {
        setTemplate(newTemplate);
    }

    //
    // METHOD - Set sprite template, resize if needed
    //
    
    public final void setTemplate(final StretchBitmapTemplate newTemplate)
    {
        // Set sprite template
        template = newTemplate;

        // Mark as dirty
        dirty = true;
    }

    //
    // METHOD - Set the stretched size of the image
    //

    public final void setSize3(int width, int h)
    {
        // Mark sprite as dirty!
        width3 = width;                    
        dirty = true;
        height3 = h;
        dirty = true;
    }
    
    public final int getPreferredWidth() {
        // The stretched width last given to setSize3, 0 until then.
        return width3;
    }    

    //
    // METHOD - Return the stretched height of the bitmap
    //

    public final int getSpan() {
        return height3;
    }

    public final int getTemplateWidth() {
        // 0 when no template is set.
        if (template == null) return 0;
        return template.layout.templateWidth;
    }
    
    public final int getTemplateHeight() {
        if (template == null) return 0;
        return template.layout.templateHeight;
    }
    
    //
    // METHOD - Paint the sprite
    //
    
    public final void paint(final Graphics g)
    {
        // Without a template nothing is drawn, and the warning prints on every paint.
        if (template == null)
        {
            System.out.println("Warning: StretchBitmapTemplateSprite " +
                    this + " displayed with no template");
            return;
        }
        
        // Skip invisible sprites
        if (!isOnScreen())
           return;

        // 1. Layout frame
        if (dirty)
        {
            // Ensure image can be stretched to current size
            boolean canStretch = template.layout.canStretchTo(width3, height3);
            // If the size cannot be reached, nothing is drawn and dirty stays set, so the check
            // repeats on each paint until the size or template changes.
            if (!canStretch)
            {
                System.out.println("StretchBitmapTemplateSprite.paint: Image cannot be stretched to wanted size.\n");
                return;
            }

            // Update layout
            columns = template.layout.getColumnPieces(width3);
            // Cached pieces are reused on later paints until the sprite is marked dirty again.
            rows = template.layout.getRowPieces(height3);

            // Reset dirty flag
            dirty = false;
        }
        
        // Paint frame at position
        template.paint(g, super.screenX, this.screenY, columns, rows);
    }
}
