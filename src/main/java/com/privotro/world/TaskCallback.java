/*
 * The PrimaryItemTask family calls these on the main thread: onItemPending once for each empty
 * answer, then either onItemResolved with the address or onResolveFailed with a status and notice;
 * the track is 0 for audio and 1 for video.
 */
package com.privotro.world;

/**
 * Results of the tasks that resolve a card item's track to a media address.
 */
public interface TaskCallback {
    void onItemPending(CardItem item, boolean isOpening, int track);
    void onItemResolved(CardItem item, boolean isOpening, String address, int track);
    void onResolveFailed(CardItem item, boolean isOpening, int connectivityStatus, String notice, int track);
    void onInfoLoaded(int viewCount, String image, String author, String caption);
}
