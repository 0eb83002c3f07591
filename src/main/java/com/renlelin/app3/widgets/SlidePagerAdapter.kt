package com.renlelin.app3.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.github.chrisbanes.photoview.PhotoView
import com.renlelin.app3.R
import com.renlelin.app3.content.EmbedHelper
import com.renlelin.app3.content.EntityUtils
import com.renlelin.app3.ui.GlideProgressFactory
import com.renlelin.app3.ui.GlideProgressFactory.ProgressType
import com.renlelin.app3.utils.communicator.generated.GreenEntitySlide
import com.renlelin.app3.web.AdvancedWebView
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.layoutInflater
import org.jetbrains.anko.uiThread

/**
 * Pager adapter showing the slides of a gallery.
 */
class SlidePagerAdapter: PagerAdapter() {
    /**
     * setData must run before the pager asks for the count or a page. Otherwise these lateinit
     * fields throw on access.
     */
    lateinit var slides: ArrayList<GreenEntitySlide>
    lateinit var context: Context

    /**
     * Clean up by remove the view from container
     *
     * @param container ViewPager the container instance
     * @param position Int the position to destroy
     * @param item Object the view to destroy
     */
    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        // The item is the layout returned by instantiateItem, so this cast holds.
        container.removeView(item as View)
    }

    /**
     * Number of slides.
     *
     * @return Int the slide count
     */
    override fun getCount(): Int {
        return this@SlidePagerAdapter.slides.size
    }

    /**
     * Create the page title.
     *
     * @param position Int the position to focus on
     * @return CharSequence the slide title
     */
    override fun getPageTitle(position: Int): CharSequence {
        val title = this@SlidePagerAdapter.slides[position].title
        return title
    }

    /**
     * Instantiate a slide view.
     *
     * @param container ViewPager the container instance
     * @param position Int the position to instantiate
     * @return Object the "page" object to display
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = this.context.layoutInflater
        // attachToRoot is false, so the addView below is the only place the page joins the
        // container.
        val layout = inflater.inflate(R.layout.item_gallery, container, false) as ViewGroup
        val imageView = layout.findViewById<PhotoView>(R.id.slide_image)
        val progressBar = layout.findViewById<ProgressBar>(R.id.slide_image_progress)
        val titleView = layout.findViewById<AppCompatTextView>(R.id.slide_title)
        val creditView = layout.findViewById<AppCompatTextView>(R.id.slide_credit)
        val embedWebView = layout.findViewById<AdvancedWebView>(R.id.slide_embed)

        // swallow single flings on the image
        imageView.setOnSingleFlingListener { _, _, _, _ -> true }
        // The page is attached before its image, title and credit arrive. The async work then
        // fills it in place.
        container.addView(layout)

        val slide = this@SlidePagerAdapter.slides[position]
        val imageUrl = slide.url

        // GIFs are detected by a case-sensitive ".gif" suffix only. "a.GIF" or "a.gif?x=1" takes
        // the static-image path.
        if (imageUrl != null && imageUrl.endsWith(".gif")) {
            val request = Glide
                .with(imageView.getContext())
                .asGif()
                .load(slide.url)
                .apply(RequestOptions()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                )
            // The GIF request skips animation and crossfade. The factory listener drives this
            // page's progress bar.
            request.listener(GlideProgressFactory.create(ProgressType.GIF, progressBar!!))

            request.into(imageView)
        } else {
            val request = Glide
                .with(imageView.getContext())
                .load(slide.url)
                .apply(RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                )
                .transition(DrawableTransitionOptions.withCrossFade())
            // A static image is center-cropped and crossfaded. It uses the NORMAL progress
            // listener.
            request.listener(GlideProgressFactory.create<Drawable>(ProgressType.NORMAL, progressBar!!))

            request.into(imageView)
        }

        // title
        val title = slide.title
        // The literal text "null" counts as missing, just like a null or empty title.
        if (!title.isNullOrEmpty() && title != "null") {
            // The spanned conversion runs off the main thread. Only the view update is posted back
            // to the UI thread.
            doAsync {
                val spanned = EntityUtils.toSpanned(slide.title!!)
                uiThread {
                    // show the title
                    titleView.text = spanned
                    titleView.visibility = View.VISIBLE
                }
            }
        } else {
            titleView.visibility = View.GONE
        }

        // credit
        val credit = slide.credit
        // The same rule as for the title applies: null, empty or the text "null" hides the credit.
        if (!credit.isNullOrEmpty() && credit != "null") {
            doAsync {
                val spanned = EntityUtils.toSpanned(slide.credit!!)
                uiThread {
                    // show the credit
                    creditView.text = spanned
                    creditView.visibility = View.VISIBLE
                }
            }
        } else {
            creditView.visibility = View.GONE
        }

        // we can use embed if one was provided
        val embed = slide.embed
        // Unlike title and credit, a literal "null" embed string is still loaded.
        if (!embed.isNullOrEmpty()) {
            embedWebView.loadSafeUrl(slide.embed?.let { EmbedHelper.instance.injectStyles(it) })
        } else {
            embedWebView.visibility = View.GONE
        }

        return layout
    }

    /**
     * Check whether a page's view is associated with an object key returned by instantiateItem(ViewGroup, int).
     * This method is required for a PagerAdapter to function properly.
     *
     * @param view the view to use
     * @param `object` the object to use
     * @return true if page is view from object, otherwise false
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The key from instantiateItem is the page view itself, so identity with the view is the
        // match.
        return `object` is View && `object` == view
    }

    /**
     * Called when the primary page changes; refreshes the gallery view.
     *
     * @param container the container to use
     * @param position the position to set
     * @param object the object to use
     */
    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        // current view changed
        (container as GalleryView).refresh()
    }

    /**
     * Let's export our adapter slide instance.
     *
     * @param position Int the position at which the target slide is located
     * @return [GreenEntitySlide] the slide if any, otherwise `null`
     */
    fun getSlide(position: Int) : GreenEntitySlide? {
        // An out-of-range position, including negative ones, returns null instead of throwing.
        return if (position >= 0 && position < this@SlidePagerAdapter.slides.size) this@SlidePagerAdapter.slides[position] else null
    }

    /**
     * Set the slide data
     *
     * @param images ArrayList<GreenEntitySlide> the slides list
     */
    fun setData(context: Context, images: ArrayList<GreenEntitySlide>, fillGallery: Boolean) {
        // The list is stored by reference, so later changes to it show up in getCount and the
        // pages. notifyDataSetChanged makes the pager query the adapter again.
        this.slides = images;
        this.context = context;
        this.notifyDataSetChanged()
    }
}
