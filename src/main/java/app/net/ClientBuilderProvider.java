/*
 * Supplies a Retrofit Converter.Factory through its single create method.
 */
package app.net;

import retrofit2.Converter;

public interface ClientBuilderProvider {
    Converter.Factory create();
}
