/*
 * Lets the user enter an API base URL, or restore the one from the base_url string resource, and
 * passes it to RestClient. Both buttons go through changeServer. It rejects empty or non-network
 * URLs with an error on the input field and appends a trailing slash. It then switches the client,
 * refreshes the label, shows a toast and closes the screen. The label and the input both start
 * from AppSettings.BASE_URL.
 */
package com.priviro.services.ui.main;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.priviro.services.AppSettings;
import com.priviro.services.R;
import com.priviro.services.network.RestClient;
import com.priviro.services.util.Utility;

import timber.log.Timber;

/**
 * For admins: points the app at another Priviro API server (a staging server, a developer's
 * machine) until the app restarts. Opened by a long press on the home screen's search bar.
 */
public class ChangeServerActivity extends BaseActivity {

    TextView currentServer;
    EditText serverUrl;
    Button applyButton;
    Button defaultButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_server);

        setTitle(getString(R.string.feed_server_title));
        if (!Utility.isEmpty(getSupportActionBar())) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        currentServer = (TextView) findViewById(R.id.textv_server_current);
        serverUrl = (EditText) findViewById(R.id.edit_server_url);
        applyButton = (Button) findViewById(R.id.btn_server_apply);
        defaultButton = (Button) findViewById(R.id.btn_server_default);

        showCurrentServer();
        // Starts the field at the current server, so pressing Apply without edits re-sends that
        // same URL.
        serverUrl.setText(AppSettings.BASE_URL);

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that spaces around a pasted URL do not make it fail the http/https
                // prefix check in changeServer.
                changeServer(serverUrl.getText().toString().trim());
            }
        });

        defaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String defaultUrl = getString(R.string.base_url);
                // The default is written into the field first, so any validation error from
                // changeServer appears next to the URL the user now sees.
                serverUrl.setText(defaultUrl);
                changeServer(defaultUrl);
            }
        });
    }

    private void showCurrentServer() {
        currentServer.setText(AppSettings.BASE_URL);
    }

    private void changeServer(String url) {
        if (Utility.isEmpty(url) || !URLUtil.isNetworkUrl(url)) {
            serverUrl.setError(getString(R.string.feed_server_invalid));
            return;
        }
        // Retrofit wants a base URL that ends with a slash
        if (!url.endsWith("/")) {
            // For example, a URL ending in /api becomes one ending in /api/, while one already
            // ending in a slash passes through as typed.
            url = url + "/";
        }

        Timber.d("Switching API server to " + url);
        RestClient.changeApiBaseUrl(url);
        showCurrentServer();
        Toast.makeText(this, String.format(getString(R.string.feed_server_changed), url), Toast.LENGTH_SHORT).show();
        // The screen closes only after a successful switch; invalid input keeps it open for
        // correction.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This is the up arrow enabled in onCreate, and it closes the screen just as back does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
