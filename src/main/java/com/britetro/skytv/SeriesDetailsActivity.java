/*
 * Fetches the whole series list from the server each time the screen opens and shows the entry
 * whose id equals Global.selectedSeriesId. The int id is turned into text to meet the server's
 * string id. The static showPoster fills the title and poster views and is also used by
 * MovieDetails.
 */
package com.britetro.skytv;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.britetro.skytv.common.Global;
import com.britetro.skytv.model.Movie;
import com.britetro.skytv.network.ApiClient;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the series Global.selectedSeriesId, as the server's series list gives it.
 */
public class SeriesDetailsActivity extends Activity {

    private static final String TAG = "SeriesDetailsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_details);
        // Asks for mode series_list across every category; put only throws for invalid names or
        // values, which these string literals are not.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("mode", "series_list");
            jsonBody.put("catid", "all");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().requestArray(jsonBody, new ApiClient.ArrayCallback() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                // Runs on the main thread, because ApiClient posts its callbacks there, so views
                // can be set directly.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    if (String.valueOf(Global.selectedSeriesId).equals(obj.optString("id"))) {
                        Movie series = new Movie();
                        series.setTitle(obj.optString("title"));
                        series.setIcon(obj.optString("icon"));
                        showPoster(SeriesDetailsActivity.this, series);
                    }
                }
            }

            @Override
            public void onError(com.a.d.a_2 error) {
                Log.i(TAG, error.b() + "");
            }
        });
    }

    static void showPoster(Activity activity, Movie movie) {
        ((TextView) activity.findViewById(R.id.title)).setText(movie.getTitle());
        // The same drawable shows while the image loads and stays if the load fails.
        Glide.with(activity)
                .load(movie.getIcon())
                .apply(new RequestOptions().centerCrop().placeholder(R.drawable.channel_laoding).error(R.drawable.channel_laoding))
                .into((ImageView) activity.findViewById(R.id.poster));
    }
}
