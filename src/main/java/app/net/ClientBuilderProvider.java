package app.net;

import retrofit2.h;

/**
 * Factory interface; OnionNetwork holds a list of these once init has run.
 */
public interface ClientBuilderProvider {
    h.a create();
}
