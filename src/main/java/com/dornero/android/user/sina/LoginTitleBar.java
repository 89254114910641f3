/*
 * Builds a title bar for the login screens, with a background image sized to the screen density, a
 * back image on the left, a centred title and a button on the right. Images and strings come from
 * either a ResourceManager or a UserInterface, whichever the constructor received, and buildLayout
 * prefers the ResourceManager when it is set. The public static fields hold the sizes, colours and
 * texts read during building, so changing them affects only bars built afterwards. After
 * construction, callers set the title, the listeners and the visibility through the public
 * methods.
 */
package com.dornero.android.user.sina;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.s1.lib.internal.ResourceManager;
import com.s1.lib.plugin.leisure.interfaces.UserInterface;
import com.s1.lib.utils.NetworkUtils;

public final class LoginTitleBar extends RelativeLayout
{

    /**
     * Density that the bitmap images are drawn for, matching the 1.5 used in the scaling code
     * below.
     */
    public static final float DESIGN_DENSITY = 1.5F;
    /**
     * Asset name of the background, looked up through whichever resource source is set.
     */
    public static String backgroundImage = "dgc_bg_top.png";
    /**
     * Text sizes go to TextView.setTextSize(float), so they are in scaled pixels.
     */
    public static int buttonTextSize = 15;
    public static int titleTextSize = 20;
    public static String buttonTextColor = "#FFFFFF";
    /**
     * Margins and paddings are in dp and are converted as dp * density + 0.5, then truncated to
     * int.
     */
    public static int buttonRightMargin = 8;
    public static int backMarginLeft = 10;
    public static int horizontalGap = 15;
    public static int buttonVerticalPadding = 5;
    public static int buttonHorizontalPadding = 8;
    public static String defaultTitle = "";
    /**
     * Empty by default, so the button shows no text unless this is set before a bar is built.
     */
    public static String buttonText = "";
    /**
     * These flags are read only inside buildLayout, and both constructors set them to false first,
     * so each bar starts with both views visible.
     */
    private boolean backHidden;
    private boolean buttonHidden;
    private ImageView backImage;
    private TextView titleView;
    private Button loginButton;
    private Context context;
    /**
     * Id the bar gives itself in buildLayout; the dialog in SinaPlugin uses the same value and
     * places its scroll view below it.
     */
    public static final int TITLE_ID = 10010;
    /**
     * Read once in the constructor; the scaling branches in buildLayout and scaleForDensity
     * compare against it.
     */
    protected float density;
    /**
     * Holds whichever resource provider the constructor was given; the other field stays null.
     */
    ResourceSource resourceSource;

    private LoginTitleBar(Context context, ResourceManager resourcemanager)
    {
        super(context);
        backHidden = false;
        buttonHidden = false;
        this.context = null;
        resourceSource = new ResourceSource();
        // density must be set before buildLayout runs, because buildLayout uses it to choose how
        // to scale each image.
        density = context.getResources().getDisplayMetrics().density;
        this.context = context;
        resourceSource.internalSource = resourcemanager;
        buildLayout(context, resourceSource);
    }
    
    /**
     * Resources come from the user plugin, so internalSource stays null and every lookup goes to
     * userInterface.
     */
    public LoginTitleBar(Context context, UserInterface userInterface)
    {
        super(context);
      backHidden = false;
      buttonHidden = false;
      this.context = null;
      resourceSource = new ResourceSource();
      density = context.getResources().getDisplayMetrics().density;
      this.context = context;
      resourceSource.userInterface = userInterface;
      buildLayout(context, resourceSource);    	
    }
    
    private int dpToPixels(float dp) {
        return (int) (dp * this.context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * At density 1.5 or above the drawable is returned as is. Below that, the bitmap is scaled by
     * 1/density on each axis: at density 1.0 the size is unchanged, and at 0.75 a 100x40 image
     * becomes about 133x53. The drawable must be a BitmapDrawable, or the cast fails.
     */
    private Drawable scaleForDensity(Drawable drawable)
    {
    	
        if(density >= 1.5F) {
            return drawable;
        }else 
        {
            float width = drawable.getIntrinsicWidth();
            float height = drawable.getIntrinsicHeight();
            float scaledWidth = width / density;
            float scaledHeight = height / density;
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            matrix.postScale(scaledWidth / width, scaledHeight / height);
            Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
            Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, (int)width, (int)height, matrix, true);
            return new BitmapDrawable(getResources(), bitmap1);
        }
    }
    
    /**
     * Returns a new BitmapDrawable stretched to width by height pixels. buildLayout passes half
     * the intrinsic size times density, so a 60x60 back image at density 1.5 becomes 45x45.
     */
    private Drawable scaleDrawable(Drawable drawable, float width, float height) {
        float sx = width / drawable.getIntrinsicWidth(); 
        float sy = height / drawable.getIntrinsicHeight();
        Matrix m = new Matrix();
        m.postScale(sx, sy);
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), m, true);
        drawable = new BitmapDrawable(getResources(), bitmap1);
        return drawable;
    }

    private RelativeLayout buildLayout(Context context, ResourceSource source)
    {
    	// The fixed id lets sibling views in a parent RelativeLayout be placed below the bar.
    	setId(TITLE_ID);

        String dgc_bg_top = backgroundImage;
        Drawable backgroundDrawable=null;
        if(source.internalSource != null) {
        	backgroundDrawable = source.internalSource.getDrawable(dgc_bg_top);
        }
        else{
        	backgroundDrawable = source.userInterface.getDrawable(dgc_bg_top);
        }
        setBackgroundDrawable(scaleForDensity(backgroundDrawable));
        // The height is the image's intrinsic height divided by the 1.5 design density, then
        // converted to pixels: a 72-pixel image at density 2.0 gives 72/1.5*2+0.5 = 96.5, which
        // truncates to 96. A width of -1 is MATCH_PARENT.
        android.widget.RelativeLayout.LayoutParams layoutparams = new android.widget.RelativeLayout.LayoutParams(-1, (int)((float)backgroundDrawable.getIntrinsicHeight() / 1.5 * this.context.getResources().getDisplayMetrics().density + 0.5));
        setLayoutParams(layoutparams);
        backImage = new ImageView(context);
        // 8 is View.GONE and 0 is View.VISIBLE.
        if(backHidden)
            backImage.setVisibility(8);
        else
            backImage.setVisibility(0);
        Drawable backDrawable;
        if(source.internalSource != null) backDrawable = source.internalSource.getDrawable("dgc_back.png");
        else backDrawable = source.userInterface.getDrawable("dgc_back.png");
        Drawable backDrawable2;
        if(source.internalSource != null) backDrawable2 = source.internalSource.getDrawable("dgc_back_action.png");
        else backDrawable2 = source.userInterface.getDrawable("dgc_back_action.png");


        // Below density 2.0, the normal and action back images are sized to half their intrinsic
        // size times density. At 2.0 and above, scaleForDensity returns them unscaled.
        if(density < 2.0F) {
        	backImage.setBackgroundDrawable(NetworkUtils.createSelector(scaleDrawable(backDrawable, (backDrawable.getIntrinsicWidth() / 2F) * density, (backDrawable.getIntrinsicHeight() / 2F) * density),
            			scaleDrawable(backDrawable2, (backDrawable2.getIntrinsicWidth() / 2F) * density, (backDrawable2.getIntrinsicHeight() / 2F) * density)));
        } else {
        	backImage.setBackgroundDrawable(NetworkUtils.createSelector(scaleForDensity(backDrawable), scaleForDensity(backDrawable2)));
        }

        android.widget.RelativeLayout.LayoutParams layoutparams1 = new android.widget.RelativeLayout.LayoutParams(-2, -2);
        // backMarginLeft of 10 dp at density 2.0 gives 20.5, which truncates to a 20-pixel left
        // margin.
        layoutparams1.setMargins((int)(backMarginLeft * this.context.getResources().getDisplayMetrics().density + 0.5F), 0, 0, 0);
        // 9 is ALIGN_PARENT_LEFT and 15 is CENTER_VERTICAL.
        layoutparams1.addRule(9);
        layoutparams1.addRule(15);
        addView(backImage, layoutparams1);
        titleView = new TextView(context);
        // 17 is Gravity.CENTER, and -1 is opaque white.
        titleView.setGravity(17);
        titleView.setTextColor(-1);
        titleView.setTextSize(titleTextSize);
        String title = source.internalSource != null ? source.internalSource.getString("chat_title_login") : source.userInterface.getString("chat_title_login");
        titleView.setText(title);
        android.widget.RelativeLayout.LayoutParams layoutparams2 = new android.widget.RelativeLayout.LayoutParams(-2, -2);
        // 13 is CENTER_IN_PARENT.
        layoutparams2.addRule(13);
        layoutparams2.addRule(15);
        Button button;
        Drawable btnDrawable;
        Drawable btnDrawable2;
        Drawable btnDrawable3;
        addView(titleView, layoutparams2);
        button = new Button(context);
        loginButton = button;
        // Kept in loginButton so that the setters and hideLoginButton can reach the button later.
        if(buttonHidden)
            button.setVisibility(8);
        else
            button.setVisibility(0);
        button.setTextSize(buttonTextSize);
        button.setTextColor(Color.parseColor(buttonTextColor));
        button.setText(buttonText);
        if(source.internalSource != null) btnDrawable = source.internalSource.getDrawable("dgc_button_blue.9.png");
        else btnDrawable = source.userInterface.getDrawable("dgc_button_blue.9.png");
        
        if(source.internalSource != null) btnDrawable2 = source.internalSource.getDrawable("dgc_button_blue_action.9.png");
        else btnDrawable2 = source.userInterface.getDrawable("dgc_button_blue_action.9.png");
        
        if(source.internalSource != null) btnDrawable3 = source.internalSource.getDrawable("dgc_button_blue_disable.9.png");
        else btnDrawable3 = source.userInterface.getDrawable("dgc_button_blue_disable.9.png");

        // Three images are passed: the normal, action and disabled looks.
        button.setBackgroundDrawable(NetworkUtils.createSelector(btnDrawable, btnDrawable2, btnDrawable3));
        button.setGravity(17);
        // Below density 1.5 the button gets no vertical padding. At 1.5 and above it gets
        // buttonVerticalPadding on top and bottom; for example, 5 dp at density 2.0 is 10 pixels.
        if(density < 1.5F) {
            button.setPadding((int)(buttonHorizontalPadding * this.context.getResources().getDisplayMetrics().density + 0.5F), 0, (int)(buttonHorizontalPadding * this.context.getResources().getDisplayMetrics().density + 0.5F), 0);
        } else
            button.setPadding((int)(buttonHorizontalPadding * this.context.getResources().getDisplayMetrics().density + 0.5F), (int)(buttonVerticalPadding * this.context.getResources().getDisplayMetrics().density + 0.5F), (int)(buttonHorizontalPadding * this.context.getResources().getDisplayMetrics().density + 0.5F), (int)(buttonVerticalPadding * this.context.getResources().getDisplayMetrics().density + 0.5F));
        android.widget.RelativeLayout.LayoutParams layoutparams3 = new android.widget.RelativeLayout.LayoutParams(-2, -2);
        // buttonRightMargin of 8 dp at density 1.5 gives 12.5, which truncates to 12 pixels.
        layoutparams3.setMargins(0, 0, (int)(buttonRightMargin * this.context.getResources().getDisplayMetrics().density + 0.5F), 0);
        // 11 is ALIGN_PARENT_RIGHT.
        layoutparams3.addRule(11);
        layoutparams3.addRule(15);
        addView(button, layoutparams3);
        // Returns the bar itself; the constructors ignore the result.
        return this;
    }

    private static void emptyHook() 
    {
        // no op
    }
    
    private int pxToDp(float px)
    {
    	return (int)(px / 1.5 * this.context.getResources().getDisplayMetrics().density + 0.5);
    }

    private ImageView getBackImage()
    {
        return backImage;
    }

    private void setBackImage(ImageView image)
    {
        backImage = image;
    }

    private Button getLoginButton()
    {
        return loginButton;
    }

    private void setLoginButton(Button button)
    {
        loginButton = button;
    }

    /**
     * A null listener is ignored, so any listener set earlier stays in place.
     */
    public final void setBackClickListener(android.view.View.OnClickListener listener)
    {
        if(listener != null) 
        {
            backImage.setOnClickListener(listener);
        }
    }

    private void setButtonClickListener(android.view.View.OnClickListener listener)
    {
        if(listener != null)
        {
            loginButton.setOnClickListener(listener);
        }
    }
    
    public final void setTitle(String title)
    {
        titleView.setText(title);
    }

    private void setButtonText(String s)
    {
        loginButton.setText(s);
    }

    /**
     * Clears backHidden and shows the back image directly, because the flag is only read during
     * buildLayout, which has already run.
     */
    public final void showBackButton(boolean visible)
    {
        backHidden = false;
        backImage.setVisibility(0);
    }

    /**
     * Sets buttonHidden and makes the button GONE, which removes it from the layout as well as
     * from view.
     */
    public final void hideLoginButton(boolean hidden)
    {
        buttonHidden = true;
        loginButton.setVisibility(8);
    }

    /**
     * Routes text and drawable lookups to the ResourceManager when one is set, and otherwise to
     * the UserInterface; buildLayout makes the same choice inline.
     */
    final class ResourceSource 
    {
    	UserInterface userInterface;
        ResourceManager internalSource;
        
        public final String getText(String key) 
        {
            if(internalSource != null) 
                return internalSource.getString(key);
            else 
            	return userInterface.getString(key);
        }

        public final Drawable getDrawable(String s) {
            if(internalSource != null) 
            	return internalSource.getDrawable(s);
            else 
            	return userInterface.getDrawable(s);
        }

    }

}
