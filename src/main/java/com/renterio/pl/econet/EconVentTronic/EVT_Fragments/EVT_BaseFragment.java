/*
 * Builds a paged device screen as a grid of tiles described by JSON, fills the tiles with current
 * parameter values, labels and icons, and lets editable tiles open an edit dialog. newInstance
 * stores the screen data in the arguments, onCreate reads it back and creates the two click
 * listeners, and onCreateView inflates the frame, wires the paging buttons and computes the screen
 * size group. A one-shot global layout listener then calls generateLayout and updateView, because
 * tile sizes derive from the measured width. updateView and setFieldsInEditState locate tiles by
 * the tags that generateLayout assigns, and updateView enables the edit buttons that
 * generateLayout collected in editableButtons.
 */
package com.renterio.pl.econet.EconVentTronic.EVT_Fragments;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renterio.pl.econet.BuildConfig;
import com.renterio.pl.econet.DeviceActivity;
import com.renterio.pl.econet.EconVentTronic.EVT_CurrentParam;
import com.renterio.pl.econet.EconVentTronic.EVT_DeviceScreenData;
import com.renterio.pl.econet.EconVentTronic.EVT_EditableParam;
import com.renterio.pl.econet.EconetFragment;
import com.renterio.pl.econet.EconetTextView;
import com.renterio.pl.econet.FragmentEditDialog;
import com.renterio.pl.econet.LayoutBuilder.EconetItemBuilder;
import com.renterio.pl.econet.LayoutBuilder.IItemBuilder;
import com.renterio.pl.econet.R;
import com.renterio.pl.econet.Tools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EVT_BaseFragment extends EconetFragment {

    /**
     * Tag formats shared by generateLayout and updateView; "tile_%s" and "param_%s" receive both
     * string keys and bytes, so a byte 3 and the string "3" yield the same tag "tile_3".
     */
    final static String TILE_PATTERN = "tile_%s";
    final static String DATA_PARAM_PATTERN = "PARAM_%d";
    final static String LAYOUT_PARAM_ID_PATTERN = "param_%s";
    final static String PARAM_LABEL_PATTERN = "label_%s";
    final static String FRAME_PATTERN = "frame_%d";
    final static String PARAM_ICON_PATTERN = "icon_%d";

    private Resources resources;
    private GridLayout view;
    /**
     * Maps each tile's position key to its edit button; generateLayout clears and refills it, and
     * updateView enables or disables each entry.
     */
    private HashMap<String, View> editableButtons = new HashMap<>();

    private boolean firstPage = false;
    private boolean lastPage = false;
    /**
     * Values 0 to 3 are phone density buckets and 4 or 5 are tablet sizes, as returned by
     * getScreenSizeGroup; the value picks the entry used from text size arrays.
     */
    private int screenSizeGroup = 1;

    private ParamsButtonsClickListener paramsButtonsClickListener;
    private StaticButtonsClickListener staticButtonsClickListener;

    private TextView tvScreenTitle;
    private Button btnFragmentLeft;
    private Button btnFragmentRight;
    private ImageView imgFragmentTopIcon;

    private EVT_DeviceScreenData deviceScreenData;

    private Map<String, TextView> paramsLabels;

    protected static int DEFAULT_ICON = R.drawable.wstate_ico;

    private String screenUniqueID;

    private int maxParamsNumber;

    /**
     * The screen data travels as a Serializable argument under "data", which onCreate and
     * updateView read back.
     */
    public static EVT_BaseFragment newInstance(EVT_DeviceScreenData deviceScreenData) {
        Bundle b = new Bundle();
        EVT_BaseFragment f = new EVT_BaseFragment();
        b.putSerializable("data", deviceScreenData);
        f.setArguments(b);
        return f;
    }

    public void hideLeftButton(boolean hide)
    {
        firstPage = hide;
    }

    public void hideRightButton(boolean hide)
    {
        lastPage = hide;
    }


    public String getScreenUniqueID() {
        return screenUniqueID;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        this.resources = getResources();

        // Without arguments deviceScreenData stays null and onCreateView then fails at
        // getScreenKey.
        if (getArguments() != null) {
            deviceScreenData = (EVT_DeviceScreenData) getArguments().getSerializable("data");
        }

        paramsButtonsClickListener = new ParamsButtonsClickListener();
        staticButtonsClickListener = new StaticButtonsClickListener();

        TypedValue outValue = new TypedValue();
        getResources().getValue(R.dimen.tileTextScale, outValue, true);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // Requires a non-null container; the stored context is used later for tile building,
        // resource lookups and dp conversion.
        this.context = container.getContext();

        View fragmentRoot = inflater.inflate(R.layout.device_empty_fragment, container, false);
        view = fragmentRoot.findViewById(R.id.fragmentRoot);

        // The inflated layout must hold a GridLayout with id fragmentRoot; without it the fragment
        // shows no view and none of the setup below runs.
        if (view == null) {
            return null;
        }

        tvScreenTitle = view.findViewById(R.id.tvFragmentTitle);
        btnFragmentLeft = view.findViewById(R.id.btnFragmentLeft);
        btnFragmentRight = view.findViewById(R.id.btnFragmentRight);
        btnFragmentLeft.setOnClickListener(staticButtonsClickListener);
        btnFragmentRight.setOnClickListener(staticButtonsClickListener);
        imgFragmentTopIcon = view.findViewById(R.id.imgFragmentTopIcon);

        // Tile sizes come from the measured width, which is 0 before the first layout pass, so
        // building the grid waits for the first global layout.
        ViewTreeObserver observer = view.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so that the layout passes caused by adding
                    // tiles do not rebuild the grid again.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    try {
                        generateLayout(deviceScreenData.getTilesStructure());
                        updateView();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        screenUniqueID = this.deviceScreenData.getScreenKey();
        // Set synchronously here, so the value is ready before the deferred generateLayout reads
        // it through getTextSizeBasedOnScreenGroup.
        screenSizeGroup = getScreenSizeGroup(getResources().getDisplayMetrics());

        return fragmentRoot;
    }

    /**
     * Returns 5 or 4 for tablets and 0 otherwise, judged by the smallest side in dp. Example:
     * 1920x1200 px at density 1.5 is 1280x800 dp, smallest 800, above 720, so 5. The comparisons
     * are strict, so a smallest width of exactly 600 dp yields 0.
     */
    private int checkIfTablet(DisplayMetrics metrics) {
        int screenWidthPx = metrics.widthPixels;
        int screenHeightPx = metrics.heightPixels;

        float width = screenWidthPx / metrics.density;
        float height = screenHeightPx / metrics.density;

        float smallestWidth = Math.min(width, height);

        // Smallest Width:
        // 720dp: This includes 7" (900x600 mdpi, 1280x800 hdpi, 1920x1200 xhdpi)
        // 600dp: This includes 7" (1024x600 mdpi mini-tablets) and 10" (1280x800 mdpi tablets)
        final int sw600dp = 600;
        final int sw720dp = 720;
        if (smallestWidth > sw720dp) {
            //it's a 720dp tablet
            return 5;
        } else if (smallestWidth > sw600dp) {
            //it's a 600dp tablet
            return 4;
        }

        return 0;
    }

    /**
     * Tablet groups take precedence; otherwise densityDpi picks a bucket: up to 240 gives 0, up to
     * 320 gives 1, up to 480 gives 2, and anything higher gives 3. Example: a 420 dpi phone with a
     * 411 dp smallest width gets 2.
     */
    private int getScreenSizeGroup(DisplayMetrics metrics) {
        int densityDpi = metrics.densityDpi;

        int result = checkIfTablet(metrics);
        if (result > 0) {
            return result;
        }

        if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            return 0;
        } else if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
            return 1;
        } else if (densityDpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Rebuilds the grid from scratch: every tile is 1x1 and is placed row by row in the order
     * tiles.keys() yields, starting at row 0, column 0, so the key order decides the visual order
     * and each key becomes that tile's position key.
     */
    public void generateLayout(JSONObject tiles) throws JSONException {
        //get width and height of visible part screen
        int dx = deviceScreenData.getRowCount(), dy = deviceScreenData.getColCount();
        boolean[][] occupiedPlaces = new boolean[dx][dy];
        IItemBuilder tileBuilder = new EconetItemBuilder(context);

        // Inside a ScrollView the scroll container's width is used. Example: a width of 1080 px
        // with 3 columns gives widthPerTile 360 and heightPerTile (int)(360 / 1.45) = 248.
        int viewWidth = (view.getParent() instanceof ScrollView) ? ((ScrollView) view.getParent()).getWidth() : view.getWidth();
        int widthPerTile = viewWidth / deviceScreenData.getColCount();
        int heightPerTile = (int) (widthPerTile / 1.45);

        this.view.setColumnCount(deviceScreenData.getColCount());
        this.view.setRowCount(deviceScreenData.getRowCount());

        // Clearing both keeps old tiles and stale edit buttons from surviving a rebuild.
        this.view.removeAllViews();
        editableButtons.clear();

        Iterator<String> keys = tiles.keys();
        // column starts at -1 so the increment at the top of the loop puts the first tile at
        // column 0; the column wraps to 0 and the row advances once it reaches the column count.
        int row = 0, column = -1;

        while (keys.hasNext()) {
            column++;
            if (column >= deviceScreenData.getColCount()) {
                row++;
                column = 0;
            }

            String positionVal = keys.next();

            JSONObject tileData = tiles.getJSONObject(positionVal);
            JSONObject tileLayout = tileData.getJSONObject("layout");

            // tile style is looked up by name, falling back to the default theme
            int theme;
            if (tileLayout.has("theme") && tileLayout.get("theme") != null) {
                String themeName = "TileTheme." + tileLayout.getString("theme");
                // getIdentifier returns 0 when no style of that name exists in the app package,
                // which selects the default theme.
                theme = resources.getIdentifier(themeName, "style", context.getPackageName());
                if (theme == 0) {
                    theme = R.style.TileTheme_Default;
                }
            } else {
                theme = R.style.TileTheme_Default;
            }

            View tileRoot = tileBuilder.getItem(tileData, view, theme);

            GridLayout.LayoutParams gridParams = new GridLayout.LayoutParams();
            int cellsHor = 1;
            int cellsVer = 1;

            gridParams.height = cellsVer * heightPerTile;
            gridParams.width = cellsHor * widthPerTile;
            gridParams.rowSpec = GridLayout.spec(row,cellsVer);
            gridParams.columnSpec = GridLayout.spec(column,cellsHor);
            gridParams.setGravity(Gravity.FILL);
            if(tileLayout.has("margin"))
            {
                // The margin in dp shrinks the tile by twice its pixel value in each direction,
                // while the layout margins stay 2 px on every side in both branches. Example:
                // margin 4 at 480 dpi is 12 px, so a 360x248 tile becomes 336x224.
                int margin = (int)convertDpToPixel(tileLayout.getInt("margin"));
                gridParams.height = gridParams.height - 2*margin;
                gridParams.width = gridParams.width - 2*margin;
                gridParams.setMargins(2, 2, 2, 2);
            }
            else
            {
                gridParams.setMargins(2, 2, 2, 2);
            }
            tileRoot.setLayoutParams(gridParams);

            // Tagged "tile_" plus the position key so that updateView and setFieldsInEditState can
            // find the tile.
            tileRoot.setTag(String.format(TILE_PATTERN, positionVal));

            final ImageButton editButton = tileRoot.findViewById(R.id.btnEdit);
            final ConstraintLayout tileBody = tileRoot.findViewById(R.id.econet_layout_3);
            if(editButton != null)
            {
                // The button and the tile body both carry the position key as their tag for
                // ParamsButtonsClickListener, and both start disabled until updateView finds an
                // editable parameter for this key.
                editButton.setTag(positionVal);
                editButton.setOnClickListener(paramsButtonsClickListener);
                editButton.setEnabled(false);
                // tileBody is assumed to exist in every tile that has an edit button.
                tileBody.setTag(positionVal);
                tileBody.setOnClickListener(paramsButtonsClickListener);
                tileBody.setEnabled(false);
                editableButtons.put(positionVal, editButton);
            }


            // Each params_display entry resizes the label tagged "label_<key>" and the value
            // tagged "param_<key>". Example: text_size [12,14,16] in group 1 picks 14, minus 6 is
            // 8 dp, which at 320 dpi is 16 px.
            if(tileData.has("params_display")) {
                JSONObject paramsDisplayData = tileData.getJSONObject("params_display");
                Iterator<String> displayKeys = paramsDisplayData.keys();
                while (displayKeys.hasNext()) {
                    String valueKey =displayKeys.next();
                    //get value key
                    JSONObject valueData = paramsDisplayData.getJSONObject(valueKey);
                    if (valueData.has("text_size")) {
                        JSONArray textValue = valueData.getJSONArray("text_size");
                        float textSize = getTextSizeBasedOnScreenGroup(textValue);
                        textSize = textSize-6;
                        EconetTextView v = tileRoot.findViewWithTag(String.format(PARAM_LABEL_PATTERN, valueKey));
                        if (v != null) {
                            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertDpToPixel(textSize));
                            Log.i("d", Float.toString(v.getTextSize()));
                        }
                    }
                    if (valueData.has("value_size")) {
                        JSONArray textValue = valueData.getJSONArray("value_size");
                        // Value text is reduced by 4 dp and labels by 6 dp, before the conversion
                        // from dp to px.
                        float textSize = getTextSizeBasedOnScreenGroup(textValue) - 4;
                        EconetTextView v = tileRoot.findViewWithTag(String.format(LAYOUT_PARAM_ID_PATTERN, valueKey));
                        if (v != null) {
                            v.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertDpToPixel(textSize));
                        }
                    }
                }
            }

            this.view.addView(tileRoot);

            // Marks the cells the tile covers; with one-cell tiles this is just (row, column).
            for (int i = row; i < row + cellsVer; i++) {
                for (int j = column; j < column + cellsHor; j++)
                    occupiedPlaces[i][j] = true;
            }
        }
    }

    /**
     * Throws on a missing or empty array. Arrays shorter than the group use their last entry, as
     * do phone groups (0 to 3) with no entry of their own; otherwise groups 4 and 5 scale entry 2
     * by 2.03 or 2.45.
     */
    private float getTextSizeBasedOnScreenGroup(JSONArray textValue) throws JSONException {
        float textSize;

        if (textValue == null || textValue.length() == 0) {
            throw new JSONException("textValue was not specified");
        }

        int index;

        // Example: group 5 with [10,12,14] is shorter than the group, so index 2 gives 14 without
        // scaling; group 4 with [10,12,14,16] returns 14 * 2.03 = 28.42.
        if (textValue.length() < screenSizeGroup) {
            index = textValue.length() - 1;
        } else {
            if(screenSizeGroup == 4)
            {
                return (float)(textValue.getDouble(2)*2.03);
            }
            else if(screenSizeGroup == 5)
            {
                return (float)(textValue.getDouble(2)*2.45);
            }
            index = Math.min(screenSizeGroup, textValue.length() - 1);
        }

        textSize = (float) textValue.getDouble(index);

        return textSize;
    }

    /**
     * Uses densityDpi / 160, so 8 dp becomes 16 px at 320 dpi and 24 px at 480 dpi.
     */
    private float convertDpToPixel(float dp) {
        float px = dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
        return px;
    }

    @Override
    public void updateView() {

        // Skipped while the fragment is detached or has no host activity; both the deferred layout
        // call and later refreshes pass through here.
        if (!isAdded() || this.mainActivity == null)
            return;

        // Reloads the screen data from the arguments on each call, so it reflects whatever object
        // the arguments hold at that time.
        if (getArguments() != null) {
            deviceScreenData = (EVT_DeviceScreenData) getArguments().getSerializable("data");
        }

        HashMap<String, EVT_CurrentParam> currentParams = this.deviceScreenData.getCurrentParams();

        for (String key : currentParams.keySet()) {
            EVT_CurrentParam param = currentParams.get(key);
            // Keys have the form "<tile>_<param>", both decimal numbers that fit in a byte; "3_1"
            // fills tile_3's param_1, label_1 and icon_1. A non-numeric part or a value above 127
            // makes parseByte throw. The tile number must match the position key exactly as
            // written in the tiles JSON, since "03" would be looked up as tile_3.
            byte tile = Byte.parseByte(key.split("_")[0]);
            byte paramIndex = Byte.parseByte(key.split("_")[1]);

            String tileTag = String.format(TILE_PATTERN, tile);
            View currentTileView = view.findViewWithTag(tileTag);

            if (currentTileView != null) {
                TextView tvParamValue = currentTileView.findViewWithTag(String.format(LAYOUT_PARAM_ID_PATTERN, paramIndex));
                if (tvParamValue != null) {
                    tvParamValue.setText(param.getValueWithUnit());
                }
                String paramLabel = param.getParamLabelWithEnters();
                TextView tvParamName = currentTileView.findViewWithTag(String.format(PARAM_LABEL_PATTERN, paramIndex));
                if (tvParamName != null) {
                    tvParamName.setText(paramLabel);
                }
                if (param.getIcon_name() != null) {
                    ImageView iv = currentTileView.findViewWithTag(String.format(PARAM_ICON_PATTERN, paramIndex));

                    String ricon = param.getIcon_name();

                    // This build's flavor has no "Lazar", so the "_dark" drawable variant is always
                    // requested; when it is missing the icon stays as it is.
                    int resource = resources.getIdentifier(ricon + ((BuildConfig.FLAVOR.contains("Lazar"))?"_white":"_dark"), "drawable", context.getPackageName());
                    if(iv!=null && resource != 0) {
                        iv.setImageResource(resource);
                    }
                }
            }
        }

        HashMap<String, EVT_EditableParam> editableParams = this.deviceScreenData.getEditableParams();

        if (editableParams != null) {

            // Only tiles that got an edit button are visited, and each is matched to an editable
            // parameter by the same position key.
            for (String key : editableButtons.keySet()) {
                View btn = editableButtons.get(key);
                int resource;
                EVT_EditableParam param = editableParams.get(key);

                // A button is disabled with the eye icon when no editable parameter exists for its
                // key, the parameter has no value, or a change to it is still pending; otherwise
                // it is enabled with the edit icon.
                if (param == null || param.getValue() == null || this.deviceScreenData.isParamInEdition(param.getName())) {
                    btn.setEnabled(false);
                    resource = R.drawable.eye_icon_gray;
                } else {
                    btn.setEnabled(true);
                    resource = R.drawable.editable_param_icon_gray;
                }
                // The tile body around the button (econet_layout_3) opens the same editor.
                ((View) btn.getParent()).setEnabled(btn.isEnabled());

                // The parent must contain imageView11, which shows the state icon.
                ImageView imageView = ((View) btn.getParent()).findViewById(R.id.imageView11);
                Drawable dr = ContextCompat.getDrawable(requireActivity(), resource);
                imageView.setImageDrawable(dr);

            }
        }
        if (isAdded()) {
            setFieldsInEditState();
        }
    }



    /**
     * Paging acts only when the host is a DeviceActivity; with any other host the arrow buttons do
     * nothing.
     */
    @Override
    public void pagerNextPage() {
        if (mainActivity != null) {
            if (mainActivity instanceof DeviceActivity) {
                ((DeviceActivity) mainActivity).viewPagerRight();
            }
        }
    }

    @Override
    public void pagerPrevPage() {
        if (mainActivity != null) {
            if (mainActivity instanceof DeviceActivity) {
                ((DeviceActivity) mainActivity).viewPagerLeft();
            }
        }
    }

    @Override
    public void setFieldsInEditState() {
        if (this.deviceScreenData != null) {
            // getEditableParams must not return null here. Each tile with a pending change is
            // shown selected and disabled, so it cannot be opened again until isParamInEdition
            // stops reporting it.
            for (Map.Entry<String, EVT_EditableParam> e : this.deviceScreenData.getEditableParams().entrySet()) {
                String tileTag = String.format(TILE_PATTERN, e.getKey());
                View tile = view.findViewWithTag(tileTag);
                if (tile != null) {
                    String paramName = e.getValue().getName();
                    tile.setSelected(this.deviceScreenData.isParamInEdition(paramName));
                    tile.setEnabled(!tile.isSelected());
                }
            }
        }
    }

    class ParamsButtonsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The tag is the tile position key set in generateLayout, on either the edit button or
            // the tile body.
            String clickedParamId = (String) view.getTag();
            if (clickedParamId == null) {
                return;
            }

            // Tools.getIndexFromKey reduces the position key to a byte, and its decimal string
            // selects the editable parameter; if no parameter matches, no dialog opens.
            byte paramIndex = Tools.getIndexFromKey(clickedParamId);

            EVT_EditableParam ep = deviceScreenData.getEditableParamByKey(Byte.toString(paramIndex));

            if (ep == null) {
                return;
            }
            String[] labels = ep.getValuesLabels();
            if (labels != null && ep.getEditType() == 1) {
                int[] labelTransform = new int[labels.length];
                for (int i = 0; i < labelTransform.length; i++) {
                    labelTransform[i] = i;
                }
            }


            // The dialog receives this fragment, the parameter's description and name, the clicked
            // view's id and the value labels, and is shown as non-cancelable.
            FragmentEditDialog dialogFragment = new FragmentEditDialog(EVT_BaseFragment.this, ep.getDescription(), ep.getName(), ep, view.getId(), labels, null);
            dialogFragment.setCancelable(false);
            dialogFragment.show();
        }
    }

    class StaticButtonsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Only the two arrow buttons are registered with this listener; any other id falls
            // through without action.
            switch (view.getId()) {
                case R.id.btnFragmentLeft:
                    pagerPrevPage();
                    break;
                case R.id.btnFragmentRight:
                    pagerNextPage();
                    break;
            }
        }
    }

}
