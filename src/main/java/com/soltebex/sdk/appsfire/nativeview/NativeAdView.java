/*
 * Builds a full-screen native ad page from an ad response and two bitmaps. A screenshot, sized to
 * 9/16 of the screen width, sits at the top, with an optional video banner drawn over it. Below it
 * is a white content area holding the call-to-action headline, an action button, a close button,
 * the title and description, and an ad badge; the icon straddles the two areas. The constructor
 * builds the portrait layout first and, on a landscape device, then rewrites the layout params of
 * the same views. The action button color is cached per ad id, clicks go to an AdClickListener,
 * and passed-in bitmaps are recycled on detach.
 */
package com.soltebex.sdk.appsfire.nativeview;

import android.content.Context;
import android.content.pm.ActivityInfo;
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
import com.soltebex.sdk.appsfire.d.LayoutConstants;
import com.soltebex.sdk.appsfire.e.AdClickListener;
import com.soltebex.sdk.appsfire.g.ImageHelper;
import com.soltebex.sdk.nativead.MNGNativeAdActivity;
import com.soltebex.sdk.perf.request.MNGRequestAdResponse;
import com.soltebex.sdk.perf.util.AdPreferences;
import com.soltebex.sdk.perf.util.FontLoader;
import com.soltebex.sdk.perf.view.BitmapSafeImageView;

import java.util.Locale;

public class NativeAdView extends RelativeLayout {
	private MNGRequestAdResponse adResponse;
	private float[] hsv;
	private Bitmap icon;
	private Bitmap screenshot;
	private BitmapSafeImageView screenshotView;
	private RelativeLayout bannerLayout;
	private boolean isTablet = false;
	private final Context context;
	private Button actionButton;
	private Button closeButton;
	private TextView headlineView;
	private RelativeLayout adBadgeLayout;
	private RelativeLayout iconContainer;
	private TextView titleView;
	private RelativeLayout contentLayout;
	private LinearLayout textLayout;
	private RelativeLayout textContainer;
	private LinearLayout buttonLayout;
	private BitmapSafeImageView adBadgeView;
	private Drawable adBadgeDrawable;
	private Typeface titleTypeface;
	private Typeface regularTypeface;
	private Typeface lightTypeface;
	private AdClickListener adListener;

	/**
	 * Counter for view ids, used so RelativeLayout rules can refer to siblings; each create method
	 * takes the next value, so in build order the screenshot gets 1, the icon container 2, the
	 * button layout 3 and the text container 4.
	 */
	private int nextViewId = 1;
	// set to true, if the default screenshot in drawables is used.
	private boolean usesDefaultScreenshot = false;
	private boolean usesDefaultIcon = false;
	// AdPreferences class for color caching
	private AdPreferences colorCache;

	private String actionText;
	private String closeText;
	private String language;
	// used to scale subviews
	private int screenshotHeight;
	// needed for scaling subviews when orientation changed
	private int iconSize;

	private int screenWidth;
	private int screenHeight;

	/**
	 * The bitmaps may be null; each null one is replaced by a bundled drawable and flagged, so
	 * that onDetachedFromWindow leaves it alone.
	 */
	public NativeAdView(Context context, MNGRequestAdResponse adResponse,
			Bitmap icon, Bitmap screenshot, AdClickListener adListener) {
		super(context);
		this.context = context;
		this.adResponse = adResponse;
		this.icon = icon;
		this.screenshot = screenshot;

		if (ImageHelper.getInstance().isTablet(this.context)) {
			isTablet = true;
		}
		if (this.screenshot == null) {
			this.screenshot = BitmapFactory.decodeResource(getResources(),
					R.drawable.default_screenshot);
			usesDefaultScreenshot = true;
		}
		if (this.icon == null) {
			this.icon = BitmapFactory.decodeResource(getResources(),
					R.drawable.default_icon);
			usesDefaultIcon = true;
		}

		// With no ad response nothing is built; the context is cast to the native ad activity and
		// finished, so that cast holds only when the view is hosted by that activity. The default
		// bitmaps are already decoded by this point.
		if (adResponse == null) {
			((MNGNativeAdActivity) this.context).finish();
			return;
		}

		// The three typefaces are shared by the create methods: the first goes to the headline,
		// the second to both buttons and the title, and the third to the description.
		titleTypeface = FontLoader.getInstance().loadFont(this.context,
				LayoutConstants.fontLightPath);
		regularTypeface = FontLoader.getInstance().loadFont(this.context,
				LayoutConstants.fontMediumPath);
		lightTypeface = FontLoader.getInstance().loadFont(this.context,
				LayoutConstants.fontArialPath);

		ImageHelper.getInstance().loadLanguages(this.context);
		colorCache = new AdPreferences(this.context);

		this.adListener = adListener;

		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;

		// A missing badge drawable leaves the field null, which makes addAdBadge skip the badge
		// entirely instead of failing construction.
		try {
			adBadgeDrawable = ResourcesCompat.getDrawable(getResources(),
					R.drawable.adbadge, null);
		} catch (Exception ex) {
			adBadgeDrawable = null;
		}
		// Localized labels must be loaded before buildLayout, because createButtonLayout reads
		// actionText and closeText.
		loadLocalizedText();
		buildLayout();
		// Only the two landscape orientations trigger the rearrangement; any other value keeps the
		// portrait layout that buildLayout produced.
		int rotation = ImageHelper.getDeviceRotation(this.context);
		// landscape or reverse landscape
		if (rotation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				|| rotation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
			applyLandscapeLayout();
		}
	}

	/**
	 * The badge box is sized from dp constants and pinned to the top-right corner of its parent
	 * with a 10dp margin; the image inside is wrap-content and right-aligned within that box.
	 */
	private void createAdBadge() {
		adBadgeLayout = new RelativeLayout(context);

		int width = ImageHelper.dpToPx(LayoutConstants.adBadgeWidth, context);
		int height = ImageHelper.dpToPx(LayoutConstants.adBadgeHeight, context);
		if (isTablet) {
			// Compound assignment with a double truncates back to int, so a 45px width becomes
			// 67px on a tablet, not 68.
			width *= 1.5;
			height *= 1.5;
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, height);
		RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		childParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		int margins = ImageHelper.dpToPx(10, context); // 10dp
		params.setMargins(margins, margins, margins, margins); // 10dp
		adBadgeLayout.setLayoutParams(params);
		adBadgeView = new BitmapSafeImageView(context);
		adBadgeView.setImageDrawable(adBadgeDrawable);
		adBadgeView.setLayoutParams(childParams);
		adBadgeLayout.addView(adBadgeView);
	}

	/**
	 * The layout is a bottom-aligned vertical stack of headline, action button and close button,
	 * with side padding and 23dp of bottom padding. On tablets, padding, height and corner radius
	 * grow by 1.5 and the CTA text size switches to the tablet constant.
	 */
	private LinearLayout createButtonLayout() {
		int mediumPadding = ImageHelper
				.dpToPx(LayoutConstants.paddingMedium, context);
		int largePadding = ImageHelper.dpToPx(LayoutConstants.buttonSidePadding,
				context);
		int fontSize = LayoutConstants.ctaTextSize;
		int buttonHeight = ImageHelper.dpToPx(38, context); // 38
		int buttonRadius = ImageHelper.dpToPx(LayoutConstants.buttonRadius,
				context);

		if (isTablet) {
			mediumPadding = ImageHelper.dpToPx(LayoutConstants.tabletPaddingMedium,
					context);
			largePadding *= 1.5;
			fontSize = LayoutConstants.tabletCtaTextSize;
			buttonHeight *= 1.5;
			buttonRadius *= 1.5;
		}

		// Button and close button layout
		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.VERTICAL);
		// The id is needed because the text container is placed ABOVE this layout and, in
		// landscape, this layout is placed RIGHT_OF the text container.
		buttonLayout.setId(nextViewId++);
		buttonLayout.setPadding(largePadding, 0, largePadding,
				ImageHelper.dpToPx(23, context));
		RelativeLayout.LayoutParams rlbtn = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT); // match parent and
															// wrap content
		rlbtn.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonLayout.setLayoutParams(rlbtn);

		headlineView = new TextView(context);
		headlineView.setGravity(Gravity.CENTER_HORIZONTAL);
		headlineView.setText(adResponse.getCtaText());
		headlineView.setTypeface(titleTypeface);
		headlineView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		headlineView.setSingleLine(true);
		headlineView.setTextColor(Color.BLACK);
		headlineView.setPadding(0, 0, 0, mediumPadding / 2);
		buttonLayout.addView(headlineView);

		actionButton = new Button(context);
		actionButton.setText(actionText);
		// Clearing the transformation method stops the button theme from rewriting the label, for
		// example into all caps, so the text shows as given.
		actionButton.setTransformationMethod(null);
		actionButton.setTextColor(Color.WHITE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight);
		lp.setMargins(0, mediumPadding, 0, mediumPadding);
		actionButton.setLayoutParams(lp);
		actionButton.setTypeface(regularTypeface);
		actionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		actionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onActionButtonClicked();
			}
		});
		// A stored value of -1 means no color is cached for this ad id. In that case the pink
		// fallback is used, and if the icon bitmap is still usable its dominant color replaces the
		// fallback and is saved, so later views of the same ad skip the color analysis. The
		// fallback itself is never saved.
		int savedButtonColor = colorCache.getColor(adResponse.getAdId());
		if (savedButtonColor == -1) {
			savedButtonColor = Color.parseColor("#ff0097");
			// icon is loaded - get dominant color
			if (icon != null && !(icon.isRecycled())) {
				hsv = ImageHelper.getInstance().getDominantColor(this.icon);
				savedButtonColor = Color.HSVToColor(hsv);
				colorCache.setColor(savedButtonColor, adResponse.getAdId());
			}
		}
		// setBackground exists only from API 16; older devices take the same state drawable
		// through setBackgroundDrawable.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			actionButton.setBackground(ImageHelper.createColorStateDrawable(
					savedButtonColor, buttonRadius));
		} else {
			actionButton.setBackgroundDrawable(ImageHelper.createColorStateDrawable(
					savedButtonColor, buttonRadius));
		}
		closeButton = new Button(context);
		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight);
		lp.setMargins(0, 0, 0, ImageHelper.dpToPx(10, context)); // 0,0,0,10
		closeButton.setLayoutParams(lp);
		closeButton.setText(closeText);
		closeButton.setTextColor(Color.BLACK);
		closeButton.setTypeface(regularTypeface);
		// The close label stays at 15sp on every device; only the action button follows the tablet
		// text size.
		closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		closeButton.setTransformationMethod(null);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onCloseButtonClicked();
			}

		});
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			closeButton.setBackground(ImageHelper.createRoundedStateDrawable(buttonRadius));
		} else {
			closeButton
					.setBackgroundDrawable(ImageHelper.createRoundedStateDrawable(buttonRadius));
		}
		buttonLayout.addView(actionButton);
		buttonLayout.addView(closeButton);
		return buttonLayout;
	}

	/**
	 * Creates the ImageView for the screenshot
	 */
	private BitmapSafeImageView createScreenshotView() {
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		// For example, a 1080px-wide screen gives 1080 * 0.5625 = 607.5, truncated to 607px. This
		// height is reused by the icon margin and by the video banner.
		screenshotHeight = (int) (screenWidth * 0.5625f); // 9/16 * screenwidth
		screenshotView = new BitmapSafeImageView(context);
		screenshotView.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, screenshotHeight));
		// FIT_XY stretches the bitmap to both dimensions without keeping its aspect ratio.
		screenshotView.setScaleType(ImageView.ScaleType.FIT_XY); // set it to
																	// stretch
																	// to fill
																	// the
																	// whole
																	// view

		if (screenshot != null && screenshot.isRecycled() == false) {
			// A recycled or null bitmap is skipped, leaving an empty view of the same size so the
			// rest of the layout keeps its positions.
			screenshotView.setImageBitmap(screenshot);
		}
		screenshotView.setId(nextViewId++);
		return screenshotView;
	}

	/**
	 * Sets iconSize, which createTextContainer and applyLandscapeLayout read later. It also reads
	 * screenshotHeight, so createScreenshotView must run first.
	 */
	private View createIconContainer() {
		iconSize = ImageHelper.dpToPx(LayoutConstants.iconSize, context);
		if (isTablet) {
			iconSize = ImageHelper.dpToPx(LayoutConstants.tabletIconSize,
					context);
		}
		iconContainer = new RelativeLayout(context);
		iconContainer.setId(nextViewId++);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				iconSize, iconSize);
		// The top margin places the icon 10dp below the screenshot; at density 2 with a 607px
		// screenshot that is 607 + 20 = 627px from the top.
		params.setMargins(0, screenshotHeight + ImageHelper.dpToPx(10, context),
				0, 0);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		iconContainer.setLayoutParams(params);

		BitmapSafeImageView imageView = new BitmapSafeImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		if (icon != null && icon.isRecycled() == false) {
			imageView.setImageBitmap(icon);
		}
		imageView.setBackgroundColor(Color.TRANSPARENT);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		iconContainer.addView(imageView);
		return iconContainer;
	}

	/** create text container for the title and the description */
	private RelativeLayout createTextContainer() {
		RelativeLayout container = new RelativeLayout(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// This reads the ids of buttonLayout and iconContainer, so both must already exist;
		// calling it earlier would dereference null fields.
		params.addRule(RelativeLayout.ABOVE, buttonLayout.getId());
		params.addRule(RelativeLayout.BELOW, iconContainer.getId());
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// With a video present, the text gets an extra top margin of the icon height plus 10dp.
		if (adResponse.hasVideoUrls()) {
			params.setMargins(0, iconSize + ImageHelper.dpToPx(10, context), 0,
					0);
		}
		container.setLayoutParams(params);
		container.addView(createTextLayout());
		container.setId(nextViewId++);
		return container;
	}

	/** the TextLayout is placed inside the textContainer */
	private LinearLayout createTextLayout() {
		// Phone defaults are chosen first and replaced on tablets; padding10 is scaled by 1.5 with
		// int truncation, for example 20px becomes 30px.
		int paddingSmall = ImageHelper
				.dpToPx(LayoutConstants.paddingSmall, context);
		int largeTextSize = LayoutConstants.largeTextSize;
		int smallTextSize = LayoutConstants.textSizeSmall;
		int padding10 = ImageHelper.dpToPx(10, context); // 10
		if (isTablet) {
			paddingSmall = ImageHelper.dpToPx(
					LayoutConstants.tabletPaddingSmall, context);
			largeTextSize = LayoutConstants.titleTextSize;
			smallTextSize = LayoutConstants.bodyTextSize;
			padding10 *= 1.5;
		}

		// Title
		textLayout = new LinearLayout(context);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		textLayout.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		textLayout.setLayoutParams(params);
		titleView = new TextView(context);
		// A null title or description leaves that TextView empty but still in the stack, so the
		// spacing stays the same.
		if (adResponse.getTitle() != null) {
			titleView.setText(adResponse.getTitle());
		}

		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titleView.setLayoutParams(titleParams);
		titleView.setPadding(0, 0, 0, paddingSmall);
		titleView.setGravity(Gravity.CENTER_HORIZONTAL);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, largeTextSize);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setTextColor(Color.BLACK);
		titleView.setTypeface(regularTypeface);

		// Description
		TextView descView = new TextView(context);

		if (adResponse.getDescription() != null) {
			descView.setText(adResponse.getDescription());
		}
		RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		descParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		descView.setGravity(Gravity.CENTER_HORIZONTAL);
		descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallTextSize);
		// The description may wrap to two lines before being ellipsized, while the title is held
		// to one line.
		descView.setMaxLines(2);
		descView.setLayoutParams(descParams);
		descView.setEllipsize(TextUtils.TruncateAt.END);
		descView.setTextColor(Color.BLACK);
		descView.setTypeface(lightTypeface);
		textLayout.addView(titleView);
		textLayout.addView(descView);
		textLayout.setPadding(padding10, 0, padding10, 0);
		return textLayout;
	}

	/**
	 * Returns null when the response has no video URLs. Otherwise only the first URL is used,
	 * along with the autoplay flag and the screenshot, inside a top-aligned container exactly as
	 * tall as the screenshot.
	 */
	private RelativeLayout createBannerLayout() {
		if (adResponse.hasVideoUrls()) {
			screenWidth = getResources().getDisplayMetrics().widthPixels;
			screenHeight = getResources().getDisplayMetrics().heightPixels;
			screenshotHeight = (int) (screenWidth * 0.5625f); // 9/16 * screenwidth
			RelativeLayout container = new RelativeLayout(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, screenshotHeight);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			container.setLayoutParams(params);

			View videoView = ImageHelper.createVideoView(context,
					adResponse.getVideoUrls()[0], adResponse.getAutoplay(),
					screenshot);
			container.addView(videoView);
			return container;
		} else {
			return null;
		}
	}

	private void addAdBadge() {
		// The badge is created and added only when its drawable was loaded in the constructor.
		if (adBadgeDrawable != null) {
			createAdBadge();
			contentLayout.addView(adBadgeLayout);
		}
	}

	/**
	 * The order of these steps matters. The screenshot must exist first because the content area
	 * is placed BELOW its id. Children added later draw on top, so the banner covers the
	 * screenshot and the icon, added after the content area, overlaps its top edge. The button
	 * layout is created before the text container, which needs its id, and the badge goes last so
	 * it draws above the text.
	 */
	private void buildLayout() {
		screenshotView = createScreenshotView();
		bannerLayout = createBannerLayout();
		contentLayout = new RelativeLayout(context);
		contentLayout.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams paramsRelative = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		paramsRelative.addRule(RelativeLayout.BELOW, screenshotView.getId());
		contentLayout.setLayoutParams(paramsRelative);

		addView(screenshotView);
		if (bannerLayout != null) {
			addView(bannerLayout);
		}
		addView(contentLayout);
		addView(createIconContainer());
		buttonLayout = createButtonLayout();
		contentLayout.addView(buttonLayout);
		textContainer = createTextContainer();
		contentLayout.addView(textContainer);
		addAdBadge();
	}

	/**
	 * If no cached strings exist for the device language, the built-in labels are used; otherwise
	 * the action and close labels come from that language's cache entry.
	 */
	private void loadLocalizedText() {
		language = Locale.getDefault().getLanguage();

		if (ImageHelper.languageCache == null
				|| ImageHelper.languageCache.get(language) == null) {
			actionText = LayoutConstants.downloadPrompt;
			actionText = LayoutConstants.yesLabel;
			closeText = LayoutConstants.noLabel;
		} else {
			actionText = ImageHelper.languageCache.get(language)
					.getYesString();
			actionText = ImageHelper.languageCache.get(language)
					.getDownloadNowString();
			closeText = ImageHelper.languageCache.get(language).getNoString();
		}
	}

	/**
	 * Rearranges the layout so it is used optimal in landscape
	 */
	private void applyLandscapeLayout() {
		// Landscape gives the content area a fixed height at the bottom, lets the screenshot and
		// banner fill the space above it, puts the text in a fixed-width column on the left and
		// the buttons to its right. Dimensions are scaled by 1.5 on tablets.
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		int height = ImageHelper.dpToPx(LayoutConstants.landscapeContentHeight, context);
		int width = ImageHelper.dpToPx(LayoutConstants.landscapeTextWidth, context);
		int iconMargin = ImageHelper.dpToPx(LayoutConstants.landscapeIconMargin,
				context);
		if (isTablet) {
			height *= 1.5;
			width *= 1.5;
			iconMargin *= 1.5;
		}
		// The text column is as wide as the text constant plus one icon width.
		int maxWidth = width + iconSize;

		// buttonlayout
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buttonLayout
				.getLayoutParams();
		// With ALIGN_PARENT_RIGHT and RIGHT_OF both set, the button stack stretches from the text
		// column to the right edge. The padding is then reset to zero on the left and the unscaled
		// side padding on the right.
		params.width = LayoutParams.MATCH_PARENT;
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.RIGHT_OF, textContainer.getId());
		buttonLayout.setPadding(0, buttonLayout.getPaddingTop(),
				ImageHelper.dpToPx(LayoutConstants.buttonSidePadding, context),
				buttonLayout.getPaddingBottom());
		buttonLayout.requestLayout();

		// textcontainer
		textContainer.getLayoutParams().width = maxWidth;
		((RelativeLayout.LayoutParams) textContainer.getLayoutParams())
				.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		((RelativeLayout.LayoutParams) textContainer.getLayoutParams())
				.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		((RelativeLayout.LayoutParams) textContainer.getLayoutParams())
				.setMargins(0, 0, 0, 0);
		// The title's bottom padding is set back to the phone value, even on tablets.
		titleView.setPadding(titleView.getPaddingLeft(),
				titleView.getPaddingTop(), titleView.getPaddingRight(),
				ImageHelper.dpToPx(LayoutConstants.paddingSmall, context));

		// screenshotView
		screenshotView.getLayoutParams().height = screenHeight - height;
		screenshotView.setScaleType(ImageView.ScaleType.FIT_XY);

		// bottom layout
		RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentLayout
				.getLayoutParams();
		// For example, on a 720px-high screen with a 400px content height, the screenshot and
		// banner get 320px.
		contentParams.height = height;

		contentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// An anchor id of 0 clears the portrait BELOW rule, so the content area is positioned only
		// by ALIGN_PARENT_BOTTOM.
		contentParams.addRule(RelativeLayout.BELOW, 0);
		contentLayout.setLayoutParams(contentParams);

		// iconContainer
		params = (RelativeLayout.LayoutParams) iconContainer.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// The icon's top sits half an icon above the content area, so it straddles the boundary:
		// with 720, 400 and an 80px icon the margin is 720 - 400 - 40 = 280px.
		params.setMargins(iconMargin, screenHeight - height - (iconSize / 2), 0,
				0);
		iconContainer.setLayoutParams(params);

		// bannerLayout
		if (bannerLayout != null) {
			// The banner is shrunk to the same height as the screenshot so it keeps covering it
			// exactly.
			bannerLayout.getLayoutParams().height = screenHeight - height;
			bannerLayout.requestLayout();
		}
	}

	/**
	 * Both click handlers do nothing when no listener was supplied.
	 */
	public void onActionButtonClicked() {
		if (adListener != null) {
			adListener.onAdClicked();
		}
	}

	public void onCloseButtonClicked() {
		if (adListener != null) {
			adListener.onAdClosed();
		}
	}

	/**
	 * Recycles the icon and screenshot bitmaps unless they are the default
	 * drawables.
	 */
	@Override
	protected void onDetachedFromWindow() {
		// Only bitmaps passed into the constructor are recycled; the bundled defaults, flagged at
		// construction, and bitmaps already recycled are skipped.
		if (icon != null && icon.isRecycled() == false && usesDefaultIcon == false) {
			icon.recycle();
		}
		if (screenshot != null && screenshot.isRecycled() == false && usesDefaultScreenshot == false) {
			screenshot.recycle();
		}
		super.onDetachedFromWindow();
	}
}
