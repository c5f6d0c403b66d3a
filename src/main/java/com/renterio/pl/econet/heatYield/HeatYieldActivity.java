/*
 * Shows a bar graph of heat yields on a SurfaceView, with a spinner that picks the period.
 * onCreate binds the views, hooks the sliding info panel and requests yield data from the service.
 * onResume sets up the spinner and the back button. Each spinner selection passes a key-ordered
 * map to draw, which creates one HeatYieldGraphDrawer on first use and afterwards swaps its values
 * and redraws. The maps come from fixed tables in this class, and the service reply is only
 * parsed.
 */
package com.renterio.pl.econet.heatYield;

import android.content.Context;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.renterio.pl.econet.EconetParentActivity;
import com.renterio.pl.econet.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.TreeMap;

import org.json.JSONObject;

public class HeatYieldActivity extends EconetParentActivity {
    Spinner heatYieldSpinner;
    SurfaceView heatSurfaceView;
    TextView heatTitleTextView;
    ImageButton backButton;

    /**
     * Created lazily by draw and reused for every later selection.
     */
    HeatYieldGraphDrawer drawer;

    boolean infoSliderExpanded = false;

    @Override
    public void setScreenUpdaterParams() {

    }

    @Override
    public void processServiceData(Context context, String service, String servicedata) {

        try {
            // Building the JSONObject checks that the reply is a JSON object; a malformed reply
            // throws, and the catch prints the error and skips the service check.
            new JSONObject(servicedata);

            if (service.equals("/service/getMobileYieldHeats")) {

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_heat_yield);

        heatYieldSpinner = (Spinner) findViewById(R.id.heatSpinner);
        heatSurfaceView = (SurfaceView) findViewById(R.id.heatSurfaceView);
        heatTitleTextView = (TextView) findViewById(R.id.tvsHeatTitle);
        heatTitleTextView.setText(R.string.heat_yield_graphs);
        backButton = (ImageButton) findViewById(R.id.heat_menuBack);
        // Putting the surface above the window keeps the transparent graph visible over the
        // layout, but it also covers other views such as the info panel, which observePanel
        // handles.
        heatSurfaceView.setZOrderOnTop(true);

        loadInfoOptions();
        observePanel();
        // The request is sent only at creation; the graph is drawn from the spinner, not from the
        // reply.
        getLastSevenDaysService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter and listener are set again on each resume; drawing starts only from
        // spinnerListener, so the graph appears once the spinner reports a selection.
        setSpinner();
        setButton();
    }

    private void observePanel() {
        // suInfoPanel comes from the parent activity; when it is null, no listener is added and
        // the graph stays visible.
        if (suInfoPanel != null) {
            suInfoPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slideOffset) {
                    // The surface sits above the window, so while infoSliderExpanded is false, as
                    // it starts, any slide hides the graph to keep the panel readable; the second
                    // check shows it again when the flag is true.
                    if(!infoSliderExpanded && heatSurfaceView.getVisibility() == View.VISIBLE)
                        heatSurfaceView.setVisibility(View.INVISIBLE);
                    if(infoSliderExpanded && heatSurfaceView.getVisibility() == View.INVISIBLE)
                        heatSurfaceView.setVisibility(View.VISIBLE);
                }
                @Override
                public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                    // Returning to COLLAPSED restores the graph whatever the flag holds.
                    if(newState.equals(SlidingUpPanelLayout.PanelState.COLLAPSED))
                        heatSurfaceView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void draw(TreeMap<Integer, Double> tm){
        // The first call builds the drawer, whose surfaceCreated callback also runs init and
        // redraw; later calls only swap the map, and redraw recomputes the scale and widths from
        // it.
        if(drawer == null){
            drawer = new HeatYieldGraphDrawer(tm, heatSurfaceView, this);
        }
        else{
            drawer.setValues(tm);
        }
        drawer.redraw();
    }

    private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Position i selects the i-th entry of R.array.heat_yield_array, so that array's order
            // must match these cases: 0 seven days, 1 current month, 2 current year, 3 years. Any
            // other position draws nothing.
            switch (i) {
                case 0:
                    draw(getLastSevenDays());
                    break;
                case 1:
                    draw(getCurrentMonth());
                    break;
                case 2:
                    draw(getCurrentYear());
                    break;
                case 3:
                    draw(getYears());
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private void setButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HeatYieldActivity.this.onBackPressed();
            }
        });
    }

    private void setSpinner() {
        // Closed items use custom_spinner_item, while the open list uses the platform's simple
        // dropdown row.
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this,
                R.array.heat_yield_array, R.layout.custom_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        heatYieldSpinner.setAdapter(spinnerAdapter);
        heatYieldSpinner.setOnItemSelectedListener(spinnerListener);
    }

    private TreeMap<Integer, Double> getLastSevenDays() {

        // TreeMap keeps its keys ascending, and the drawer lays out bars left to right in that
        // order, labelling each bar with its key.
        TreeMap<Integer, Double> yields = new TreeMap<>();

        yields.put(1, 90.0);
        yields.put(2, 80.0);
        yields.put(3, 70.0);
        yields.put(4, 70.0);
        yields.put(5, 50.0);
        yields.put(6, 70.0);
        yields.put(7, 99.0);

        return yields;
    }

    private TreeMap<Integer, Double> getCurrentYear() {
        TreeMap<Integer, Double> yields = new TreeMap<>();

        yields.put(1, 90.0);
        yields.put(2, 80.0);
        yields.put(3, 70.0);
        yields.put(4, 70.0);
        yields.put(5, 50.0);
        yields.put(6, 70.0);
        yields.put(7, 99.0);
        yields.put(8, 1.0);
        yields.put(9, 299.0);
        yields.put(10, 299.0);
        yields.put(11, 699.0);
        yields.put(12, 499.0);

        return yields;
    }

    private TreeMap<Integer, Double> getYears() {
        TreeMap<Integer, Double> yields = new TreeMap<>();

        // Year keys become the bar labels directly; the maximum of 890 gives step 100 and an axis
        // top of 900 in the drawer.
        yields.put(2016, 890.0);
        yields.put(2017, 680.0);
        yields.put(2018, 770.0);
        yields.put(2019, 870.0);

        return yields;
    }

    private TreeMap<Integer, Double> getCurrentMonth() {
        // These 31 entries exceed the drawer's 13-bar limit, so only keys 1, 6, 11, 16, 21, 26 and
        // 31 are labelled; the maximum of 199 gives step 20 and an axis top of 200.
        TreeMap<Integer, Double> yields = new TreeMap<>();

        yields.put(1, 90.0);
        yields.put(2, 80.0);
        yields.put(3, 70.0);
        yields.put(4, 70.0);
        yields.put(5, 50.0);
        yields.put(6, 70.0);
        yields.put(7, 99.0);
        yields.put(8, 199.0);
        yields.put(9, 99.0);
        yields.put(10, 54.0);
        yields.put(11, 99.0);
        yields.put(12, 99.0);
        yields.put(13, 99.0);
        yields.put(14, 90.0);
        yields.put(15, 99.0);
        yields.put(16, 99.0);
        yields.put(17, 99.0);
        yields.put(18, 99.0);
        yields.put(19, 99.0);
        yields.put(20, 99.0);
        yields.put(21, 99.0);
        yields.put(22, 120.0);
        yields.put(23, 99.0);
        yields.put(24, 99.0);
        yields.put(25, 99.0);
        yields.put(26, 99.0);
        yields.put(27, 59.0);
        yields.put(28, 9.0);
        yields.put(29, 99.0);
        yields.put(30, 199.0);
        yields.put(31, 99.0);

        return yields;
    }

    private void getLastSevenDaysService(){
        // Asks the service for 365 days of yields; processServiceData checks for replies under the
        // same path.
        String query = String.format("uid=%s&days=%s", "DEVICE_UID_PLACEHOLDER", "365");
        sendServiceMethod("/service/getMobileYieldHeats", query);
    }
}
