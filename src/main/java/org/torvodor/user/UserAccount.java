package org.torvodor.user;

import android.app.Activity;

public class UserAccount {

    public void userAccountDialog(Activity activity) {
    }
}
