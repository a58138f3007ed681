package org.torvodor.speedtest;

import android.content.Context;

import java.util.HashMap;

public class SaveTestsToServer {
    final Context context;

    public SaveTestsToServer(Context context) {
        this.context = context;
    }

    public void addTorvoDor(HashMap<String, Object> torvoDor, Integer speedTestId) {
    }
}
