/*
 * Shows one string from the launching intent as plain text on a white screen. The text sits inside
 * a scroll view within a vertical layout, so text of any length can be read by scrolling.
 */
package master.ds.app.activities;

import util.StringDecoder;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import base.BaseActivity;

public class ExceptionActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The decor view is painted white so that the window area around the wrap-content layout
        // also appears white.
        View contentView = getWindow().getDecorView();
        contentView.setBackgroundColor(Color.WHITE);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(params);
        setContentView(layout);

        ScrollView scrollView = new ScrollView(this);
        TextView textView = new TextView(this);
        // Wrapping the text view in a scroll view lets long text scroll rather than be cut off.
        scrollView.addView(textView);
        layout.addView(scrollView);

        // When the intent has no such extra, getStringExtra returns null and the text view shows
        // nothing.
        textView.setText(getIntent().getStringExtra(StringDecoder.decode("", "")));
    }
}
