package org.torvodor.general;

import android.support.v4.app.FragmentActivity;

public class SelectThemeDialog {

    public void selectTheme(FragmentActivity activity) {
    }
}
