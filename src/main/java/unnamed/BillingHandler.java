package unnamed;

/**
 * Carries the activity that a {@link BillingQueryTask} works on.
 */
public final class BillingHandler {
    public final Object owner;

    public BillingHandler(Object owner) {
        this.owner = owner;
    }
}
