/*
 * Loads the video index once and shows it as a vertical list with a banner first, followed by one
 * block per VideoBlockBean. buildItems turns the response bean into an ordered Items list.
 * MultiTypeAdapter picks each row's adapter by the class of its data item. recycler is assigned in
 * onCreateView before onActivityCreated starts the request.
 */
package cn.sylatec.waike.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import multitype.Items;
import multitype.MultiTypeAdapter;
import cn.sylatec.waike.R;
import cn.sylatec.waike.adapter.item2.BannerAdapter;
import cn.sylatec.waike.adapter.item2.BannerData;
import cn.sylatec.waike.adapter.item2.VideoBlockAdapter;
import cn.sylatec.waike.adapter.item2.VideoBlockData;
import cn.sylatec.waike.api.ServiceFactory;
import cn.sylatec.waike.model.CMSBeanMessage;
import cn.sylatec.waike.model.VideoBlockBean;
import cn.sylatec.waike.model.VideoIndexBean;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoTabFragment extends Fragment {

    private RecyclerView recycler;

    /**
     * The banner always sits at index 0 and the blocks follow in sorted order, so the banner stays
     * at the top.
     */
    private Items buildItems(VideoIndexBean indexBean) {
        Items items = new Items();
        items.add(new BannerData(indexBean.carousels));
        List<VideoBlockBean> blocks = indexBean.blocks;
        // Sorts the bean's own block list in place. Negating compareTo orders names in descending
        // order, e.g. "B" before "A".
        Collections.sort(blocks, new Comparator<VideoBlockBean>() {
            @Override
            public int compare(VideoBlockBean videoBlockBean, VideoBlockBean videoBlockBean2) {
                return -videoBlockBean.name.compareTo(videoBlockBean2.name);
            }
        });
        // One VideoBlockData wraps each block, so the list shows one block row per block after the
        // banner.
        for (VideoBlockBean blockBean : blocks) {
            items.add(new VideoBlockData(blockBean));
        }
        return items;
    }

    private void loadVideoIndex() {
        ServiceFactory.createApiService(getContext())
            .getVideoIndex()
            .enqueue(new Callback<CMSBeanMessage<VideoIndexBean>>() {
                @Override
                public void onResponse(Call<CMSBeanMessage<VideoIndexBean>> call, Response<CMSBeanMessage<VideoIndexBean>> response) {
                    if (response.isSuccessful()) {
                        CMSBeanMessage<VideoIndexBean> message = response.body();
                        // Nothing is built when getContext() returns null, since the layout manager below
                        // is created from it.
                        if (message != null && message.success && getContext() != null) {
                            Items items = buildItems(message.bean);
                            MultiTypeAdapter adapter = new MultiTypeAdapter(items);
                            // Each data class is registered with its adapter before setAdapter, so
                            // every item in items has an adapter when the list binds it.
                            adapter.register(BannerData.class, new BannerAdapter());
                            adapter.register(VideoBlockData.class, new VideoBlockAdapter());
                            // The default LinearLayoutManager orientation is vertical, so the
                            // banner and the blocks stack down the screen.
                            recycler.setLayoutManager(new LinearLayoutManager(getContext()));
                            recycler.setAdapter(adapter);
                        }
                    }
                }

                @Override
                public void onFailure(Call<CMSBeanMessage<VideoIndexBean>> call, Throwable t) {
                    // A failure only prints the stack trace; the list stays empty.
                    t.printStackTrace();
                }
            });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tab_video, container, false);
        recycler = (RecyclerView) root.findViewById(R.id.recyclerView);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The index is requested once per activity creation; no refresh control calls it again.
        loadVideoIndex();
    }
}
