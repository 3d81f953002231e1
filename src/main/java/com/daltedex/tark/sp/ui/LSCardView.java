/*
 * Displays one promotional card (title, description, banner image and call-to-action) whose
 * content and behaviour come from a CardWrapper. Callers set the wrapper, then call bind, which
 * fills the views and installs a click handler that passes the click to the wrapper. bind also
 * reports an impression once per view until a click resets it. The banner is released through the
 * wrapper when the view leaves the window.
 */
package com.daltedex.tark.sp.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltedex.tark.sp.R;
import com.daltedex.tark.sp.SPActivity;
import com.daltedex.tark.sp.wrapper.CardWrapper;

public class LSCardView extends FrameLayout{

    private static final String TAG = LSCardView.class.getSimpleName();
    private TextView title;
    private TextView description;
    private ImageView banner;
    private TextView cta;
    private Context context;
    private CardWrapper cardWrapper;
    /**
     * Set once the wrapper has been told of an impression; cleared on click so the next bind
     * reports again.
     */
    private boolean impressionReported = false;

    public LSCardView(Context context) {
        super(context);
        init(context);
    }

    public LSCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LSCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.layout_ls_card, this);
        this.context = context;
        title = findViewById(R.id.title);
        description = findViewById(R.id.description);
        banner = findViewById(R.id.banner);
        cta = findViewById(R.id.cta);
        impressionReported = false;
    }

    public void setTitle(CharSequence content) {
        title.setText(content);
    }

    public void setDescription(CharSequence content) {
        description.setText(content);
    }

    public void setImageBanner(Drawable drawable) {
        banner.setImageDrawable(drawable);
    }

    public void setCtaContent(CharSequence content) {
        cta.setText(content);
    }

    public void setCtaBackground(Drawable background) {
        cta.setBackgroundDrawable(background);
    }

    public void setCardWrapper(CardWrapper wrapper) {
        this.cardWrapper = wrapper;
    }

    public void bind() {

        // Does nothing until setCardWrapper has supplied a wrapper.
        if (cardWrapper == null) {
            return;
        }

        // Content below is filled even when shouldShow hides the view.
        if (! cardWrapper.shouldShow()) {
            setVisibility(View.GONE);
        }else {
            setVisibility(View.VISIBLE);
        }

        final String titleStr = cardWrapper.getTitle(context);
        final String descriptionStr = cardWrapper.getDescription(context);
        final String ctaStr = cardWrapper.getCtaText(context);
        setTitle(titleStr);
        setDescription(descriptionStr);
        setCtaContent(ctaStr);
        final Drawable drawable = cardWrapper.getBannerDrawable(context);
        // Uses a ready drawable when the wrapper has one; otherwise it lets the wrapper load into
        // the banner ImageView.
        if (drawable != null) {
            setImageBanner(drawable);
        } else {
            cardWrapper.loadBanner(banner);
        }
        final Drawable background = cardWrapper.getCtaBackground(context);
        setCtaBackground(background);
        // Each bind replaces the previous click listener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetImpression();
                if (cardWrapper != null) {
                    // A true result finishes the host only when the context is an SPActivity;
                    // false sets the shared pending flag instead.
                    final boolean finished = cardWrapper.onClick(context, new Intent());
                    if (finished) {
                        if (context instanceof SPActivity) {
                            ((SPActivity) context).finish();
                        }
                    } else {
                        SPActivity.actionPending = true;
                    }
                }
            }
        });
        if (!impressionReported) {
            impressionReported = true;
            cardWrapper.onImpression(context);
        }
    }

    private void resetImpression() {
        impressionReported = false;
    }

    /**
     * The banner width is screen width minus two margins, with height at 1.69:1, plus 112 dp for
     * text. For example, 1032 px wide gives about 611 px plus 112 dp (336 px at density 3), about
     * 947 px.
     */
    public float getCardViewHeight() {
        float dp = 112;
        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        final int deviceWidth = displayMetrics.widthPixels;
        final float media = deviceWidth - getResources().getDimensionPixelSize(R.dimen
                .ls_adview_horizontal_margin) * 2;
        final float height = media / 1.69f;
        final float contentHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return height + contentHeight;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Lets the wrapper release whatever it loaded into the banner view.
        if (cardWrapper != null) {
            cardWrapper.releaseBanner(banner);
        }
    }
}
