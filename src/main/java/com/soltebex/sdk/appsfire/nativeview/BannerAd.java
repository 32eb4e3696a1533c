/*
 * Builds an ad view in code from an ad response: a horizontal banner with icon, title,
 * description, badge and call-to-action button, or, for the SQUARE shape, a screenshot or video
 * area above a white bottom bar. Callers construct it, may choose the shape with setViewType, give
 * it layout params with a pixel height (and a pixel width for the square bar), then call loadAd,
 * which decodes the images, picks the style and builds the view tree once. The builder methods
 * share state through fields: the decoded bitmaps, the typeface, the badge drawable, the button,
 * the icon view and a counter that hands out the view ids that sibling layout rules refer to.
 * Button clicks and the loaded event reach a single Listener, and destroy recycles the downloaded
 * bitmaps.
 */
package com.soltebex.sdk.appsfire.nativeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.soltebex.R;
import com.soltebex.sdk.appsfire.d.AdShape;
import com.soltebex.sdk.appsfire.d.ExpandType;
import com.soltebex.sdk.appsfire.d.LayoutConstants;
import com.soltebex.sdk.appsfire.g.ImageHelper;
import com.soltebex.sdk.perf.base.AdViewBase;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.AdPreferences;
import com.soltebex.sdk.perf.util.FontLoader;
import com.soltebex.sdk.perf.util.MNGUtils2;
import com.soltebex.sdk.perf.view.BitmapSafeImageView;

public class BannerAd extends AdViewBase {
    //Layout
    private RelativeLayout footerLayout;
    /**
     * Per-context store that keeps the button colour under each ad id, so a colour stored for an
     * ad is read back instead of computed again.
     */
    private AdPreferences adPreferences;
    private Typeface typeface;
    private Button ctaButton;

    /**
     * Decoded only for the SQUARE shape; in that case loadBitmaps never leaves it null, because a
     * bundled placeholder replaces a failed decode.
     */
    Bitmap screenshotBitmap;
    /**
     * Never null after loadBitmaps, thanks to the placeholder; it feeds the button colour, the
     * icon view and the subtitle icon.
     */
    Bitmap iconBitmap;
    private BitmapSafeImageView iconView;
    //Layout data
    private int nextViewId = 0;
    private AdShape viewType = AdShape.BANNER;
    /**
     * Multiplier for sizes in EXTENDED style; int values multiplied with *= are truncated, e.g. 20
     * px becomes 36 and 13 sp becomes 23 (23.4 truncated).
     */
    private float scale = 1.8f;

    /**
     * Starts as MINIMALE; loadAd switches it to EXTENDED for tall banners before any layout is
     * built, and each builder reads it to decide whether to scale.
     */
    private ExpandType layoutStyle = ExpandType.MINIMALE;

    //Listeners
    Listener listener;
    Context context;

    //Data
    MNGRequestAdResponse adResponse;

    /**
     * Set by the first loadAd call, so a later call builds nothing; also lets setEventListener
     * know the view is ready.
     */
    boolean loaded;
    /**
     * Never reset, so onAdLoaded fires at most once per view.
     */
    boolean listenerNotified;
    /**
     * The two placeholder flags tell recycleBitmaps to leave the resource-decoded bitmaps alone.
     */
    private boolean screenshotPlaceholder = false;
    private boolean iconPlaceholder = false;

    /**
     * Typeface and badge are loaded here so they are ready before loadAd builds the views that use
     * them.
     */
    public BannerAd(Context context, final AdViewBase.AdViewListener adViewListener, MNGRequestAdResponse adResponse) {
        super(context, adResponse, adViewListener);
        this.context = context;
        this.adResponse = adResponse;
        adPreferences = new AdPreferences(this.context);

        loadTypeface();
        loadBadge();
    }


    /**
     * Asks ImageHelper.decodeSampledBitmap for each image with target size w by h; a null result
     * is replaced by a bundled drawable and flagged as a placeholder.
     */
    private void loadBitmaps(String iconUrl, String screenshotUrl, int w, int h) {
        iconBitmap = ImageHelper.decodeSampledBitmap( context, iconUrl, w, h);
        if(iconBitmap == null){
            iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_icon);
            iconPlaceholder = true;
        }
        // Only the square layout shows a screenshot, so banners skip that decode and leave
        // screenshotBitmap null.
        if(viewType == AdShape.SQUARE) {
            screenshotBitmap = ImageHelper.decodeSampledBitmap(context, screenshotUrl, w, h);
            if(screenshotBitmap == null){
                screenshotBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_screenshot);
                screenshotPlaceholder = true;
            }
        }
    }

    /**
     * Null when loadBadge caught an exception; the badge image then shows nothing.
     */
    private Drawable badgeDrawable;

    /**
     * Wraps the ad badge in a box pinned to the parent's top-right corner; square views use their
     * own margin and size constants, and EXTENDED multiplies margin, width and height by scale.
     */
    private RelativeLayout createIconLayout(){
        RelativeLayout relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int top_margin = ImageHelper.dpToPx(LayoutConstants.badgeMargin, context);
        int width = ImageHelper.dpToPx(LayoutConstants.badgeSize, context);
        int height = ImageHelper.dpToPx(LayoutConstants.badgeSize, context);
        if(viewType == AdShape.SQUARE){
            top_margin = ImageHelper.dpToPx(LayoutConstants.squareTopMargin, context);
            width = ImageHelper.dpToPx(LayoutConstants.squareBadgeSize, context);
            height = ImageHelper.dpToPx(LayoutConstants.squareBadgeSize, context);
        }
        
        if(layoutStyle == ExpandType.EXTENDED) {
            top_margin *= scale;
            width *= scale;
            height *= scale;
        }
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The same margin is used from the top and from the right edge.
        params.setMargins(0, top_margin, top_margin, 0);
        relativeLayout.setLayoutParams(params);
        RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(width, height);
        BitmapSafeImageView imageAdBadge = new BitmapSafeImageView(context);
        imageAdBadge.setImageDrawable(badgeDrawable);
        imageAdBadge.setLayoutParams(ivParams);
        relativeLayout.addView(imageAdBadge);
        return  relativeLayout;
    }

    /**
     * Banner layout: a white box filling the view, whose children are added in drawing order
     * badge, button, icon, text. createIconView must run before createTextLayout, because the text
     * block is placed RIGHT_OF the icon's id.
     */
    private RelativeLayout createContentLayout(){
        //Layout
        RelativeLayout viewLayout = new RelativeLayout(context);
        viewLayout.setBackgroundColor(Color.WHITE);
        viewLayout.setLayoutParams(new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        viewLayout.addView(createIconLayout());
        createButton();
        viewLayout.addView( ctaButton);
        createIconView();
        viewLayout.addView(iconView);
        viewLayout.addView(createTextLayout());
        return viewLayout;
    }

    /**
     * Places a square icon at the left edge, centred vertically, and assigns iconView plus a
     * counter id; CENTER_CROP fills the square by cropping the bitmap.
     */
    private void createIconView(){
        //ICON
        int iconDimension = ImageHelper.dpToPx(LayoutConstants.iconSize, context);
        int iconMargin = ImageHelper.dpToPx(LayoutConstants.iconMargin, context);
        if(layoutStyle == ExpandType.EXTENDED){
            iconDimension *= scale;
            iconMargin *= scale;
        }
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconDimension, iconDimension);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconParams.setMargins(iconMargin, 0 , 0, 0);
        iconView = new BitmapSafeImageView(context);
        iconView.setLayoutParams(iconParams);
        iconView.setId(nextViewId++);
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A missing or recycled bitmap leaves the view empty, since drawing a recycled bitmap
        // throws.
        if(iconBitmap != null && !iconBitmap.isRecycled()){
            iconView.setImageBitmap(iconBitmap);
        }
    }


    private void addContentLayout(){
         addView(createContentLayout());
    }



    /**
     * Square bottom bar. The outer box is the bar height plus half the subtitle icon size and
     * transparent; the white main box of bar height sits at its bottom, leaving the extra half
     * icon of transparent space above it, and clip-to-padding is off. The bottom row (half the
     * bar) holds the subtitle on the left and the button box on the right; the title row above it
     * takes the rest. Example: bar 100 px, icon 40 px gives outer 120, bottom row 50 and title row
     * 50 − 20 = 30 px.
     */
    private RelativeLayout createMinimalLayout(){
        int dimension = ImageHelper.dpToPx(LayoutConstants.subtitleIconSize,context);
        int height_layout = ImageHelper.dpToPx(LayoutConstants.bottomBarHeight,context);
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setClipToPadding(false);
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height_layout + (dimension/2));
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeLayout.setLayoutParams(rlParams);
        relativeLayout.setBackgroundColor(Color.TRANSPARENT);



        //Main background
        RelativeLayout relativeLayout_main = new RelativeLayout(context);
        RelativeLayout.LayoutParams rlParamsMain = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height_layout);
        rlParamsMain.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeLayout_main.setLayoutParams(rlParamsMain);
        relativeLayout_main.setBackgroundColor(Color.WHITE);


        //ICON
        relativeLayout_main.addView(createIconLayout());

        //Button
        createButton();
        RelativeLayout relativeLayout_Bot = new RelativeLayout(context);
        RelativeLayout.LayoutParams rlParamsbot = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height_layout/2);
        rlParamsbot.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeLayout_Bot.setLayoutParams(rlParamsbot);
        // The id lets the title row be placed ABOVE this row.
        relativeLayout_Bot.setId(nextViewId++);

        RelativeLayout rl = new RelativeLayout(context);
        // Half this view's layout width; it needs an explicit pixel width, since MATCH_PARENT (−1)
        // halves to 0 and WRAP_CONTENT (−2) halves to −1, which reads as MATCH_PARENT.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(getLayoutParams().width/2 , RelativeLayout.LayoutParams.MATCH_PARENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl.setLayoutParams(rlp);

        rl.addView(ctaButton);

        relativeLayout_Bot.addView(rl);
        relativeLayout_Bot.addView(createSubtitleLayout());


        RelativeLayout titleLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams params_titleLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height_layout/2-(dimension/2));
        params_titleLayout.addRule(RelativeLayout.ABOVE, relativeLayout_Bot.getId());
        titleLayout.setLayoutParams(params_titleLayout);
        titleLayout.addView(createTitleView());

        relativeLayout_main.addView(relativeLayout_Bot);
        relativeLayout_main.addView(titleLayout);

        relativeLayout.addView(relativeLayout_main);

        return relativeLayout;
    }

    /**
     * Builds the call-to-action button and assigns ctaButton. SQUARE uses its own size constants
     * and centres the button in its parent; the banner centres it vertically at the right with a
     * right margin.
     */
    private void createButton() {
        ctaButton = new Button(context);
        int view_margin = ImageHelper.dpToPx(LayoutConstants.buttonMargin,context);
        int textSize = LayoutConstants.buttonTextSize;
        int height_bot = ImageHelper.dpToPx(LayoutConstants.buttonHeight,context);
        if(viewType == AdShape.SQUARE){
            height_bot = ImageHelper.dpToPx(LayoutConstants.squareButtonHeight,context);
        }
        int width_bot = ImageHelper.dpToPx(LayoutConstants.buttonWidth,context);
        if(viewType == AdShape.SQUARE){
            width_bot = ImageHelper.dpToPx(LayoutConstants.squareButtonWidth,context);
        }
        // Created at 0 by 0; the real size is set below, after any EXTENDED scaling.
        RelativeLayout.LayoutParams paramsBottomLabel = new RelativeLayout.LayoutParams(0,0);
        if(viewType == AdShape.SQUARE){
            paramsBottomLabel.addRule(RelativeLayout.CENTER_IN_PARENT);
        }else{
            paramsBottomLabel.addRule(RelativeLayout.CENTER_VERTICAL);
            paramsBottomLabel.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            paramsBottomLabel.setMargins(0, 0, view_margin, 0);
        }

        // Corner radius handed to ImageHelper.createColorStateDrawable is half the unscaled
        // height, then scaled with it, e.g. height 40 and radius 20 become 72 and 36.
        int radius = (height_bot)/2;
        if(layoutStyle== ExpandType.EXTENDED){
            textSize *= scale;
            width_bot*=scale;
            height_bot*=scale;
            radius *= scale;
        }
        paramsBottomLabel.width = width_bot;
        paramsBottomLabel.height = height_bot;

        //ctaButton
        ctaButton.setAllCaps(false);
        ctaButton.setTypeface(typeface);
        ctaButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        ctaButton.setTextColor(Color.WHITE);
        ctaButton.setIncludeFontPadding(false);
        // The label is the response's CTA text passed through ImageHelper's removeQuestionMarks.
        ctaButton.setText(ImageHelper.getInstance().removeQuestionMarks(adResponse.getCtaText()));
        ctaButton.setPadding(0,0,0,0);
        // A stored colour of −1 counts as none. The fallback is a fixed hex colour, replaced by
        // the icon's dominant colour when a usable icon exists; only that computed colour is
        // stored. Since loadBitmaps substitutes a placeholder icon, the placeholder's colour can
        // be stored too.
        int color = adPreferences.getColor(adResponse.getAdId());
        if(color==-1){
            color = Color.parseColor("#ff0097");
            if (iconBitmap != null && !iconBitmap.isRecycled()){
                float [] hsv= ImageHelper.getInstance().getDominantColor(iconBitmap);
                color = Color.HSVToColor(hsvColor = hsv);
                adPreferences.setColor(color,adResponse.getAdId());
            }
        }
        ctaButton.setBackground(ImageHelper.createColorStateDrawable(color,radius));

        ctaButton.setLayoutParams(paramsBottomLabel);
        // Id from the shared counter; clicks are forwarded to onAdClicked.
        ctaButton.setId(nextViewId++);
        ctaButton.setClickable(true);
        ctaButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClicked();
            }
        });
    }


    /**
     * Square layout: children are added in drawing order screenshot, optional video footer, bottom
     * bar. Screenshot and video both stop bottomBarHeight above the bottom, where the bar's white
     * part lies.
     */
    private void createRootLayout(){
        RelativeLayout rootLayout = new RelativeLayout(context);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        rootLayout.addView(createScreenshotView());
        footerLayout = createFooterLayout();
        if(footerLayout != null){rootLayout.addView(footerLayout);}

        RelativeLayout.LayoutParams imgBottomLayout = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        imgBottomLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imgBottomLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imgBottomLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imgBottomLayout.setMargins(0,0,0,ImageHelper.dpToPx(LayoutConstants.bottomBarHeight, context));


        rootLayout.addView(createMinimalLayout());

        addView(rootLayout);

    }
    /**
     * HSV triple of the dominant icon colour, written when createButton computes the button
     * colour.
     */
    private float [] hsvColor;


    /**
     * Single-line, centred, ellipsized text for the square layout's title row; it shows the ad
     * description, and a null description leaves it empty. Left margin is gapSize, right margin
     * outerPadding.
     */
    private TextView createTitleView(){
        int textSize = LayoutConstants.minimalTitleTextSize;
        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textParams.setMargins(ImageHelper.dpToPx(LayoutConstants.gapSize, context),0,ImageHelper.dpToPx(LayoutConstants.outerPadding, context),0);
        if(adResponse.getDescription() != null){
            textView.setText(adResponse.getDescription());
        }
        textView.setLayoutParams(textParams);
        textView.setMaxLines(1);
        textView.setTypeface(typeface);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }


    /**
     * Fills the root except the bottom bar; FIT_XY stretches the image without keeping its aspect
     * ratio, and the bundled screenshot is used when the bitmap is missing or recycled.
     */
    private BitmapSafeImageView createScreenshotView(){
        BitmapSafeImageView imageBackground = new BitmapSafeImageView(context);

        int height_layout = ImageHelper.dpToPx(LayoutConstants.bottomBarHeight, context);

        RelativeLayout.LayoutParams imgBackParams = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        imgBackParams.setMargins(0,0,0,height_layout);
        imageBackground.setLayoutParams(imgBackParams);
        imageBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        if(screenshotBitmap != null && !screenshotBitmap.isRecycled()){
            imageBackground.setImageBitmap(screenshotBitmap);
        }else{
            imageBackground.setImageResource(R.drawable.default_screenshot);
        }
        return imageBackground;
    }


    /**
     * Horizontal row half this view's width (same width rule as the button box), centring a small
     * icon followed by the ad title; it has no RelativeLayout rules, so it sits at the bottom
     * row's top-left beside the right-aligned button box.
     */
    private LinearLayout createSubtitleLayout(){
        LinearLayout subTitleLayout = new LinearLayout(context);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(getLayoutParams().width/2, ViewGroup.LayoutParams.WRAP_CONTENT);
        subTitleLayout.setLayoutParams(linearParams);
        subTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
        subTitleLayout.setGravity(Gravity.CENTER);
        int subTitleSize = LayoutConstants.subtitleTextSize;
        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView subTitle = new TextView(context);
        subTitle.setPadding(ImageHelper.dpToPx(LayoutConstants.smallPadding, context),0, ImageHelper.dpToPx(LayoutConstants.smallPadding, context),0);
        subTitle.setGravity(Gravity.CENTER);
        subTitle.setMaxLines(1);
        subTitle.setEllipsize(TextUtils.TruncateAt.END);
        subTitle.setTypeface(typeface);
        subTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,subTitleSize);
        subTitle.setId(nextViewId++);
        subTitle.setTextColor(Color.BLACK);
        if(adResponse.getTitle() != null){
            subTitle.setText(adResponse.getTitle());
        }
        subTitle.setLayoutParams(tvParams);

        BitmapSafeImageView imageViewSub = new BitmapSafeImageView(context);
        int dimension = ImageHelper.dpToPx(LayoutConstants.subtitleIconSize,context);
        imageViewSub.setLayoutParams(new RelativeLayout.LayoutParams(dimension,dimension));
        imageViewSub.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if(iconBitmap != null && !iconBitmap.isRecycled()){
            imageViewSub.setImageBitmap(iconBitmap);
        }
        subTitleLayout.addView(imageViewSub);
        subTitleLayout.addView(subTitle);
        return subTitleLayout;
    }

    /**
     * Text block placed right of the icon and centred vertically, with the title on top and the
     * description BELOW the title's id, both centred horizontally; EXTENDED scales margins and
     * text sizes, and a null title or description leaves that line empty.
     */
    private RelativeLayout createTextLayout(){
        int marginLeft = ImageHelper.dpToPx(LayoutConstants.textMarginLeft, context);
        int marginRight = ImageHelper.dpToPx(LayoutConstants.textMarginRight, context);
        int titleTextSize = LayoutConstants.titleTextSize;
        int descriptionTextSize = LayoutConstants.descriptionTextSize;
        RelativeLayout.LayoutParams tvParamsTitle = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams paramsDescription = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout textLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        tvParamsTitle.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsDescription.addRule(RelativeLayout.CENTER_HORIZONTAL);
        if(layoutStyle == ExpandType.EXTENDED){
            marginRight *= scale;
            descriptionTextSize *= scale;
            marginLeft *= scale;
            titleTextSize *= scale;
        }
        textParams.setMargins(marginLeft, 0, marginRight, 0);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        TextView tvTitle = new TextView(context);
        if(adResponse.getTitle() != null){
            tvTitle.setText(adResponse.getTitle());
        }
        tvTitle.setMaxLines(1);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setTypeface(typeface);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,titleTextSize);
        tvTitle.setId(nextViewId++);

        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setLayoutParams(tvParamsTitle);
        textLayout.addView(tvTitle);
        textLayout.setLayoutParams(textParams);
        TextView tvDescription = new TextView(context);

        String description = adResponse.getDescription();
        if(description != null){
            tvDescription.setText(description);
        }
        tvDescription.setMaxLines(1);
        tvDescription.setTypeface(typeface);
        tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP,descriptionTextSize);
        tvDescription.setEllipsize(TextUtils.TruncateAt.END);
        tvDescription.setTextColor(Color.BLACK);
        paramsDescription.addRule(RelativeLayout.BELOW, tvTitle.getId());
        tvDescription.setLayoutParams(paramsDescription);

        textLayout.addView(tvDescription);
        return textLayout;
    }

    /**
     * Only when the response has video URLs: a box filling the root above the bottom bar, holding
     * a video view built from the first URL, the autoplay flag and the screenshot bitmap. Returns
     * null otherwise, which createRootLayout skips.
     */
    private RelativeLayout createFooterLayout(){
        if(adResponse.hasVideoUrls()){
            int height_layout = ImageHelper.dpToPx(LayoutConstants.bottomBarHeight,context);
            RelativeLayout rootLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rlParams.setMargins(0, 0, 0,height_layout);
            rootLayout.setLayoutParams(rlParams);
            rootLayout.addView(ImageHelper.createVideoView(context,adResponse.getVideoUrls()[0],adResponse.getAutoplay(),screenshotBitmap));
            return rootLayout;
        }else{
            return null;
        }
    }

    /**
     * Recycles each decoded bitmap unless it is null, already recycled or a bundled placeholder.
     */
    private void recycleBitmaps(){
        if(screenshotBitmap != null && !screenshotBitmap.isRecycled() && !screenshotPlaceholder){
            screenshotBitmap.recycle();
        }
        if(iconBitmap != null && ! iconBitmap.isRecycled() && !iconPlaceholder){
            iconBitmap.recycle();
        }
    }

    /**
     * Any exception while loading the badge is swallowed, leaving badgeDrawable null.
     */
    private void loadBadge(){
        try {
            badgeDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.adbadge, null);
        }catch (Exception e){}
    }


    /**
     * Loads the fontMediumPath font through the FontLoader singleton; it is applied to the button
     * and every text view.
     */
    private void loadTypeface(){
        typeface = FontLoader.getInstance().loadFont(context, LayoutConstants.fontMediumPath);
    }

    /**
     * Only the first call has an effect. Square decodes at the given size and builds the root
     * layout; the banner decodes at width 320 with height scaled to keep the ratio, e.g. 640 by
     * 100 gives 320 by 50, so width must be nonzero. Layout params must be set before this call,
     * as their height (and for the square bar, width) is read here.
     */
    public void loadAd(String iconURL,String screenshotURL,int width,int height) {
        if(!loaded){
            loaded = true;
            if(viewType == AdShape.SQUARE){
                loadBitmaps(iconURL, screenshotURL,width,height);
                createRootLayout();
            }else{

                loadBitmaps(iconURL, screenshotURL,320,(320 * height) / width);
                // Switches to EXTENDED when the view is taller than 50 dp, e.g. 90 dp; this must
                // happen before addContentLayout, since every builder reads layoutStyle for sizes.
                if(MNGUtils2.pxToDp(getLayoutParams().height,context) > 50){
                    layoutStyle = ExpandType.EXTENDED;
                }
                addContentLayout();
            }
            // Notifies a listener set before loading, now that the view exists.
            setEventListener(listener);
        }
    }

    /**
     * Adds no behaviour beyond AdViewBase.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Recycles the bitmaps first, then lets AdViewBase release its own state.
     */
    public void destroy(){
        recycleBitmaps();
        super.release();
    }

    /**
     * Set the Listener of this view.
     * If the ad is already loaded, onAdLoaded is called once on the new listener.
     * @param listener Listener to set
     */
    public void setEventListener(Listener listener){
        // Because listenerNotified is never reset, only the first listener present after loading
        // gets onAdLoaded; a listener set later is stored but not notified.
        this.listener = listener;
        if(loaded && listener != null && !listenerNotified){
            listenerNotified = true;
            listener.onAdLoaded(this);
        }
    }

    /**
     * Read by loadAd and the builders; it must be called before loadAd to take effect, because the
     * tree is built once.
     */
    public void setViewType(AdShape viewType){
        this.viewType = viewType;
    }


    /**
     * Called by the button; the click is dropped when no listener is set.
     */
    protected void onAdClicked() {
        if(listener != null){
            listener.onAdClicked(this);
        }
    }

    /**
     * Receives the events of this view; each callback gets the BannerAd itself.
     */
    public interface Listener{
        /**
         * Called when the ad has been loaded and a listener is set.
         */
        void onAdLoaded(BannerAd ad);

        /**
         * Called when the call-to-action button is clicked.
         * @param ad the clicked view
         */
        void onAdClicked(BannerAd ad);

        }

    public enum LayoutStyle{
        Custom,Minimal,Extended
    }

}
