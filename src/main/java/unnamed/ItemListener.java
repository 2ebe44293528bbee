/*
 * Callback receiving an Event from an item.
 */
package unnamed;

public interface ItemListener
{
    void onEvent(Event event);
}
