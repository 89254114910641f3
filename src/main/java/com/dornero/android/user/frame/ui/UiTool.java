/*
 * Builds the login views in code, each from a skynet/user string or drawable fetched through the
 * UserPlugin, which also supplies the screen density that dp() scales by. Each call returns a new
 * view for the caller to place in its own layout. Button backgrounds are selectors that
 * NetworkUtils builds from a pair of drawables.
 */
package com.dornero.android.user.frame.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornero.android.user.frame.UserPlugin;
import com.s1.lib.utils.NetworkUtils;

/**
 * Builds the login views in code from the skynet/user strings and drawables. Each view made from a
 * string key carries that key as its tag.
 */
public class UiTool {
    private final Context context;
    private final UserPlugin plugin;

    public UiTool(Context context, UserPlugin plugin) {
        this.context = context;
        this.plugin = plugin;
    }

    /**
     * Converts dp to pixels by the plugin's density. Adding 0.5 before the int cast rounds
     * positive values to the nearest pixel: 15 dp at density 1.5 is 22.5, plus 0.5 gives 23.
     */
    public int dp(int value) {
        return (int) (value * plugin.getDensity() + 0.5f);
    }

    /** The header: the back button and the title on the top bar image. */
    public LinearLayout createTitleBar(String titleKey, View.OnClickListener onBack) {
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackground(plugin.getDrawable("dgc_bg_top.png"));
        ImageButton back = new ImageButton(context);
        // Unlike the other views here, which are tagged with their string key, this button is
        // tagged with the fixed word "back".
        back.setTag("back");
        back.setBackground(NetworkUtils.createSelector(plugin.getDrawable("dgc_back.png"),
                plugin.getDrawable("dgc_back_action.png")));
        back.setOnClickListener(onBack);
        // A fixed 40 dp square, so the button does not take its size from its background images.
        bar.addView(back, new LinearLayout.LayoutParams(dp(40), dp(40)));
        TextView title = new TextView(context);
        title.setText(plugin.getString(titleKey));
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        // A width of 0 with weight 1 gives the title all the space left after the back button. Its
        // centred text therefore sits in that remaining part, not in the middle of the whole bar.
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return bar;
    }

    public EditText createEditText(String hintKey, boolean password) {
        EditText edit = new EditText(context);
        // The tag is the hint's key, not its looked-up text.
        edit.setTag(hintKey);
        edit.setHint(plugin.getString(hintKey));
        edit.setSingleLine(true);
        // The password variation masks typed characters. Without it the field takes plain
        // single-line text.
        edit.setInputType(password ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT);
        return edit;
    }

    /** A blue button with the text of the string key. */
    public Button createButton(String textKey, View.OnClickListener onClick) {
        Button button = new Button(context);
        button.setTag(textKey);
        button.setText(plugin.getString(textKey));
        button.setTextColor(Color.WHITE);
        button.setBackground(NetworkUtils.createSelector(plugin.getDrawable("dgc_button_blue.png"),
                plugin.getDrawable("dgc_button_blue_action.png")));
        button.setOnClickListener(onClick);
        return button;
    }
}
