/*
 * Hosts the main screen: a home fragment fills the main content area, and a player fragment sits
 * in a bottom-sheet container whose state follows the player's display mode. Navigation requests
 * reaching the browser listener are logged to analytics and turned into fragment transactions
 * tagged by fragment type. On resume, a link URI or intent extras yield a pending entity key, and
 * whichever of the async save callback or the list-updated broadcast sees the entity first opens
 * it; entityLoaded limits this to one navigation. onCreate must run before onResume, because the
 * display-mode receiver writes to the bottom-sheet behavior built there.
 */
package com.renlelin.app3.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.renlelin.app3.R
import com.renlelin.app3.content.Analytics
import com.renlelin.app3.content.EnumUtils
import com.renlelin.app3.content.EntityUtils
import com.renlelin.app3.content.KeyboardUtils
import com.renlelin.app3.content.ServiceLocator
import com.renlelin.app3.content.SharedElementTransition
import com.renlelin.app3.feed.BroadcastAction
import com.renlelin.app3.feed.EntityCallback
import com.renlelin.app3.feed.EntityKey
import com.renlelin.app3.fragments.model.FitsSystemWindowsFrameLayout
import com.renlelin.app3.fragments.model.FragmentMainContent
import com.renlelin.app3.home.BrowserFragment
import com.renlelin.app3.home.CommentsFragment
import com.renlelin.app3.home.DetailedFragment
import com.renlelin.app3.home.FlatGalleryFragment
import com.renlelin.app3.home.FragmentNavigator
import com.renlelin.app3.home.HomeFragment
import com.renlelin.app3.home.HtmlViewerFragment
import com.renlelin.app3.home.ItemsDetailFragment
import com.renlelin.app3.home.LoginFragment
import com.renlelin.app3.home.SearchFragment
import com.renlelin.app3.home.TagSearchFragment
import com.renlelin.app3.player.PlayerFragment
import com.renlelin.app3.player.PlayerManager
import com.renlelin.app3.player.behavior.PlayerBehaviorManager
import com.renlelin.app3.player.behavior.PlayerBottomSheetBehavior
import com.renlelin.app3.settings.SettingsFragment
import timber.log.Timber
import org.jetbrains.anko.contentView
import org.jetbrains.anko.doAsync

/**
 * Hosts both the content fragments and the player, and as PlayerFragment.PlayerCallback it is the
 * callback target of the player.
 */
class MainActivity : AppCompatActivity(), PlayerFragment.PlayerCallback {

    /**
     * Put in main_content by onCreate; the back handling uses it to restore or sync its selected
     * page when navigation returns to home.
     */
    private var homeFragment: HomeFragment? = null
    /**
     * Controls the player container as a bottom sheet. It is assigned in onCreate and later driven
     * by displayChangedReceiver.
     */
    private lateinit var playerBottomSheetBehavior: PlayerBottomSheetBehavior<View>
    /**
     * Built from the coordinator, the sheet behavior and the container; attachNestedScrollableView
     * passes scrolling views to it.
     */
    private lateinit var playerBehaviorManager: PlayerBehaviorManager

    /**
     * Recomputed on every global layout pass. It is true when the space below the visible frame
     * exceeds 15% of the root height.
     */
    var isKeyboardVisible = false
    private lateinit var mainContent: FitsSystemWindowsFrameLayout
    private lateinit var playerContainer: FrameLayout
    private lateinit var mainCoordinator: CoordinatorLayout
    private var playerFragment: PlayerFragment? = null
    /**
     * Set only through setupToolbar, and only when a non-null toolbar is passed. A null argument
     * keeps the previous value.
     */
    var toolbar: LinearLayoutCompat? = null
        private set
    private var intentExtras: Bundle? = null
    /**
     * The entity to open after a link or extras arrive in onResume. Both the save callback and
     * listUpdatedReceiver read it.
     */
    private var pendingEntityKey: EntityKey? = null
    private var incomingUri: Uri? = null
    /**
     * The incoming link as text; listUpdatedReceiver does nothing while this is null or empty.
     */
    private var currentLink: String? = null
    /**
     * Set to true once the pending entity has been opened, so the save callback and the
     * list-updated receiver don't both navigate. Nothing in this class sets it back to false.
     */
    private var entityLoaded = false
    var entityKey : EntityKey? = null

    /**
     * Reuses the existing playerFragment or creates one, then replaces whatever is in
     * player_container. commitNow runs the transaction synchronously, so the fragment is attached
     * before onCreate goes on to set up the bottom sheet.
     */
    private fun attachPlayerFragment() {
        if (playerFragment == null)
            playerFragment = PlayerFragment()
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.player_container, playerFragment!!)
        transaction.commitNow()
    }

    /**
     * Content fragments call this to hand over their toolbar. The fragment_name text is written
     * only for the HOME type; other types keep the title from their own layout.
     */
    fun setupToolbar(type: FragmentMainContent.FragmentType, toolbar: LinearLayoutCompat?, name: String?) {
        toolbar?.let {
            this.toolbar = toolbar;
            if (type == FragmentMainContent.FragmentType.HOME)
                toolbar.findViewById<AppCompatTextView>(R.id.fragment_name).text = name
        }
    }

    /**
     * Installs the handler that turns FragmentNavigator requests into screens. Each request's args
     * carry the fragment type. The handler first logs the screen to analytics, then either re-adds
     * a fragment already found under that type's tag or creates a new one. New fragments are added
     * to main_content rather than replacing its content, tagged with the type string and pushed on
     * the back stack, so back presses pop them one at a time.
     */
    private fun registerBrowserListener() {

        FragmentNavigator.setBrowserListener(object : FragmentNavigator.BrowserListener {

            override fun onFragmentShown(args: Bundle, srcView: View?) {
                // The type is parsed back out of the args bundle. Its toString is the tag every
                // transaction below uses, so this lookup finds a fragment added earlier for the
                // same type.
                val fragmentType = EnumUtils.parser(FragmentMainContent.FragmentType::class.java).parse(args)
                val contentFragment = supportFragmentManager.findFragmentByTag(fragmentType.toString()) as? FragmentMainContent


                /*
                         ==================================================================
                                            SEND ANALYTICS INFO
                         ==================================================================
                 */

                if ( fragmentType == FragmentMainContent.FragmentType.DETAILED_ALONE ||
                     fragmentType == FragmentMainContent.FragmentType.DETAILED_LIST )
                {
                    // Detailed screens must carry an EntityKey under the item key argument; the
                    // cast fails if it is missing.
                    val entityKey = args
                            .getSerializable(DetailedFragment.getItemKeyArg())
                            as EntityKey

                    // Loaded synchronously on the calling thread to build the analytics title. For
                    // example, type label "album" and title "Blue" give "[Album] Blue".
                    val entity = ServiceLocator.daoAmnesiaSession.greenEntityContentDao.load(entityKey.entityId)

                    Analytics.INSTANCE.trackScreen(
                            this@MainActivity,
                            "[${entity.typeLabel.capitalize()}] ${entity.title}",
                            "[Detailed]"
                    )
                } else {
                    // Other screens use the capitalized type string as both screen name and class.
                    // capitalize changes only the first character, so an already uppercase string
                    // passes through unchanged.
                    Analytics.INSTANCE.trackScreen(
                            this@MainActivity,
                            fragmentType.toString().capitalize(),
                            fragmentType.toString().capitalize()
                    )
                }

                /*
                         ==================================================================
                                              SHOW FRAGMENT
                         ==================================================================
                 */

                if (contentFragment != null) {
                    // An existing fragment is added again only when it reports that it isn't
                    // displayed; otherwise the request is ignored. In both cases no new fragment
                    // is built, and the new args are not handed to the existing one.
                    if (!contentFragment.isDisplayed) {
                        val transaction = supportFragmentManager.beginTransaction()
                        transaction.add(R.id.main_content, contentFragment, contentFragment.fragmentType.toString() )
                        transaction.addToBackStack(null)
                        transaction.commit()
                    }
                    return
                }

                // Types without a branch below fall to else, and nothing is shown for them.
                var newFragment: FragmentMainContent
                when (fragmentType) {
                    FragmentMainContent.FragmentType.DETAILED_LIST -> {
                        newFragment = ItemsDetailFragment()
                        // When the caller supplied the tapped view, its captured location is
                        // stored in args under the shared-element source key for the transition.
                        srcView?.apply {
                            args.putBundle(
                                    SharedElementTransition.getSrcBundleKey(),
                                    SharedElementTransition.calculator.captureLocation(srcView))
                        }
                        newFragment.setArguments(args)
                        val transactionDetailSimple = supportFragmentManager.beginTransaction()
                        transactionDetailSimple.add(R.id.main_content, newFragment, newFragment.fragmentType.toString() )
                        transactionDetailSimple.setCustomAnimations(0, 0)
                        transactionDetailSimple.addToBackStack(null)
                        transactionDetailSimple.commit()
                    }
                    FragmentMainContent.FragmentType.DETAILED_ALONE -> {
                        newFragment = ItemsDetailFragment()
                        // Uses the same fragment class as DETAILED_LIST and differs from it only
                        // by the lonelyKey flag in its args.
                        args.putBoolean(ItemsDetailFragment.lonelyKey, true)
                        newFragment.setArguments(args)
                        val transactionDetailSimple = supportFragmentManager.beginTransaction()
                        transactionDetailSimple.add(R.id.main_content, newFragment, newFragment.fragmentType.toString())
                        transactionDetailSimple.addToBackStack(null)
                        // commitAllowingStateLoss lets this commit proceed even after the activity
                        // state is saved, and the transaction may then be lost on restore. This is
                        // the only branch that uses it.
                        transactionDetailSimple.commitAllowingStateLoss()
                    }
                    FragmentMainContent.FragmentType.COMMENTS -> {
                        newFragment = CommentsFragment()
                        newFragment.setArguments(args)
                        val transactionComments = supportFragmentManager.beginTransaction()
                        transactionComments.add(R.id.main_content, newFragment, newFragment.fragmentType.toString() )
                        transactionComments.addToBackStack(null)
                        transactionComments.commit()
                    }
                    FragmentMainContent.FragmentType.SEARCH -> {
                        newFragment = SearchFragment()
                        newFragment.setArguments(args)
                        val transactionSearch = supportFragmentManager.beginTransaction()
                        transactionSearch.add(R.id.main_content, newFragment, newFragment.fragmentType.toString())
                        transactionSearch.addToBackStack(null)
                        transactionSearch.commit()
                    }
                    FragmentMainContent.FragmentType.BROWSER -> {
                        newFragment = BrowserFragment()
                        newFragment.setArguments(args)
                        val transactionBrowser = supportFragmentManager.beginTransaction()
                        transactionBrowser.add(R.id.main_content, newFragment, newFragment.fragmentType.toString())
                        transactionBrowser.addToBackStack(null)
                        transactionBrowser.commit()
                    }
                    FragmentMainContent.FragmentType.SETTINGS -> {
                        // Settings is the only branch that never passes args to its fragment.
                        newFragment = SettingsFragment()
                        val transactionSettings = supportFragmentManager.beginTransaction()
                        transactionSettings.add(R.id.main_content, newFragment, newFragment.fragmentType.toString())
                        transactionSettings.addToBackStack(null)
                        transactionSettings.commit()
                    }
                    FragmentMainContent.FragmentType.TAG -> {
                        newFragment = TagSearchFragment()
                        newFragment.setArguments(args)
                        val transactionTag = supportFragmentManager.beginTransaction()
                        transactionTag.add(R.id.main_content, newFragment, newFragment.fragmentType.toString())
                        transactionTag.addToBackStack(null)
                        transactionTag.commit()
                    }
                    FragmentMainContent.FragmentType.LOGIN -> {
                        newFragment = LoginFragment()
                        newFragment.setArguments(args)
                        val transaction = supportFragmentManager.beginTransaction()
                        // All four animation slots are set, so login slides up on entry and slides
                        // down on exit, including when it is popped from the back stack.
                        transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom, R.anim.slide_in_bottom, R.anim.slide_out_bottom)
                        transaction.add(R.id.main_content, newFragment, newFragment.fragmentType.toString())
                        transaction.addToBackStack(null)
                        transaction.commit()
                    }
                    FragmentMainContent.FragmentType.HTML_VIEWER -> {
                        newFragment = HtmlViewerFragment()
                        newFragment.setArguments(args)
                        val transactionViewer = supportFragmentManager.beginTransaction()
                        transactionViewer.add(R.id.main_content, newFragment, newFragment.fragmentType.toString())
                        transactionViewer.addToBackStack(null)
                        transactionViewer.commit()
                    }
                    FragmentMainContent.FragmentType.FLAT_GALLERY -> {
                        newFragment = FlatGalleryFragment()
                        newFragment.setArguments(args)
                        val transactionGallery = supportFragmentManager.beginTransaction()
                        transactionGallery.add(R.id.main_content, newFragment, newFragment.fragmentType.toString())
                        transactionGallery.addToBackStack(null)
                        transactionGallery.commit()
                    }
                    else -> return
                }
            }
        })
    }

    /**
     * Lets a content fragment register a scrolling view with the player behavior manager. update
     * is called right after, so the manager works with the newly attached view.
     */
    fun attachNestedScrollableView(nestedScrollableView: View) {
        playerBehaviorManager.attach(nestedScrollableView)
        playerBehaviorManager.update()
    }

    /**
     * Forwards every result to each fragment currently in the support fragment manager; each
     * fragment must check the request code itself.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        for (fragment in supportFragmentManager.fragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Handles back in layers. An expanded player collapses first. With an empty back stack, a
     * collapsed player is reset and hidden before the app can be left. The last stacked fragment
     * returns to home. Deeper stacks let a browser go back in its own history before popping.
     * Example: with the player EXPANDED and two stacked fragments, the first press only collapses
     * the player, and the second press pops one fragment.
     */
    override fun onBackPressed() {

        // The keyboard is dismissed on every back press, even when the player consumes the press.
        KeyboardUtils.hideKeyboard(this)

        if (ServiceLocator.player.display ===
                PlayerManager.DisplayMode.EXPANDED)
            ServiceLocator.player.display =
            PlayerManager.DisplayMode.COLLAPSED

        else if (supportFragmentManager.backStackEntryCount == 0) {
            if (ServiceLocator.player.display ===
                    PlayerManager.DisplayMode.HIDDEN)
                // Only a hidden player lets back leave the root screen.
                super.onBackPressed()

            else if (ServiceLocator.player.display ===
                    PlayerManager.DisplayMode.COLLAPSED) {
                // A back press at the root while the mini player shows clears the player and hides
                // it instead of exiting; the next press then exits.
                ServiceLocator.player.reset()
                ServiceLocator.player.display =
                        PlayerManager.DisplayMode.HIDDEN
            }
        } else if (supportFragmentManager.backStackEntryCount == 1) {
                 // With one entry left, the pop returns to HomeFragment, which first restores its
                 // selected page.
                 homeFragment?.restoreSelectedPage();
                 super.onBackPressed()

        } else {
            val browser = supportFragmentManager.findFragmentByTag(
                    FragmentMainContent.FragmentType.BROWSER.name)

            if (browser is BrowserFragment) {
                // A true result means the browser consumed the press in its own page history, so
                // no fragment is popped.
                if (browser.goBack()) return
            } else if (ServiceLocator.player
                            .state !== PlayerManager.PlayerState.PLAYING)

                // Without a browser on the stack, a player that isn't PLAYING is hidden as the
                // fragment pops; a playing player stays visible.
                ServiceLocator.player.display =
                        PlayerManager.DisplayMode.HIDDEN

            supportFragmentManager.popBackStack()
        }
    }

    /**
     * Sets up in a fixed order: the home and player fragments are committed synchronously, the
     * navigator listener is installed, and the player container's sheet behavior is configured as
     * hidden. PlayerBehaviorManager comes last because it needs that behavior.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        mainContent = findViewById(R.id.main_content)
        playerContainer = findViewById(R.id.player_container)
        mainCoordinator = findViewById(R.id.main_coordinator)

        // A new activity instance always has homeFragment null here, so each onCreate puts a new
        // HomeFragment into main_content.
        if (homeFragment == null)
            homeFragment = HomeFragment()

        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.main_content, homeFragment!!)
        transaction.commitNow()

        attachPlayerFragment()
        registerBrowserListener()

        playerBottomSheetBehavior = PlayerBottomSheetBehavior.from(playerContainer)
        // Starts hidden and hideable; displayChangedReceiver later changes isHideable together
        // with the state.
        playerBottomSheetBehavior.isHideable = true
        playerBottomSheetBehavior.isFitToContents = false
        playerBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN

        // The peek height equals the player header height, so the collapsed sheet shows just the
        // header.
        playerBottomSheetBehavior.peekHeight =
                resources.getDimension(R.dimen.player_header_height).toInt()
        playerBottomSheetBehavior.setBottomSheetCallback(object : PlayerBottomSheetBehavior.Callback {

            // The same dimension as the peek height, so the padding added below equals the visible
            // header.
            private val headerHeight = resources.getDimension(R.dimen.player_header_height).toInt()
            // Records whether headerHeight is currently included in main_content's bottom padding,
            // so repeated states never add or remove it twice.
            private var paddingApplied = false

            // Any non-hidden state adds headerHeight to main_content's bottom padding, and hidden
            // removes it, keeping content clear of the collapsed header. Example: padding 0 and
            // header 56 px give 56 on collapse, still 56 on expand, and 0 again on hide. Left, top
            // and right padding are set to 0 on each change.
            override fun onStateChanged(previousState: Int, newState: Int) {
                Timber.d("MA--- previousState = $previousState||newState = $newState")
                if (newState == BottomSheetBehavior.STATE_HIDDEN && paddingApplied) {
                    val padding = mainContent.paddingBottom - headerHeight
                    mainContent.setPadding(0, 0, 0, padding)
                    paddingApplied = false

                } else if (newState != BottomSheetBehavior.STATE_HIDDEN && !paddingApplied) {
                    val padding = mainContent.paddingBottom + headerHeight
                    mainContent.setPadding(0, 0, 0, padding)
                    paddingApplied = true
                }
            }

            override fun onSlide(slideOffset: Float) {
            }
        })

        playerBehaviorManager = PlayerBehaviorManager(mainCoordinator,playerBottomSheetBehavior,playerContainer)

        /*
                     ==========================================================
                                     KEEPING TRACKING KEYBOARD SHOWN
                     ==========================================================
         */

        contentView?.apply {
            // The keyboard height is the root height minus the bottom of the visible frame.
            // Example: a root of 2000 px with a visible bottom of 1200 gives 800, which is above
            // the 300 px threshold (15%), so the keyboard counts as shown.
            this.viewTreeObserver?.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val r = Rect()
                    this@apply.getWindowVisibleDisplayFrame(r)

                    val screenHeight = this@apply.rootView.height
                    val keypadHeight = screenHeight - r.bottom

                    isKeyboardVisible = keypadHeight > (screenHeight * 0.15)
                }
            })
        }

    }

    /**
     * Unregisters both receivers registered in onResume, so display changes and list updates are
     * not received while paused.
     */
    override fun onPause() {
        ServiceLocator.instance.broadcastManager.unregisterReceiver(listUpdatedReceiver)
        ServiceLocator.instance.broadcastManager.unregisterReceiver(displayChangedReceiver)
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        for (fragment in supportFragmentManager.fragments) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Registers the receivers, then checks the launching intent. A data URI takes precedence, and
     * extras are read only when there is no URI. Either way the link and entity key are stored and
     * the link is saved in the background. Afterwards the profile is broadcast and a back stack
     * listener is added.
     */
    override fun onResume() {
        super.onResume()

        ServiceLocator.instance.broadcastManager.registerReceiver(
                listUpdatedReceiver,
                IntentFilter(BroadcastAction.ListUpdated.name)
        )

        ServiceLocator.instance.broadcastManager.registerReceiver(
                displayChangedReceiver,
                IntentFilter(BroadcastAction.DisplayChanged.name)
        )

        if (intent.data != null ) {
            Timber.d("MA---  incomingUri != null == " + incomingUri )
            // The link is stored before the background work starts, so listUpdatedReceiver sees a
            // non-empty link.
            incomingUri = intent.data
            currentLink = incomingUri.toString()
            doAsync {
                // The key is resolved from the profile URL on a background thread. The save
                // callback then navigates unless the list-updated receiver has already done so.
                pendingEntityKey = EntityUtils.findArtistKeyByProfileUrl(currentLink)
                EntityUtils.saveEntityLink(pendingEntityKey, object : EntityCallback {
                    override fun onComplete() {
                        if (!entityLoaded) FragmentNavigator.navigateToEntity(pendingEntityKey)
                        entityLoaded = true
                    }
                })
            }
        }

        if (intent.data == null) {
            if (intent.extras != null) {
                intentExtras =  intent.extras
                // Extras without arg_link fall back to the given default, so currentLink is
                // non-empty on this path too.
                currentLink = intentExtras?.getString("arg_link", "http://www.musicportal.example/") as String
                // When arg_entity_key is absent, pendingEntityKey is left null.
                pendingEntityKey = intentExtras?.getSerializable("arg_entity_key") as EntityKey?

                doAsync {
                    EntityUtils.saveEntityLink(pendingEntityKey, object : EntityCallback {
                        override fun onComplete() {
                            if (!entityLoaded) FragmentNavigator.navigateToEntity(pendingEntityKey)
                            entityLoaded = true
                        }
                    })
                }
            }
        }

        // Sent on every resume; name and avatar are null when there is no user profile.
        ServiceLocator.instance.broadcastManager.sendBroadcast(
                Intent(BroadcastAction.ProfileReady.name)
                        .putExtra("username",ServiceLocator.instance.userProfile?.name )
                        .putExtra("avatar", ServiceLocator.instance.userProfile?.avatar )
        )

        // Whenever the back stack empties, the home fragment re-syncs its page.
        supportFragmentManager.addOnBackStackChangedListener {

            if ( supportFragmentManager.backStackEntryCount == 0) {
                homeFragment?.syncActivityPage()
            }

        }

    }

    /*
               ==================================================================
                                BROADCAST RECEIVERS
               ==================================================================
     */

    private val listUpdatedReceiver = object : BroadcastReceiver() {
        // The second route to the pending entity. On each list update, if a link has arrived and
        // no navigation has happened yet, the entity is loaded from the local DAO and opened once
        // it exists. A null result means it isn't stored yet, and a later broadcast tries again.
        override fun onReceive(context: Context, intent: Intent) {
            Timber.d("$context ; $intent")
            if(currentLink!=null && currentLink!="") {

                val key = pendingEntityKey
                if (key != null && entityLoaded == false) {
                    val result = ServiceLocator.daoAmnesiaSession
                            .getGreenEntityContentDao()
                            .load(key.entityId)

                    if (result != null) {
                        FragmentNavigator.navigateToEntity(key)
                        entityLoaded = true
                    }
                }
            }
        }
    }

    /**
     * Maps the broadcast display mode onto the bottom sheet. isHideable is true only for HIDDEN,
     * so a collapsed or expanded player cannot be dragged away.
     */
    private val displayChangedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Timber.d("$context ; $intent")

            // The intent must be non-null and carry a display mode that EnumUtils can parse.
            val mode = EnumUtils.parser(PlayerManager.DisplayMode::class.java).parse(intent!!)
            when (mode) {
                PlayerManager.DisplayMode.HIDDEN -> {
                    // isHideable must be true before the state is set to STATE_HIDDEN, because
                    // BottomSheetBehavior rejects the hidden state on a non-hideable sheet.
                    playerBottomSheetBehavior.isHideable = true
                    playerBottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
                }
                PlayerManager.DisplayMode.COLLAPSED -> {
                    playerBottomSheetBehavior.isHideable = false
                    playerBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                }
                PlayerManager.DisplayMode.EXPANDED -> {
                    playerBottomSheetBehavior.isHideable = false
                    playerBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
        }
    }

    companion object {

        /**
         * Runs once when the companion object is initialized, enabling AppCompat vector drawables
         * from resources before any layout of this activity is inflated.
         */
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }

}
