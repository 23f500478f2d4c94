/*
 * Drives the home screen. startHome builds MainActivity and waits until the poster rows, the genre
 * list and the hidden progress bar show that its start loads are done. Tests then click buttons
 * and rows, build the next activity from the intent that was started, and check shared state in
 * Global and ChannelRepository. Dialogs are reached as the latest shown dialog and filled by
 * setting their EditText fields directly.
 */
package com.britetro.skytv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.britetro.skytv.adapter.PosterAdapter;
import com.britetro.skytv.common.Global;
import com.britetro.skytv.data.local.ChannelRepository;
import com.britetro.skytv.model.Movie;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MainActivityTest extends TestSupport {

    private MainActivity home;

    private MainActivity startHome() throws InterruptedException {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForStartLoads();
        return home;
    }

    /**
     * Each test starts only once both rows have items, Global.genres is filled and the progress
     * bar is gone; before that, tests would see partial data.
     */
    private void waitForStartLoads() throws InterruptedException {
        waitFor(() -> rowSize(R.id.latest_movies) > 0 && rowSize(R.id.latest_series) > 0 && !Global.genres.isEmpty()
                && home.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    /**
     * Returns zero while a row has no adapter yet, so waitFor can poll before loading finishes.
     */
    private int rowSize(int id) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) home.findViewById(id)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /**
     * Clicks the first poster through its view holder, which exists only once the row is laid out,
     * and returns the movie at position 0 for comparison with the started intent.
     */
    private Movie clickFirst(int row) {
        RecyclerView recycler = home.findViewById(row);
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        return ((PosterAdapter) recycler.getAdapter()).getItem(0);
    }

    private String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // ButterKnife lets the next click through only once the looper has run, so each click idles it
    private void click(int button) {
        home.findViewById(button).performClick();
        idle(0);
    }

    /**
     * Assumes the button opens a dialog and returns the most recently shown one.
     */
    private Dialog dialogOf(int button) {
        click(button);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Sets the field's text with no click, so only the dialog's own button reads it.
     */
    private void enter(Dialog dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
    }

    @Test
    public void startShowsClockAndFocusedLabel() throws InterruptedException {
        // Only create has run here, so the progress bar is still showing before any load.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        home = controller.get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.progressBar).getVisibility());
        controller.start().resume().visible();
        // After resume the Live button holds focus and only its label is visible; moving focus to
        // Movies swaps which label shows.
        assertTrue(home.findViewById(R.id.button_live).isFocused());
        assertEquals(View.VISIBLE, home.findViewById(R.id.live_text).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.movies_text).getVisibility());
        // The home clock shows hh:mm, the date as two digits and a three-letter month, and the day
        // label a space and four digits.
        waitFor(() -> text(home, R.id.tvTime).matches("\\d\\d:\\d\\d"));
        assertTrue(text(home, R.id.tvDate).matches("\\d\\d \\w{3}"));
        assertTrue(text(home, R.id.tvDay).matches(" \\d{4}"));

        home.findViewById(R.id.button_movie).requestFocus();
        assertEquals(View.GONE, home.findViewById(R.id.live_text).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.movies_text).getVisibility());
        // Destroying the activity must end the clock thread within the two-second join.
        Thread clock = ReflectionHelpers.getField(home, "clockThread");
        controller.pause().stop().destroy();
        clock.join(2000);
        assertFalse(clock.isAlive());
    }

    @Test
    public void startLoadsRowsCatalogueAndLiveChannels() throws InterruptedException {
        startHome();
        // Years start with an All entry, and ChannelRepository is already filled with live
        // categories during the home screen's start.
        assertEquals(8, rowSize(R.id.latest_series));
        assertEquals(10, rowSize(R.id.latest_movies));
        assertEquals(29, Global.allMovies.size());
        assertEquals("All", Global.years.get(0).getName());
        assertEquals(6, Global.genres.size());
        assertEquals(5, ChannelRepository.getCategories().size());
        // Once loading ends the background ImageView must have a drawable.
        assertTrue(((android.widget.ImageView) home.findViewById(R.id.background)).getDrawable() != null);
    }

    @Test
    public void latestMovieOpensItsDetails() throws InterruptedException {
        startHome();
        Movie movie = clickFirst(R.id.latest_movies);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The movie id travels as the string extra movie_id, from which MovieDetails shows the
        // title, year and genre.
        assertEquals(movie.getId(), intent.getStringExtra("movie_id"));
        MovieDetails details = Robolectric.buildActivity(MovieDetails.class, intent).setup().get();
        assertEquals("Fury Night 9", text(details, R.id.title));
        assertEquals("2023", text(details, R.id.year));
        assertEquals("Sports", text(details, R.id.genre));
    }

    @Test
    public void latestSeriesOpensItsDetails() throws InterruptedException {
        startHome();
        Movie series = clickFirst(R.id.latest_series);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(series.getId(), intent.getStringExtra("movie_id"));
        // Opening a series also sets Global.selectedSeriesId to the numeric id; the details title
        // arrives later, hence waitFor.
        assertEquals(Integer.parseInt(series.getId()), Global.selectedSeriesId);
        SeriesDetailsActivity details = Robolectric.buildActivity(SeriesDetailsActivity.class, intent).setup().get();
        waitFor(() -> text(details, R.id.title).equals("Uncle Bo's Diner"));
    }

    @Test
    public void categoryButtonsLoadOnceThenOpenMovies() throws InterruptedException {
        // Built without waiting for the start loads, so the Movies button is pressed before the
        // movies have arrived.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(R.id.button_movie);
        // idle(0) keeps the clock before the delayed all-movies load, so the screen opens empty
        for (int i = 0; shadowOf(home).getNextStartedActivity() == null; i++) {
            // The loop gives up after 500 passes of 20 ms, about ten seconds.
            assertTrue(i < 500);
            Thread.sleep(20);
            idle(0);
        }
        // The first category opened empty because no movies had loaded yet.
        assertEquals(0, Global.movieCategories.get(0).getMovies().size());
        waitForStartLoads();
        // After the loads, the press opens MoviesActivity with moviesMode 1 and four categories,
        // FAVOURITE last and four movies in the first.
        click(R.id.button_movie);
        assertEquals(MoviesActivity.class.getName(), waitForStarted(home).getComponent().getClassName());
        assertEquals(1, Global.moviesMode);
        assertEquals(4, Global.movieCategories.size());
        assertEquals(4, Global.movieCategories.get(0).getMovies().size());
        assertEquals("FAVOURITE", Global.movieCategories.get(3).getName());
        // A third press opens the screen again without adding categories.
        click(R.id.button_movie);
        assertEquals(MoviesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(4, Global.movieCategories.size());

        // Each row pairs a button with the moviesMode it must set: theatre 2, wrestling 3, movie
        // series 4, shows 5.
        int[][] buttonModeSize = {{R.id.button_theater, 2, 3}, {R.id.button_wrestling, 3, 3}, {R.id.button_movie_series, 4, 3}, {R.id.button_show, 5, 4}};
        for (int[] expected : buttonModeSize) {
            click(expected[0]);
            waitForStarted(home);
            assertEquals(expected[1], Global.moviesMode);
        }
        // These presses also fill the theatre and show category lists, with 3 and 4 entries.
        assertEquals(3, Global.theatreCategories.size());
        assertEquals(4, Global.showCategories.size());
        assertEquals(3, Global.showCategories.get(0).getMovies().size());
    }

    @Test
    public void moviesListNarrowsByYearAndGenre() throws InterruptedException {
        startHome();
        click(R.id.button_movie);
        // MoviesActivity is built from the started intent; choosing category 0 fills the grid with
        // its four movies.
        MoviesActivity movies = Robolectric.buildActivity(MoviesActivity.class, waitForStarted(home)).setup().get();
        ((ListView) movies.findViewById(R.id.categories)).performItemClick(null, 0, 0);
        RecyclerView grid = movies.findViewById(R.id.movies);
        assertEquals(4, grid.getAdapter().getItemCount());
        Spinner year = movies.findViewById(R.id.year);
        Spinner genre = movies.findViewById(R.id.genre);
        // The last genre is Thriller, which keeps 2 of the 4; year 2023 at position 1 then narrows
        // the grid to Last Signal alone.
        genre.setSelection(Global.genres.size() - 1);
        idle(0);
        assertEquals("Thriller", genre.getSelectedItem());
        assertEquals(2, grid.getAdapter().getItemCount());
        year.setSelection(1);
        idle(0);
        assertEquals("2023", year.getSelectedItem());
        assertEquals("Last Signal", ((PosterAdapter) grid.getAdapter()).getItem(0).getTitle());
        assertEquals(1, grid.getAdapter().getItemCount());
        // Moving genre back to position 0 still leaves one movie while the year stays at 2023.
        genre.setSelection(0);
        idle(0);
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void onDemandSendsTitleAndClosesOnAnswer() throws InterruptedException {
        startHome();
        Dialog dialog = dialogOf(R.id.button_ondemand);
        // An empty title is not sent: the dialog stays open and there is still no toast after a
        // second.
        enter(dialog, R.id.comment_editText, "");
        dialog.findViewById(R.id.send_btn).performClick();
        idle(1000);
        assertTrue(dialog.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());

        // A real title closes the dialog once the server answers, shows the confirmation toast and
        // reaches the server log.
        enter(dialog, R.id.comment_editText, "Star Wars");
        dialog.findViewById(R.id.send_btn).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("Request received: Star Wars", ShadowToast.getTextOfLatestToast());
        waitFor(() -> serverLog.contains("demand recorded: Star Wars"));

        Dialog second = dialogOf(R.id.button_ondemand);
        // Cancel closes the dialog at once, without idling.
        second.findViewById(R.id.cncl_btn).performClick();
        assertFalse(second.isShowing());
    }

    @Test
    public void passwordGuardsSettings() throws InterruptedException {
        startHome();
        // With no password stored, the info button opens a create dialog; mismatched or empty
        // entries keep it open and store nothing.
        Dialog create = dialogOf(R.id.button_info);
        enter(create, R.id.password, "1234");
        enter(create, R.id.confirm_password, "4321");
        create.findViewById(R.id.createPassword).performClick();
        assertTrue(create.isShowing());
        enter(create, R.id.password, "");
        enter(create, R.id.confirm_password, "");
        create.findViewById(R.id.createPassword).performClick();
        assertTrue(create.isShowing());
        assertEquals("", Global.Preferences.getString("password", ""));

        enter(create, R.id.password, "1234");
        enter(create, R.id.confirm_password, "1234");
        create.findViewById(R.id.createPassword).performClick();
        // A matching pair stores the password and sets showHiddenGroups to false.
        assertFalse(create.isShowing());
        assertEquals("1234", Global.Preferences.getString("password", ""));
        assertFalse(Global.Preferences.getBoolean("showHiddenGroups", true));

        // With a password stored, the same button asks for it; a wrong entry toasts Wrong Password
        // and leaves the dialog open.
        Dialog enterDialog = dialogOf(R.id.button_info);
        enter(enterDialog, R.id.password, "0000");
        enterDialog.findViewById(R.id.createPassword).performClick();
        assertEquals("Wrong Password", ShadowToast.getTextOfLatestToast());
        assertTrue(enterDialog.isShowing());
        enter(enterDialog, R.id.password, "1234");
        enterDialog.findViewById(R.id.createPassword).performClick();
        assertFalse(enterDialog.isShowing());

        // The right password starts SettingsActivity, whose checkbox shows showHiddenGroups and
        // writes it back when clicked.
        Intent intent = shadowOf(home).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        CheckBox showHiddenGroups = settings.findViewById(R.id.showHiddenGroups);
        assertFalse(showHiddenGroups.isChecked());
        showHiddenGroups.performClick();
        assertTrue(Global.Preferences.getBoolean("showHiddenGroups", false));
    }

    @Test
    public void liveButtonOpensLiveAndBackKeepsHome() throws InterruptedException {
        startHome();
        click(R.id.button_live);
        assertEquals(LiveActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Back on the home screen must not finish the activity.
        home.onBackPressed();
        assertFalse(home.isFinishing());
    }
}
