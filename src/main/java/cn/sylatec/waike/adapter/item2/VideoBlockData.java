/*
 * Wraps a single VideoBlockBean so that VideoBlockAdapter can bind it as one list row.
 */
package cn.sylatec.waike.adapter.item2;

import cn.sylatec.waike.model.VideoBlockBean;

public class VideoBlockData {

    public VideoBlockBean block;

    public VideoBlockData(VideoBlockBean blockBean) {
        this.block = blockBean;
    }

}
