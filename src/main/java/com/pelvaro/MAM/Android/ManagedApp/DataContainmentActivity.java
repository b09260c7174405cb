package com.pelvaro.MAM.Android.ManagedApp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * The dialog screen that tells the user a feature is blocked by policy. While it shows, or once
 * the user chose not to see it again, no further notification or dialog is raised.
 */
public class DataContainmentActivity extends Activity {

    private static boolean showing;
    private static boolean dontAskAgain;

    /** True while this screen shows or after the user chose "do not show again". */
    public static boolean isShownOrSilenced() {
        return showing || dontAskAgain;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showing = true;
        setTitle(RHelper.CITRIX_MAM_FeatureAppRestrictionsDialogTitle());
        setContentView(RHelper.ctxmam_datacontainment());
        ((TextView) findViewById(RHelper.ctxmam_textView1())).setText(getIntent().getStringExtra("contentText"));
        findViewById(RHelper.ctxmam_button1()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dontAskAgain = ((CheckBox) findViewById(RHelper.ctxmam_dontaskagain_checkBox())).isChecked();
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        showing = false;
        super.onDestroy();
    }
}
