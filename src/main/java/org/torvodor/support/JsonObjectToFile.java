package org.torvodor.support;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps a JSON object in a private file of the app, e.g. the server settings in "gen" and "bst".
 */
public class JsonObjectToFile {

    /**
     * Returns null when the file is missing or does not hold a JSON object.
     */
    public JSONObject readJSONObjectFromFile(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream inputStream = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = inputStream.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new JSONObject(new String(data, 0, read, StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void writeJSONObjectToFile(Context context, String fileName, JSONObject jsonObject) {
        if (context == null || jsonObject == null) {
            return;
        }
        try (FileOutputStream outputStream = new FileOutputStream(new File(context.getFilesDir(), fileName))) {
            outputStream.write(jsonObject.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
