package com.telteno.common.io;

/**
 * Listener told of the progress of a stream copy.
 */
public interface ProgressLoadingStreamListener {
    /**
     * @param progress the number of bytes copied so far.
     */
    void uploaded(int progress);
}
