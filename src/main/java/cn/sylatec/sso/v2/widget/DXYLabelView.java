/*
 * A vertical layout with a title and a description, in which parts of the description can be
 * colored through SSOTextFormatter.highlight. The title, description and color string come from
 * XML attributes at construction. Later setters either replace the description from a string
 * resource or re-highlight the stored description with a new color string. The description field
 * links the two setters: setColorText works on whatever description was stored last.
 */
package cn.sylatec.sso.v2.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sylatec.sso.v2.AppResource;
import cn.sylatec.sso.v2.util.SSOTextFormatter;

/**
 * 标题和颜色标记内容
 */
public class DXYLabelView extends LinearLayout {

    private String description;
    private TextView descView;

    public DXYLabelView(Context context) {
        this(context, null);
    }

    public DXYLabelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DXYLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated into this view first, so that the findViewById calls below
        // find its children.
        inflate(context, AppResource.LayoutRes.sso_custom_view_dxy_label, this);

        // 属性取值
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                AppResource.StyleableRes.DXYLabelView, defStyleAttr, 0);
        String title = a.getString(AppResource.StyleableRes.DXYLabelView_dxy_label_title);
        description = a.getString(AppResource.StyleableRes.DXYLabelView_dxy_label_desc);
        String colorStr = a.getString(AppResource.StyleableRes.DXYLabelView_dxy_label_color_string);
        // All three values are read before recycle, since a TypedArray must not be used after it
        // is recycled.
        a.recycle();

        // 方向
        setOrientation(VERTICAL);

        // 赋值
        TextView titleView = (TextView) findViewById(AppResource.IdRes.dxy_label_title);
        descView = (TextView) findViewById(AppResource.IdRes.dxy_label_desc);

        // An empty or missing title leaves whatever text the inflated layout gives the title view.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        if (!TextUtils.isEmpty(description)) {
            // Highlighting needs both a description and a color string. With a description alone,
            // it is shown plain.
            if (!TextUtils.isEmpty(colorStr)) {
                SpannableString content = SSOTextFormatter.highlight(context, description, colorStr);
                descView.setText(content);
            } else {
                descView.setText(description);
            }
        }

    }

    public void setDescriptionRes(int stringRes, String colorText) {
        // A null color text returns before the resource is loaded, so the stored description and
        // the display both stay as they were.
        if (colorText == null) {
            return;
        }
        // The new description is stored, so that later setColorText calls highlight this text.
        description = getContext().getString(stringRes);
        SpannableString content = SSOTextFormatter.highlight(getContext(), description, colorText);
        descView.setText(content);
    }

    public void setColorText(String colorText) {
        if(colorText == null) return;
        // Re-highlights the description stored from XML or from the last setDescriptionRes call.
        SpannableString content = SSOTextFormatter.highlight(getContext(), description, colorText);
        descView.setText(content);
    }
}
