/*
 * Shows one stored gallery as a swipeable pager with a counter, a title, a credit line and a GIF
 * badge. onCreate reads the gallery's EntityKey from the arguments under the companion's key, and
 * onCreateView binds the widgets and the page listener. onViewCreated then loads the gallery from
 * the local DAO and fills the pager with its slides. That order matters, because showSlides does
 * nothing unless the gallery view was already found in onCreateView. Each page change recomputes
 * the counter and slide details on a background thread and posts them to the UI thread.
 */
package com.renlelin.app3.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.viewpager.widget.ViewPager
import com.renlelin.app3.R
import com.renlelin.app3.content.ServiceLocator
import com.renlelin.app3.feed.EntityKey
import com.renlelin.app3.fragments.model.FragmentMainContent
import com.renlelin.app3.fragments.model.FragmentMainContent.FragmentType
import com.renlelin.app3.fragments.model.FragmentMainContent.MenuType
import com.renlelin.app3.utils.communicator.generated.GreenEntityGallery
import com.renlelin.app3.utils.communicator.generated.GreenEntitySlide
import com.renlelin.app3.widgets.GalleryView
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class FlatGalleryFragment : FragmentMainContent() {
    /**
     * UI widgets.
     */
    private var toolbar: LinearLayoutCompat? = null
    private var gallery: GalleryView? = null
    private var counterText: AppCompatTextView? = null
    private var gifIndicator: AppCompatImageView? = null
    private var titleText: AppCompatTextView? = null
    private var creditText: AppCompatTextView? = null

    /**
     * Key of the gallery to show, read from the arguments.
     */
    private var galleryRef: EntityKey? = null

    /**
     * Menu and fragment types reported by this fragment.
     */
    private var viewMode = MenuType.FLAT_GALLERY
    /**
     * Both modes are fixed at FLAT_GALLERY and returned unchanged by menuType and fragmentType.
     */
    private var layoutMode = FragmentType.FLAT_GALLERY

    /**
     * The title of this fragment.
     */
    private val title = ""
    override val pageTitle: String
        get() = title

    override val menuType: MenuType
        get() = viewMode

    override val fragmentType: FragmentType
        get() = layoutMode

    override val toolbarLayout: LinearLayoutCompat?
        get() = toolbar

    /**
     * Called from onCreateView, so toolbarLayout stays null until the view exists.
     */
    fun setToolbarLayout(toolbar: LinearLayoutCompat?) {
        this.toolbar = toolbar
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing key leaves galleryRef null, which makes the load in onViewCreated throw.
        galleryRef = arguments?.getSerializable(itemKey) as EntityKey?
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Load gallery from storage
        val gallery = ServiceLocator.daoAmnesiaSession.greenEntityGalleryDao.load(galleryRef!!.iid)
        bindGallery(gallery)
    }

    private fun bindGallery(gallery: GreenEntityGallery?) {
        val slideList: List<GreenEntitySlide?> = gallery?.greenEntitySlideList ?: emptyList()
        // Show images
        showSlides(ArrayList(slideList))
    }

    private fun showSlides(slides: ArrayList<GreenEntitySlide?>?) {
        gallery?.let {
            it.setSlides(slides as ArrayList<GreenEntitySlide>, false)
            // The counter starts at the first page: 5 slides give "1/5", while an empty list gives
            // "1/0" and a null title.
            counterText?.text = String.format("1/" + slides.size)
            titleText?.text = slides.getOrNull(0)?.title
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_flat_gallery, container, false)

        // Initialize the elements of the view.
        setToolbarLayout(view?.findViewById<LinearLayoutCompat>(R.id.toolbar))
        gifIndicator = view?.findViewById<AppCompatImageView>(R.id.gif_indicator)
        counterText = view?.findViewById<AppCompatTextView>(R.id.image_counter)
        gallery = view?.findViewById<GalleryView>(R.id.gallery_view)
        titleText = view?.findViewById<AppCompatTextView>(R.id.slide_title)
        creditText = view?.findViewById<AppCompatTextView>(R.id.slide_credit)

        // Listen for when the image changes.
        gallery?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // Example: selecting position 2 in a 5-slide adapter shows "3/5". Views are only
                // updated inside the uiThread blocks, because they must be touched on the main
                // thread.
                doAsync {
                    // Update the image counter
                    val counter = String.format("${position + 1}/${gallery?.adapter?.count}")
                    uiThread {
                        counterText?.text = counter
                    }
                    val slide = gallery?.getSlide(position)

                    // Detect whether or not this is an animated GIF
                    val isGif = slide?.url?.contains(".gif") ?: false

                    // Update the UI.
                    uiThread {
                        // Hide or show indicator which says "GIF", based on if the current item is an animated GIF
                        gifIndicator?.visibility = if (isGif) View.VISIBLE else View.INVISIBLE

                        // Show the slide title.
                        titleText?.text = slide?.title

                        // Show some credit, if appropriate.
                        if (slide?.credit != "null") {
                            creditText?.text = slide?.credit
                        } else {
                            creditText?.text = null
                        }
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        return view
    }

    companion object {
        /**
         * Exposes the argument name that onCreate reads, so callers store the EntityKey under the
         * same key.
         */
        val key: String
            get() = itemKey

        private val itemKey = "item_key"
    }
}
