package app.quavifen;

import java.util.HashMap;

public interface QuaviFenCallback {
    void onError(String message);

    /**
     * result is null and quaviFenUsed is false when the funnel was bypassed.
     */
    void onSuccess(HashMap<String, String> result, boolean quaviFenUsed);

    /**
     * Called with the server's message when the first check returns 302.
     */
    void onRedirect(String message);
}
