/*
 * Process-wide cache mapping message classes to wire schemas, building one on first request from
 * the layout looked up through the factory holder. putIfAbsent makes racing callers share the
 * first stored schema, so a class never keeps two cached schemas even if two get built.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzmd;
import com.google.android.gms.internal.measurement.zzmk;

import java.nio.charset.Charset;
import java.util.concurrent.ConcurrentHashMap;

public final class SchemaRegistry {
    public static final SchemaRegistry INSTANCE = new SchemaRegistry();
    public final ConcurrentHashMap schemas = new ConcurrentHashMap();
    public final FactoryHolder factory = new FactoryHolder(1);

    public final WireSchema schemaFor(Class messageType) {
        Charset charset = zzmk.a;
        // A null class is rejected with NullPointerException before the lookup, as
        // ConcurrentHashMap also refuses null keys.
        if (messageType == null) {
            throw new NullPointerException("messageType");
        }
        ConcurrentHashMap concurrentHashMap = this.schemas;
        WireSchema cached = (WireSchema) concurrentHashMap.get(messageType);

        if (cached == null) {
            FactoryHolder factoryHolder = this.factory;
            factoryHolder.getClass();
            UnknownFieldsHandler unknownFields = com.google.android.gms.internal.measurement.e.a;
            zzmd.class.isAssignableFrom(messageType);
            MessageLayout layout = ((InfoLookup) factoryHolder.factory).lookup(messageType);
            WireSchema created;
            // When bit value 2 is set in layout.flags, the schema is a d built with the layout's
            // default instance; otherwise c.u builds it from the layout itself.
            if ((layout.flags & 2) == 2) {
                UnknownFieldsHandler unknownFields1 = com.google.android.gms.internal.measurement.e.a;
                ExtensionHandler extensions = ExtensionSchemas.liteSchema;
                created = new com.google.android.gms.internal.measurement.d(unknownFields1, layout.defaultInstance);
            } else {
                int i = InstanceFactories.value;
                int i1 = ListFieldAccess.value;
                UnknownFieldsHandler unknownFields1 = com.google.android.gms.internal.measurement.e.a;
                // The extension handler is passed only when syntax() is not 2; for syntax 2 it is
                // null.
                ExtensionHandler extensions = layout.syntax() - 1 != 1 ? ExtensionSchemas.liteSchema : null;
                int i2 = MapFieldAccess.value;
                created = com.google.android.gms.internal.measurement.c.u(layout, unknownFields1, extensions);
            }
            // If another thread stored a schema first, that one is returned and this one dropped.
            WireSchema existing = (WireSchema) concurrentHashMap.putIfAbsent(messageType, created);
            existing = existing != null ? existing : created;
            return existing;
        }
        return cached;
    }
}
