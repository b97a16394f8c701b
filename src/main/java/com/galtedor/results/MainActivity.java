/*
 * Fetches the latest result of each game as a JSON array over HTTP with Volley and shows the
 * results in a two-column grid through MainResultAdapter. A dialog that can't be cancelled covers
 * the screen from the start of loadResults until the response or error callback closes it.
 * onCreate must create the dialog and the RecyclerView before loadResults runs, because both
 * callbacks use them. The request queue that loadResults creates is kept in a field so that
 * onDestroy can stop its threads.
 */
package com.galtedor.results;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private static final String URL_LATEST="http://results-api.example/api/game/latest";
    /**
     * These fields are package-private so the Robolectric tests in this package can read the grid
     * and wait on the dialog.
     */
    RecyclerView recyclerView;
    List<MainResult> resultList;
    /**
     * Both callbacks dismiss the dialog on every path, so a dialog that is no longer showing tells
     * the tests that loading has finished.
     */
    ProgressDialog progress;
    RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        progress = new ProgressDialog(this);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        loadResults();
    }

    private void loadResults() {
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");
        // Only the two Volley callbacks can close the dialog, since the user can't dismiss it.
        progress.setCancelable(false);
        progress.show();

        resultList = new ArrayList<MainResult>();

        // Volley delivers both listeners on the main thread, so they may touch the views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL_LATEST,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray jsonArray = null;
                        try {
                            // A body that is not a JSON array, such as an object, an image or an
                            // empty reply, throws here and leaves jsonArray null.
                            jsonArray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // When the body can't be parsed, only the dialog is closed and no adapter
                        // is set, so the grid stays empty.
                        if (jsonArray == null) {
                            progress.dismiss();
                            return;
                        }
                        for(int i =0 ; i < jsonArray.length() ; i++){
                            // Each element is parsed in its own try, so one that lacks any of the
                            // six keys is skipped and the rest still show; three elements with the
                            // second missing "number" give two cards.
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                resultList.add(new MainResult(
                                        jsonObject.getString("game_id"),
                                        jsonObject.getString("game_image"),
                                        jsonObject.getString("game_name"),
                                        jsonObject.getString("number"),
                                        jsonObject.getString("bet_time"),
                                        jsonObject.getString("next_time")
                                ));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The adapter is set once, after the whole array has been read, and
                        // MainActivity.this is needed because this would be the listener.
                        recyclerView.setAdapter(new MainResultAdapter(MainActivity.this, resultList));
                        progress.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors such as a 404 close the dialog without showing
                        // any message.
                        progress.dismiss();
                    }
                });
        // newRequestQueue starts the queue's dispatcher threads, which keep running until stop is
        // called.
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue ends its dispatcher threads; the tests count NetworkDispatcher
        // threads before and after destroy to check this.
        requestQueue.stop();
    }
}
