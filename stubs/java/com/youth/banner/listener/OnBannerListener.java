/*
 * Stand-in for Banner (com.youth.banner, 1.4 API): the tap listener; position is the index of
 * the shown image in the list given to Banner.setImages.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
