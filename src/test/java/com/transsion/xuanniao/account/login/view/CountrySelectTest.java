/*
 * Runs the dialing-code picker under Robolectric, both as the login screen opens it and when it is
 * opened directly with a country cache written beforehand. The first test follows the whole round
 * trip. The built-in list shows first and is then replaced by the server's list, which is also
 * written to the en.txt cache. Search filters by name or code, and the picked row goes back to the
 * login screen and into AccountPrefs. The helpers open, names and codeView read the activity's
 * adapter, which the tests treat as the list currently shown.
 */
package com.transsion.xuanniao.account.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.TestHost;
import com.transsion.xuanniao.account.model.data.CountryData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import prefs.AccountPrefs;

@RunWith(RobolectricTestRunner.class)
public class CountrySelectTest {
    /**
     * Set fresh by TestHost.setUp before each test; used for the cache directory and for
     * AccountPrefs.
     */
    Application app;

    @Before
    public void setUp() throws Exception {
        app = TestHost.setUp();
    }

    /**
     * setup() runs create, start and resume, but the adapter can still be null afterwards, so this
     * polls until it is assigned before callers read it.
     */
    CountrySelectActivity open(Intent intent) throws Exception {
        CountrySelectActivity activity = Robolectric.buildActivity(CountrySelectActivity.class, intent).setup().get();
        TestHost.waitFor(() -> activity.adapter != null);
        return activity;
    }

    /**
     * Reads the adapter's current items in order, so after a search it returns only the rows left
     * by the filter.
     */
    static ArrayList<String> names(CountrySelectActivity activity) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            names.add(((CountryData.Country) activity.adapter.getItem(i)).country);
        }
        return names;
    }

    /**
     * Builds a new row with a null convertView and takes the row's second child, which the tests
     * read as the dialing code text, for example "+91".
     */
    static TextView codeView(CountrySelectActivity activity, int position) {
        ListView list = activity.findViewById(R.id.listView);
        return (TextView) ((LinearLayout) activity.adapter.getView(position, null, list)).getChildAt(1);
    }

    @Test
    public void pickCountryFromLoginScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Waits for the country data so the presenter has a code to hand to the picker in the
        // intent.
        TestHost.waitFor(() -> login.presenter.getCountryData() != null);
        login.accountInput.ccView.performClick();
        Intent request = shadowOf(login).getNextStartedActivity();
        assertEquals(CountrySelectActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(login.presenter.getCountryCode(), request.getStringExtra("countryCode"));
        assertTrue(request.hasExtra("countryName"));

        CountrySelectActivity activity;
        // The stand-in server answers one request at a time (synchronized), so holding it keeps
        // the refresh back until the built-in list has been seen.
        synchronized (TestHost.server) {
            activity = open(request);
            assertTrue(names(activity).contains("China"));
            assertEquals("+91", codeView(activity, 0).getText().toString());
        }
        CountrySelectActivity shown = activity;
        // Once the lock is released the refresh can complete; China's absence marks that the
        // server list has replaced the built-in one.
        TestHost.waitFor(() -> !names(shown).contains("China"));
        assertEquals(6, shown.adapter.getCount());
        File cache = new File(app.getCacheDir(), "en.txt");
        // The cache is written after the list changes, so the test waits for a non-empty file
        // before parsing it.
        TestHost.waitFor(() -> cache.length() > 0);
        CountryData cached = new Gson().fromJson(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8), CountryData.class);
        // Compares names in order, so the cache must hold the same countries in the same order as
        // the screen.
        assertEquals(names(shown).toString(), names(cached.countries).toString());

        // Lower-case "kingd" finds "United Kingdom", so the name match ignores case.
        activity.searchBar.getEditText().setText("kingd");
        assertEquals("[United Kingdom]", names(activity).toString());
        activity.searchBar.getEditText().setText("85");   // the code matches too
        assertEquals("[Hong Kong]", names(activity).toString());
        ListView list = activity.findViewById(R.id.listView);
        // Position 0 is the only row left after the "85" filter; the result carries the code
        // without its plus sign.
        list.performItemClick(null, 0, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("852", result.getStringExtra("key_cc"));
        assertEquals("Hong Kong", result.getStringExtra("key_name"));
        assertEquals("Hong Kong", result.getStringExtra("key_name_en"));

        // Hands the picker's result back to the login screen, which is expected to show "+852" and
        // to store "852" as the country code.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("+852", login.accountInput.ccView.getText().toString());
        assertEquals("852", AccountPrefs.getInstance(app).getCountryCode());
    }

    /**
     * Same as names(activity), but for a plain list such as the parsed cache.
     */
    static ArrayList<String> names(ArrayList<CountryData.Country> countries) {
        ArrayList<String> names = new ArrayList<>();
        for (CountryData.Country c : countries) {
            names.add(c.country);
        }
        return names;
    }

    @Test
    public void cacheWithinValidityIsNotRefreshedAndCodesCanBeHidden() throws Exception {
        // Offline, a refresh attempt shows the no-network dialog at once.
        TestHost.setOnline(app, false);
        // Both cache files have a validity of 3600000 ms. One is written 1000 ms ago and is still
        // valid; the other is 7200000 ms old, twice the validity, so it is stale.
        for (long age : new long[]{1000, 7200000}) {
            String json = "{\"baseTime\":" + (System.currentTimeMillis() - age) + ",\"validity\":3600000,\"countries\":"
                    + "[{\"country\":\"Atlantis\",\"displayName\":\"Atlantis\",\"code\":\"999\",\"language\":\"en\",\"isSelected\":true}]}";
            // Written before the activity opens, so the activity reads this cache rather than the
            // one from the previous iteration.
            Files.write(new File(app.getCacheDir(), "en.txt").toPath(), json.getBytes(StandardCharsets.UTF_8));
            // Clears the dialog recorded in the previous iteration, so the null check in the fresh
            // case sees only this run.
            ShadowDialog.reset();
            // Hides the code only for the fresh cache, so one loop covers both code visibility
            // states.
            CountrySelectActivity activity = open(new Intent(app, CountrySelectActivity.class).putExtra("notShowCode", age == 1000));
            assertEquals("[Atlantis]", names(activity).toString());
            // The cached entry says isSelected true, but the row comes back unselected.
            assertFalse(((CountryData.Country) activity.adapter.getItem(0)).isSelected);
            assertEquals(age == 1000 ? View.GONE : View.VISIBLE, codeView(activity, 0).getVisibility());
            // With a fresh cache no refresh is tried and no dialog appears. With the stale one a
            // refresh is tried offline and the no-network dialog shows.
            if (age == 1000) {
                assertNull(ShadowDialog.getLatestDialog());
            } else {
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
            }
        }
    }
}
