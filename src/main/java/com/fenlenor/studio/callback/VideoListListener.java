/*
 * Callback that receives the list of VideoModel items once loading ends.
 */
package com.fenlenor.studio.callback;

import com.fenlenor.studio.model.VideoModel;

import java.util.List;

public interface VideoListListener {

    void onVideosLoaded(List<VideoModel> videoModels);

}
