/*
 * Shows a long update-failed toast in the LoadFilteredReportTask's activity when posted to that
 * activity's handler, so the toast runs on the UI thread rather than the task's background thread.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.rahi_telecom.black_diamond.R;

final class FilteredReportFailedNotifier implements Runnable {
    
    FilteredReportFailedNotifier(LoadFilteredReportTask task) {
        this.task = task;
    }
    
    @Override
    public final void run() {
        Toast.makeText(task.activity, R.string.update_failed_alert, Toast.LENGTH_LONG).show();
    }

    final LoadFilteredReportTask task;
}
