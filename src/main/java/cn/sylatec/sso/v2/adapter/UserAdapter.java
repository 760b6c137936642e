/*
 * Lists user account beans in a RecyclerView and keeps a single choice among them through each
 * bean's selected flag. Binding loads the avatar as a circle with Glide, picks a name template by
 * mostActive, formats the registration time and shows the check icon on the selected bean. Tapping
 * a row clears selected on every bean, sets it on the tapped one and redraws the whole list.
 * getSelectedUser then reads that choice back. The list is kept by reference, so changes the
 * caller makes to it appear after the next notify.
 */
package cn.sylatec.sso.v2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylatec.sso.v2.R;
import cn.sylatec.sso.v2.model.SSODXYUserBean;
import cn.sylatec.sso.v2.util.DateFormatter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.Iterator;
import java.util.List;

public class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null; getItemCount and getSelectedUser both treat null as an empty list.
     */
    private List<SSODXYUserBean> users;

    public UserAdapter(List<SSODXYUserBean> users) {
        this.users = users;
    }

    @Override
    public int getItemCount() {
        if (users == null) {
            return 0;
        }
        return users.size();
    }

    public UserViewHolder createUserViewHolder(ViewGroup viewGroup, int viewType) {
        return new UserViewHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.sso_adapter_dxy_users
                        , viewGroup
                        , false));
    }

    public void bindUser(UserViewHolder holder, int position) {
        // The click listener set below marks this bean. Rebinding the holder to another position
        // replaces the listener with one for the new bean.
        final SSODXYUserBean user = users.get(position);
        Context context = holder.itemView.getContext();
        Glide
                .with(holder.itemView.getContext())
                .load(user.ucAvatar)
                .apply(new RequestOptions().dontAnimate().transform(new CircleCrop()))
                .into(holder.avatar);
        // mostActive picks between two name templates, each taking the nickname as its argument.
        holder.name.setText(context.getString(user.mostActive
                ? R.string.sso_wechat_mul_user_name_1
                : R.string.sso_wechat_mul_user_name_2, user.nickname));
        holder.date.setText(context.getString(R.string.sso_wechat_mul_user_date,
                DateFormatter.format(user.regTime)));
        holder.selectedIcon.setVisibility(user.selected ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every flag before setting one leaves exactly one bean selected after a
                // tap. notifyDataSetChanged rebinds all rows because the position of the
                // previously selected row is not tracked.
                Iterator<SSODXYUserBean> iterator = UserAdapter.this.users.iterator();

                while (iterator.hasNext()) {
                    SSODXYUserBean dxyUserBean = iterator.next();
                    dxyUserBean.selected = false;
                }

                user.selected = true;
                UserAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createUserViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindUser((UserViewHolder) holder, position);
    }

    /**
     * Returns the first bean with selected set, or null when none is. A null list, as in
     * getItemCount, has none.
     */
    public SSODXYUserBean getSelectedUser() {
        if (users == null) {
            return null;
        }
        Iterator<SSODXYUserBean> iterator = this.users.iterator();

        SSODXYUserBean user;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            user = iterator.next();
        } while (!user.selected);

        return user;
    }

    /**
     * Looks up the four child views once per inflated row so binding does not search the layout
     * again.
     */
    static class UserViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        TextView name;
        TextView date;
        ImageView selectedIcon;

        UserViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.dxy_avatar);
            name = itemView.findViewById(R.id.dxy_name);
            date = itemView.findViewById(R.id.dxy_date);
            selectedIcon = itemView.findViewById(R.id.dxy_selected);
        }
    }
}
