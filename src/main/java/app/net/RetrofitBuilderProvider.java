package app.net;

/**
 * Factory interface; OnionNetwork keeps a list of these once init has run.
 */
public interface RetrofitBuilderProvider {

    retrofit2.e_2.a create();
}
