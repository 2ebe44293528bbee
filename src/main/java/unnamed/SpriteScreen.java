/*
 * Disabled, focusable screen item. When shown, it adds a TranslucentRect built from its sprite
 * type and anchored TOP|LEFT (20). It removes its children on hide and ignores key input.
 */
package unnamed;

public final class SpriteScreen extends ScreenItem {
    private int spriteType;

    public SpriteScreen(final int spriteIndex, final int order) {
        this.spriteType = spriteIndex;
        this.focusable = true;
        this.setPosition(LayoutItem.ANCHOR_DEFAULT << 8, LayoutItem.ALIGN_CENTER << 8);
        this.setEnabled(false);
        this.setOrder(order);
    }

    public final void onShow() {
        final TranslucentRect rect = new TranslucentRect(this.spriteType, LayoutItem.ALIGN_LEFT, LayoutItem.ALIGN_RIGHT);
        this.addChild(rect);
        rect.anchor = 20;
        rect.setSize(0, 0);
    }

    public final void onHide() {
        this.clear();
    }

    @Override
    public final void setStyle(final KeyState keyState) {
    }
}
