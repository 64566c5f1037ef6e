/*
 * Collects the sender's name, the friend's name and email, and a message, then passes them to
 * Connection.share. If any field is empty, an incomplete-fields error dialog appears. Otherwise
 * the friend's email is checked with Util.validateEmail, and a wrong-email dialog appears if it
 * fails. The request is sent only when both checks pass. The home icon returns to MainActivity and
 * finishes this screen.
 */
package com.norrono.motorola.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.norrono.motorola.R;
import com.norrono.motorola.model.Connection;
import com.norrono.motorola.util.DialogUtil;
import com.norrono.motorola.util.Util;

/**
 * Form to recommend the app to a friend by mail; Connection.share sends it.
 */
public class ShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // The fields are final so the send listener can read their current text at click time.
        final EditText etName = (EditText) findViewById(R.id.et_share_name);
        final EditText etFriendName = (EditText) findViewById(R.id.et_share_friend_name);
        final EditText etFriendEmail = (EditText) findViewById(R.id.et_share_friend_email);
        final EditText etMessage = (EditText) findViewById(R.id.et_share_message);

        ImageView ivHome = (ImageView) findViewById(R.id.iv_home);
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShareActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        Button btnSend = (Button) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etName.getText().toString();
                String to = etFriendName.getText().toString();
                String email = etFriendEmail.getText().toString();
                String msg = etMessage.getText().toString();

                // The empty check comes before the format check, so a blank form reports
                // incomplete fields rather than a wrong email. Text is not trimmed, so a field
                // holding only spaces counts as filled.
                if (name.isEmpty() || to.isEmpty() || email.isEmpty() || msg.isEmpty()) {
                    DialogUtil.showErrorDialog(ShareActivity.this,
                            getResources().getString(R.string.error_fields_incomplete));
                    // Returning here keeps Connection.share from running after an error dialog.
                    return;
                }

                if (!Util.validateEmail(email)) {
                    DialogUtil.showErrorDialog(ShareActivity.this,
                            getResources().getString(R.string.error_wrong_email));
                    return;
                }

                // The activity itself is passed as the context for the share request.
                Connection.share(name, to, email, msg, ShareActivity.this);
            }
        });
    }
}
