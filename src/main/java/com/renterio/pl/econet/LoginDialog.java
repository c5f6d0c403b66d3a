/*
 * Modal login form that passes the entered user and password to its host activity through
 * ILoginDialog.login. The host then shows result messages through showMessage.
 */
package com.renterio.pl.econet;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Asks for the user and the password. Parent activity starts the login through ILoginDialog,
 * which the constructor enforces; it closes the dialog once the login succeeded.
 */
public class LoginDialog extends Dialog implements View.OnClickListener
{
    private EditText etUser, etPassword;
    private TextView tvMessage;

    private ILoginDialog handler;

    public LoginDialog(Activity parent) {
        super(parent, R.style.econetDialogTheme);
        // Fails at construction, because the button handler calls login on the host without
        // checking again.
        if (!(parent instanceof ILoginDialog))
            throw new IllegalArgumentException("Parent activity must implement interface: " + ILoginDialog.class.getName());

        this.handler = (ILoginDialog)parent;
        this.setContentView(R.layout.login_dialog);
        // Not cancelable, so the dialog can't be dismissed without logging in.
        this.setCancelable(false);

        this.etUser = (EditText)this.findViewById(R.id.etLoginUser);
        this.etPassword = (EditText)this.findViewById(R.id.etLoginPassword);
        this.tvMessage = (TextView)this.findViewById(R.id.tvLoginMessage);
        ((Button)this.findViewById(R.id.btnLogin)).setOnClickListener(this);
    }

    public String getUser() {
        // Trimmed, so a name of spaces alone counts as empty; the password is not trimmed.
        return etUser.getText().toString().trim();
    }

    public String getPassword() {
        return etPassword.getText().toString();
    }

    public void showMessage(int messageId) {
        tvMessage.setText(messageId);
        tvMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnLogin) {
            // Nothing is sent while either field is empty.
            if (getUser().equals("") || getPassword().equals("")) {
                showMessage(R.string.login_empty);
            } else {
                // Hides the message of an earlier attempt before the new one.
                tvMessage.setVisibility(View.GONE);
                this.handler.login();
            }
        }
    }
}
