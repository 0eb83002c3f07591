/*
 * Builds an ad configuration by fetching a VAST document on a VastTask and wrapping the resulting
 * VastAd into a single "VAST" network config. load stores the ResultListener before starting the
 * task. onLoaded reports 0 on success, or 1 when the ad is null or when building or processing the
 * config throws LoadException.
 */
package ads.mediation;

import ads.mediation.LoadResult.ResultListener;
import ads.mediation.exceptions.LoadException;
import ads.mediation.vast.VastTask;
import ads.mediation.vast.VastTask.Callback;
import ads.mediation.vast.model.VastAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads an ad configuration from a VAST response
 */
public final class VastAdLoader extends AdLoader implements Callback {
    private String vastUrl;

    private ResultListener listener;

    public VastAdLoader(String vastUrl) {
        this.vastUrl = vastUrl;
    }

    /**
     * Results are dropped until load has set a listener.
     */
    private void notifyResult(int code) {
        if (listener != null) {
            listener.onResult(code);
        }
    }

    /* (non-Javadoc)
     * @see ads.mediation.vast.VastTask.Callback#onLoaded(ads.mediation.vast.model.VastAd)
     */
    @Override
    public void onLoaded(VastAd vastAd) {
        final List<NetworkConfig> configs = new ArrayList<>();
        final Map<String, Object> internalSlot = new HashMap<>();

        if (vastAd != null) {
            // The VastAd reaches the config through this map under a fixed key, alongside an empty
            // map of regular settings.
            internalSlot.put("VASTADREPRESENTATION", vastAd);
            try {
                configs.add(createConfig(new HashMap<String,Object>(), "VAST", internalSlot));
                processConfigs(configs);
                // This call and the 0 result run only after processConfigs succeeds; a
                // LoadException skips both.
                reportError(null);
                notifyResult(0);
            } catch (LoadException e) {
                notifyResult(1);
            }
        } else {
            notifyResult(1);
        }
    }

    /* (non-Javadoc)
     * @see ads.mediation.AdLoader#load(ads.mediation.LoadResult.ResultListener)
     */
    @Override
    public void load(ResultListener listener) {
        // Each call replaces the listener and starts a new task.
        this.listener = listener;

        // load VAST here
        new VastTask(this).execute(vastUrl);
    }
}
