package unnamed;

/**
 * Receives the progress of a slider, counted in items from its first value.
 */
public interface SliderChangeListener {

    void onProgressChanged(int progress);

    void onStartTrackingTouch(int progress);

    void onStopTrackingTouch(int progress);
}
