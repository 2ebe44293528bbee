package unnamed;

public final class ItemLayout implements ListLayout {
    private int spacing;

    public ItemLayout() {
        this(0);
    }

    public ItemLayout(int spacing) {
        this.spacing = spacing;
    }

    public final void layoutItems(EntryList container) {
        int y = 0;
        for (int i = 0; i < container.size(); ++i) {
            ListEntry entry = container.get(i);
            if (i == 0) {
                y = y + (entry.getHeight() / 2) << 8;
            } else {
                ListEntry previous = container.get(i - 1);
                LayoutItem prevBack = (LayoutItem) previous.getBackground();
                y = prevBack.layoutY + ((previous.getHeight() / 2) + (entry.getHeight() / 2) + spacing << 8);
            }
            ItemLayout.positionItem(entry, y);
        }
    }

    public final void layoutLast(EntryList container) {
        int y;
        ListEntry activeEntry;
        if (container.size() == 1) {
            ListEntry entry = container.get(0);
            y = 0;
            y = y + (entry.getHeight() / 2) << 8;
            activeEntry = entry;
        } else {
            ListEntry previous = container.get(container.size() - 2);
            ListEntry active = container.get(container.size() - 1);
            LayoutItem prevBack = (LayoutItem) previous.getBackground();
            y = (prevBack.layoutY) + (spacing << 8) + ((previous.getHeight() / 2) + (active.getHeight() / 2) << 8);
            activeEntry = active;
        }
        ItemLayout.positionItem(activeEntry, y);
    }

    private static void positionItem(ListEntry entry, int positionY) {
        if (entry.getForeground() != null) {
            LayoutItem front = (LayoutItem) entry.getForeground();
            entry.getForeground().setPosition(front.width, positionY);
        }
        LayoutItem back = (LayoutItem) entry.getBackground();
        entry.getBackground().setPosition(back.width, positionY);
    }

    public final boolean canMove(KeyState event, EntryList container) {
        if (event.isPressed(4)) {
            return container.canMoveBack();
        }
        if (event.isPressed(8)) {
            return container.canMoveForward();
        }
        return false;
    }
}
