/*
 * Shows one picture of a gallery as a zoomable PhotoView with its caption underneath. The URL and
 * caption are read from the arguments in onCreate, the caption is set when the view is built, and
 * the image is loaded by Glide in onActivityCreated once photoView exists.
 */
package cn.sylatec.waike.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sylatec.waike.R;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

/**
 * 图集中的单张图片
 */
public class PictureFragment extends Fragment {

    private PhotoView photoView;
    private String description;
    private String imageUrl;

    /**
     * Keys "extra_image_data" and "extra_image_desc" are the ones onCreate reads back.
     */
    public static PictureFragment newInstance(String imageUrl, String desc) {
        PictureFragment f = new PictureFragment();
        Bundle args = new Bundle();
        args.putString("extra_image_data", imageUrl);
        args.putString("extra_image_desc", desc);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.view_pictures_item, container, false);
        photoView = (PhotoView) root.findViewById(R.id.view_picture_item_image);
        TextView tv = (TextView) root.findViewById(R.id.view_picture_item_title);
        tv.setText(description);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields stay null when the fragment has no arguments.
        imageUrl = getArguments() != null ? getArguments().getString("extra_image_data") : null;
        description = getArguments() != null ? getArguments().getString("extra_image_desc") : null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Glide.with(this) ties the request to this fragment's lifecycle, and the load runs only
        // after onCreateView has set photoView.
        Glide.with(this).load(imageUrl).into(photoView);
    }
}
