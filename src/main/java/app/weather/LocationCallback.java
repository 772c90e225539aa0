/*
 * Declares two no-argument hooks, onStart and onStop, for implementers to supply.
 */
package app.weather;

public interface LocationCallback {

    void onStart();

    void onStop();
}
