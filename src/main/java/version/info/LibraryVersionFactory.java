/*
 * Single shared factory that builds a PlatformInfoImpl from every LibraryVersion in the
 * container's set plus the HeartbeatInfo instance; PlatformInfoImpl.component registers it.
 */
package version.info;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

final class LibraryVersionFactory implements ComponentFactory {


    private static final LibraryVersionFactory INSTANCE = new LibraryVersionFactory();

    public static ComponentFactory getInstance() {
        return INSTANCE;
    }


    private LibraryVersionFactory() {
    }

    @Override
    public Object create(ComponentContainer container) {
        return new PlatformInfoImpl(container.setOf(LibraryVersion.class), HeartbeatInfo.getInstance());
    }
}
