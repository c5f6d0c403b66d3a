package com.renterio.pl.econet;

import android.util.SparseArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * SparseArray that can travel in an intent. SparseArray keeps its content in fields that Java
 * serialization does not see, so the keys and values are written and read here.
 */
public class SerializableSparseArray<E> extends SparseArray<E> implements Serializable {

    public SerializableSparseArray() {
        super();
    }

    public SerializableSparseArray(int capacity) {
        super(capacity);
    }

    /**
     * Layout: the count, then one key and value per entry, in the array's ascending key order.
     * Every value must be Serializable, or writing fails.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        int size = size();
        out.writeInt(size);
        for (int i = 0; i < size; i++) {
            out.writeInt(keyAt(i));
            out.writeObject(valueAt(i));
        }
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // SparseArray itself is not Serializable, so its no-arg constructor runs on reading and
        // leaves empty storage for put to fill.
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            int key = in.readInt();
            put(key, (E) in.readObject());
        }
    }
}
