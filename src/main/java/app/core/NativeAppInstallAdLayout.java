/*
 * Builds a native app-install ad card in code and fills it from a loaded ad. buildLayout creates
 * the inherited adView as a NativeAppInstallAdView holding one white RelativeLayout, in which the
 * label, icon, headline, rating, body, media view and call-to-action button are placed by rules
 * that point at each other's ids. The child views are kept in fields, and bindAd reads them, so
 * buildLayout must run first or bindAd fails on null views. bindAd registers those fields as the
 * ad's asset views, copies the ad's texts, icon and rating into them, and then attaches the ad.
 */
package app.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

public class NativeAppInstallAdLayout extends BaseNativeAdView {
    private static final String TAG = NativeAppInstallAdLayout.class.getSimpleName();
    /**
     * Ids for the child views, set with setId so that RELATIVE_OF and BELOW rules can name a
     * sibling. They must differ from one another inside this layout.
     */
    private final int adLabelId = 9990;
    private final int iconId = 9991;
    private final int headlineId = 9992;
    private final int bodyId = 9993;
    private final int ratingId = 9994;
    private final int ctaId = 9995;
    private final int unusedId = 9996;
    private final int mediaId = 9997;
    /**
     * The views below are created in buildLayout and read again in bindAd.
     */
    private ImageView iconView;
    private TextView headlineView;
    private TextView bodyView;
    private RatingBar starRatingBar;
    private MediaView mediaView;
    private Button callToActionButton;



    public NativeAppInstallAdLayout(Context context) {
        super(context);
    }

    @Override
    protected void buildLayout() {

        // Created as the app-install subtype because bindAd casts adView to NativeAppInstallAdView
        // for every asset call.
        adView = new NativeAppInstallAdView(context);
        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup
                .LayoutParams.WRAP_CONTENT));

        RelativeLayout relativeLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams relativeParam = new LinearLayout.LayoutParams(ViewGroup
                .LayoutParams.MATCH_PARENT,
                ViewGroup
                        .LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(relativeParam);
        relativeLayout.setGravity(Gravity.CENTER);
        relativeLayout.setBackgroundColor(Color.WHITE);
        // The card keeps a height of at least 50 dp even when its text is short.
        relativeLayout.setMinimumHeight(DpUtil.dpToPx(50, context));



        // The 6 dp padding on all sides also sets the room that the button's negative margins
        // reach into further down.
        int padding = DpUtil.dpToPx(6, context);
        relativeLayout.setPadding(padding, padding,padding, padding);

        TextView adLabelView = new TextView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup
                .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP);
        // Each dp value in this method goes through the same step: applyDimension multiplies it by
        // the display density and Math.ceil rounds it up, with 0 px when context is null. For
        // example, 4 dp at a density of 2.625 gives 10.5, which becomes 11 px.
        layoutParams.rightMargin = context != null ? (int) Math.ceil(TypedValue.applyDimension
                (TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics())) : 0;
        // The id lets the icon be placed to the right of this label.
        adLabelView.setId(adLabelId);

        adLabelView.setTextSize(11f);
        adLabelView.setText("Ad");

        adLabelView.setTextColor(Color.WHITE);
        // Zero dp always converts to 0 px, so the label's only padding is the 3 dp on its left and
        // right.
        int adLabelPaddingVertical = context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue
                .COMPLEX_UNIT_DIP, 0, context.getResources().getDisplayMetrics())) : 0;
        int adLabelPaddingHorizontal = context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue
                .COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics())) : 0;
        adLabelView.setPadding(adLabelPaddingHorizontal, adLabelPaddingVertical, adLabelPaddingHorizontal,adLabelPaddingVertical);
        // The background colour is fixed to orange, and the third argument is 4 dp converted in
        // the same way as above.
        ViewStyler.applyBackground(adLabelView, Color.parseColor("#ffb025"), context != null ?
                (int) Math.ceil(TypedValue
                .applyDimension(TypedValue
                .COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics())) : 0);
        relativeLayout.addView(adLabelView, layoutParams);


        iconView = new ImageView(context);
        // The icon is held at a fixed 40 by 40 dp square whatever size its drawable is.
        RelativeLayout.LayoutParams layoutParamsIcon = new RelativeLayout.LayoutParams(DpUtil.dpToPx(40,
                context), DpUtil.dpToPx(40,context));
        layoutParamsIcon.addRule(RelativeLayout.RIGHT_OF, adLabelId);
        iconView.setAdjustViewBounds(true);
        iconView.setId(iconId);
        relativeLayout.addView(iconView, layoutParamsIcon);

        headlineView = new TextView(context);
        RelativeLayout.LayoutParams layoutParamsHeadline = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The headline sits to the right of the icon, and its 5 dp left padding makes the gap
        // between them.
        layoutParamsHeadline.addRule(RelativeLayout.RIGHT_OF, iconId);
        headlineView.setTextSize(14f);
        headlineView.setId(headlineId);
        headlineView.setPadding(context != null ? (int) Math.ceil(TypedValue.applyDimension
                (TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics())) :
                0, 0, 0, 0);
        headlineView.setTextColor(Color.parseColor("#000000"));
        // A long headline stays on one line and is cut at the end with an ellipsis.
        headlineView.setSingleLine(true);
        headlineView.setMaxLines(1);
        headlineView.setEllipsize(TextUtils.TruncateAt.END);
        relativeLayout.addView(headlineView, layoutParamsHeadline);


        // This uses the small rating bar style. Because it is an indicator, the user cannot change
        // the value shown.
        starRatingBar = new RatingBar(context, null, android.R.attr.ratingBarStyleSmall);
        starRatingBar.setId(ratingId);
        RelativeLayout.LayoutParams layoutParamsRating = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsRating.addRule(RelativeLayout.RIGHT_OF, headlineId);
        starRatingBar.setIsIndicator(true);
        starRatingBar.setNumStars(5);
        starRatingBar.setPadding(context != null ? (int) Math.ceil(TypedValue.applyDimension
                (TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics())) :
                0, 0, 0, 0);
        // With a step of 0.5 over 5 stars, the ad's rating is drawn in half-star steps.
        starRatingBar.setStepSize(.5f);
        relativeLayout.addView(starRatingBar, layoutParamsRating);

        bodyView = new TextView(context);
        bodyView.setId(bodyId);
        RelativeLayout.LayoutParams layoutParamsBody = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // BELOW headline together with RIGHT_OF icon lines the body up under the headline text.
        layoutParamsBody.addRule(RelativeLayout.BELOW, headlineId);
        layoutParamsBody.addRule(RelativeLayout.RIGHT_OF, iconId);
        bodyView.setPadding(context != null ? (int) Math.ceil(TypedValue.applyDimension
                (TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics())) : 0,
                0, 0, 0);
        bodyView.setTextColor(Color.parseColor("#000000"));
        bodyView.setTextSize(10f);
        // A body longer than two lines is cut with an ellipsis.
        bodyView.setMaxLines(2);
        bodyView.setEllipsize(TextUtils.TruncateAt.END);
        relativeLayout.addView(bodyView, layoutParamsBody);

        mediaView = new MediaView(context);

        RelativeLayout.LayoutParams layoutParamsMedia = new RelativeLayout.LayoutParams(ViewGroup
                .LayoutParams.MATCH_PARENT, MediaHeightCalc.calculate(context));
        mediaView.setForegroundGravity(Gravity.CENTER);
        mediaView.setId(mediaId);
        layoutParamsMedia.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParamsMedia.addRule(RelativeLayout.BELOW, bodyId);
        layoutParamsMedia.addRule(RelativeLayout.BELOW, iconId);
        mediaView.setPadding(0, context != null ?(int) Math.ceil(TypedValue.applyDimension
                (TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics())) : 0,
                0, 0);
        relativeLayout.addView(mediaView, layoutParamsMedia);

        callToActionButton = new Button(context);

        callToActionButton.setId(ctaId);
        RelativeLayout.LayoutParams layoutParamsCta = new RelativeLayout.LayoutParams(ViewGroup
                .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The -5 dp margins on the bottom, left and right pull the button out into the card's 6 dp
        // padding, leaving a 1 dp inset. The +5 dp top margin keeps a gap below the media view.
        layoutParamsCta.bottomMargin = context != null ? -(int) Math.ceil(TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources()
                        .getDisplayMetrics())) : 0;
        layoutParamsCta.leftMargin = context != null ? -(int) Math.ceil(TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources()
                        .getDisplayMetrics())) : 0;
        layoutParamsCta.rightMargin = context != null ? -(int) Math.ceil(TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources()
                        .getDisplayMetrics())) : 0;
        layoutParamsCta.topMargin = context != null ? (int) Math.ceil(TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources()
                        .getDisplayMetrics())) : 0;
        layoutParamsCta.addRule(RelativeLayout.BELOW, mediaId);
        callToActionButton.setGravity(Gravity.CENTER);
        callToActionButton.setTextSize(12f);
        callToActionButton.setPadding(0, 0, 0, context != null ?(int) Math.ceil(TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources()
                        .getDisplayMetrics())) : 0);
        callToActionButton.setTypeface(null, Typeface.BOLD);
        callToActionButton.setTextColor(Color.WHITE);
        // This text is only a placeholder, because bindAd replaces it with the ad's own call to
        // action.
        callToActionButton.setText(ConfigStrings.getInstance().callToActionText);
        Drawable ctaBgDrawable = DpUtil.createPillBackground(Color.parseColor("#b0b4ba"), Color.parseColor
                ("#636b77"));

        callToActionButton.setBackgroundDrawable(ctaBgDrawable);
        relativeLayout.addView(callToActionButton, layoutParamsCta);

        // The RelativeLayout is the single child of adView, so the card and the ad view share the
        // same content.
        adView.addView(relativeLayout);

    }

    /**
     * Registers the view fields built in buildLayout as the headline, body, call-to-action, icon,
     * rating and media asset views. It then reads them back through the ad view to set their
     * content, using the drawable of the ad's icon image.
     */
    @Override
    protected void bindAd(NativeAd nativeAd) {
        // Only app-install ads can be bound here, and any other NativeAd subtype throws
        // ClassCastException.
        NativeAppInstallAd nativeAppInstallAd = (NativeAppInstallAd) nativeAd;

        // The video controller is used only to log whether the ad has video. A null controller
        // skips the logging.
        VideoController videoController = nativeAppInstallAd.getVideoController();

        // Logs whether or not this ad has a video asset.
        if (videoController != null) {
            if (videoController.hasVideoContent()) {

                Logger.log(TAG, "install ad has video content" );
            } else {

                Logger.log(TAG, "install ad has no video content ");
            }
        }

        ((NativeAppInstallAdView) adView).setHeadlineView(headlineView);
        ((NativeAppInstallAdView) adView).setBodyView(bodyView);
        ((NativeAppInstallAdView) adView).setCallToActionView(callToActionButton);
        ((NativeAppInstallAdView) adView).setIconView(iconView);
        ((NativeAppInstallAdView) adView).setStarRatingView(starRatingBar);
        ((NativeAppInstallAdView) adView).setMediaView(mediaView);
        ((TextView) ((NativeAppInstallAdView) adView).getHeadlineView()).setText
                (nativeAppInstallAd.getHeadline());
        ((TextView) ((NativeAppInstallAdView) adView).getBodyView()).setText
                (nativeAppInstallAd.getBody());
 ((Button) ((NativeAppInstallAdView) adView).getCallToActionView()).setText
                (nativeAppInstallAd.getCallToAction());


 ((ImageView) ((NativeAppInstallAdView) adView).getIconView()).setImageDrawable
                (nativeAppInstallAd.getIcon().getDrawable());

 // A missing rating hides the bar with INVISIBLE, which keeps its space. A present rating sets the
 // value and makes the bar visible again, undoing any hiding from an earlier bind of the same
 // view.
 if (nativeAppInstallAd.getStarRating() == null) {
 ((NativeAppInstallAdView) adView).getStarRatingView().setVisibility(View.INVISIBLE);
 } else {
 ((RatingBar) ((NativeAppInstallAdView) adView).getStarRatingView())
 .setRating(nativeAppInstallAd.getStarRating().floatValue());
 ((NativeAppInstallAdView) adView).getStarRatingView().setVisibility(View
 .VISIBLE);
 }
        // The ad is attached only after every asset view has been registered and filled above.
        adView.setNativeAd(nativeAppInstallAd);
        // Requests a redraw so the new content is shown.
        adView.invalidate();
    }
}
