/*
 * Shows the draw results of one game for a chosen day. The game id and name come from the
 * launching intent; the current day is loaded first, and each day picked on the calendar reloads
 * the list. Each load shows a blocking progress dialog, sends a GET through a lazily created
 * Volley queue, parses the JSON array into GameResult objects and sets a fresh GameResultAdapter
 * on the list. The dialog is dismissed on success, on an error response, or when the body is not a
 * JSON array.
 */
package com.galtedor.results;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends AppCompatActivity {
    /**
     * The full request URL is this base, then the game id, a slash and the day string, for example
     * base + "7/5-3-" + year.
     */
    private static final String URL_RESULTS="http://results-api.example/api/game/results/";
    /**
     * Shared between onCreate, the listeners and loadResults; game_id is used for every request
     * and game_name only in the toast.
     */
    String game_name, game_id, formattedDate;
    Button btnDate;
    CalendarView calendarView;
    ListView listView;
    List<GameResult> gameResultList;
    ProgressDialog progress;
    RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        progress = new ProgressDialog(this);

        btnDate = findViewById(R.id.btnGetResult);
        calendarView = findViewById(R.id.calendarView);
        listView = findViewById(R.id.listView);
        // The calendar stays hidden until the date button is tapped, and hides again once a day is
        // picked.
        calendarView.setVisibility(View.GONE);

        Date currentTime = Calendar.getInstance().getTime();
        // Day is zero-padded but month is not, so the fifth day of March starts as "05-3-".
        SimpleDateFormat sdf = new SimpleDateFormat("dd-M-yyyy");
        formattedDate=sdf.format(currentTime);
        btnDate.setText(formattedDate);

        Intent intent = getIntent();
        game_id = intent.getStringExtra("game_id");
        game_name = intent.getStringExtra("game_name");

        btnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendarView.setVisibility(View.VISIBLE);
            }
        });

        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView calendarView, int year, int month, int dayOfMonth) {
                // CalendarView months start at zero, hence the plus one; the day is not padded
                // here, so the same fifth of March becomes "5-3-", unlike the startup string.
                String myDate=dayOfMonth + "-" + (month + 1) + "-" + year;
                calendarView.setVisibility(View.GONE);
                btnDate.setText(myDate);
                loadResults(game_id, myDate);
            }
        });

        loadResults(game_id, formattedDate);
    }

    private void loadResults(final String gameId, String myDate) {
        progress.setTitle("Loading");
        progress.setMessage("Wait while loading...");
        // Not cancelable, so it stays up until the response or error listener dismisses it.
        progress.setCancelable(false);
        progress.show();

        Toast.makeText(getApplicationContext(),"Fetching "+game_name+" result for "+myDate, Toast.LENGTH_SHORT).show();
        // Runs on the main thread, so the screen is frozen for one second before the request is
        // built.
        SystemClock.sleep(1000);

        // A new list per load, so the adapter set in the response never shares entries with an
        // earlier day's.
        gameResultList = new ArrayList<GameResult>();

        String url=URL_RESULTS+gameId+"/"+myDate;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // An unparsable body only closes the dialog; the list keeps whatever
                        // adapter it had.
                        if (jsonArray == null) {
                            progress.dismiss();
                            return;
                        }
                        for(int i =0 ; i < jsonArray.length() ; i++){
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = jsonArray.getJSONObject(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                // An entry lacking "bet_time" or "number" throws JSONException and
                                // is skipped, so the list can be shorter than the array.
                                gameResultList.add(new GameResult(
                                        jsonObject.getString("bet_time"),
                                        jsonObject.getString("number")
                                ));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The resource id 0 is never inflated, since the adapter's getView
                        // inflates its own row layout.
                        GameResultAdapter gameResultAdapter = new GameResultAdapter(HistoryActivity.this,0,gameResultList);
                        listView.setAdapter(gameResultAdapter);
                        progress.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress.dismiss();
                    }
                });
        // Created on the first load and reused for later dates, so onDestroy can always stop it
        // after onCreate has run.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }
}
