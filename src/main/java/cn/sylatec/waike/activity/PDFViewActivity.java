package cn.sylatec.waike.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Menu;
import android.view.MenuItem;

import cn.sylatec.waike.R;
import cn.sylatec.waike.util.ToastUtils;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;

/**
 * Shows a PDF from a file path, with the page position shown in the title. The path comes from the
 * "pdf_path" extra or, for ACTION_VIEW intents, from the intent's URI.
 */
public class PDFViewActivity extends BaseActivity implements OnPageChangeListener {

    private PDFView pdfView;

    /**
     * Page to open with; it starts at 1 and follows the last page the viewer reported.
     */
    private Integer currentPage = 1;

    private String pdfPath;


    private void loadPdf(String path) {
        pdfView.fromFile(new File(path))
                .defaultPage(currentPage)
                .onPageChange(this)
                .load();
    }


    /**
     * Looks up a file path for a content URI through the MediaStore DATA column. Returns "" when
     * the query gives no cursor or no row, and the cursor is closed on every path.
     */
    public String getPathFromUri(final Context context, final Uri uri) {
        final String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
            if (cursor == null || !cursor.moveToFirst())
                return "";

            int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
            return cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // Keeps the page so loadPdf opens at it; the title reads e.g. " 3 / 12".
        currentPage = page;
        setTitle(String.format(" %s / %s", page, pageCount));
    }


    /**
     * Hands the same file to another app through the app's FileProvider (a file URI would throw
     * FileUriExposedException from Android 7 on). When no app handles application/pdf, a toast
     * is shown instead of the activity crashing.
     */
    public void openWithExternalApp() {
        File file = new File(pdfPath);
        Uri uri = FileProvider.getUriForFile(this, "cn.sylatec.waike.update.provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showLongToast(this, getString(R.string.pdf_not_found_warning));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        pdfView = (PDFView) findViewById(R.id.pdfView);

        String action = getIntent().getAction();
        // Any action other than ACTION_VIEW, including no action at all, reads the path from the
        // extra.
        if (!Intent.ACTION_VIEW.equals(action)) {
            pdfPath = getIntent().getStringExtra("pdf_path");
        } else {
            Uri uri = getIntent().getData();
            pdfPath = getPathFromUri(this, uri);
        }

        loadPdf(pdfPath);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pdf_viewer, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_open_pdf) {
            openWithExternalApp();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
