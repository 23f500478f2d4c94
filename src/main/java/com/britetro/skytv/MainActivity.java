/*
 * Runs the app's main screen: a clock, two horizontal rows of the latest movies and series, a row
 * of eight focusable menu buttons, and a set of startup loads. onCreate binds the views, starts a
 * clock thread, schedules background tasks and wires the button focus listeners. Each request is a
 * JSON body with a "mode" key sent through ApiClient, and the callbacks fill static lists in
 * Global. The category buttons later filter Global.allMovies or Global.allSeries by catid into
 * those lists, set Global.moviesMode and open MoviesActivity. Category lists built before
 * fetchAllVods has filled Global.allMovies hold no movies.
 */
package com.britetro.skytv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.britetro.skytv.adapter.LatestMoviesAdapter;
import com.britetro.skytv.adapter.LatestSeriesAdapter;
import com.britetro.skytv.common.Global;
import com.britetro.skytv.model.Category;
import com.britetro.skytv.model.Genre;
import com.britetro.skytv.model.Movie;
import com.britetro.skytv.model.Year;
import com.britetro.skytv.network.ApiClient;
import com.britetro.skytv.network.CacheManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class implements both adapters' click interfaces, so taps in the two rows come back here as
 * onMovieClick or onSeriesClick. Each handler looks up its item by position in its own adapter.
 * Most loaded data goes into static fields of Global rather than into this instance, so it stays
 * after the activity is gone.
 */
public class MainActivity extends Activity implements LatestMoviesAdapter.ItemClickListener, LatestSeriesAdapter.ItemClickListener {

    /**
     * This is the prefix for log tags. Callbacks append a label, so TAG + "getMovies: " gives the
     * tag "MainActivitygetMovies: ".
     */
    private static final String TAG = "MainActivity";

    /**
     * Every task that shows this bar hides it again in its own onPostExecute. When tasks overlap,
     * the first one to finish hides the bar even if another is still running.
     */
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    /**
     * This adapter is created by the first setupLatestMovies call and reused after that.
     * onMovieClick reads items from it, and it can only be called once the row has an adapter.
     */
    private LatestMoviesAdapter latestMoviesAdapter;
    /**
     * This adapter is created by the first setupLatestSeries call and reused after that.
     * onSeriesClick reads items from it.
     */
    private LatestSeriesAdapter latestSeriesAdapter;
    /**
     * The thread is assigned in startClockUpdates, which onCreate calls. onDestroy interrupts it
     * and relies on that assignment having happened.
     */
    private Thread clockThread;
    /**
     * loadBackground draws into this view. setupLatestSeries fills it from the first series' icon.
     */
    @BindView(R.id.background)
    ImageView background;
    /**
     * The three clock views are written only by updateDateTime, on the main thread.
     */
    @BindView(R.id.tvTime)
    TextView tvTime;
    @BindView(R.id.tvDate)
    TextView tvDate;
    @BindView(R.id.tvDay)
    TextView tvDay;


    /**
     * Only the first call builds the adapter. A later call rebinds the existing adapter, which
     * keeps the list it was built with, and the new list is not passed on. Each call sets a fresh
     * horizontal, non-reversed layout manager on the row.
     */
    private void setupLatestMovies(List<Movie> movies) {
        if (latestMoviesAdapter == null) {
            latestMoviesAdapter = new LatestMoviesAdapter(this, movies);
        }
        RecyclerView latestMoviesRecyclerView = findViewById(R.id.latest_movies);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        latestMoviesRecyclerView.setLayoutManager(layoutManager);
        // Taps on the row reach onMovieClick through this listener. The listener is set on every
        // call, even when the adapter is reused.
        latestMoviesAdapter.setClickListener(this);
        latestMoviesRecyclerView.setAdapter(latestMoviesAdapter);
    }

    /**
     * This works like setupLatestMovies for the series row, and then also loads the background. An
     * empty list makes get(0) throw after the row is already bound. fetchLatestSeries's catch logs
     * that, and no background is loaded.
     */
    private void setupLatestSeries(List<Movie> movies) {
        if (latestSeriesAdapter == null) {
            latestSeriesAdapter = new LatestSeriesAdapter(this, movies);
        }
        RecyclerView latestSeriesRecyclerView = findViewById(R.id.latest_series);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        latestSeriesRecyclerView.setLayoutManager(layoutManager);
        latestSeriesAdapter.setClickListener(this);
        latestSeriesRecyclerView.setAdapter(latestSeriesAdapter);
        loadBackground(this,movies.get(0).getIcon());
    }


    /**
     * The method writes views, so it must run on the main thread; startClockUpdates posts it
     * there. All three fields are formatted from the same Date, so they always agree with one
     * another.
     */
    private void updateDateTime() {
        Date dateNow = Calendar.getInstance().getTime();
        // This shows a two-digit hour and a two-digit minute separated by a colon.
        tvTime.setText(android.text.format.DateFormat.format("kk:mm", dateNow));
        tvDate.setText(android.text.format.DateFormat.format("dd MMM", dateNow));
        // The pattern has a leading space, so tvDay shows the four-digit year preceded by a space.
        tvDay.setText(android.text.format.DateFormat.format(" yyyy", dateNow));
    }


    /**
     * Missing fields fall back to "no_value". A non-object entry makes jsonObject null, and the
     * resulting exception drops the whole row, so the adapter is not set up.
     */
    private void fetchLatestMovies() {
        // JSONObject.put throws only for a null name or a non-finite number. Neither can occur
        // with these literal keys and string values, so the catch is not reached.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("mode", "movies_latest");
            jsonBody.put("parent", "all");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // requestArray delivers either the parsed array to onResponse or an error to onError.
        // onError only logs, so a failed request leaves the movie row unset.
        ApiClient.getInstance().requestArray(jsonBody, new ApiClient.ArrayCallback() {
            @Override
            public void onError(com.a.d.a_2 error) {
                Log.i(TAG + "fetchLatestMoviesData: ", error.b() + "");
            }

            @Override
            public void onResponse(JSONArray jsonArray) {
                try {
                    List<Movie> latestMovies = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Movie movie = new Movie();
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        // Worked example: the entry {"id":"7","title":"A"} becomes a Movie with id
                        // "7", title "A", and icon and catId set to "no_value".
                        movie.setId(jsonObject.optString("id", "no_value"));
                        movie.setTitle(jsonObject.optString("title", "no_value"));
                        movie.setIcon(jsonObject.optString("icon", "no_value"));
                        movie.setCatId(jsonObject.optString("catid", "no_value"));
                        latestMovies.add(movie);
                    }
                    // This runs only after the whole array has parsed without throwing.
                    setupLatestMovies(latestMovies);
                } catch (Exception e) {
                    Log.e("App", "Failure", e);
                }
            }
        });

    }

    /**
     * The eight button and label pairs are looked up inside buttons_container, and each listener
     * toggles only its own label. This must run after setContentView, which onCreate guarantees.
     * The anonymous listeners capture these locals, so the locals must stay effectively final.
     */
    public void initButtonFocusListeners() {
        ViewGroup buttonsContainer = findViewById(R.id.buttons_container);
        TextView liveText = buttonsContainer.findViewById(R.id.live_text);
        ImageButton liveButton = buttonsContainer.findViewById(R.id.button_live);
        TextView movieText = buttonsContainer.findViewById(R.id.movies_text);
        ImageButton moviesButton = buttonsContainer.findViewById(R.id.button_movie);
        TextView moviesSeriesText = buttonsContainer.findViewById(R.id.movies_series_text);
        ImageButton moviesSeriesButton = buttonsContainer.findViewById(R.id.button_movie_series);
        TextView showText = buttonsContainer.findViewById(R.id.show_text);
        ImageButton showButton = buttonsContainer.findViewById(R.id.button_show);
        TextView theaterText = buttonsContainer.findViewById(R.id.theater_text);
        ImageButton theaterButton = buttonsContainer.findViewById(R.id.button_theater);
        TextView wrestlingText = buttonsContainer.findViewById(R.id.wrestling_text);
        ImageButton wrestlingButton = buttonsContainer.findViewById(R.id.button_wrestling);
        TextView onDemandText = buttonsContainer.findViewById(R.id.ondemand_text);
        ImageButton onDemandButton = buttonsContainer.findViewById(R.id.button_ondemand);
        TextView infoText = buttonsContainer.findViewById(R.id.info_text);
        ImageButton infoButton = buttonsContainer.findViewById(R.id.button_info);

        // each button shows its label only while it has focus
        liveButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Starting the transition before the visibility change lets the container animate
                // the label in or out. GONE frees the label's space, so the neighbouring views
                // shift, and the transition animates that shift too.
                TransitionManager.beginDelayedTransition(buttonsContainer);
                liveText.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });
        moviesButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                TransitionManager.beginDelayedTransition(buttonsContainer);
                movieText.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });
        moviesSeriesButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                TransitionManager.beginDelayedTransition(buttonsContainer);
                moviesSeriesText.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });
        showButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                TransitionManager.beginDelayedTransition(buttonsContainer);
                showText.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });
        theaterButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                TransitionManager.beginDelayedTransition(buttonsContainer);
                theaterText.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });
        wrestlingButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                TransitionManager.beginDelayedTransition(buttonsContainer);
                wrestlingText.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });
        onDemandButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                TransitionManager.beginDelayedTransition(buttonsContainer);
                onDemandText.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });
        infoButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                TransitionManager.beginDelayedTransition(buttonsContainer);
                infoText.setVisibility(b ? View.VISIBLE : View.GONE);
            }
        });

        // Giving the first button focus at start fires its listener, so the live label becomes
        // visible straight away.
        liveButton.requestFocus();
    }

    /**
     * Glide ties the request to the given context's lifecycle. centerCrop fills the ImageView and
     * crops any overflow. The same drawable serves as placeholder and error image, so a failed
     * load keeps showing it.
     */
    public void loadBackground(Context context, String url) {
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.channel_laoding)
                .error(R.drawable.channel_laoding);
        Glide.with(context)
                .load(url)
                .apply(requestOptions)
                .into(background);
    }


    @Override
    public void onBackPressed() {
        // This sends the whole task to the background instead of finishing. The activity is not
        // destroyed, so the clock thread and the loaded rows stay, and returning shows the same
        // instance.
        MainActivity.this.moveTaskToBack(true);
    }

    @Override
    public void onMovieClick(View view, int position) {
        // The id is passed as a string extra under "movie_id". It may be "no_value" when the
        // server entry had no id.
        Movie m = latestMoviesAdapter.getItem(position);
        String movie_id = m.getId();
        Intent intent = new Intent(this, MovieDetails.class);
        intent.putExtra("movie_id", movie_id);
        startActivity(intent);
    }

    /**
     * showRatingDialog passes the title already URL-encoded. The response closes alertDialog, so
     * this must only run after showRatingDialog has assigned it; the dialog's send button is the
     * only caller.
     */
    public void submitDemandRequest(String title) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("mode", "demand");
            jsonBody.put("title", title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().requestObject(jsonBody, new ApiClient.ObjectCallback() {
            @Override
            public void onError(com.a.d.a_2 error) {
                Log.i("ACTIVATION ERROR: ", error.b() + "");
            }

            @Override
            public void onResponse(JSONObject obj) {
                try {
                    if (obj != null) {
                        // Both branches show the server's message and close the dialog. A missing
                        // status or message key makes getInt or getString throw, which the catch
                        // below logs, and the dialog then stays open.
                        if (obj.getInt("status") == 100) {
                            Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                            alertDialog.dismiss();
                        } else {
                            Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                            alertDialog.dismiss();
                        }
                    }
                } catch (Exception e) {

                    Log.e("App", "Failure", e);
                }
            }

        });


    }

    /**
     * Updates arrive every 1000 ms through runOnUiThread, because the views may only be changed on
     * the main thread. The first update lands one second after start. The loop exits only on
     * interruption, which onDestroy sends, and interruption during sleep ends it through the empty
     * catch.
     */
    public void startClockUpdates() {
        // The thread is an anonymous Thread subclass, so isInterrupted below checks this thread's
        // own flag.
        clockThread = new Thread() {
            public void run() {
                try {
                    // This flag check catches an interrupt that arrives between sleeps, when sleep
                    // would not throw.
                    while (!isInterrupted()) {
                        Thread.sleep(1000);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                updateDateTime();
                            }
                        });
                    }
                } catch (InterruptedException e) {
                }
            }
        };

        clockThread.start();
    }

    @Override
    public void onSeriesClick(View view, int position) {
        // The id is parsed into Global.selectedSeriesId before the activity starts. An id that is
        // not a decimal integer makes parseInt throw, and nothing opens.
        Movie series = latestSeriesAdapter.getItem(position);
        String movie_id = series.getId();
        Global.selectedSeriesId = Integer.parseInt(movie_id);
        Intent intent = new Intent(this, SeriesDetailsActivity.class);
        intent.putExtra("movie_id", movie_id);
        startActivity(intent);
    }


    /**
     * Global.moviesMode is set before startActivity, so the value is already in place when the new
     * activity is created.
     */
    public void openWrestlingMovies() {
        Global.moviesMode = 3;
        startActivity(new Intent(this, MoviesActivity.class));
    }

    public void openTheatreMovies() {
        Global.moviesMode = 2;
        startActivity(new Intent(this, MoviesActivity.class));
    }

    public void openMovieSeriesMovies() {
        Global.moviesMode = 4;
        startActivity(new Intent(this, MoviesActivity.class));
    }

    /**
     * The five openers set different values: movies 1, theatre 2, wrestling 3, movie series 4,
     * shows 5.
     */
    public void openMovies() {
        Global.moviesMode = 1;
        startActivity(new Intent(this, MoviesActivity.class));
    }

    public void openShowMovies() {
        Global.moviesMode = 5;
        startActivity(new Intent(this, MoviesActivity.class));
    }

    /**
     * The button saves only when the password is non-empty and both fields are equal. For example,
     * "abc" and "abc" saves it, while "abc" and "abd" does nothing and leaves the dialog open with
     * no message.
     */
    public void showCreatePasswordDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_new_password, null);
        EditText passwordEditText = dialogView.findViewById(R.id.password);
        EditText confirmPasswordEditText = dialogView.findViewById(R.id.confirm_password);
        Button createPassword = dialogView.findViewById(R.id.createPassword);
        dialogBuilder.setView(dialogView);
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();

        createPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = passwordEditText.getText().toString();
                String confirmPassword = confirmPasswordEditText.getText().toString();
                if (!password.isEmpty() && password.equals(confirmPassword)) {
                    // Saving the password also resets showHiddenGroups to false, and both values
                    // go into the same commit.
                    Global.editor.putString("password", password);
                    Global.editor.putBoolean("showHiddenGroups", false);
                    Global.editor.commit();
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * The typed password is compared with the stored one. A match opens SettingsActivity and
     * closes the dialog. A mismatch shows a toast and leaves the dialog open for another try.
     * Empty input never matches.
     */
    public void showEnterPasswordDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_enter_password, null);
        EditText passwordEditText = dialogView.findViewById(R.id.password);
        Button createPassword = dialogView.findViewById(R.id.createPassword);
        dialogBuilder.setView(dialogView);
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();

        createPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = passwordEditText.getText().toString();
                String savedPassword = Global.Preferences.getString("password", "");
                if (!password.isEmpty() && password.equals(savedPassword)) {
                    Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                    startActivity(intent);
                    dialog.dismiss();
                } else {
                    Toast.makeText(MainActivity.this, "Wrong Password", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The no-argument Handler binds to the current thread's looper, which is the main thread here
     * because onCreate calls this. The delays of 2000, 2500 and 3000 ms count from this call.
     * Because the executor is serial, a delayed task whose time comes while an earlier
     * doInBackground is still running waits in the queue. RefreshCacheTask is queued only when
     * FetchChannelsTask's onPostExecute runs, so it may land behind tasks queued in the meantime.
     */
    public void startBackgroundLoads() {
        Handler handler = new Handler();
        // All tasks here go to SERIAL_EXECUTOR, so their doInBackground bodies run one at a time.
        // This one starts at once, and its onPostExecute chains RefreshCacheTask and then
        // LoadChannelsTask.
        new FetchChannelsTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        // the remaining loads start one after another with short delays
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new LatestSeriesTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        }, 2000);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new LatestMoviesTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        }, 2500);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new AllVodsTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        }, 3000);
    }

    @OnClick(R.id.button_info)
    public void onInfoClicked() {
        // Worked example: with no stored password, getString returns the default "", so its length
        // 0 routes to the create dialog. Any stored value routes to the enter dialog.
        if (Global.Preferences.getString("password", "").length() == 0) {
            showCreatePasswordDialog();
        } else {
            showEnterPasswordDialog();
        }
    }

    @OnClick(R.id.button_ondemand)
    public void onDemandClicked() {
        // The rating dialog, with some of its controls hidden, serves as the request form.
        showRatingDialog();
    }

    @OnClick(R.id.button_live)
    public void onLiveClicked() {
        startActivity(new Intent(this, LiveActivity.class));
    }

    @OnClick(R.id.button_movie)
    public void onMovieClicked() {
        // Categories are cached in Global.movieCategories. The first click fetches them, and
        // MoviesActivity is opened from the response handler. Later clicks open it directly,
        // until fetchAllVods drops the cache. Even an empty server array leaves the FAVOURITE
        // entry, so the list is never empty after one successful response.
        if (!Global.movieCategories.isEmpty()) {
            openMovies();
        } else {
            new MovieCategoriesTask().execute();
        }
    }


    /**
     * The task shows the bar around fetchMoviesCategories. The bar hides once that call returns,
     * and opening the screen is left to the response callback. As an inner class it reaches this
     * activity's progressBar and fetch method.
     */
    private class MovieCategoriesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            fetchMoviesCategories();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.button_movie_series)
    public void onMovieSeriesClicked() {
        // This follows the same cache-or-fetch rule as onMovieClicked, using
        // Global.movieSeriesCategories.
        if (!Global.movieSeriesCategories.isEmpty()) {
            openMovieSeriesMovies();
        } else {
            new MovieSeriesCategoriesTask().execute();
        }
    }

    /**
     * The task has the same shape as MovieCategoriesTask, wrapped around
     * fetchMovieSeriesCategories.
     */
    private class MovieSeriesCategoriesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            fetchMovieSeriesCategories();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.button_theater)
    public void onTheaterClicked() {
        // This follows the same cache-or-fetch rule as onMovieClicked, using
        // Global.theatreCategories.
        if (!Global.theatreCategories.isEmpty()) {
            openTheatreMovies();
        } else {
            new TheatreCategoriesTask().execute();
        }
    }

    /**
     * The task has the same shape as MovieCategoriesTask, wrapped around fetchTheatreCategories.
     */
    private class TheatreCategoriesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            fetchTheatreCategories();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.button_wrestling)
    public void onWrestlingClicked() {
        // This follows the same cache-or-fetch rule as onMovieClicked, using
        // Global.wrestlingCategories.
        if (!Global.wrestlingCategories.isEmpty()) {
            openWrestlingMovies();
        } else {
            new WrestlingCategoriesTask().execute();
        }
    }

    /**
     * The task has the same shape as MovieCategoriesTask, wrapped around fetchWrestlingCategories.
     */
    private class WrestlingCategoriesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            fetchWrestlingCategories();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.button_show)
    public void onShowClicked() {
        // The check is on Global.showCategories, but the task first fetches the whole series list;
        // fetchSeriesList then chains fetchSeriesCategories, which fills the list and opens the
        // screen. fetchAllVods does not reset showCategories, so once it is filled, later clicks
        // open directly.
        if (!Global.showCategories.isEmpty()) {
            openShowMovies();
        } else {
            new SeriesListTask().execute();
        }
    }

    /**
     * The task shows the bar around fetchSeriesList. The bar hides when that call returns, and
     * opening the screen is left to the chained callbacks.
     */
    private class SeriesListTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            fetchSeriesList();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The rating layout is reused with the name, its label and the rating bar hidden and a new
     * title, leaving only the comment field. The dialog is stored in the alertDialog field so that
     * the cancel button and submitDemandRequest's callback can close it. A second call replaces
     * the field.
     */
    public void showRatingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View dialogView = getLayoutInflater().inflate(R.layout.rating_dialog, null);
        Button sendButton = dialogView.findViewById(R.id.send_btn);
        Button cancelButton = dialogView.findViewById(R.id.cncl_btn);
        EditText comment = dialogView.findViewById(R.id.comment_editText);
        EditText name = dialogView.findViewById(R.id.name_editText);
        RatingBar ratingBar = dialogView.findViewById(R.id.ratingBar);
        TextView nameLabel = dialogView.findViewById(R.id.name_textView);
        TextView title = dialogView.findViewById(R.id.send_comment_title);

        name.setVisibility(View.GONE);
        nameLabel.setVisibility(View.GONE);
        title.setText("On Demands, request a Series or Movies");
        ratingBar.setVisibility(View.GONE);

        builder.setView(dialogView);
        alertDialog = builder.create();
        alertDialog.show();
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String encodedURL = null;
                try {
                    // URL encoding turns "The Matrix" into "The+Matrix" and "&" into "%26". The
                    // encoded text is what gets sent as the title. UTF-8 is always supported, so
                    // the catch is not reached; if it were, encodedURL would stay null and count
                    // as empty below.
                    encodedURL = URLEncoder.encode(comment.getText().toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // An empty comment encodes to an empty string, so nothing is sent and the dialog
                // stays open.
                if (!TextUtils.isEmpty(encodedURL)) {
                    submitDemandRequest(encodedURL);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * This holds the most recently created demand dialog. showRatingDialog writes it, and
     * submitDemandRequest and the cancel button read it.
     */
    private AlertDialog alertDialog;

    /**
     * This works like fetchLatestMovies, but optString is used without a fallback, so a missing
     * field gets optString's default instead of "no_value". No catId is set. The parsed list goes
     * to setupLatestSeries, which also loads the background from the first entry.
     */
    public void fetchLatestSeries() {

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("mode", "series_latest");
            jsonBody.put("parent", "all");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().requestArray(jsonBody, new ApiClient.ArrayCallback() {
            @Override
            public void onError(com.a.d.a_2 error) {
                Log.i(TAG + "fetchLatestSeriesData: ", error.b() + "");
            }

            @Override
            public void onResponse(JSONArray jsonArray) {
                try {
                    List<Movie> latestSeries = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Movie series = new Movie();
                        JSONObject obj = jsonArray.optJSONObject(i);
                        series.setId(obj.optString("id"));
                        series.setTitle(obj.optString("title"));
                        series.setIcon(obj.optString("icon"));
                        latestSeries.add(series);
                    }
                    // This runs only after every entry has parsed, and an exception from
                    // setupLatestSeries is logged by the same catch.
                    setupLatestSeries(latestSeries);
                } catch (Exception e) {
                    Log.e("App", "Failure", e);
                }
            }

        });

    }

    /**
     * Global.allMovies is cleared before refilling. The category fetches filter this list, so
     * categories built before it fills get no movies; they are dropped once it fills, and the next
     * click fetches them again. If an entry throws mid-loop, the list keeps the items added so far
     * and fetchVodFilters is not called.
     */
    public void fetchAllVods() {

        // With catid "all", the whole movie list comes back in one array.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("mode", "movies_list");
            jsonBody.put("catid", "all");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().requestArray(jsonBody, new ApiClient.ArrayCallback() {
            @Override
            public void onError(com.a.d.a_2 error) {
                Log.i(TAG + " getAllVods", error.b() + "");
            }

            @Override
            public void onResponse(JSONArray jsonArray) {

                try {
                    Global.allMovies.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Movie model = new Movie();
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        model.setId(jsonObject.optString("id", "no_value"));
                        model.setTitle(jsonObject.optString("title", "no_value"));
                        model.setIcon(jsonObject.optString("icon", "no_value"));
                        model.setCatId(jsonObject.optString("catid", "no_value"));
                        model.setYear(jsonObject.optString("year", "no_value"));
                        model.setGenre(jsonObject.optString("genre", "no_value"));

                        Global.allMovies.add(model);
                    }
                    // New lists, as an open MoviesActivity may still show the old ones.
                    Global.movieCategories = new ArrayList<>();
                    Global.movieSeriesCategories = new ArrayList<>();
                    Global.theatreCategories = new ArrayList<>();
                    Global.wrestlingCategories = new ArrayList<>();
                    // The filters are fetched only after the list is filled and the category lists
                    // are reset without error. fetchVodFilters fills years and genres only while
                    // they are empty, so later calls leave them as they are.
                    fetchVodFilters();

                } catch (Exception e) {
                    Log.e("App", "Failure", e);
                }
            }

        });

    }

    /**
     * Each category gets the movies from Global.allMovies whose catid equals its cat_id at the
     * moment of the response. A FAVOURITE entry with id "0" and no movies is always appended last,
     * and then the movie screen opens. A response that finds the list already filled, as after a
     * second click while the first was pending, changes nothing.
     */
    public void fetchMoviesCategories() {

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("mode", "movies_cat");
            jsonBody.put("parent", "3");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each category list is built from the movie list as it stands when this response arrives,
        // so it reflects whatever fetchAllVods has loaded by then.
        ApiClient.getInstance().requestArray(jsonBody, new ApiClient.ArrayCallback() {
            @Override
            public void onError(com.a.d.a_2 error) {
                Log.i(TAG + "getMovies: ", error.b() + "");
            }

            @Override
            public void onResponse(JSONArray jsonArray) {
                try {

                    if (jsonArray != null && Global.movieCategories.isEmpty()) {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            Category categoriesModel = new Category();
                            // A non-object entry gives null here, and the next line throws to the
                            // outer catch. The list then keeps the categories added so far, with
                            // no FAVOURITE entry and no screen opened. Because the list is no
                            // longer empty, the next click opens directly with that partial list.
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            categoriesModel.setName(jsonObject.optString("cat_name"));
                            categoriesModel.setIcon(jsonObject.optString("cat_icon"));
                            categoriesModel.setId(jsonObject.optString("cat_id"));

                            List<Movie> vodModels = new ArrayList<>();

                            // collect the movies that belong to this category
                            for (int y = 0; y < Global.allMovies.size(); y++) {

                                try {
                                    // The match is plain string equality. optString turns a number
                                    // into text, so a cat_id of 5 or "5" matches a catid of "5",
                                    // but not "05". Every category scans every movie, so the cost
                                    // is categories times movies.
                                    if (categoriesModel.getId().equals(Global.allMovies.get(y).getCatId())) {
                                        vodModels.add(Global.allMovies.get(y));
                                    }
                                } catch (Exception ignored) {

                                }

                            }

                            categoriesModel.setMovies(vodModels);
                            Global.movieCategories.add(categoriesModel);
                        }

                        Category favCategoriesModel = new Category();
                        favCategoriesModel.setName("FAVOURITE");
                        favCategoriesModel.setId("0");
                        favCategoriesModel.setMovies(new ArrayList<Movie>());

                        Global.movieCategories.add(favCategoriesModel);

                        // The screen opens only inside this branch. A skipped or failed response
                        // opens nothing, and onError only logs, so the click then shows nothing
                        // beyond the progress bar.
                        openMovies();

                    }
                } catch (Exception e) {
                    Log.e("App", "Failure", e);
                }
            }

        });


    }

    /**
     * This builds the same way as fetchMoviesCategories but requests parent "91", fills
     * Global.movieSeriesCategories and opens with openMovieSeriesMovies. All four category
     * builders filter the same Global.allMovies, so a movie appears in whichever lists have a
     * category with its catid.
     */
    public void fetchMovieSeriesCategories() {

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("mode", "movies_cat");
            jsonBody.put("parent", "91");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().requestArray(jsonBody, new ApiClient.ArrayCallback() {
            @Override
            public void onError(com.a.d.a_2 error) {
                Log.i(TAG + "getMoviesSeries: ", error.b() + "");
            }

            @Override
            public void onResponse(JSONArray jsonArray) {
                try {

                    if (jsonArray != null && Global.movieSeriesCategories.isEmpty()) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Category categoriesModel = new Category();
                            JSONObject jsonObject = jsonArray.optJSONObject(i);

                            categoriesModel.setName(jsonObject.optString("cat_name"));
                            categoriesModel.setIcon(jsonObject.optString("cat_icon"));
                            categoriesModel.setId(jsonObject.optString("cat_id"));

                            List<Movie> vodModels = new ArrayList<>();

                            for (int y = 0; y < Global.allMovies.size(); y++) {
                                try {
                                    if (categoriesModel.getId().equals(Global.allMovies.get(y).getCatId())) {
                                        vodModels.add(Global.allMovies.get(y));
                                    }
                                } catch (Exception ignored) {
                                }
                            }

                            categoriesModel.setMovies(vodModels);

                            Global.movieSeriesCategories.add(categoriesModel);


                        }

                        Category favCategoriesModel = new Category();
                        favCategoriesModel.setName("FAVOURITE");
                        favCategoriesModel.setId("0");
                        favCategoriesModel.setMovies(new ArrayList<Movie>());

                        Global.movieSeriesCategories.add(favCategoriesModel);

                        openMovieSeriesMovies();


                    }
                } catch (Exception e) {

                    Log.e("App", "Failure", e);
                }
            }

        });

    }

    /**
     * This builds the same way as fetchMoviesCategories but requests parent "23", fills
     * Global.theatreCategories and opens with openTheatreMovies.
     */
    public void fetchTheatreCategories() {

        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("mode", "movies_cat");
            jsonBody.put("parent", "23");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().requestArray(jsonBody, new ApiClient.ArrayCallback() {
            @Override
            public void onError(com.a.d.a_2 error) {
                Log.i(TAG + "getTheatreWork: ", error.b() + "");
            }

            @Override
            public void onResponse(JSONArray jsonArray) {

                try {
                    if (jsonArray != null && Global.theatreCategories.isEmpty()) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Category categoriesModel = new Category();
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            categoriesModel.setName(jsonObject.optString("cat_name"));
                            categoriesModel.setIcon(jsonObject.optString("cat_icon"));
                            categoriesModel.setId(jsonObject.optString("cat_id"));

                            List<Movie> vodModels = new ArrayList<>();

                            for (int y = 0; y < Global.allMovies.size(); y++) {
                                try {
                                    if (categoriesModel.getId().equals(Global.allMovies.get(y).getCatId())) {
                                        vodModels.add(Global.allMovies.get(y));
                                    }
                                } catch (Exception ignored) {

                                }
                            }

                            categoriesModel.setMovies(vodModels);

                            Global.theatreCategories.add(categoriesModel);
                        }


                        Category favCategoriesModel = new Category();
                        favCategoriesModel.setName("FAVOURITE");
                        favCategoriesModel.setId("0");
                        favCategoriesModel.setMovies(new ArrayList<Movie>());

                        Global.theatreCategories.add(favCategoriesModel);

                        openTheatreMovies();
                    }
                } catch (Exception e) {

                    Log.e("App", "Failure", e);
                }
            }

        });

    }

    /**
     * This builds the same way as fetchMoviesCategories but requests parent "22", fills
     * Global.wrestlingCategories and opens with openWrestlingMovies.
     */
    public void fetchWrestlingCategories() {

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("mode", "movies_cat");
            jsonBody.put("parent", "22");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().requestArray(jsonBody, new ApiClient.ArrayCallback() {
            @Override
            public void onError(com.a.d.a_2 error) {
                Log.i(TAG + "getWrestlingWork: ", error.b() + "");
            }

            @Override
            public void onResponse(JSONArray jsonArray) {
                try {
                    if (jsonArray != null && Global.wrestlingCategories.isEmpty()) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Category categoriesModel = new Category();
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            categoriesModel.setName(jsonObject.optString("cat_name"));
                            categoriesModel.setIcon(jsonObject.optString("cat_icon"));
                            categoriesModel.setId(jsonObject.optString("cat_id"));

                            List<Movie> vodModels = new ArrayList<>();

                            for (int y = 0; y < Global.allMovies.size(); y++) {
                                try {
                                    if (categoriesModel.getId().equals(Global.allMovies.get(y).getCatId())) {
                                        vodModels.add(Global.allMovies.get(y));
                                    }
                                } catch (Exception ignored) {

                                }
                            }

                            categoriesModel.setMovies(vodModels);

                            Global.wrestlingCategories.add(categoriesModel);
                        }


                        Category favCategoriesModel = new Category();
                        favCategoriesModel.setName("FAVOURITE");
                        favCategoriesModel.setId("0");
                        favCategoriesModel.setMovies(new ArrayList<Movie>());

                        Global.wrestlingCategories.add(favCategoriesModel);

                        openWrestlingMovies();

                    }
                } catch (Exception e) {
                    Log.e("App", "Failure", e);
                }
            }

        });
    }

    /**
     * Categories are matched against Global.allSeries rather than Global.allMovies, so that list
     * must be filled first; the only caller, fetchSeriesList's callback, guarantees this. There is
     * no null check on the array, so a null response throws at length(), and the catch logs it
     * with the list unchanged.
     */
    public void fetchSeriesCategories() {

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("mode", "series");
            jsonBody.put("catid", "all");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().requestArray(jsonBody, new ApiClient.ArrayCallback() {
            @Override
            public void onError(com.a.d.a_2 error) {
                Log.i(TAG + "getSeriesCategory: ", error.b() + "");
            }

            @Override
            public void onResponse(JSONArray jsonArray) {
                try {
                    if (!Global.showCategories.isEmpty()) return;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Category categoriesModel = new Category();
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        categoriesModel.setId(jsonObject.optString("cat_id"));
                        categoriesModel.setName(jsonObject.optString("cat_name"));
                        categoriesModel.setIcon(jsonObject.optString("cat_icon"));
                        List<Movie> series = new ArrayList<>();

                        for (int y = 0; y < Global.allSeries.size(); y++) {

                            try {
                                if (categoriesModel.getId().equals(Global.allSeries.get(y).getCatId())) {
                                    series.add(Global.allSeries.get(y));
                                }
                            } catch (Exception ignored) {

                            }

                        }
                        categoriesModel.setMovies(series);

                        Global.showCategories.add(categoriesModel);

                    }

                    Category favCategoriesModel = new Category();
                    favCategoriesModel.setName("FAVOURITE");
                    favCategoriesModel.setId("0");
                    favCategoriesModel.setMovies(new ArrayList<Movie>());

                    Global.showCategories.add(favCategoriesModel);

                    openShowMovies();
                } catch (Exception e) {
                    Log.e("App", "Failure", e);
                }
            }

        });

    }

    /**
     * Global.allSeries is cleared and refilled, and then the categories are fetched. The chained
     * fetchSeriesCategories runs only if the whole array parses, so a failure leaves the series
     * list partly filled and opens nothing.
     */
    public void fetchSeriesList() {

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("mode", "series_list");
            jsonBody.put("catid", "all");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().requestArray(jsonBody, new ApiClient.ArrayCallback() {
            @Override
            public void onError(com.a.d.a_2 error) {
                Log.i(TAG + "getSeries: ", error.b() + "");
            }

            @Override
            public void onResponse(JSONArray jsonArray) {
                try {
                    Log.e("series", jsonArray.toString());

                    Global.allSeries.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Movie serieModel = new Movie();
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        serieModel.setId(jsonObject.optString("id"));
                        serieModel.setTitle(jsonObject.optString("title"));
                        serieModel.setIcon(jsonObject.optString("icon"));
                        serieModel.setCatId(jsonObject.optString("catid"));
                        // Every series gets year and genre "All", the same text that
                        // fetchVodFilters puts first in the year and genre lists.
                        serieModel.setYear("All");
                        serieModel.setGenre("All");

                        Global.allSeries.add(serieModel);
                    }

                    fetchSeriesCategories();
                } catch (Exception e) {
                    Log.e("App", "Failure", e);
                }
            }

        });
    }

    /**
     * The filters come back as one object holding "years" and "genres" arrays. Each list is built
     * locally and assigned only once it is complete, so a failure partway through leaves the
     * Global field as it was.
     */
    public void fetchVodFilters() {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("mode", "movies_filters");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().requestObject(jsonBody, new ApiClient.ObjectCallback() {
            @Override
            public void onError(com.a.d.a_2 error) {
                Log.i(TAG + "getVodFilters: ", error.b() + "");
            }

            @Override
            public void onResponse(JSONObject obj) {
                try {
                    if (obj != null) {

                        if (Global.years.isEmpty()) {
                            ArrayList<Year> list = new ArrayList<>();
                            JSONArray jsonArray = obj.optJSONArray("years");
                            list.add(new Year("All"));
                            // Worked example: a years array of two values gives a three-entry list
                            // with "All" at index 0. A missing "years" key makes optJSONArray
                            // return null, which throws at length(). Since the genres block
                            // follows in the same try, the genres list is then skipped as well.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                list.add(new Year(jsonArray.get(i).toString()));
                            }
                            Global.years = list;
                        }

                        if (Global.genres.isEmpty()) {
                            ArrayList<Genre> list = new ArrayList<>();
                            JSONArray jsonArray = obj.optJSONArray("genres");

                            list.add(new Genre("All"));

                            for (int i = 0; i < jsonArray.length(); i++) {
                                list.add(new Genre(jsonArray.get(i).toString()));
                            }

                            Global.genres = list;
                        }

                    }
                } catch (Exception e) {
                    Log.e("App", "Failure", e);
                }
            }

        });
    }

    /**
     * ButterKnife.bind must follow setContentView and come before the three calls below.
     * FetchChannelsTask.onPreExecute touches progressBar at once, and the clock ticks write to
     * tvTime, tvDate and tvDay.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        startClockUpdates();
        startBackgroundLoads();
        initButtonFocusListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The interrupt ends the loop at the thread's next sleep or flag check.
        clockThread.interrupt();
    }

    /**
     * The task has no onPreExecute or onPostExecute, so the progress bar is not shown. The fetch
     * call runs on the serial executor's worker thread.
     */
    private class LatestSeriesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            fetchLatestSeries();
            return null;
        }
    }

    /**
     * Like LatestSeriesTask, this task has no progress bar, and its fetch call runs on the serial
     * executor's worker thread.
     */
    private class LatestMoviesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            fetchLatestMovies();
            return null;
        }
    }

    /**
     * This is the last link of the channel chain and is started only from
     * RefreshCacheTask.onPostExecute.
     */
    private class LoadChannelsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            CacheManager.loadChannels();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * This is the second link of the chain. Because LoadChannelsTask is started from this
     * onPostExecute, loadChannels always runs after refreshCache has returned.
     */
    private class RefreshCacheTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            CacheManager.refreshCache();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressBar.setVisibility(View.GONE);
            new LoadChannelsTask().execute();
        }
    }

    /**
     * The loads chain FetchChannelsTask, then RefreshCacheTask, then LoadChannelsTask, each started
     * from the previous onPostExecute on the main thread. Plain execute() also queues on the serial
     * executor by default.
     */
    private class FetchChannelsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            CacheManager.fetchChannels();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressBar.setVisibility(View.GONE);
            // onPostExecute runs on the main thread, which is where AsyncTask.execute has to be
            // called.
            new RefreshCacheTask().execute();
        }
    }

    /**
     * The task is queued on the serial executor at 3000 ms, so its request goes out only after
     * every task queued ahead of it has finished doInBackground.
     */
    private class AllVodsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            fetchAllVods();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
