/*
 * Carries the download choice through an explicit intent to this receiver, then passes it on to
 * UpdateDialog.startDownload. The extra keys are the same ones DownloadService reads, so renaming
 * a key on one side breaks the other.
 */
package cn.sylatec.library.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.sylatec.library.update.ui.UpdateDialog;

public class VersionUpdateReceiver extends BroadcastReceiver {

    public static Intent newIntent(Context context,
                                   boolean isAspirin,
                                   String channelUrl,
                                   String defaultUrl) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_aspirin", isAspirin);
        bundle.putString("channel_url", channelUrl);
        bundle.putString("default_url", defaultUrl);
        Intent intent = new Intent(context, VersionUpdateReceiver.class);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Extras that are missing arrive as false for the boolean and null for the urls.
        UpdateDialog.startDownload(context,
                intent.getBooleanExtra("is_aspirin", false),
                intent.getStringExtra("channel_url"),
                intent.getStringExtra("default_url"));
    }
}
