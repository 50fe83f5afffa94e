/*
 * Callback that receives the single media item an event concerns.
 */
package app.listeners;

import app.media.MediaItem;

public interface ItemListener {
    void onEvent(MediaItem mi);
}
