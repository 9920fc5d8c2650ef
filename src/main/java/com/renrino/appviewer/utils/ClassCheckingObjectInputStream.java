/*
 * An ObjectInputStream that checks each class descriptor read from the stream against the local
 * class. When their serialVersionUIDs differ it substitutes the local descriptor, so the read goes
 * on instead of failing on the mismatch.
 */
package com.renrino.appviewer.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class ClassCheckingObjectInputStream extends ObjectInputStream {
    public ClassCheckingObjectInputStream(InputStream in) throws IOException {
        super(in);
    }

    protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
        ObjectStreamClass resultClassDescriptor = super.readClassDescriptor();
        try {
            // lookup returns null for a class that is not Serializable, and then the stream's
            // descriptor is kept.
            ObjectStreamClass localClassDescriptor = ObjectStreamClass.lookup(Class.forName(resultClassDescriptor.getName()));
            if (localClassDescriptor != null) {
                long localSUID = localClassDescriptor.getSerialVersionUID();
                long streamSUID = resultClassDescriptor.getSerialVersionUID();
                if (streamSUID != localSUID) {
                    AppUtils.log("Potentially Fatal Deserialization Operation, local serialVersionUID=" + localSUID + ",stream serialVersionID=" + streamSUID + ", using localClassDescriptor");
                    // From here the stream's data is read using the local class's field layout.
                    return localClassDescriptor;
                }
            }
            return resultClassDescriptor;
        } catch (ClassNotFoundException e) {
            // A class with no local match is logged, and its stream descriptor is left for normal
            // class resolution.
            AppUtils.log("No local class for " + resultClassDescriptor.getName());
            return resultClassDescriptor;
        }
    }
}
