/*
 * Stand-in for the Facebook SDK's LoginManager (see com.facebook.FacebookSdk): instead of
 * Facebook's own screen, a small form asks who signs in (name and email).
 */
package com.facebook.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * The CallbackManager is ignored: the real SDK delivers the result through
     * CallbackManager.onActivityResult, while this stub calls the callback straight from the
     * dialog's buttons.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> callback = this.callback;
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText name = new EditText(activity);
        name.setHint("Name");
        form.addView(name);
        final EditText email = new EditText(activity);
        email.setHint("Email");
        form.addView(email);
        // A local dialog replaces the Facebook login activity, so no network call or activity
        // result takes place.
        new AlertDialog.Builder(activity)
                .setTitle("Log in with Facebook")
                .setMessage("App " + FacebookSdk.getApplicationId() + " will receive: " + permissions)
                .setView(form)
                .setPositiveButton("Log In", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (email.getText().toString().trim().isEmpty()) {
                            callback.onError(new FacebookException("Email is required"));
                        } else {
                            callback.onSuccess(new LoginResult(new AccessToken(
                                    name.getText().toString().trim(), email.getText().toString().trim())));
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
