/*
 * Callback fired with the media item that became selected.
 */
package app.listeners;

import app.media.MediaItem;

public interface SelectionListener{
    public void onSelected(MediaItem item);

}
