// Stand-in for the platform's jsmcommon deep copy helper (ObjectCopyUtil).
package com.norbevia.jsmcommon.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Deep copies of serializable object graphs (the bibus beans are all serializable).
 */
public final class ObjectCopyUtil {

    private ObjectCopyUtil() {
    }

    /**
     * Copies the object and everything it refers to by writing it out with Java serialization
     * and reading it back.
     *
     * @return the copy, or null for null
     * @throws IllegalArgumentException when the graph holds an object that is not serializable
     */
    public static Object deepCopy(Object original) {
        if (original == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(original);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot copy " + original.getClass().getName() + ": " + e, e);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("cannot copy " + original.getClass().getName() + ": " + e, e);
        }
    }
}
