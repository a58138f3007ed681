package org.torvodor.general;

import android.app.Activity;

public class CsvCreator {

    public void exportFromHistory(Activity activity) {
    }
}
