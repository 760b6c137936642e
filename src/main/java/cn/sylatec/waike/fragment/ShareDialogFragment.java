/*
 * Shows a bottom-anchored dialog with a grid of three share targets. Tapping one dismisses the
 * dialog, builds a title, text and link from the arguments and sends them through a new
 * ShareManager for that platform. This fragment is the share callback: each result is shown as a
 * toast through the application context saved in onActivityCreated.
 */
package cn.sylatec.waike.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.sylatec.library.share.ShareManager;
import cn.sylatec.library.share.SharePlatform;
import cn.sylatec.library.share.api.ShareCallback;
import cn.sylatec.library.share.config.ShareError;
import cn.sylatec.waike.R;
import cn.sylatec.waike.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态分享列表
 */
public class ShareDialogFragment extends DialogFragment implements ShareCallback {

    private GridView gridView;
    /**
     * The sheet dismisses itself before sharing, so results that arrive later toast through the
     * application context kept here.
     */
    private Context context;

    /**
     * A non-zero id makes the link share_url formatted with that id. The one-argument factory
     * stores no id, so getInt returns 0 and the gplay_url link is used.
     */
    public static ShareDialogFragment newInstance(String title, int id) {
        ShareDialogFragment frag = new ShareDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("id", id);
        frag.setArguments(args);
        return frag;
    }

    public static ShareDialogFragment newInstance(String title) {
        ShareDialogFragment frag = new ShareDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Each share builds its own ShareManager with the given context and registers this fragment
     * for the result. The WeChat targets receive the title, text and link as separate values.
     */
    public void shareToWechat(Context context, String title, String desc, String url) {
        ShareManager shareManager = new ShareManager(context);
        shareManager
                .setPlatform(SharePlatform.WECHAT)
                .setShareCallback(this)
                .shareWithDetails(title, desc, url, "http://img.cdn.example/packages/app/ipa/icon@2x.png");
    }

    public void shareToWechatMoments(Context context, String title, String desc, String url) {
        ShareManager shareManager = new ShareManager(context);
        shareManager
                .setPlatform(SharePlatform.WECHATMOMENT)
                .setShareCallback(this)
                .shareWithDetails(title, desc, url, "http://img.cdn.example/packages/app/ipa/icon@2x.png");
    }

    /**
     * Weibo receives one text only, so the caller passes the title with the link already embedded.
     */
    public void shareToWeibo(Context context, String title) {
        ShareManager shareManager = new ShareManager(context);
        shareManager
                .setPlatform(SharePlatform.SINAWEIBO)
                .setShareCallback(this)
                .share(title);
    }

    /**
     * context is set in onActivityCreated, so these toasts depend on that having run.
     */
    @Override
    public void onSuccess(SharePlatform platform) {
        ToastUtils.showToast(context, R.string.share_success);
    }

    @Override
    public void onFailure(SharePlatform platform, ShareError errCode) {
        ToastUtils.showToast(context, R.string.share_failed);
    }

    @Override
    public void onCancel(SharePlatform platform) {
        ToastUtils.showToast(context, R.string.share_cancel);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because the view becomes the dialog's whole content.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_share_dialog, null);
        gridView = (GridView) view.findViewById(R.id.dialog_share_layout_grid);

        // The window sits at the bottom of the screen and is as wide as the display, with a tap
        // outside closing it.
        Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        wl.width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        window.setAttributes(wl);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getDialog() is available here because onCreateDialog runs before onActivityCreated.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        context = getActivity().getApplicationContext();
        Bundle args = getArguments();
        // This requires arguments, which both factories supply.
        final String title = args.getString("title");
        final int id = args.getInt("id");

        // The first number of each item is the type that the switch below dispatches on.
        List<ShareItem> items = new ArrayList<>();
        items.add(new ShareItem(5, "微信", R.drawable.share_wechat));
        items.add(new ShareItem(6, "朋友圈", R.drawable.share_wechat_moments));
        items.add(new ShareItem(1, "新浪微博", R.drawable.share_sina_weibo));

        ShareAdapter adapter = new ShareAdapter(getActivity(), items);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                dismiss();

                ShareItem shareItem = (ShareItem) parent.getItemAtPosition(position);

                // A null item leaves the share undone, though the dialog is already dismissed.
                if (shareItem == null) return;
                String url;
                String shareContent;
                String shareTitle;

                // For example, an id of 0 shares the gplay_url link, while an id of 42 shares
                // share_url formatted with 42.
                if (id == 0) {
                    url = getString(R.string.gplay_url);
                    // shareTitle embeds the URL for the text-only Weibo share. shareContent
                    // leaves it out because the WeChat targets get the URL separately.
                    shareTitle = title + " (分享自「SurgeonHub」" + url + " )";
                    shareContent = title + " (分享自「SurgeonHub」)";
                } else {
                    url = getString(R.string.share_url, id);
                    shareTitle = title + " (分享自「SurgeonHub」" + url + " )";
                    shareContent = title + " (分享自「SurgeonHub」)";
                }
                // 条目类型：1 新浪微博，5 微信，6 朋友圈
                switch (shareItem.type) {
                    case 1:
                        shareToWeibo(getContext(), shareTitle);
                        break;
                    case 6:
                        // A type outside 1, 5 and 6 matches no case, so nothing is shared.
                        shareToWechatMoments(getContext(), title, shareContent, url);
                        break;
                    case 5:
                        shareToWechat(getContext(), title, shareContent, url);
                        break;
                }
            }
        });
    }

    /**
     * Exposes the ShareItem list to the grid; getItem returns the ShareItem that the click handler
     * casts.
     */
    public static class ShareAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<ShareItem> items;

        public ShareAdapter(Context context, List<ShareItem> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        public ShareItem getShareItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            // A null list shows an empty grid.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getShareItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new cell is inflated only when none is offered for reuse; reused cells get their
            // TextView back from the tag instead of looking it up again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.share_grid_item, parent, false);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.share_grid_item_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ShareItem shareItem = getShareItem(position);
            holder.titleView.setText(shareItem.label);
            // The icon is placed above the label.
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, shareItem.iconRes, 0, 0);
            return convertView;
        }

        public static class ViewHolder {
            TextView titleView;
        }
    }

    /**
     * One grid entry: its platform type code, the visible label and the icon resource. As a
     * non-static inner class it needs an enclosing ShareDialogFragment, which it has when built in
     * onActivityCreated.
     */
    public class ShareItem {
        public ShareItem(int type, String label, int iconRes) {
            this.type = type;
            this.iconRes = iconRes;
            this.label = label;
        }

        public int type;
        public String label;
        public int iconRes;
    }
}
