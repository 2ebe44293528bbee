/*
 * Contract for list entries: span, content and root groups, focus, highlighting, input.
 */
package unnamed;

public interface Component {
    int getSpan();

    ContainerGroup getContent();

    ContainerGroup getRoot();

    boolean isFocusable();

    void setHighlighted(boolean highlighted);

    boolean handleInput(KeyState input);
}
