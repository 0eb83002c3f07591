/*
 * Shows a gallery summary as a vertical layout: a header with title and thumbnail, the gallery
 * description in a web view, and a preview of the first slide. Views are inflated and bound once
 * at construction, and setGalleryData then fills them. The description, thumbnail and first-slide
 * preview are only set when the gallery has at least one slide. This work is split between a
 * background block and the UI thread. Tapping the layout opens the flat gallery screen for the
 * same gallery key.
 */
package com.renlelin.app3.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.ContentLoadingProgressBar
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.renlelin.app3.App
import com.renlelin.app3.R
import com.renlelin.app3.content.EmbedHelper
import com.renlelin.app3.fragments.model.FragmentMainContent.FragmentType
import com.renlelin.app3.home.FlatGalleryFragment
import com.renlelin.app3.home.FragmentNavigator
import com.renlelin.app3.utils.communicator.generated.GreenEntityGallery
import com.renlelin.app3.utils.communicator.generated.GreenEntitySlide
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Gallery detail view.
 */
class GalleryDetailView(context: Context?) : LinearLayout(context) {

    private var gallery: GreenEntityGallery? = null
    /**
     * Defaults to empty, so updateHeader does nothing past the title until setGalleryData supplies
     * at least one slide.
     */
    private var slides: ArrayList<GreenEntitySlide> = ArrayList<GreenEntitySlide>()

    private var inflater: LayoutInflater? = null

    private lateinit var galleryLayout: LinearLayout
    private lateinit var headerWrapper: LinearLayout
    private lateinit var headerProgressBar: ContentLoadingProgressBar
    private lateinit var headerThumbnail: AppCompatImageView
    private lateinit var headerTitle: TextView

    private lateinit var slidesContainer: LinearLayout

    private lateinit var descriptionView: WebView

    internal var allWebView: Collection<WebView>? = null

    /**
     * Views are bound in construction order, so every lateinit field is ready before any public
     * method runs, provided a context was given.
     */
    init {
        initViews(context)
    }

    /**
     * Set the gallery data.
     *
     * @param gallery the gallery to display
     */
    fun setGalleryData(gallery: GreenEntityGallery, remainingSlides: ArrayList<GreenEntitySlide> = gallery.greenEntitySlideList as ArrayList<GreenEntitySlide>) {
        // Without remainingSlides, the gallery's own slide list is used; that list must actually
        // be an ArrayList, or the default's cast throws.
        this.gallery = gallery
        this.slides = remainingSlides
        // Each call adds one more slide preview to slidesContainer; nothing here removes earlier
        // ones.
        this.updateHeader()
    }

    /**
     * Update the header.
     */
    private fun updateHeader() {
        this.headerTitle.text = this.gallery?.title
        this.headerProgressBar.setEnabled(true)

        // With an empty list, only the title is updated, and the progress bar and thumbnail keep
        // whatever state the layout gave them.
        if (this.slides.size > 0) {
            doAsync {
                // Only slide 0 is used; the size check above guarantees it exists at the moment of
                // the check.
                val slide: GreenEntitySlide = this@GalleryDetailView.slides[0]
                val description = this@GalleryDetailView.gallery?.description

                // View work must run on the main thread, so everything touching views is inside
                // this block.
                uiThread {

                    // render the description
                    if (!description.isNullOrEmpty()) {
                        // Styles are injected into the description markup before it is loaded, so
                        // the web view renders it with them applied.
                        EmbedHelper.instance.loadEmbed(this@GalleryDetailView.descriptionView, EmbedHelper.instance.injectStyles(description), this@GalleryDetailView.context)
                    }

                    // should give us a nice image
                    Glide.with(App.instance)
                        .load(slide.thumb2)
                        .listener(object : RequestListener<Drawable?> {

                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>, isFirstResource: Boolean) : Boolean {
                                timber.log.Timber.e(e, "render -> Glide[...]::onException ; message : " + e?.message + " ; cause " + e?.cause)
                                // Returning false lets Glide go on and show the error drawable set
                                // below; the progress bar is not hidden on failure.
                                return false
                            }

                            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable?>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                                timber.log.Timber.d("render -> Glide[...]::onResourceReady will display " + resource + " into " + this@GalleryDetailView.headerThumbnail)
                                // Reached only on success, so the spinner stays up until a
                                // thumbnail actually arrives.
                                this@GalleryDetailView.headerProgressBar.visibility = View.GONE // stop progress bar
                                this@GalleryDetailView.headerThumbnail.visibility  = View.VISIBLE // show the result
                                // False keeps Glide's normal behaviour of setting the drawable
                                // into headerThumbnail.
                                return false
                            }
                        })
                        .apply(
                            RequestOptions()
                                .error(R.drawable.ic_error_outline_black_24dp)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                        )
                        .into(this@GalleryDetailView.headerThumbnail)

                    // build the initial slide layout to show
                    val slideView = GallerySlideView(this@GalleryDetailView.context)

                    slideView.setSlide(slide)
                    this@GalleryDetailView.slidesContainer.addView(slideView)

                    // Replaces any earlier listener, so the tap always targets the gallery that
                    // was set most recently.
                    this@GalleryDetailView.galleryLayout.setOnClickListener {
                        val bundle : Bundle = Bundle()
                        // The key is read when tapped, not when the listener is set, so it follows
                        // later setGalleryData calls.
                        bundle.putSerializable(FlatGalleryFragment.key, this@GalleryDetailView.gallery?.key)
                        FragmentNavigator.showFragment(FragmentType.FLAT_GALLERY, bundle)
                    }
                }
            }
        }
    }

    private fun initViews(context: Context?) {
        // With no context, nothing is inflated and the lateinit views stay unset; setGalleryData
        // then throws on first view access.
        if (context == null) {
            return
        }
        this.inflater = LayoutInflater.from(context)
        // Inflates into this view itself, so the findViewById calls below search the just-inflated
        // children.
        this.inflater?.inflate(R.layout.view_gallery_layout, this)
        this.galleryLayout = this.findViewById<LinearLayout>(R.id.gallery_layout)
        this.headerWrapper = this.findViewById<LinearLayout>(R.id.gallery_header_wrapper)
        this.headerProgressBar = this.findViewById<ContentLoadingProgressBar>(R.id.gallery_header_progress_bar)
        this.headerThumbnail = this.findViewById<AppCompatImageView>(R.id.gallery_header_thumbnail)
        this.headerTitle = this.findViewById<TextView>(R.id.gallery_header_title)
        this.slidesContainer = this.findViewById<LinearLayout>(R.id.gallery_slides_container)
        this.descriptionView = this.findViewById<WebView>(R.id.gallery_description)
        this.allWebView = ArrayList()
    }
}
