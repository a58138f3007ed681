/*
 * Shows the stored log entries from CustomLogs in a dialog without a title, with an OK button that
 * closes it.
 */
package org.torvodor.customlogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.List;

import org.torvodor.speedspotlibrary.R;

/**
 * Lists the custom log entries, oldest first, one a line; OK closes it.
 */
public class CustomLogsDialog extends Dialog {

    private final Activity activity;

    public CustomLogsDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_logs_dialog);

        final TextView logsTextView = findViewById(R.id.custom_logs_dialog_text);
        List<String> entries = new CustomLogs().getLogEntries(activity);
        // With no entries, a fixed message is shown instead of an empty text.
        if (entries.isEmpty()) {
            logsTextView.setText(R.string.CustomLogsEmpty);
        } else {
            // The text is set once here, so an entry logged while the dialog is open does not
            // appear until it is opened again.
            logsTextView.setText(TextUtils.join("\n", entries));
        }

        findViewById(R.id.custom_logs_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
