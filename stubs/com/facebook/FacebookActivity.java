// Stand-in for the Facebook SDK's FacebookActivity, the login screen (sign-in service, a stand-in
// here): the person signing in is ACCOUNT, who grants what was asked; it answers at once with an
// access token and finishes.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.UUID;

public class FacebookActivity extends Activity {
    /** The Facebook account that signs in: user id, name, email. */
    public static String[] ACCOUNT = {"10000001", "Mia", "mia@valvora.test"};

    static final String EXTRA_TOKEN = "com.facebook.access_token";
    static final String EXTRA_USER_ID = "com.facebook.user_id";
    static final String EXTRA_PERMISSIONS = "com.facebook.permissions";

    /**
     * Shows no screen and never cancels or fails, unlike the SDK's login screen, where the user
     * can decline or back out.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> asked = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        Intent answer = new Intent()
                .putExtra(EXTRA_TOKEN, "EAAB" + UUID.randomUUID().toString().replace("-", ""))
                .putExtra(EXTRA_USER_ID, ACCOUNT[0])
                .putStringArrayListExtra(EXTRA_PERMISSIONS, asked == null ? new ArrayList<>() : asked);
        GraphRequest.grant(answer.getStringExtra(EXTRA_TOKEN), ACCOUNT);
        setResult(RESULT_OK, answer);
        finish();
    }
}
