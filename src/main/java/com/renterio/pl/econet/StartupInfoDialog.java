/*
 * Shows a startup message dialog with a title, a body, two icons and one action button, and
 * reports the button press to the host activity. The host activity must implement
 * IInfoDialogHandler. A closing dialog is not cancelable and defaults to the alert icon; other
 * dialogs default to the info icon. The back key is ignored in every case. The handler receives
 * the closing flag after the dialog has been dismissed.
 */
package com.renterio.pl.econet;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class StartupInfoDialog extends Dialog implements View.OnClickListener
{
    private boolean closingApp = false;
    private TextView tvTitle, tvBody;
    private ImageView ivTitleIcon, ivActionIcon;
    private ImageButton btnAction;

    private IInfoDialogHandler handler;
    //closing: makes the dialog non-cancelable and is passed to the handler on action
    public StartupInfoDialog(Activity parent, boolean closing, String title, @NonNull String body, String titleIconName, String actionIconName) {
        super(parent, R.style.econetDialogTheme);
        // Checked before anything else, so a parent without the interface fails with
        // IllegalArgumentException instead of a ClassCastException at the cast below.
        if (!(parent instanceof IInfoDialogHandler))
            throw new IllegalArgumentException("Parent activity must implement interface: " + IInfoDialogHandler.class.getName());

        this.handler = (IInfoDialogHandler)parent;
        this.closingApp = closing;
        this.setContentView(R.layout.start_app_info_dialog);
        this.closingApp = closing;
        this.setCancelable(!this.closingApp);

        this.ivTitleIcon = (ImageView)this.findViewById(R.id.ivStartupInfoTitleIcon);
        this.ivActionIcon = (ImageView)this.findViewById(R.id.ivStartupInfoActionIcon);
        this.btnAction = (ImageButton)this.findViewById(R.id.btnAction);
        this.btnAction.setOnClickListener(this);
        this.tvTitle = (TextView)this.findViewById(R.id.tvStartupInfoTitle);
        this.tvBody = (TextView)this.findViewById(R.id.tvStartupInfoBody);

        // A null or empty title falls back to the default string resource. A null body leaves the
        // layout's own text in place.
        if (title != null && !title.equals("")) this.tvTitle.setText(title);
        else this.tvTitle.setText(R.string.info_startup_default_title);
        if (body != null) this.tvBody.setText(body);
        // The default icon is set first, so a failed name lookup below still leaves the icon that
        // matches the closing flag.
        this.ivTitleIcon.setImageResource(closing ? R.drawable.alert_icon : R.drawable.info1_icon);
        if (titleIconName != null)
        {
            // Names are looked up as drawables; a name with no match returns 0 and keeps the
            // default icon.
            int resourceId = this.getContext().getResources().getIdentifier(titleIconName, "drawable", this.getContext().getPackageName());
            if (resourceId != 0)
                this.ivTitleIcon.setImageResource(resourceId);
        }
        if (actionIconName != null)
        {
            int resourceId = this.getContext().getResources().getIdentifier(actionIconName, "drawable", this.getContext().getPackageName());
            if (resourceId != 0)
                this.ivActionIcon.setImageResource(resourceId);
        }
    }

    /**
     * The empty override swallows the back key, so pressing back never closes this dialog, even
     * when it is cancelable.
     */
    @Override
    public void onBackPressed() { }

    @Override
    public void onClick(View view) {
        switch(view.getId())
        {
            case R.id.btnAction:
            {
                // Dismissed before the handler is called, so the handler runs with the dialog
                // already gone from the screen.
                this.dismiss();
                this.handler.handleInfoDialogAction(closingApp);
                break;
            }
        }
    }
}
