/*
 * Calls Api.getData through Retrofit against a server on the local machine at port 8787, and
 * checks that the JSON body's name field matches the argument.
 */
package com.mivinia;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import retrofit2.Retrofit;

public class ApiTest {

    @Test
    public void getDataReturnsTheRawBodyForTheName() throws Exception {
        Api api = new Retrofit.Builder().baseUrl("http://127.0.0.1:8787/").build().create(Api.class);
        String body = api.getData("speedtest").execute().body().string();
        assertEquals("speedtest", new JSONObject(body).getString("name"));
    }
}
