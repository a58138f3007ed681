/*
 * Opens the user account dialog on tap through a new UserAccount, passing the fragment's activity;
 * this listener logs no analytics event.
 */
package org.torvodor.settings;

import android.view.View;

import org.torvodor.user.UserAccount;

class UserAccountClickListener implements View.OnClickListener {

    final FragmentSettings fragment;

    UserAccountClickListener(final FragmentSettings fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        new UserAccount().userAccountDialog(fragment.getActivity());
    }
}
