package unnamed;

import java.util.function.LongPredicate;

/**
 * Matches one stream use case value, e.g. 3 (VIDEO_RECORD) in a camera's available use cases.
 */
public final class StreamUseCasePredicate implements LongPredicate {
    public final long streamUseCase;

    public StreamUseCasePredicate(long streamUseCase) {
        this.streamUseCase = streamUseCase;
    }

    @Override
    public boolean test(long value) {
        return value == streamUseCase;
    }
}
