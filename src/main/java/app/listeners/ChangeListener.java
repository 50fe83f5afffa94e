/*
 * Callback for a media item moving from an old position to a new one.
 */
package app.listeners;

import app.geometry.Point;
import app.media.MediaItem;

public interface ChangeListener {
    public void onChange(MediaItem mi, Point oldPosition, Point newPosition);

}
