// Stand-in for the Reservoir library (com.anupcowkur.reservoir), which no registry serves.
package com.anupcowkur.reservoir;

/**
 * Told on the main thread what {@link Reservoir#getAsync} found.
 */
public interface ReservoirGetCallback<T> {
    void onSuccess(T object);

    void onFailure(Exception e);
}
