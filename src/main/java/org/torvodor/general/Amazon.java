package org.torvodor.general;

/**
 * Tells whether this build is the one for the Amazon store. This build is for the Play store.
 */
public class Amazon {
    private static final boolean AMAZON_BUILD = false;

    public boolean amazonActive() {
        return AMAZON_BUILD;
    }
}
