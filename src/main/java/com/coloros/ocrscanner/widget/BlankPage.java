/*
 * Shows an empty or no-network state inside a RelativeLayout: a message, a Lottie animation, an
 * optional login button and an optional settings link. onFinishInflate binds the children and
 * registers this view as their click listener, so callers must use the view only after inflation.
 * updateNetworkState and showMessage both go through showState, which picks the text, animation
 * asset and visibilities. onClick then routes taps to network login, the wireless settings screen
 * or the refresh listener.
 */
package com.coloros.ocrscanner.widget;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.coloros.ocrscanner.R;
import com.coloros.ocrscanner.utils.ConnectivityUtils;
import com.coloros.ocrscanner.utils.LogUtils;
import com.garberex.appcompat.darkmode.b_2;
import com.heytap.addon.util.d_2;

/**
 * custom view when items is empty or no network
 **/
public class BlankPage extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "BlankPage";

    /**
     * The animation is kept at zero alpha while showState swaps its asset, then restored to full
     * alpha.
     */
    private static final float ALPHA_VISIBLE = 1.0f;
    private static final float ALPHA_HIDDEN = 0.0f;

    private LottieAnimationView animationView;
    private TextView messageView;
    private TextView settingsLinkView;
    private Button loginButton;
    private OnRefreshListener refreshListener;

    public BlankPage(Context context) {
        super(context);
    }

    public BlankPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Binds the child views once the layout has been inflated.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        messageView = (TextView) findViewById(R.id.tv_msg);
        animationView = (LottieAnimationView) findViewById(R.id.iv_icon);
        settingsLinkView = (TextView) findViewById(R.id.content_tv2);
        settingsLinkView.setOnClickListener(this);
        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        // The page itself is also a listener, so taps outside the button and the link reach the
        // refresh branch of onClick, but only while the page is clickable.
        setOnClickListener(this);
    }

    /**
     * the method is called to determine the size requirements
     * for this view and all of its children
     *
     * @param widthSpec  horizontal space requirements
     * @param heightSpec vertical space requirements
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
    }

    /**
     * Resets the link to GONE, sets the message and then picks one of four assets from isAnimalImg
     * and b_2.b. For example, isAnimalImg false with b_2.b true loads networkconnectiondark.json.
     */
    private void showState(int resId, boolean showLogin, boolean enableAnim, boolean isAnimalImg) {
        if (settingsLinkView != null) {
            settingsLinkView.setVisibility(GONE);
        }
        if (messageView != null) {
            messageView.setVisibility(VISIBLE);
            messageView.setText(resId);
        }
        animationView.setAlpha(ALPHA_HIDDEN);
        // This call also starts or stops animationView, whatever view is passed. The later call
        // for animationView therefore decides the final animation state: with showLogin true and
        // enableAnim false, the animation starts here and is cancelled and hidden below.
        updateViewVisibility(loginButton, showLogin);
        if (isAnimalImg) {
            if (b_2.b(getContext())) {
                this.animationView.setAnimation("nosearchresultdark.json");
            } else {
                this.animationView.setAnimation("nosearchresultlight.json");
            }
        } else {
            if (b_2.b(getContext())) {
                this.animationView.setAnimation("networkconnectiondark.json");
            } else {
                this.animationView.setAnimation("networkconnectionlight.json");
            }
        }
        animationView.setAlpha(ALPHA_VISIBLE);
        // Stops any playback left from the previous asset, so the animation runs again only if
        // enableAnim restarts it.
        animationView.cancelAnimation();
        updateViewVisibility(this.animationView, enableAnim);
    }

    /**
     * showState hides the link again on every state change.
     */
    private void showSettingsLink() {
        if (settingsLinkView != null) {
            settingsLinkView.setVisibility(VISIBLE);
        }
    }

    /**
     * update view visibility and start or stop the animation accordingly
     *
     * @param view        view to be updated
     * @param shouldShow  true to set visibility to VISIBLE, false to GONE
     */
    private void updateViewVisibility(View view, boolean shouldShow) {
        // Always plays or cancels animationView itself, even when view is the login button.
        if (shouldShow) {
            this.animationView.playAnimation();
            view.setVisibility(View.VISIBLE);
        } else {
            if (this.animationView.isAnimating()) {
                animationView.cancelAnimation();
            }
            view.setVisibility(View.GONE);
        }
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Shows only text, with no login button and no animation, so the network asset loaded by
     * showState stays hidden.
     */
    public void setMessage(int resId) {
        showMessage(resId, false, false);
    }

    public void showMessage(int resId, boolean showLogin, boolean enableAnim) {
        showState(resId, showLogin, enableAnim, false);
    }

    /**
     * Only the d_2.a branch uses wlanRes, is non-clickable and uses the no-search-result asset.
     * The other branches make the page clickable so a tap triggers a refresh. A status matching
     * none of the constants leaves the view unchanged.
     */
    public void updateNetworkState(int networkStatus, int wlanRes) {
        if (d_2.a == networkStatus) {
            setClickable(false);
            showState(wlanRes, false, true, true);
        } else if (d_2.b == networkStatus) {
            setClickable(true);
            showMessage(R.string.net_airplane_mode_on, false, false);
        } else if (d_2.c == networkStatus) {
            setClickable(true);
            showMessage(R.string.net_mobile_and_wlan_not_connect, false, false);
        } else if (d_2.d == networkStatus) {
            setClickable(true);
            showMessage(R.string.net_wlan_need_login, true, false);
        } else if (d_2.e == networkStatus) {
            setClickable(true);
            showMessage(R.string.no_network, false, true);
            // Must come after showMessage, because showState hides the link on each call.
            showSettingsLink();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            ConnectivityUtils.startNetworkLogin(getContext());
        } else if (v.getId() == R.id.content_tv2) {
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            // A failure to open the settings screen, such as no activity handling the intent, is
            // logged instead of being thrown from the click.
            try {
                getContext().startActivity(intent);
            } catch (Exception e) {
                LogUtils.error(TAG, "click start setting error", e);
            }
        } else {
            // Without a listener, the tap is ignored.
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        }
    }
}
