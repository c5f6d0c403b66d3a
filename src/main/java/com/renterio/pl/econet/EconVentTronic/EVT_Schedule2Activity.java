/*
 * Edits one device schedule, identified by a UID and a schedule index, as a set of tabbed pages
 * with one page per mode name. onCreate reads the schedule's edit settings and values from the
 * launching intent, builds a value converter from them, and sets up a ViewPager whose adapter
 * creates one ScheduleFragment per page. getValueConverter and getValuesForFragment give the pages
 * the converter and their values. copyCurrentScheduleAndSave copies the shown page to other days
 * inside the converter. The save button turns the edited values into JSON, hands them to
 * EcosrvService and closes the screen.
 */
package com.renterio.pl.econet.EconVentTronic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renterio.pl.econet.EconetParentActivity;
import com.renterio.pl.econet.EcosrvService;
import com.renterio.pl.econet.R;
import com.renterio.pl.econet.Schedules.ScheduleFragment;
import com.renterio.pl.econet.Schedules.ValueConverters.ScheduleValuesConverter;
import com.renterio.pl.econet.ServiceMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EVT_Schedule2Activity extends EconetParentActivity implements View.OnClickListener {
    private String deviceUID;
    private int harmIndex;
    private ViewPager viewPager;
    private ImageButton btnCopyDays;
    private ImageButton btnSave;
    private JSONObject editSettings;
    private TextView tvscheduleTitle;
    private JSONArray values;
    private ScheduleValuesConverter schedulesDataConverter;
    private String[] modesNames;
    private SchedulePagerAdapter adapter;
    private TabLayout tabLayout;

    /**
     * This screen does not react to data pushed by the service; the method is left empty.
     */
    @Override
    public void processServiceData(Context ctx, String parameter, String value) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnScheduleCopy: {
                // Opens the copy dialog, passing the mode names that are also shown as tab titles.
                new EVT_CopySchedules(this, "Tytuł", modesNames).show();
                break;
            }
            case R.id.btnScheduleSave: {
                // Any exception while preparing or starting the request shows the save error
                // toast. The finally block closes the screen in both cases, so a failed save also
                // leaves the editor and the in-memory edits are lost.
                try {
                    runLoader();
                    JSONArray prepared = schedulesDataConverter.prepareValuesToSend();
                    // The request carries the device UID, the schedule index and the converted
                    // values as JSON text in one query string, e.g.
                    // uid=X&harmid=2&values=[[...],...].
                    ServiceMethod sm = new ServiceMethod("/service/setETMobileSchedules",
                            String.format("uid=%s&harmid=%s&values=%s", deviceUID, harmIndex, prepared.toString()));
                    Intent serviceStartIntent = new Intent(EVT_Schedule2Activity.this, EcosrvService.class);
                    serviceStartIntent.putExtra("DEV_METHOD", sm);
                    serviceStartIntent.putExtra("AUTH_STRING", getAuthData());
                    serviceStartIntent.putExtra("HOST", preferences.getString("serveraddr", ""));
                    startService(serviceStartIntent);

                    // The result carries harmIndex so the caller can tell which schedule was sent.
                    // It is set only when the request was started without an exception.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("harmIndex", harmIndex);
                    setResult(Activity.RESULT_OK, returnIntent);
                } catch (Exception e) {
                    Toast.makeText(EVT_Schedule2Activity.this, getResources().getString(R.string.evt_menu_struct_schedule_save_error), Toast.LENGTH_LONG).show();
                } finally {
                    finish();
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_evt_schedule_2);
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // All four extras are required. If any is missing, an error is shown and the activity
        // closes before any field is set.
        if (extras == null || !extras.containsKey("harmIndex") || !extras.containsKey("editSettings") || !extras.containsKey("values") || !extras.containsKey("deviceUID")) {
            Toast.makeText(EVT_Schedule2Activity.this, R.string.evt_menu_struct_schedule_error, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        try {
            tvscheduleTitle = (TextView) findViewById(R.id.tvscheduleTitle);

            deviceUID = extras.getString("deviceUID");
            harmIndex = extras.getInt("harmIndex");
            editSettings = new JSONObject(extras.getString("editSettings"));
            values = new JSONArray(extras.getString("values"));
            // The converter is built before the pager is set up, so pages created by the adapter
            // can already read it through getValueConverter.
            schedulesDataConverter = ScheduleValuesConverter.createConverter(editSettings, values);

            // titles_trans is optional; when it is absent, the layout's own title text stays.
            if (editSettings.has("titles_trans")) {
                tvscheduleTitle.setText(editSettings.getString("titles_trans"));
            }

            // modes_trans is required because it sets both the tab titles and, through getCount,
            // the number of pages. If it is missing, getJSONArray throws and the catch below
            // closes the activity.
            JSONArray modesNamesJSON = editSettings.getJSONArray("modes_trans");
            modesNames = new String[modesNamesJSON.length()];
            for (int i = 0; i < modesNamesJSON.length(); i++) {
                modesNames[i] = modesNamesJSON.getString(i);
            }

            viewPager = (ViewPager) findViewById(R.id.vpSchedulesFragments);
            tabLayout = (TabLayout) findViewById(R.id.tlModesTabs);
            viewPager.setOffscreenPageLimit(0);
            adapter = new SchedulePagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);

            btnCopyDays = (ImageButton) findViewById(R.id.btnScheduleCopy);
            btnCopyDays.setOnClickListener(this);
            btnSave = (ImageButton) findViewById(R.id.btnScheduleSave);
            btnSave.setOnClickListener(this);
        } catch (JSONException e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Starts again the screen updater that setScreenUpdaterParams stops, so background updates
     * resume once this screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scUpService != null) {
            scUpService.startScreenUpdaterWork();
        }
    }

    @Override
    public void setScreenUpdaterParams() {
        if (scUpService != null) {
            scUpService.stopUpdaterWork();
        }
    }

    public ScheduleValuesConverter getValueConverter() {
        return schedulesDataConverter;
    }

    /**
     * Returns the values array for one page, or null when no values were parsed or the index is
     * past the end. For example, with three day arrays, page 3 gives null.
     */
    public JSONArray getValuesForFragment(int fragmentNum) throws JSONException {
        if (values == null || fragmentNum >= values.length()) {
            return null;
        } else {
            return values.getJSONArray(fragmentNum);
        }
    }

    /**
     * Copies the page shown in the pager to the given days inside the converter, then asks every
     * cached page to refresh. Nothing is sent to the server here; sending happens only on save.
     */
    public void copyCurrentScheduleAndSave(ArrayList<Integer> days) {
        schedulesDataConverter.copyValuesForOtherDays(viewPager.getCurrentItem(), days);
        adapter.notifyDataSetChanged();
    }

    protected class SchedulePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keeps one fragment per position for the adapter's lifetime, also those the pager
         * restores after the activity is recreated. This lets notifyDataSetChanged reach every
         * fragment created so far.
         */
        protected Map<Integer, ScheduleFragment> econetFragmentReferenceMap;

        public SchedulePagerAdapter(FragmentManager fm) {
            super(fm);
            econetFragmentReferenceMap = new HashMap<>();
        }

        /**
         * Builds each position's fragment at most once per adapter, and later calls for the same
         * position return the cached instance.
         */
        @Override
        public Fragment getItem(int pos) {
            if (!econetFragmentReferenceMap.containsKey(pos)) {
                econetFragmentReferenceMap.put(pos, ScheduleFragment.newInstance(pos));
            } else {
                Log.i("Schedule ViewPager", "Took fragment from cache");
            }
            return econetFragmentReferenceMap.get(pos);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int pos) {
            // A restored page comes from the saved state without getItem, so it is cached here.
            ScheduleFragment fragment = (ScheduleFragment) super.instantiateItem(container, pos);
            econetFragmentReferenceMap.put(pos, fragment);
            return fragment;
        }

        /**
         * Returns zero until onCreate has filled modesNames, so the pager shows no pages before
         * the settings are parsed.
         */
        @Override
        public int getCount() {
            if (modesNames != null) {
                return modesNames.length;
            } else {
                return 0;
            }
        }

        public Fragment getFragment(int key) {
            return econetFragmentReferenceMap.get(key);
        }

        /**
         * Does not call the base implementation, so the pager keeps its current pages and each
         * cached fragment refreshes its own content instead.
         */
        @Override
        public void notifyDataSetChanged() {
            for (ScheduleFragment fragment : econetFragmentReferenceMap.values()) {
                fragment.notifyDataChanged();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The pager asks only for positions below getCount, which is modesNames.length, so the
            // index stays in range.
            return modesNames[position];
        }

        /**
         * Reporting every page as unchanged keeps existing fragments in place whenever the pager
         * re-checks its items.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_UNCHANGED;
        }
    }
}
