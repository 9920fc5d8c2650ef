/*
 * Builds a firebase-components ComponentRuntime from one LibraryVersionComponent per name/version
 * pair plus PlatformInfoImpl's component, then reads the string from the PlatformInfo the runtime
 * provides. The runtime gets Runnable::run as its executor and no registrars, so everything runs
 * on the calling thread from the listed components alone.
 */
package version.info.example;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRuntime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import version.info.LibraryVersionComponent;
import version.info.PlatformInfo;
import version.info.PlatformInfoImpl;

/**
 * Example caller of the version.info library: registers each "name version" pair given, adds
 * PlatformInfoImpl's component to firebase-components' runtime and prints what PlatformInfo reads.
 * Run (after mvn test-compile): java -cp target/classes:target/test-classes
 * version.info.example.PlatformInfoExample a 1 b 2
 */
public class PlatformInfoExample {
    public static String platformInfo(String... namesAndVersions) {
        List<Component<?>> components = new ArrayList<Component<?>>();
        // i + 1 < length leaves out a trailing name that has no version.
        for (int i = 0; i + 1 < namesAndVersions.length; i += 2) {
            components.add(LibraryVersionComponent.createComponent(namesAndVersions[i], namesAndVersions[i + 1]));
        }
        components.add(PlatformInfoImpl.component());
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run,
                Collections.<ComponentRegistrar>emptyList(), components.toArray(new Component<?>[0]));
        return ((PlatformInfo) runtime.get(PlatformInfo.class)).getPlatformInfo();
    }

    public static void main(String[] args) {
        // The quotes make an empty result visible on the console.
        System.out.println("\"" + platformInfo(args) + "\"");
    }
}
