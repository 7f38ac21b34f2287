/*
 * Applies one integer cache-spec value, setting either the concurrency level (kind 0) or the
 * initial capacity (any other kind) on a CacheBuilderSpec.
 */
package unnamed;

import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilderSpec;

/**
 * Integer cache spec option: kind 0 sets the concurrency level, any other kind the initial capacity.
 */
public final class CacheSpecIntOption extends CacheSpecOption {
    public final int kind;

    public CacheSpecIntOption(int kind) {
        super(1);
        this.kind = kind;
    }

    @Override
    public final void applySpecValue(CacheBuilderSpec cacheBuilderSpec, int i) {
        switch (this.kind) {
            case 0:
                Integer num = cacheBuilderSpec.d;
                // Each setting may be given only once. A second value fails checkArgument with an
                // IllegalArgumentException whose message includes the earlier value.
                Preconditions.checkArgument(num == null, "concurrency level was already set to ", num);
                cacheBuilderSpec.d = Integer.valueOf(i);
                return;
            default:
                Integer num2 = cacheBuilderSpec.a;
                Preconditions.checkArgument(num2 == null, "initial capacity was already set to ", num2);
                cacheBuilderSpec.a = Integer.valueOf(i);
                return;
        }
    }
}
