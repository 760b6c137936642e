/*
 * Stand-in for android-pdfview's (com.joanzapata.pdfview, not served) page-change listener.
 */
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {

    /** page is 1-based. */
    void onPageChanged(int page, int pageCount);
}
