/*
 * An agreement row with a checkbox and underlined text. Tapping the text opens
 * SSODXYServiceTermsActivity, and isProtocolAccepted reports the checkbox state. The label is one
 * of two HTML strings chosen by SsoUtils.isDoctorApp and rendered through Html.fromHtml so that
 * the <u> tag shows as an underline. setOnCheckedChangeListener passes its listener on to the
 * checkbox.
 */
package cn.sylatec.sso.v2.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sylatec.sso.v2.AppResource;
import cn.sylatec.sso.v2.activity.SSODXYServiceTermsActivity;
import cn.sylatec.sso.v2.util.SsoUtils;

/**
 * 同意用户协议
 */
public class DXYProtocolView extends LinearLayout {

    private AppCompatCheckBox protocolCheckBox;

    public DXYProtocolView(Context context) {
        this(context, null);
    }

    public DXYProtocolView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context is final so the click listener below can use it to start the terms screen.
     */
    public DXYProtocolView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, AppResource.LayoutRes.sso_custom_view_user_protocol, this);

        protocolCheckBox = (AppCompatCheckBox) findViewById(AppResource.IdRes.user_protocol_checkbox);
        TextView protocolTextView = (TextView) findViewById(AppResource.IdRes.user_protocol_text);
        // The check runs once at construction, so the label does not change afterwards.
        String serviceTerms = SsoUtils.isDoctorApp(context) ? "<u>同意示例健康用户协议</u>" : "<u>同意示例社区用户协议</u>";
        protocolTextView.setText(Html.fromHtml(serviceTerms));

        //跳转到用户协议页面
        protocolTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SSODXYServiceTermsActivity.start(context);
            }
        });
    }

    public boolean isProtocolAccepted(){
        // Reports false when the checkbox is missing from the inflated layout.
        return protocolCheckBox != null && protocolCheckBox.isChecked();
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        if(protocolCheckBox!=null){
            protocolCheckBox.setOnCheckedChangeListener(listener);
        }
    }
}
