/*
 * Keeps one shared instance that remembers an Android Context and turns analytics calls into a
 * Bundle holding a category, action and label, plus a numeric value in one overload. initialize
 * must store the context before the overloads without a Context argument can do anything. The
 * overloads that take a Context initialize the shared instance themselves when it has none. Every
 * public method catches and ignores any exception, so failures never reach the caller.
 */
package org.torvodor.notifications;

import android.content.Context;
import android.os.Bundle;

import org.torvodor.support.CheckProcess;

public class CreateAnalyticsEvent {

    //hidden constructor
    private CreateAnalyticsEvent() {
    }

    //get singleton instance
    public static final CreateAnalyticsEvent INSTANCE = new CreateAnalyticsEvent();

    /**
     * Stays null until initialize succeeds; while it is null, the overloads without a Context
     * argument return without doing any work.
     */
    public Context context;

    public void initialize(Context context) {
        if (context != null) {
            try {
                // The context is stored only when this check returns without throwing; a thrown
                // exception leaves the field unchanged.
                new CheckProcess().isMainProcess(context);
                this.context = context;
            } catch (Exception e) {
            }
        }
    }

    public void createFirebaseEvent(String eventName, Bundle data) {
        try {
            if (context != null) {
                if (context == null) {
                    initialize(context);
                }

            }
        } catch (Exception e) {
        }
    }

    public void createEvent(int categoryResourceId, String action, String label) {
        try {
            if (context != null) {
                if (context == null) {
                    initialize(context);
                }

                Bundle data = new Bundle();
                // getString throws Resources.NotFoundException for an unknown resource id, and the
                // catch below swallows it.
                data.putString("category", context.getString(categoryResourceId));
                data.putString("action", action);
                data.putString("label", label);

            }
        } catch (Exception e) {
        }
    }

    public void createEvent(Context context, int categoryResourceId, String action, String label) {
        try {
            if (context != null) {
                // Captured before initialize runs, so both checks below see the state on entry. If
                // the first initialize fails, this.context is still null and the second call
                // returns at once.
                Context previousContext = this.context;
                if (previousContext == null) {
                    initialize(context);
                }
                if (previousContext == null) {
                    initialize(this.context);
                }

                Bundle data = new Bundle();
                // Resolves the category with the argument context, not the stored one.
                data.putString("category", context.getString(categoryResourceId));
                data.putString("action", action);
                data.putString("label", label);

            } else if (this.context != null) {
                if (this.context == null) {
                    initialize(this.context);
                }

                Bundle data = new Bundle();
                // With no Context argument, the stored context resolves the category.
                data.putString("category", this.context.getString(categoryResourceId));
                data.putString("action", action);
                data.putString("label", label);

            }
        } catch (Exception e) {
        }
    }

    public void createEvent(Context context, int categoryResourceId, String action, String label, int value) {
        try {
            if (context != null) {
                Context previousContext = this.context;
                if (previousContext == null) {
                    initialize(context);
                }
                if (previousContext == null) {
                    initialize(this.context);
                }

                Bundle data = new Bundle();
                data.putString("category", context.getString(categoryResourceId));
                data.putString("action", action);
                data.putString("label", label);
                // The int is widened to long, so a value of 5 is stored as 5L under the key value.
                data.putLong("value", (long) value);

            } else if (this.context != null) {
                if (this.context == null) {
                    initialize(this.context);
                }

                Bundle data = new Bundle();
                data.putString("category", this.context.getString(categoryResourceId));
                data.putString("action", action);
                data.putString("label", label);
                data.putLong("value", (long) value);

            }
        } catch (Exception e) {
        }
    }
}
