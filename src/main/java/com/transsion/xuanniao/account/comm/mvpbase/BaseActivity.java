/*
 * Base activity that rebuilds its base context with the default locale and themes itself before
 * the framework's onCreate. It then mirrors the locale's layout direction onto the decor view and,
 * on API 35 and above, pads the content view for system bars. A single loadingDialog field is
 * shared by the show and dismiss methods and by onDestroy. dispatchTouchEvent saves ACTION_DOWN
 * coordinates in touchDownX/touchDownY and reads them back on ACTION_MOVE to hide the keyboard
 * after a drag. On ACTION_UP it hides the keyboard when the touch lands outside the focused
 * EditText. The remaining helpers wrap resource and intent lookups so they return fallback values
 * instead of throwing.
 */
package com.transsion.xuanniao.account.comm.mvpbase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.os.ConfigurationCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.transsion.core.CoreUtil;
import com.transsion.widgetslib.dialog.OSLoadingBottomDialog;
import com.transsion.widgetslib.util.Utils;
import com.transsion.xuanniao.account.R;

import app.util.Logger;
import app.util.WindowHelper;

import java.lang.ref.WeakReference;
import java.util.IllegalFormatConversionException;
import java.util.Locale;
import java.util.UnknownFormatConversionException;

public class BaseActivity extends Activity {

    /**
     * At most one loading dialog is tracked; showing a new one dismisses the previous one first.
     */
    public Dialog loadingDialog;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, compared against later ACTION_MOVE events.
     */
    public float touchDownX, touchDownY;
    /**
     * When true, the insets listener adds the action bar height to the top padding; a subclass can
     * set it to false before insets are dispatched.
     */
    public boolean edgeToEdge = true;

    /**
     * 判断是否开启了全面屏模式
     */
    public static boolean isGestureNavigation(Context context) {
        // A lookup failure returns -1, so an unknown value reads as not gesture navigation; only
        // the value 2 counts as gesture navigation.
        int mode = getSystemIntegerResource(context, "config_navBarInteractionMode");
        return mode == 2;
    }

    public static int getSystemIntegerResource(Context context, String resName) {
        int resId = 0;
        Resources res = context.getResources();
        // Looks up the named integer in the framework's "android" package; an id of 0 means it
        // does not exist on this build.
        resId = res.getIdentifier(resName, "integer", "android");

        if (resId != 0) {
            return res.getInteger(resId);
        } else {
            Logger.log("Failed to get system resource ID. Incompatible framework version?");
        }
        // Callers cannot tell this -1 fallback apart from a real resource value of -1.
        return -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Theme setup must come before super.onCreate and any setContentView, since a theme only
        // affects views inflated after it is applied.
        setupTheme();
        super.onCreate(savedInstanceState);
        CoreUtil.init(this);
        Locale defLocale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            defLocale = LocaleList.getDefault().get(0);
        } else {
            defLocale = Locale.getDefault();
        }
        Window window = getWindow();
        Logger.log("defLocale = " + defLocale + ", window = " + window);
        if (defLocale != null && window != null) {

            // A right-to-left locale gives LAYOUT_DIRECTION_RTL; it is set directly on the decor
            // view.
            int layoutDirection = TextUtils.getLayoutDirectionFromLocale(defLocale);
            Logger.log("layoutDirection = " + layoutDirection);
            window.getDecorView().setLayoutDirection(layoutDirection);
        }

        //判断是否开启了全面屏模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            boolean gestureNavigation = isGestureNavigation(this);
            if (gestureNavigation) {
                WindowHelper.setEdgeToEdge(getWindow(), true);
            }
            // The listener runs on every insets dispatch, so padding is recomputed after rotation
            // or a system bar change.
            ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), new OnApplyWindowInsetsListener() {
                @NonNull
                @Override
                public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat windowInsets) {
                    View content = view.findViewById(android.R.id.content);
                    if (content != null) {
                        TypedValue typedValue = new TypedValue();
                        // If actionBarSize cannot be resolved, the padding is left untouched.
                        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
                            int toolbarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
                            int topInset = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
                            if (edgeToEdge) {
                                // Example: a top inset of 80px and a toolbar height of 168px give
                                // a top padding of 248px; with edgeToEdge false it stays 80px.
                                topInset += toolbarHeight;
                            }
                            // With gesture navigation the existing bottom padding is kept;
                            // otherwise the bottom system bar inset becomes the bottom padding.
                            if (gestureNavigation) {
                                content.setPadding(content.getPaddingLeft(), topInset, content.getPaddingRight(), content.getPaddingBottom());
                            } else {
                                content.setPadding(content.getPaddingLeft(), topInset, content.getPaddingRight(), windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);
                            }
                        }
                    }
                    // The insets are returned unconsumed, so child views still receive them.
                    return windowInsets;
                }
            });
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // The system locale comes from the framework's own configuration, and the default comes
        // from the process's LocaleList or Locale.
        Locale sysLocale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        Locale defLocale = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            defLocale = LocaleList.getDefault().get(0);
        } else {
            defLocale = Locale.getDefault();
        }
        Logger.log("sysLocale = " + sysLocale + ", defLocale = " + defLocale);
        // When the two differ as objects and a default exists, the base context is rebuilt around
        // the default locale; otherwise newBase is attached unchanged.
        if (sysLocale != defLocale && defLocale != null) {
            try {
                final Locale locale = defLocale;
                Locale.setDefault(locale);
                // This edits the configuration object taken from newBase's resources in place,
                // which is why it is also handed to updateConfiguration below API N.
                Configuration config = newBase.getResources().getConfiguration();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    config.setLocales(new LocaleList(locale));
                } else {
                    config.locale = locale;
                    newBase.getResources().updateConfiguration(config, newBase.getResources().getDisplayMetrics());
                }
                Context context = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    context = newBase.createConfigurationContext(config);
                } else {
                    context = newBase;
                }

                // The wrapper copies the locale configuration over any override applied later with
                // setTo, so a later override cannot bring back another locale.
                super.attachBaseContext(new ContextThemeWrapper(context, R.style.Theme_AppCompat_Empty) {
                    @Override
                    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
                        overrideConfiguration.setTo(config);
                        super.applyOverrideConfiguration(overrideConfiguration);
                    }
                });
            } catch (Exception e) {
                // Any failure still attaches a base context, using newBase unchanged.
                super.attachBaseContext(newBase);
            }
        } else {
            super.attachBaseContext(newBase);
        }
    }

    public void setupTheme() {
        try {
            if (getResources().getBoolean(R.bool.sdk_theme_is_dynamic)) {
                Utils.setAppTheme(this, R.style.XNAppTheme, R.style.XNAppTheme_xos, R.style.XNAppTheme);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // ANDing with the inverted flag clears only the light-navigation-bar bit: a
                // visibility of 0x2010 becomes 0x2000.
                int flag = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                flag = ~flag & getWindow().getDecorView().getSystemUiVisibility();
                getWindow().getDecorView().setSystemUiVisibility(flag);
            }
        } catch (Exception e) {
            Logger.log(Log.getStackTraceString(e));
        }
    }

    public void showToast(String message) {
        // Uses the application context and shows the toast centred for the long duration.
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

    }

    public void showLoadingDialog(String msg) {
        // No dialog is created once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();

        }
        try {
            final WeakReference<Activity> reference = new WeakReference<>(this);
            if (reference.get() == null) {
                return;
            }
            // Creation or show failures are only logged; loadingDialog then keeps whatever value
            // it had reached.
            OSLoadingBottomDialog dialog = new OSLoadingBottomDialog(reference.get());
            dialog.setMessage(msg);
            loadingDialog = dialog.create();
            loadingDialog.show();
        } catch (Exception exception) {
            Logger.log(Log.getStackTraceString(exception));
        }
    }


    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();

        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On ACTION_UP the keyboard is hidden and focus cleared only when the focused view is an
        // EditText and the touch lies outside it.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            View view = getCurrentFocus();
            if (isTouchOutsideEditText(view, event)) {
                if (view != null) {
                    hideKeyboard(view.getWindowToken());
                    view.clearFocus();
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getRawX();
            touchDownY = event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Example: a down at (100, 200) and a move to (160, 210) give dx = 60, which is over
            // 50px, so the keyboard is hidden.
            if (Math.abs(event.getRawX() - touchDownX) > 50 ||
                    Math.abs(event.getRawY() - touchDownY) > 50) {
                View view = getCurrentFocus();
                if (view != null) {
                    hideKeyboard(view.getWindowToken());
                    view.clearFocus();
                }
            }
        }
        // The event is always passed on; none of the branches consume it.
        return super.dispatchTouchEvent(event);
    }


    /**
     * Compares the view's position in the window with the event's x/y. The inequalities are
     * strict, so a touch exactly on an edge counts as outside. Null and non-EditText views give
     * false, so focus on other views never triggers hiding.
     */
    public boolean isTouchOutsideEditText(View view, MotionEvent event) {
        if (view instanceof EditText) {
            int[] coords = {0, 0};
            view.getLocationInWindow(coords);
            int left = coords[0];
            int up = coords[1];
            int bottom = up + view.getHeight();
            int right = left + view.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > up && event.getY() < bottom);
        }
        return false;
    }

    /**
     * The same bounds test with no EditText restriction; a null view gives false.
     */
    public boolean isTouchInsideView(View view, MotionEvent event) {
        if (view == null) {
            return false;
        }
        int[] coords = {0, 0};
        view.getLocationInWindow(coords);
        int left = coords[0];
        int up = coords[1];
        int bottom = up + view.getHeight();
        int right = left + view.getWidth();
        return (event.getX() > left && event.getX() < right
                && event.getY() > up && event.getY() < bottom);
    }

    public void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves a keyboard that was shown with a forced request open.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    @Override
    public void onDestroy() {
        // Dismissing and clearing the field after super.onDestroy ensures the finished activity no
        // longer holds its dialog.
        super.onDestroy();
        dismissLoadingDialog();
        loadingDialog = null;

    }

    public final String getStringSafe(int resId, Object... formatArgs) {
        // A resId of -1 gives an empty string; only the two format exceptions are caught, so
        // others, such as a missing resource, still propagate.
        if (resId == -1)
            return "";
        String string = "";
        try {
            string = getString(resId, formatArgs);
        } catch (IllegalFormatConversionException e) {
            e.printStackTrace();
        } catch (UnknownFormatConversionException e) {
            e.printStackTrace();
        }
        return string;
    }

    public boolean getBooleanExtraSafe(String key) {
        boolean flag = false;
        try {
            // A missing key or any exception gives false.
            flag = getIntent().getBooleanExtra(key, false);
        } catch (Exception exception) {
        }
        return flag;
    }

    public String getStringExtraSafe(String key) {
        String result = "";
        try {
            // An empty string is returned only if the lookup throws; a missing key still gives
            // null from getStringExtra.
            result = getIntent().getStringExtra(key);
        } catch (Exception exception) {
        }
        return result;
    }

    /**
     * 判断键盘显示完毕
     */
    public boolean isKeyboardShowing() {
        Rect r = new Rect();
        View contentView = getWindow().getDecorView();
        contentView.getWindowVisibleDisplayFrame(r);
        int h = contentView.getHeight();
        // Example: a decor height of 2400 with a visible frame of 1500 gives 0.625, so the
        // keyboard counts as showing; a frame of 2300 gives 0.958, so it does not. A zero height
        // gives Infinity or NaN, and both compare false.
        double p = (r.bottom - r.top) / (double) h;
        return p < 0.7;
    }
}
