/*
 * A view group that paints its visible children in the order set by ViewGroup.sortChildren,
 * applying the shared PaintState to each child first. When the paint state is null, nothing is
 * painted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class PaintableList extends ViewGroup {
	public PaintState paintState = new PaintState();
	
	public PaintableList() {
		
	}
	
	 public void paint(Graphics g) {
	        if (paintState == null)
	            return;
	        synchronized (this) {
	            View children[] = super.childArray;
	            if (children == null) {
	                // The cached array is built from the children vector only when it is null,
	                // under the group's lock.
	                super.childArray = new View[this.children.size()];
	                this.children.copyInto(super.childArray);
	                children = super.childArray;
	            }
	            
	            ViewGroup.sortChildren(children);
	            for (int i = 0; i < children.length; i++) {
	                View view = children[i];
	                if (view.isVisible()) {
	                    view.applyState(paintState);
	                    view.paint(g);
	                }
	            }
	        }
	       
	    }    
}
