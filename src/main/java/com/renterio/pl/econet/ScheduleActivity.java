/*
 * Lets the user edit a seven-day schedule in which each day is an array of 48 on/off slots, then
 * sends the edited week to a server. The week is read from the "schedules" JSON extra, unpacked
 * from numbers holding 8 slots each into scheduleArray, drawn by a background thread onto a
 * transparent SurfaceView, and edited by tabs, buttons and drags. Editing goes through a cursor
 * (selectedHour) and a mode (checkState): mode 0 only moves the cursor, mode 1 clears each slot
 * the cursor reaches, mode 2 sets it. Saving packs the slots back into the same JSON array, starts
 * EcosrvService with the request and finishes the activity. The UI thread writes scheduleArray,
 * currentDay, selectedHour and checkState while the render thread reads them every frame.
 */
package com.renterio.pl.econet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every button click in onClick; the schedule surface itself is edited through
 * onTouchEvent, which receives the touches that no child view consumes.
 */
public class ScheduleActivity extends EconetParentActivity
        implements View.OnClickListener {

    /**
     * Each bitmap's height is a multiple of elementSize: 2 for the point, 8 for the check and 12
     * for the selection lines.
     */
    private int POINT_PROP = 2;
    private int CHECK_PROP = 8;
    private int SELECTION_PROP = 12;

    String paramId;
    int paramSection;

    SurfaceView scheduleView;
    SurfaceHolder scheduleHolder;
    Thread renderThread;
    boolean renderFlag;
    int screenHeight;
    int screenWidth;
    float scaledDensity;
    int schHeight;
    int baseHeight;
    int marginSize;
    TextView timeRangeTextView;
    Bitmap point;
    int elementSize;
    Bitmap check;
    Bitmap[] selectlines = new Bitmap[3];
    Rect[] selectLines = new Rect[3];

    View btnScheduleSave;
    View btnScheduleCopy;
    ImageButton btnScheduleLeft;
    ImageButton btnScheduleRight;
    ImageButton btnCheck;
    ImageButton menuBack;
    TabLayout tabLayout;

    /**
     * Index of the selected tab, 0 to 6, and the key into scheduleArray for the day that is drawn
     * and edited.
     */
    byte currentDay = 0;
    /**
     * Cursor slot index; the buttons wrap it within 0 to 47, and the touch handler only stores
     * values in that range.
     */
    byte selectedHour = 0;
    int daysOfWeekId;
    /**
     * Day index to 48 slot flags. The render loop and every edit call get(currentDay) without a
     * null check, so each day from 0 to 6 needs an array here.
     */
    private HashMap<Byte, boolean[]> scheduleArray = new HashMap<>();
    private boolean[] scheduleMainArray = new boolean[48];
    /**
     * Edit mode, cycled 0, 1, 2 by the check button: 0 leaves slots alone, 1 clears them, 2 sets
     * them.
     */
    byte checkState = 0;
    /**
     * JSON text of the week as it stood before the first save overwrote it; sendScheduleToSrv
     * forwards the edit to scUpService only when this is set.
     */
    String inScheduleData = null;
    boolean infoSliderExpanded = false;

    String[] hoursTable;
    String[] daysOfWeek;
    /**
     * Object found under the "schedules" key of the extra; the week is read from
     * schedules[scheduleKey][paramId].
     */
    JSONObject schedules;
    String scheduleKey;
    String deviceUID;
    TextView tvHours;
    TextView tvTitle;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);

        // Seeds an empty array for each of the seven days so that drawing and editing work even
        // when no schedule data loads.
        scheduleArray.put((byte)0, new boolean[48]);
        scheduleArray.put((byte)1, new boolean[48]);
        scheduleArray.put((byte)2, new boolean[48]);
        scheduleArray.put((byte)3, new boolean[48]);
        scheduleArray.put((byte)4, new boolean[48]);
        scheduleArray.put((byte)5, new boolean[48]);
        scheduleArray.put((byte)6, new boolean[48]);

        loadInfoOptions();
        scheduleView = (SurfaceView)findViewById(R.id.scheduleSurfaceView);
        // Together with the TRANSPARENT pixel format set below, this puts the surface above the
        // window, so the pixels cleared each frame show the layout behind it.
        scheduleView.setZOrderOnTop(true);

        timeRangeTextView = (TextView) findViewById(R.id.activity_schedule_time_range_textView);

        if (suInfoPanel != null) {
            // A GONE SurfaceView loses its surface and the render loop ends. Showing it again and
            // re-adding the callback lets surfaceCreated start a new render thread.
            suInfoPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slideOffset) {
                    if (!infoSliderExpanded && scheduleView.getVisibility()  == View.VISIBLE) {
                        scheduleView.setVisibility(View.GONE);
                    }
                    if (infoSliderExpanded && scheduleView.getVisibility()  == View.GONE) {
                        scheduleView.setVisibility(View.VISIBLE);
                        scheduleHolder.addCallback(surfaceHolderCallback);
                    }
                }
                @Override
                public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                    // Collapsing the panel always brings the surface back, whatever
                    // infoSliderExpanded holds.
                    if (newState.equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
                        scheduleView.setVisibility(View.VISIBLE);
                        scheduleHolder.addCallback(surfaceHolderCallback);
                    }
                }
            });
        }

        tvTitle = (TextView) findViewById(R.id.tvscheduleTitle);

        tabLayout = (TabLayout) findViewById(R.id.tlModesTabs);

        btnCheck = (ImageButton) findViewById(R.id.btnCheckChange);
        btnCheck.setOnClickListener(this);

        btnScheduleLeft = (ImageButton) findViewById(R.id.btnLeft);
        btnScheduleLeft.setOnClickListener(this);
        btnScheduleRight = (ImageButton) findViewById(R.id.btnRight);
        btnScheduleRight.setOnClickListener(this);
        btnScheduleSave = findViewById(R.id.btnScheduleSave);
        btnScheduleSave.setOnClickListener(this);
        btnScheduleCopy = findViewById(R.id.btnScheduleCopy);
        btnScheduleCopy.setOnClickListener(this);

        menuBack = (ImageButton) findViewById(R.id.menuBack);
        menuBack.setOnClickListener(this);

        hoursTable = getResources().getStringArray(R.array.schedule_hours);

        // onSaveInstanceState writes "schedules" only when it is non-null, so without it this
        // check fails and the state is rebuilt from the intent extras instead.
        if (  savedInstanceState != null
                && savedInstanceState.containsKey("scheduleMainArray")
                && savedInstanceState.containsKey("selectedHour")
                && savedInstanceState.containsKey("paramId")
                && savedInstanceState.containsKey("scheduleKey")
                && savedInstanceState.containsKey("schedules")
                && savedInstanceState.containsKey("daysOfWeekId")
                && savedInstanceState.containsKey("currentDay")) {
            scheduleArray = (HashMap<Byte, boolean[]>) savedInstanceState.getSerializable("scheduleMainArray");
            selectedHour = savedInstanceState.getByte("selectedHour");
            paramId = savedInstanceState.getString("paramId");
            scheduleKey = savedInstanceState.getString("scheduleKey");
            deviceUID = savedInstanceState.getString("deviceUID");
            paramSection = savedInstanceState.getInt("section");
            try {
                schedules =  new JSONObject (savedInstanceState.getString("schedules"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            daysOfWeekId = savedInstanceState.getInt("daysOfWeekId");
            currentDay = savedInstanceState.getByte("currentDay");
        } else {
            // Fresh start: every value comes from the extras, and each key is optional.
            Bundle bun = getIntent().getExtras();
            if (bun != null) {
                if (bun.containsKey("schedule_type")) {
                    byte sch_type = bun.getByte("schedule_type");
                    // Any schedule_type sets the day-name array, but only types 3 and 4 choose a
                    // scheduleKey. Without schedule_type, daysOfWeekId stays 0 when getStringArray
                    // reads it below.
                    daysOfWeekId = R.array.ecoster_scheduledays;
                    switch (sch_type) {
                        case 3:
                            scheduleKey = "ecomaxSchedules";
                            break;
                        case 4:
                            scheduleKey = "ecosterThermostats";
                            break;
                    }
                }
                if (bun.containsKey("deviceUID"))
                {
                    deviceUID = bun.getString("deviceUID");
                }
                if (bun.containsKey("param_id")) {
                    paramId = bun.getString("param_id");
                    tvTitle.setText(paramId);
                }
                if (bun.containsKey("section")) {
                    paramSection = bun.getInt("section");
                }
                // Checked after param_id, so a non-null title replaces the paramId shown as the
                // title.
                if (bun.containsKey("title")) {
                    if (bun.getString("title") != null) {
                        tvTitle.setText(bun.getString("title"));
                    }
                }
                if (bun.containsKey("schedules")) {
                    String temp_schedules = bun.getString("schedules");
                    try {
                        // The extra holds a wrapper object; only its "schedules" member is kept,
                        // and a parse error leaves schedules null.
                        JSONObject schs = new JSONObject(temp_schedules);
                        if (schs != null) {
                            if (schs.has("schedules")) {
                                schedules = schs.getJSONObject("schedules");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // When nothing parses, every day keeps the empty arrays seeded above.
                    if (schedules != null) {
                        setScheduleData();
                    }
                }
            }
        }

        // Reads index selectedHour + 1, so for cursor 47 the hours resource needs at least 49
        // entries.
        String hourRangeStr = hoursTable[selectedHour]+" - "+hoursTable[selectedHour+1];
        timeRangeTextView.setText(hourRangeStr);
        daysOfWeek= getResources().getStringArray(daysOfWeekId);
        // Needs daysOfWeek, so it must follow the getStringArray call above.
        prepareTabLayout();

        scheduleHolder =  scheduleView.getHolder();
        scheduleHolder.setFormat(PixelFormat.TRANSPARENT);
        // Drawing waits for surfaceCreated; no frame is drawn before the surface exists.
        scheduleHolder.addCallback(surfaceHolderCallback);
    }

    /**
     * Adds one tab for each entry in daysOfWeek. Selecting a tab changes only currentDay, and the
     * render loop draws that day on its next frame.
     */
    private void prepareTabLayout() {
        for (String s : daysOfWeek) {
            tabLayout.addTab(tabLayout.newTab().setText(s));
        }
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentDay = (byte) tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
        // Selects the restored day so its tab matches currentDay. On a fresh start currentDay is
        // 0.
        tabLayout.getTabAt(currentDay).select();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("scheduleMainArray", scheduleArray);
        outState.putByte("selectedHour", selectedHour);
        outState.putString("paramId", paramId);
        outState.putString("scheduleKey", scheduleKey);
        if (schedules != null) {
            outState.putString("schedules", schedules.toString());
        }
        outState.putInt("daysOfWeekId", daysOfWeekId);
        outState.putByte("currentDay", currentDay);
        outState.putString("deviceUID", deviceUID);
        outState.putInt("section", paramSection);
    }


    /**
     * Display size is read on each resume, and the surface size and bitmaps are rebuilt from it.
     */
    @Override protected void onResume() {
        super.onResume();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        scaledDensity=metrics.scaledDensity;

        marginSize = (int) (0.05 * (double)screenWidth);
        // Example: width 1080 gives marginSize 54 and elementSize (1080 - 108) / 48 = 20 after
        // integer division.
        elementSize = (screenWidth - 2 * marginSize) / 48;

        // The surface height is 23% of the screen height; for a height of 1920 this gives 441.6,
        // truncated to 441.
        schHeight =  (int) (0.23 * (double)screenHeight);
        scheduleHolder.setFixedSize(screenWidth, schHeight);

        // With elementSize 20 the bitmaps are 20×40 for the point, 20×160 for the check and 20×240
        // for each selection line.
        point = Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(this.getResources(),R.drawable.point),
                elementSize,elementSize*POINT_PROP, true);
        check =  Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(this.getResources(),R.drawable.check),
                elementSize,elementSize*CHECK_PROP, true);
        selectlines[0] =  Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(this.getResources(),R.drawable.selectlinenoblock),
                elementSize,elementSize*SELECTION_PROP, true);
        selectlines[1] =  Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(this.getResources(),R.drawable.selectlinenobottom),
                elementSize,elementSize*SELECTION_PROP, true);
        selectlines[2] =  Bitmap.createScaledBitmap(
                BitmapFactory.decodeResource(this.getResources(),R.drawable.selectline),
                elementSize,elementSize*SELECTION_PROP, true);

    }

    /**
     * Walks schedules[scheduleKey][paramId] and unpacks days 0 to 6. The org.json getters throw
     * rather than return null, so a missing key or day stops the load in the catch, and days
     * already unpacked keep their values.
     */
    public void setScheduleData() {
        if (schedules != null) {
            try {
                JSONObject typeSchedules = schedules.getJSONObject(scheduleKey);
                if (typeSchedules != null) {
                    JSONArray week = typeSchedules.getJSONArray(paramId);
                    if (week != null) {
                        for (int i = 0; i < 7; i++) {
                            JSONArray day = week.getJSONArray(i);
                            if (day != null) {
                                updateScheduleArray((byte) i, day, false);
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Each value in the array packs 8 half-hour slots of the day.
    private void updateScheduleArray(byte day, JSONArray data, boolean reversed) {
        // Value i covers slots i*8 to i*8+7, so six values fill a day. Normal order puts the first
        // slot in bit 7: the value 192 sets slots i*8 and i*8+1. Reversed order puts it in bit 0,
        // so 192 sets i*8+6 and i*8+7.
        try {
            if (!reversed) {
                for (int i = 0; i < data.length(); i++) {
                    int val = data.getInt(i);
                    for (int j = 0; j < 8; j++) {
                        // For j from 0 to 7, bit counts down from 7 to 0, so j = 0 reads the
                        // highest bit.
                        int bit = Math.abs(j - 7);
                        if (scheduleArray.get(day) == null) {
                            scheduleArray.put(day, new boolean[48]);
                        }
                        scheduleArray.get(day)[i * 8 + j] = ((1 << bit) & val) != 0;
                    }
                }
            } else {
                for (int i = 0; i < data.length(); i++) {
                    int val = data.getInt(i);
                    for (int j = 7; j >= 0; j--) {
                        if (scheduleArray.get(day) == null) {
                            scheduleArray.put(day, new boolean[48]);
                        }
                        scheduleArray.get(day)[i * 8 + j] = ((1 << j) & val) != 0;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites each day of the week array found in schedules with the packed slots, so schedules
     * itself holds the edits, and returns that array. It returns null when schedules is null or
     * the scheduleKey lookup throws, and the caller then shows the save error.
     */
    private JSONArray saveSchedule(boolean[] days) {
        JSONArray week = null;
        try {
            week = schedules != null ? schedules.getJSONObject(scheduleKey).getJSONArray(paramId) : null;
            if (week != null) {
                // Only the first save records the week's text, before any of its days are
                // overwritten.
                if (inScheduleData == null) {
                    inScheduleData = week.toString();
                }

                // Days are taken by index from 0 up to the map size, so each index in that range
                // must have an entry.
                for (byte i = 0; i < scheduleArray.size(); i++) {
                    JSONArray newDay = new JSONArray();
                    int byteVal = 0;
                    // pack every 8 slots into one value, first slot in the highest bit
                    for (byte j = 0; j < scheduleArray.get(i).length; j++) {
                        // Example: slots 0 and 1 on and 2 to 7 off give 192 after eight shifts.
                        // This is the bit order that the non-reversed path of updateScheduleArray
                        // reads, so loading then saving keeps the same values.
                        byteVal = (byteVal << 1) | (scheduleArray.get(i)[j] ? 1 : 0);
                        if ((j + 1) % 8 == 0) {
                            try {
                                // After slot j, value (j + 1) / 8 - 1 is complete: j = 7 fills
                                // index 0 and j = 47 fills index 5.
                                newDay.put((j + 1) / 8 - 1, byteVal);
                                byteVal = 0;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Replaces the whole day entry with six fresh values.
                    week.put(i, newDay);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns null when the lookup fails before week is set.
        return week;
    }


    @Override
    public void setScreenUpdaterParams() {
        if (scUpService != null) {
            scUpService.setAllServicesActiveState(false);
        }
    }

    /**
     * Only surfaceCreated is handled; a new thread starts each time the surface is created.
     */
    private SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            renderFlag = true;
            renderThread = new Thread(renderingLoop);
            renderThread.start();
        }
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }
    };

    /**
     * Redraws the current day about every 40 ms. Frames come from lockCanvas and
     * unlockCanvasAndPost on scheduleHolder.
     */
    private Runnable renderingLoop = new Runnable() {
        @Override
        public void run() {
            Canvas schedule = null;
            boolean error = false;
            Paint slotPaint = new Paint();
            slotPaint.setColor(getApplicationContext().getResources().getColor(R.color.schedule_color));
            Paint selectPoint = new Paint();
            selectPoint.setColor(getApplicationContext().getResources().getColor(R.color.schedule_color_cursor));

            // The loop ends when the thread is interrupted, when its sleep is interrupted, or when
            // any drawing step throws. lockCanvas returns null once the surface is gone, so the
            // next frame throws and the thread ends.
            while (!renderThread.isInterrupted() && !error)
            {
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    error = true;
                }
                try {
                    schedule = scheduleHolder.lockCanvas();
                    // Clears to transparent rather than painting a background, so the layout
                    // behind the on-top surface shows through.
                    schedule.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    RectF point;
                    RectF block;

                    // Example with width 1080 and schHeight 441: y = 44.1, by = 264.6, x = 22.5,
                    // bx = 11.25. Each bar is 18.25 wide, so slot 10 covers 225 to 243.25.
                    baseHeight = (int)(schHeight * 0.1);
                    float y = (float)(schHeight * 0.1);
                    float by = (float)(schHeight * 0.6);
                    float x = screenWidth / 48f;
                    float bx = x / 2f;
                    float offset = 7f;
                    for(int i = 0; i < scheduleArray.get(currentDay).length; i++ ) {
                        if(scheduleArray.get(currentDay)[i]) {
                            // An on slot is a tall bar from 10% of the height down to the bottom.
                            point = new RectF(x * i, y, x * i + (bx + offset), schHeight);
                            schedule.drawRect(point, slotPaint);
                        } else {
                            // An off slot is a short bar from 60% of the height down to the
                            // bottom.
                            block = new RectF(x * i, by, x * i + (bx + offset), schHeight);
                            schedule.drawRect(block, slotPaint);
                        }
                    }
                    if(selectedHour >= 0) {
                        Paint selectLinePaint =  new Paint();
                        selectLinePaint.setStyle(Paint.Style.STROKE);
                        PathEffect dashPath = new DashPathEffect(new float[]{30f,30f}, 0f);
                        selectLinePaint.setPathEffect(dashPath);
                        selectLinePaint.setColor(getApplicationContext().getResources().getColor(R.color.schedule_color_cursor));
                        selectLinePaint.setStrokeWidth(5f);
                        // The two terms cancel to bx + offset, the bar width: 18.25 in the example
                        // above.
                        float rectWidth =(x * selectedHour - 1 + (bx + offset)) - (x * selectedHour - 1);
                        switch (checkState) {
                            case 0:
                                // Left and right are equal, so the stroked rect draws a dashed
                                // vertical line through the bar's centre: 225 + 9.125 = 234.125
                                // for slot 10.
                                RectF donePoint = new RectF(selectedHour * x + rectWidth / 2f, 0, x * selectedHour + rectWidth / 2f, schHeight);
                                schedule.drawRect(donePoint, selectLinePaint);
                                break;
                            case 1:
                                RectF stopPoint = new RectF(selectedHour * x + rectWidth / 2f, 0, selectedHour * x + rectWidth / 2f, schHeight);
                                schedule.drawRect(stopPoint, selectLinePaint);
                                // In clear mode the cursor slot is also filled with a short bar in
                                // the cursor colour, shifted 1 pixel left.
                                RectF blocker = new RectF(selectedHour * x - 1, by, x * selectedHour - 1 + (bx + offset), schHeight);
                                schedule.drawRect(blocker, selectPoint);
                                break;
                            case 2:
                                RectF startPoint = new RectF(selectedHour * x + rectWidth / 2f, 0, selectedHour * x + rectWidth / 2f, schHeight);
                                schedule.drawRect(startPoint, selectLinePaint);
                                // In set mode the cursor slot is also filled with a tall bar in
                                // the cursor colour.
                                RectF activator = new RectF(selectedHour * x - 1, y, x * selectedHour - 1 + (bx + offset), schHeight);
                                schedule.drawRect(activator, selectPoint);
                                break;
                        }
                    }
                    scheduleHolder.unlockCanvasAndPost(schedule);

                } catch (Exception ex) {
                    // Any drawing failure ends the loop and the thread; a new thread starts only
                    // on the next surfaceCreated.
                    error = true;
                }
            }

        }
    };

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.menuBack:
                finish();
                break;
            case  R.id.btnCheckChange:
                // Entering mode 1 or 2 applies it at once to the slot under the cursor; returning
                // to 0 changes nothing.
                if(checkState == 2) checkState = 0;
                else checkState++;
                switch (checkState) {
                    case 1:
                        scheduleArray.get(currentDay)[selectedHour] = false;
                        break;
                    case 2:
                        scheduleArray.get(currentDay)[selectedHour] = true;
                        break;
                }
                break;
            case R.id.btnLeft:
                // Moves the cursor left, wrapping from 0 to 47, refreshes the range label, then
                // applies the current mode to the new slot.
                if(selectedHour == 0) selectedHour = 47;
                else selectedHour--;
                String hourRangeStr = hoursTable[selectedHour]+" - "+hoursTable[selectedHour+1];
                timeRangeTextView.setText(hourRangeStr);
                switch (checkState) {
                    case 1:
                        scheduleArray.get(currentDay)[selectedHour] = false;
                        break;
                    case 2:
                        scheduleArray.get(currentDay)[selectedHour] = true;
                        break;
                }
                break;
            case R.id.btnRight:
                // Moves the cursor right, wrapping from 47 to 0, with the same label refresh and
                // mode application.
                if(selectedHour == 47) selectedHour = 0;
                else selectedHour++;
                hourRangeStr = hoursTable[selectedHour]+" - "+hoursTable[selectedHour+1];
                timeRangeTextView.setText(hourRangeStr);
                switch (checkState) {
                    case 1:
                        scheduleArray.get(currentDay)[selectedHour] = false;
                        break;
                    case 2:
                        scheduleArray.get(currentDay)[selectedHour] = true;
                        break;
                }
                break;
            case R.id.btnScheduleSave:
                // On success sendScheduleToSrv finishes the activity; on failure the user stays on
                // the screen with the edits kept.
                JSONArray week = saveSchedule(null);
                if (week != null) {
                    sendScheduleToSrv(week);
                } else {
                    Toast.makeText(this, R.string.evt_menu_struct_schedule_save_error, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btnScheduleCopy:
                // The dialog is created with this activity and the days_ch string.
                ScheduleDaysDialog dialog = new ScheduleDaysDialog(this, getString(R.string.days_ch));
                dialog.show();
                break;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event){
        int action = event.getAction();
        float x = event.getX();
        // Touches outside the surface's width are ignored, but the event is still reported as
        // consumed.
        if(x >= 0 && x < screenWidth) {
            byte hour;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Converts the touch x to the slot drawn under it: slots are drawn
                    // screenWidth / 48 apart from the left edge. Example: a width of 1080 gives
                    // 22.5 per slot, so a touch at x=527 gives 23. The range check keeps a result
                    // of 48 or more out of selectedHour.
                    hour = (byte) (x * 48 / screenWidth);
                    if (hour >= 0 && hour <=47)
                      selectedHour = hour;
                    break;
                // Drags move the cursor and apply the mode. Each move event changes only the slot
                // under it, so a fast drag can skip slots between events. ACTION_DOWN only moves
                // the cursor.
                case MotionEvent.ACTION_MOVE:
                    hour = (byte) (x * 48 / screenWidth);
                    if (hour >= 0 && hour <=47)
                       selectedHour = hour;
                    switch (checkState) {
                        case 1:
                            scheduleArray.get(currentDay)[selectedHour] = false;
                            break;
                        case 2:
                            scheduleArray.get(currentDay)[selectedHour] = true;
                            break;
                    }
                    break;
            }
        }
        // Every touch is reported as handled, including other actions.
        return true;
    }

    /**
     * The parameter shadows the schedules field; here it is the week array returned by
     * saveSchedule.
     */
    private void sendScheduleToSrv(JSONArray schedules) {
        // The request is form-encoded: scheduleType, timeOfWeek (the current tab index) and values
        // (the week JSON) pass through Tools.econetEncodeURIComponent, while deviceUID and paramId
        // are inserted as they are.
        ServiceMethod method = new ServiceMethod("/service/setMobileSchedules",
                String.format("uid=%s&scheduleType=%s&timeOfWeek=%s&values=%s&scheduleDev=%s",
                        deviceUID,
                        Tools.econetEncodeURIComponent(scheduleKey),
                        Tools.econetEncodeURIComponent(Integer.toString(currentDay)),
                        Tools.econetEncodeURIComponent(schedules.toString()),
                        paramId
                        ));

        Intent setSchedule = new Intent(ScheduleActivity.this, EcosrvService.class);
        setSchedule.putExtra("DEV_METHOD", method);
        setSchedule.putExtra("AUTH_STRING", getAuthData());
        // The host comes from the "serveraddr" preference, with an empty string when it is
        // missing.
        setSchedule.putExtra("HOST", preferences.getString("serveraddr", ""));
        ScheduleActivity.this.startService(setSchedule);

        // inScheduleData is set by the saveSchedule call that produced this week, so here the
        // forwarding depends only on scUpService.
        if (inScheduleData != null && scUpService != null) {
            scUpService.setEditParam(paramId, schedules.toString());
        }

        // Returns the section received in the extras so the calling screen gets it back with
        // RESULT_OK.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("section", paramSection);
        setResult(RESULT_OK, resultIntent);

        finish();
    }

    /**
     * Index i of days is a day index: each true entry gets a copy of the current day's slots, and
     * the current day may be included.
     */
    public void copySchedulesForDays(boolean[] days) {
        for (byte i = 0; i < days.length; i++) {
            if (days[i]) {
                copyCurrentScheduleForDay(i);
            }
        }
    }

    private void copyCurrentScheduleForDay(byte day) {
        boolean[] schedule = scheduleArray.get(currentDay);
        // Copies the slots so that later edits to the current day do not change the days it was
        // copied to.
        scheduleArray.put(day, Arrays.copyOf(schedule, schedule.length));
    }

    /**
     * Service responses are not handled here; the activity finishes right after sending.
     */
    @Override
    public void processServiceData(Context context, String input_data, String method_name) {

    }
}
