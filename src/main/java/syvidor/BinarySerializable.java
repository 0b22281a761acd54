/*
 * Contract for objects that read their state from a binary input stream and write it to a binary
 * output stream.
 */
package syvidor;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface BinarySerializable {
    void readFrom(DataInput in) throws IOException;
    void writeTo(DataOutput out) throws IOException;
};
