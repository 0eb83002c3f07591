/*
 * Binds one gallery slide into an inflated layout. The main image loads through Glide, and GIF
 * slides get an icon that plays the GIF in a WebView overlay. The title and credit render as
 * spanned text, and an optional HTML embed loads in an AdvancedWebView. The constructor inflates
 * the layout and caches every child, so the child fields are set before `setSlide` can run. Each
 * `setSlide` call stores the slide and rebinds every part. WebViews that receive content are
 * appended to `allWebViews`, which callers can read or replace.
 */
package com.renlelin.app3.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.renlelin.app3.AppConfig;
import com.renlelin.app3.R;
import com.renlelin.app3.content.EmbedHelper;
import com.renlelin.app3.content.EntityUtils;
import com.renlelin.app3.utils.communicator.generated.GreenEntitySlide;
import com.renlelin.app3.web.AdvancedWebView;

import java.util.ArrayList;

public final class GallerySlideView extends LinearLayout {

    private AppCompatImageView slideImage;
    private AppCompatImageView popGalleryImage;
    private AppCompatImageView gifIcon;
    /**
     * Overlay that plays the GIF at full size when the icon is tapped. It is hidden again whenever
     * a non-GIF slide is bound.
     */
    private WebView gifImage;
    private AppCompatTextView titleText;
    private AppCompatTextView creditText;
    private AdvancedWebView embedView;
    private LayoutInflater inflater;

    /**
     * Slide currently bound. When it is null, the GIF icon, title, credit and embed are all
     * hidden, and Glide gets a null model.
     */
    private GreenEntitySlide slide;

    /**
     * WebViews that received content during binds. The setter can replace this list or set it to
     * null, and a null list makes binds skip the additions.
     */
    private ArrayList<WebView> allWebViews;

    /**
     * The layout is inflated here, so every child reference is set before any `setSlide` call.
     */
    public GallerySlideView(Context context) {
        super(context);
        inflateViews(context);
    }

    /**
     * Updates every part of the view from `slide`: the image, then the GIF icon or overlay, title,
     * credit and embed, in that order. Each part is either shown and filled or set to GONE,
     * because one view is rebound for successive slides. Each null check on a child view throws
     * before that view is used.
     */
    private void bindSlide() {

        ImageView sliderImageView = slideImage;

        if (sliderImageView == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("gallery_slide_image");
            throw null;
        }
        // Ties the image request to the lifecycle of the image view's context.
        RequestManager requestManager = Glide.with(sliderImageView.getContext());
        RequestBuilder<Drawable> requestBuilder = requestManager.load(slide != null ? slide.getUrl() : null);

        requestBuilder.transition(DrawableTransitionOptions.withCrossFade());

        // `DiskCacheStrategy.ALL` caches both the source and the transformed image. Failures show
        // the error drawable, and `centerCrop` fills the view.
        RequestBuilder<Drawable> glideRequest = requestBuilder.apply(
                new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .error(R.drawable.ic_error_outline_black_24dp)
                        .centerCrop()
        );
        // Both callbacks only log and return false, so Glide still updates the target with the
        // resource or the error drawable.
        glideRequest.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException glideException, Object model, Target<Drawable> target, boolean isFirstResource) {
                timber.log.Timber.e(glideException, "render -> Glide[...]::onException ; message : " + (glideException != null ? glideException.getMessage() : null) + " ; cause " + (glideException != null ? glideException.getCause() : null));
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                timber.log.Timber.d("render -> Glide[...]::onResourceReady will display " + resource + " into " + getGifImage());
                return false;
            }
        });
        AppCompatImageView glideTarget = slideImage;

        if (glideTarget == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("gallery_slide_image");
            throw null;
        }
        // Starting the load on this view replaces any request still running on it from a previous
        // slide.
        glideRequest.into(glideTarget);

        String slideUrl;
        // GIFs are detected only by a case-sensitive ".gif" suffix. For example, "a.gif" matches,
        // while "a.GIF" and "a.gif?w=1" do not and are shown as still images only.
        if ((slide != null && (slideUrl = slide.getUrl()) != null && slideUrl.endsWith(".gif"))) {
            ImageView gifImageView = this.gifIcon;
            if (gifImageView == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("gallery_slide_gif_icon");
                throw null;
            }
            gifImageView.setVisibility(View.VISIBLE);
            ImageView gifIconView = this.gifIcon;
            if (gifIconView == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("gallery_slide_gif_icon");
                throw null;
            }
            // Tapping the icon shows the overlay and loads a one-tag HTML page with the site host
            // as base URL, so a relative GIF URL resolves against that host.
            gifIconView.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    getGifImage().setVisibility(View.VISIBLE);
                    String gifUrl = slide != null ? slide.getUrl() : null;
                    // HTML-encoding turns quotes into entities, so the URL stays inside the
                    // single-quoted `src` attribute.
                    String gifSrc = gifUrl != null ? TextUtils.htmlEncode(gifUrl) : null;
                    getGifImage().loadDataWithBaseURL(AppConfig.INSTANCE.getSiteHost(), EmbedHelper.instance.injectStyles("<img src='" + gifSrc + "'/>"), null, null, null);
                }
            });
            WebView gifImageWebView = this.gifImage;
            if (gifImageWebView == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("gallery_slide_gif_image");
                throw null;
            }
            // Tapping the overlay hides it and clears its content.
            gifImageWebView.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    getGifImage().setVisibility(View.GONE);
                    getGifImage().loadUrl("");
                }
            });
            // The overlay is appended on every GIF bind, so rebinding GIF slides adds the same
            // view to the list again.
            ArrayList<WebView> list = this.allWebViews;
            if (list != null) {
                WebView gifImage = this.gifImage;
                if (gifImage == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("gallery_slide_gif_image");
                    throw null;
                }
                list.add(gifImage);
            }
        } else {
            ImageView gifIconView = this.gifIcon;
            if (gifIconView == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("gallery_slide_gif_icon");
                throw null;
            }
            // Hides the icon for non-GIF slides, since the view may still show it from a previous
            // slide.
            gifIconView.setVisibility(View.GONE);
            // A GIF played on the previous slide is hidden.
            getGifImage().setVisibility(View.GONE);
        }

        // The title is shown only when it is non-empty. For example, an empty title or "null"
        // hides the view, while "<b>Hi</b>" is passed through `EntityUtils.toSpanned` and shown.
        CharSequence title;
        if (slide != null) {
            title = slide.getTitle();
        } else {
            title = null;
        }
        // The literal text "null" counts as a missing title
        if (title != null && title.length() != 0 && !"null".equals(slide != null ? slide.getTitle() : null)) {
            TextView titleView = this.titleText;
            if (titleView == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("gallery_slide_title");
                throw null;
            }
            // The title is read again here and cannot be null, because the check above passed.
            String titleValue = slide != null ? slide.getTitle() : null;
            if (titleValue == null) {
                kotlin.jvm.internal.Intrinsics.throwNpe();
                throw null;
            }
            titleView.setText(EntityUtils.INSTANCE.toSpanned(titleValue));
            titleView.setVisibility(View.VISIBLE);
        } else {
            TextView titleView = this.titleText;
            if (titleView == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("gallery_slide_title");
                throw null;
            }
            // Hides any title left from a previous slide.
            titleView.setVisibility(View.GONE);
        }

        CharSequence credit;
        if (slide != null) {
            credit = slide.getCredit();
        } else {
            credit = null;
        }
        // The credit follows the same rules as the title, including treating the literal "null" as
        // missing.
        if (credit != null && credit.length() != 0 && !"null".equals(slide != null ? slide.getCredit() : null)) {
            TextView creditView = this.creditText;
            if (creditView == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("gallery_slide_credit");
                throw null;
            }
            String creditValue = slide != null ? slide.getCredit() : null;
            if (creditValue == null) {
                kotlin.jvm.internal.Intrinsics.throwNpe();
                throw null;
            }
            creditView.setText(EntityUtils.INSTANCE.toSpanned(creditValue));
            creditView.setVisibility(View.VISIBLE);
        } else {
            TextView creditView = this.creditText;
            if (creditView == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("gallery_slide_credit");
                throw null;
            }
            // Hides any credit left from a previous slide.
            creditView.setVisibility(View.GONE);
        }

        CharSequence embed;
        if (slide != null) {
            embed = slide.getEmbed();
        } else {
            embed = null;
        }
        // Any non-empty embed is loaded. Unlike the title and credit, the literal text "null" is
        // not filtered out here.
        if (embed != null && embed.length() != 0) {
            AdvancedWebView embedWebView = this.embedView;
            if (embedWebView == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("gallery_slide_embed");
                throw null;
            }
            String embedValue = slide != null ? slide.getEmbed() : null;
            if (embedValue == null) {
                kotlin.jvm.internal.Intrinsics.throwNpe();
                throw null;
            }
            // Styles are injected into the embed HTML before it is loaded. The view is shown again
            // after a slide without an embed hid it.
            embedWebView.setVisibility(View.VISIBLE);
            embedWebView.loadSafeUrl(EmbedHelper.instance.injectStyles(embedValue));
            // The embed view is appended on every bind that has an embed, just as the GIF overlay
            // is.
            ArrayList<WebView> list = this.allWebViews;
            if (list != null) {
                AdvancedWebView embedView = this.embedView;
                if (embedView == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("gallery_slide_embed");
                    throw null;
                }

                list.add(embedView);
            }
        } else {
            WebView embedWebView = this.embedView;
            if (embedWebView == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("gallery_slide_embed");
                throw null;
            }
            // Hides the embed for slides without one, so no content from a previous slide stays
            // visible.
            embedWebView.setVisibility(View.GONE);
        }
    }

    /**
     * Public entry point. Every call rebinds all parts, even when the same slide is passed again.
     */
    public final void setSlide(GreenEntitySlide value) {
        slide = value;
        bindSlide();
    }

    /**
     * Inflates the layout and caches each child by id. A missing id fails the not-null check, and
     * a child of another type fails its cast. It also starts an empty `allWebViews` list and
     * returns true.
     */
    private boolean inflateViews(Context context) {

        this.inflater = LayoutInflater.from(context);
        LayoutInflater inflaterLocal = this.inflater;
        if (inflaterLocal != null) {
            // Passing `this` as the root attaches the inflated children directly to this
            // `LinearLayout`.
            inflaterLocal.inflate(R.layout.view_gallery_slide, this);
        }

        View viewLocal = findViewById(R.id.gallery_slide_image);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(viewLocal, "findViewById(R.id.gallery_slide_image)");
        this.slideImage = (AppCompatImageView) viewLocal;

        viewLocal = findViewById(R.id.gallery_slide_pop_gallery);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(viewLocal, "findViewById(R.id.gallery_slide_pop_gallery)");
        this.popGalleryImage = (AppCompatImageView) viewLocal;

        viewLocal = findViewById(R.id.gallery_slide_gif_icon);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(viewLocal, "findViewById(R.id.gallery_slide_gif_icon)");
        this.gifIcon = (AppCompatImageView) viewLocal;

        viewLocal = findViewById(R.id.gallery_slide_embed);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(viewLocal, "findViewById(R.id.gallery_slide_embed)");
        this.embedView = (AdvancedWebView) viewLocal;

        viewLocal = findViewById(R.id.gallery_slide_gif_image);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(viewLocal, "findViewById(R.id.gallery_slide_gif_image)");
        this.gifImage = (WebView) viewLocal;

        viewLocal = findViewById(R.id.gallery_slide_title);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(viewLocal, "findViewById(R.id.gallery_slide_title)");
        this.titleText = (AppCompatTextView) viewLocal;

        viewLocal = findViewById(R.id.gallery_slide_credit);
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(viewLocal, "findViewById(R.id.gallery_slide_credit)");
        this.creditText = (AppCompatTextView) viewLocal;

        // A fresh list means binds can append until a caller replaces it through the setter.
        this.allWebViews = new ArrayList<>();

        return true;
    }

    /**
     * Accessor that throws when the overlay is unset. The click listeners and the non-GIF branch
     * use it.
     */
    private WebView getGifImage() {
        WebView gifImageView = this.gifImage;
        if (gifImageView == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("gallery_slide_gif_image");
            throw null;
        }
        return gifImageView;
    }

    /**
     * Returns the live list, so a caller sees later additions.
     */
    public final ArrayList<WebView> getAllWebViews() {
        return this.allWebViews;
    }

    /**
     * Replacing the list redirects future additions to it, and passing null stops them.
     */
    public final void setAllWebViews(ArrayList<WebView> allWebViews) {
        this.allWebViews = allWebViews;
    }
}
