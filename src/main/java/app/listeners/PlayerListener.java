/*
 * Player callbacks for image and video items, added to the ScrollListener and ChangeListener
 * callbacks: size (top and bottom), visibility, transform (scale, translation, rotation) and
 * offset changes each have one overload per item type.
 */
package app.listeners;

import app.media.ImageItem;
import app.media.VideoItem;

public interface PlayerListener  extends ScrollListener, ChangeListener{

    public void onSizeChanged(ImageItem item, int top, int btm);

    public void onVisibilityChanged(ImageItem item, boolean visible);

    public void onTransformChanged(ImageItem item, boolean visible, float scale, int translateX, int translateY, int rotation);

    public void onSizeChanged(VideoItem item, int top, int btm);

    public void onVisibilityChanged(VideoItem item, boolean visible);

    public void onTransformChanged(VideoItem item, boolean visible, float scale, int translateX, int translateY, int rotation);

    public void onOffsetChanged(ImageItem item, int oldOffset, int newOffset);

    public void onOffsetChanged(VideoItem item, int oldOffset, int newOffset);
}
