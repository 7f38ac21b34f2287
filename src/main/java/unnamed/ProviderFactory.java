/*
 * Provider whose get builds a new object from the two stored values, chosen by kind. Kind 0 runs a
 * component's factory against a restricted view of a component runtime. Kind 1 builds a
 * PersistenceStore from a context and a name. Any other kind builds data-collection config storage
 * for an app. The casts in get fix what primary and secondary must hold for each kind.
 */
package unnamed;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.events.Publisher;
import com.google.firebase.inject.Provider;
import com.google.firebase.internal.DataCollectionConfigStorage;

public final class ProviderFactory implements Provider {
    public final int kind;
    public final Object primary;
    public final Object secondary;

    public ProviderFactory(int kind, Object primary, Object secondary) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override // com.google.firebase.inject.Provider
    public final Object get() {
        Object secondary = this.secondary;
        Object primary = this.primary;
        switch (this.kind) {
            case 0:
                ComponentRuntime componentRuntime = (ComponentRuntime) primary;
                // getClass() forces a null check, so a null runtime fails with
                // NullPointerException before the factory runs.
                componentRuntime.getClass();
                Component component = (Component) secondary;
                // The factory sees the runtime only through a RestrictedContainer that pairs it
                // with this component.
                return component.getFactory()
                        .create(new RestrictedContainer(component, componentRuntime));
            case 1:
                Context context = (Context) primary;
                String str = (String) secondary;
                return new PersistenceStore(context, str);
            default:
                String defaultName = FirebaseApp.DEFAULT_APP_NAME;
                FirebaseApp firebaseApp = (FirebaseApp) primary;
                String persistenceKey = firebaseApp.getPersistenceKey();
                ComponentRuntime componentRuntime2 = firebaseApp.componentRuntime;
                componentRuntime2.getClass();
                // The storage is keyed by the app's persistence key and receives the Publisher
                // looked up from the app's runtime.
                Publisher publisher = (Publisher) RuntimeLookup.get(componentRuntime2, Publisher.class);
                Context context2 = (Context) secondary;
                return new DataCollectionConfigStorage(context2, persistenceKey, publisher);
        }
    }
}
