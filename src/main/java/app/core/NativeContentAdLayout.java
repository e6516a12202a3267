/*
 * Builds a native content ad view in code and fills it from a NativeContentAd. buildLayout creates
 * the inherited adView as a NativeContentAdView holding one RelativeLayout overlay. Inside it, an
 * "Ad" label, a 40dp logo, a headline, a body, a media view and a call-to-action button are placed
 * by rules that refer to each other by fixed ids. bindAd registers those same view fields with the
 * ad view, copies in the text and logo, and attaches the ad. bindAd depends on the fields
 * buildLayout assigns, so buildLayout has to run first.
 */
package app.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

public final class NativeContentAdLayout extends BaseNativeAdView
{
    private static final String logTag = NativeContentAdLayout.class.getSimpleName();

    /**
     * These ids exist only so RelativeLayout rules can name sibling views; each one must stay
     * distinct within the overlay.
     */
    private final int adLabelId;
    private final int logoId;
    private final int headlineId;
    private final int bodyId;
    private final int callToActionId;
    private final int spareId;
    private final int mediaId;

    private TextView headlineView;
    private TextView bodyView;
    private Button callToActionView;
    private MediaView mediaView;
    private ImageView logoView;

    public NativeContentAdLayout(Context context)
    {
        super(context);
        // All ids are fixed constants set once per instance, so they match across buildLayout
        // calls.
        adLabelId = 9990;
        logoId = 9991;
        headlineId = 9992;
        bodyId = 9993;
        callToActionId = 9995;
        spareId = 9996;
        mediaId = 9997;
    }

    @Override
    protected void buildLayout()
    {


        adView = new NativeContentAdView(context);
        adView.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        RelativeLayout overlay = new RelativeLayout(context);
        overlay.setLayoutParams(
                new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams
                                .WRAP_CONTENT));
        overlay.setGravity(Gravity.CENTER);
        overlay.setBackgroundColor(Color.WHITE);
        // The overlay is at least 50dp tall and padded 6dp on every side. At density 2 that is 100
        // px and 12 px.
        overlay.setMinimumHeight(DpUtil.dpToPx(50, context));
        int overlayPadding = DpUtil.dpToPx(6, context);
        overlay.setPadding(overlayPadding, overlayPadding, overlayPadding, overlayPadding);

        TextView adLabel = new TextView(context);
        RelativeLayout.LayoutParams adLabelParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams
                        .WRAP_CONTENT);
        adLabelParams.addRule(RelativeLayout.ALIGN_RIGHT);
        adLabelParams.addRule(RelativeLayout.ALIGN_TOP);
        int adLabelMargin = 0;
        if (context != null)
        {
            // The label's right margin is 4dp rounded up to pixels, or 0 when there is no context.
            adLabelMargin = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()));
        }
        adLabelParams.rightMargin = adLabelMargin;
        adLabel.setId(adLabelId);
        // The single-argument setTextSize uses sp units.
        adLabel.setTextSize(11);
        adLabel.setText("Ad");
        adLabel.setTextColor(Color.WHITE);
        int adLabelPaddingVertical = 0;
        if (context != null)
        {
            // A 0dp value converts to 0 px at any density, so the label has no vertical padding.
            adLabelPaddingVertical = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, context.getResources().getDisplayMetrics()));
        }
        int adLabelPaddingHorizontal = 0;
        if (context != null)
        {
            // 3dp of side padding, which is 6 px at density 2.
            adLabelPaddingHorizontal = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics()));
        }
        adLabel.setPadding(adLabelPaddingHorizontal, adLabelPaddingVertical, adLabelPaddingHorizontal, adLabelPaddingVertical);
        // The label gets an orange fill plus a 4dp value converted to pixels. The value falls back
        // to 0 when there is no context.
        ViewStyler.applyBackground(adLabel, Color.parseColor("#ffb025"),
                context != null
                        ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()))
                        : 0);
        overlay.addView(adLabel, adLabelParams);

        logoView = new ImageView(context);
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(DpUtil
                .dpToPx(40,
                        context), DpUtil.dpToPx(40, context));
        // The logo sits right of the label. The headline and body are placed right of the logo, so
        // label, logo and text form one row.
        logoParams.addRule(RelativeLayout.RIGHT_OF, adLabelId);
        logoView.setAdjustViewBounds(true);
        logoView.setId(logoId);
        overlay.addView(logoView, logoParams);


        headlineView = new TextView(context);
        RelativeLayout.LayoutParams headlineParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams
                        .WRAP_CONTENT);
        headlineParams.addRule(RelativeLayout.RIGHT_OF, logoId);
        headlineView.setTextSize(14);
        headlineView.setId(headlineId);
        int headlinePadding = 0;
        if (context != null)
        {
            headlinePadding = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()));
        }
        headlineView.setPadding(headlinePadding, 0, 0, 0);
        headlineView.setTextColor(Color.parseColor("#000000"));
        // The headline is limited to one line and cut off with an ellipsis at the end.
        headlineView.setSingleLine(true);
        headlineView.setMaxLines(1);
        headlineView.setEllipsize(TextUtils.TruncateAt.END);
        overlay.addView(headlineView, headlineParams);

        bodyView = new TextView(context);
        bodyView.setId(bodyId);
        RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams
                        .WRAP_CONTENT);
        bodyParams.addRule(RelativeLayout.BELOW, headlineId);
        bodyParams.addRule(RelativeLayout.RIGHT_OF, logoId);
        int bodyPadding = 0;
        if (context != null)
        {
            bodyPadding = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()));
        }
        bodyView.setPadding(bodyPadding, 0, 0, 0);
        bodyView.setTextColor(Color.parseColor("#000000"));
        bodyView.setTextSize(10);
        // The body is capped at two lines, with an ellipsis when it is longer.
        bodyView.setMaxLines(2);
        bodyView.setEllipsize(TextUtils.TruncateAt.END);
        overlay.addView(bodyView, bodyParams);
        mediaView = new MediaView(context);
        RelativeLayout.LayoutParams mediaParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, MediaHeightCalc.calculate
                        (context));
        mediaView.setForegroundGravity(Gravity.CENTER);
        mediaView.setId(mediaId);
        mediaParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mediaParams.addRule(RelativeLayout.BELOW, bodyId);
        mediaParams.addRule(RelativeLayout.BELOW, logoId);
        int mediaPadding = 0;
        if (context != null)
        {
            mediaPadding = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()));
        }
        mediaView.setPadding(0, mediaPadding, 0, 0);
        overlay.addView(mediaView, mediaParams);

        callToActionView = new Button(context);
        callToActionView.setId(callToActionId);
        RelativeLayout.LayoutParams ctaParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        int ctaBottomMargin = 0;
        if (context != null)
        {
            ctaBottomMargin = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()));
        }
        // The negative bottom, left and right margins push the button outward into the overlay's
        // 6dp padding. At density 2, 10 px outward against 12 px of padding leaves 2 px inset on
        // each side.
        ctaParams.bottomMargin = ctaBottomMargin * -1;
        int ctaLeftMargin = 0;
        if (context != null)
        {
            ctaLeftMargin = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()));
        }
        ctaParams.leftMargin = ctaLeftMargin * -1;
        int ctaRightMargin = 0;
        if (context != null)
        {
            ctaRightMargin = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()));
        }
        ctaParams.rightMargin = ctaRightMargin * -1;
        int ctaTopMargin = 0;
        if (context != null)
        {
            ctaTopMargin = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()));
        }
        // The top margin stays positive, giving a 5dp gap between the media view and the button.
        ctaParams.topMargin = ctaTopMargin;
        ctaParams.addRule(RelativeLayout.BELOW, mediaId);
        callToActionView.setGravity(Gravity.CENTER);
        callToActionView.setTextSize(12);
        callToActionView.setTypeface(null, Typeface.BOLD);
        int ctaPadding = 0;
        if (context != null)
        {
            ctaPadding = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()));
        }
        // Only bottom padding is set; the other three sides are explicitly 0.
        callToActionView.setPadding(0, 0, 0, ctaPadding);
        callToActionView.setTextColor(Color.WHITE);
        callToActionView.setText(ConfigStrings.getInstance().callToActionText);
        // The pill background is built from two grey shades by DpUtil and set through the older
        // setBackgroundDrawable call.
        callToActionView.setBackgroundDrawable(DpUtil.createPillBackground(Color.parseColor
                ("#b0b4ba"), Color.parseColor("#636b77")));
        overlay.addView(callToActionView, ctaParams);

        adView.addView(overlay);
    }

    @Override
    protected void bindAd(NativeAd nativeAd) {
        // This cast throws ClassCastException if any other NativeAd subtype is passed in.
        NativeContentAd ad = (NativeContentAd) nativeAd;
        ((NativeContentAdView) adView).setHeadlineView(headlineView);
        ((NativeContentAdView) adView).setBodyView(bodyView);
        ((NativeContentAdView) adView).setCallToActionView(callToActionView);
        ((NativeContentAdView) adView).setMediaView(mediaView);
        ((NativeContentAdView) adView).setLogoView(logoView);

        ((TextView) ((NativeContentAdView) adView).getHeadlineView()).setText(ad.getHeadline());
        ((TextView) ((NativeContentAdView) adView).getBodyView()).setText(ad.getBody());

        ad.getImages().size();

        //Add an Image to Logo View
        NativeAd.Image image1 = ad.getLogo();
        // A missing logo makes the view INVISIBLE rather than GONE. It keeps its 40dp space, so
        // the headline and body, which are anchored right of it, do not shift.
        if (image1 == null)
        {
            ((NativeContentAdView) adView).getLogoView().setVisibility(View.INVISIBLE);
        }
        else
        {
            ((ImageView) ((NativeContentAdView) adView).getLogoView()).setImageDrawable(image1
                    .getDrawable());
            ((NativeContentAdView) adView).getLogoView().setVisibility(View.VISIBLE);
        }

        // The ad is attached after every asset view is registered. invalidate then asks for a
        // redraw with the new content.
        adView.setNativeAd(ad);
        adView.invalidate();
    }
}
