/*
 * Shown when a server response fails the auth check, and every way out of it logs the user out
 * through the application object. The message "Token is invalid" triggers logout straight from
 * onCreate, without showing any text. Any other message is displayed, and the user then leaves
 * with the try-again button or Back.
 */
package me.garrevio.apc.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import me.garrevio.apc.APC;
import me.garrevio.apc.R;

public class ExpiredActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String MESSAGE = "message";
    private APC app;

    /**
     * Puts the error message in the "message" extra that onCreate reads.
     */
    public static void start(Context context, String error) {
        Intent intent = new Intent(context, ExpiredActivity.class);
        intent.putExtra(MESSAGE, error);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expired);
        app = (APC) getApplication();
        findViewById(R.id.try_again).setOnClickListener(this);

        TextView message = (TextView) findViewById(R.id.message);
        String error = getIntent().getStringExtra(MESSAGE);
        if (error.equals("Token is invalid")) {
            app.logout();
        } else {
            message.setText(error);
        }
    }

    @Override
    public void onClick(View v) {
        app.logout();
    }

    @Override
    public void onBackPressed() {
        // Replaces the normal Back behavior, so Back logs out instead of returning to the previous
        // screen.
        app.logout();
    }
}
