/*
 * Supplies a Retrofit CallAdapter.Factory through its single create method.
 */
package app.net;

public interface RetrofitBuilderProvider {

    retrofit2.CallAdapter.Factory create();
}
