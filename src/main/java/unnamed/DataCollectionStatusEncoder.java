/*
 * Serializes a DataCollectionStatus through the Firebase encoder API by writing its three
 * properties under named field descriptors. The shared INSTANCE and the static descriptors are
 * built once and reused by every encode call. The descriptor names become the field names the
 * context writes.
 */
package unnamed;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.sessions.DataCollectionState;
import com.google.firebase.sessions.DataCollectionStatus;

import java.io.IOException;

public final class DataCollectionStatusEncoder implements ObjectEncoder<DataCollectionStatus> {
    public static final DataCollectionStatusEncoder INSTANCE = new DataCollectionStatusEncoder();
    public static final FieldDescriptor PERFORMANCE_DESCRIPTOR = FieldDescriptor.of("performance");
    public static final FieldDescriptor CRASHLYTICS_DESCRIPTOR = FieldDescriptor.of("crashlytics");
    public static final FieldDescriptor SESSION_SAMPLING_RATE_DESCRIPTOR = FieldDescriptor.of("sessionSamplingRate");

    @Override
    public final void encode(DataCollectionStatus status, ObjectEncoderContext context) throws IOException {
        // Fields are added in a fixed order: performance, crashlytics, then sessionSamplingRate.
        DataCollectionState performance = status.getPerformance();
        context.add(PERFORMANCE_DESCRIPTOR, performance);
        context.add(CRASHLYTICS_DESCRIPTOR, status.getCrashlytics());
        context.add(SESSION_SAMPLING_RATE_DESCRIPTOR, status.getSessionSamplingRate());
    }
}
