/*
 * Pulls typed values out of a byte array encoded as nested fields with numeric ids, using one
 * ByteArrayStream and the Encoder built over it. The process methods hand the stream, or the
 * struct reached by an id path, to a Node's readFrom. The typed read methods walk the same path
 * with matchSequence and decode one value, returning null when the path is missing or the field
 * holds another type. Each public call loads the buffer, then clears it and resets the encoder in
 * a finally block, so every call starts from a fresh position.
 */
package com.ralvivan;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import org.apache.thrift.protocol.TField;

public class BinaryReader {
    /**
     * These are the type codes compared with TField.type in readValue. TLV_END marks the end of a
     * struct's fields and stops matchSequence.
     */
    private static final byte TLV_END = 0;
    private static final byte TLV_BOOLEAN = 2;
    private static final byte TLV_BYTE = 3;
    private static final byte TLV_DOUBLE = 4;
    private static final byte TLV_SHORT = 6;
    private static final byte TLV_LONG = 8;
    private static final byte TLV_QUAD = 10;
    private static final byte TLV_STRING = 11;
    /**
     * This is only a selector for readValue. Byte buffers are read from fields typed TLV_STRING,
     * so this code is never compared with a field's type.
     */
    private static final byte TLV_BYTE_BUFFER = 100;

    /**
     * Shared by every call; the encoder reads from it, so whatever was last loaded here is what
     * gets decoded.
     */
    private final ByteArrayStream buffer = new ByteArrayStream();
    
    private final Encoder reader;
    
    public BinaryReader() {
        this(new BinaryEncoder.DefaultFactory());
    }
    
    /**
     * The factory builds the encoder over this instance's buffer, so the pair is fixed for the
     * object's lifetime.
     */
    public BinaryReader(EncoderFactory factory) {
        this.reader = factory.getEncoder(this.buffer);
    }
    
    /**
     * Decodes the whole stream into node. Exceptions from readFrom propagate unchanged, while the
     * finally block still empties the buffer and resets the encoder.
     */
    public void processBytes(Node node, byte[] stream) throws OnuCmdException {
        try {
            buffer.setBuffer(stream);
            node.readFrom(reader);
        } finally {
            buffer.clearBuffer();
            reader.reset();
        }
    }
    
    /**
     * Only the charset step is guarded here: an unknown encoding name becomes an OnuCmdException
     * that names it.
     */
    public void processEncoded(Node node, String stream, String encoding) throws OnuCmdException {
        try {
            processBytes(node, stream.getBytes(encoding));
        } catch (UnsupportedEncodingException e) {
            throw new OnuCmdException("JVM DOES NOT SUPPORT ENCODING: " + encoding);
        } finally {
            reader.reset();
        }
    }

    /**
     * Lets node read from the field at the end of the id path. If the path is absent, node is left
     * untouched. Any exception is wrapped in OnuCmdException.
     */
    public void processMatched(Node node, byte[] stream, CommandIdentity id, CommandIdentity ... ids) throws OnuCmdException {
        try {
            if (matchSequence(stream, id, ids) != null) {
                node.readFrom(reader);
            }
        } catch (Exception e) {
            throw new OnuCmdException(e);
        } finally {
            buffer.clearBuffer();
            reader.reset();
        }
    }
    
    /**
     * Each typed reader below casts readValue's result, so it returns null both for a missing path
     * and for a type mismatch.
     */
    public Boolean readBoolean(byte[] stream, CommandIdentity id, CommandIdentity ... ids) throws OnuCmdException {
        return (Boolean) readValue(TLV_BOOLEAN, stream, id, ids);
    }
    
    public Byte readByte(byte[] stream, CommandIdentity id, CommandIdentity ... ids) throws OnuCmdException {
        return (Byte) readValue(TLV_BYTE, stream, id, ids);
    }
    
    public Double readDouble(byte[] stream, CommandIdentity id, CommandIdentity ... ids) throws OnuCmdException {
        return (Double) readValue(TLV_DOUBLE, stream, id, ids);
    }
    
    public Short readShort(byte[] stream, CommandIdentity id, CommandIdentity ... ids) throws OnuCmdException {
        return (Short) readValue(TLV_SHORT, stream, id, ids);
    }
    
    public Integer readInteger(byte[] stream, CommandIdentity id, CommandIdentity ... ids) throws OnuCmdException {
        return (Integer) readValue(TLV_LONG, stream, id, ids);
    }
    
    public Long readLong(byte[] stream, CommandIdentity id, CommandIdentity ... ids) throws OnuCmdException {
        return (Long) readValue(TLV_QUAD, stream, id, ids);
    }
    
    public String readString(byte[] stream, CommandIdentity id, CommandIdentity ... ids) throws OnuCmdException {
        return (String) readValue(TLV_STRING, stream, id, ids);
    }
    
    public ByteBuffer readByteBuffer(byte[] stream, CommandIdentity id, CommandIdentity ... ids) throws OnuCmdException {
        return (ByteBuffer) readValue(TLV_BYTE_BUFFER, stream, id, ids);
    }

    /**
     * Returns the id of the first field header inside the struct reached by the path. That field's
     * type is not checked.
     */
    public Short readShortField(byte[] stream, CommandIdentity id, CommandIdentity ... ids) throws OnuCmdException {
        try {
            if (matchSequence(stream, id, ids) == null) {
                return null;
            }
            reader.readStructBegin();
            return reader.readFieldBegin().id;
        } catch (Exception e) {
            throw new OnuCmdException(e);
        } finally {
            buffer.clearBuffer();
            reader.reset();
        }
    }
    
    /**
     * matchSequence leaves the encoder at the matched field's value, so a single read decodes it.
     * A requested type that differs from the found one yields null rather than an exception.
     */
    private Object readValue(byte type, byte[] stream, CommandIdentity id, CommandIdentity ... ids) throws OnuCmdException {
        try {
            TField found = matchSequence(stream, id, ids);
            if (found == null) {
                return null;
            }
            switch (type) {
            case TLV_BOOLEAN:
                if (found.type == TLV_BOOLEAN) {
                    return reader.readBool();
                } else {
                    return null;
                }
                
            case TLV_BYTE:
                if (found.type == TLV_BYTE) {
                    return reader.readByte();
                } else {
                    return null;
                }
                
            case TLV_SHORT:
                if (found.type == TLV_SHORT) {
                    return reader.readShort();
                } else {
                    return null;
                }
                
            // TLV_LONG holds a 32-bit value read with readInt, while TLV_QUAD holds the 64-bit one
            // read with readLong.
            case TLV_LONG:
                if (found.type == TLV_LONG) {
                    return reader.readInt();
                } else {
                    return null;
                }
                
            case TLV_QUAD:
                if (found.type == TLV_QUAD) {
                    return reader.readLong();
                } else {
                    return null;
                }
                
            case TLV_DOUBLE:
                if (found.type == TLV_DOUBLE) {
                    return reader.readDouble();
                } else {
                    return null;
                }
                
            case TLV_STRING:
                if (found.type == TLV_STRING) {
                    return reader.readString();
                } else {
                    return null;
                }
                
            // Binary data is accepted only from fields whose type is TLV_STRING.
            case TLV_BYTE_BUFFER:
                if (found.type == TLV_STRING) {
                    return reader.readBinary();
                } else {
                    return null;
                }
                
            default:
                return null;
            }
        } catch (Exception e) {
            throw new OnuCmdException(e);
        } finally {
            buffer.clearBuffer();
            reader.reset();
        }
    }
    
    // Descends through the fields along the given id path; null if the path is not present.
    private TField matchSequence(byte[] stream, CommandIdentity id, CommandIdentity ... ids) throws OnuCmdException {
        // Stays null until the whole path has matched, so the early return below always yields
        // null.
        TField found = null;

        this.buffer.setBuffer(stream);
        
        // Joins id and ids into one path; for example, id=1 and ids={3} give [1, 3].
        CommandIdentity[] identities = new CommandIdentity[ids.length + 1];
        identities[0] = id;
        for (int i = 0; i < ids.length; i++) {
            identities[i + 1] = ids[i];
        }
        
        reader.readStructBegin();
        
        int index = 0;
        TField now = null;
        while (index < identities.length) {
            now = reader.readFieldBegin();
            
            // The search relies on fields arriving in ascending id order: once a higher id
            // appears, the wanted one cannot follow. Example for path [1, 3]: field 1 matches and
            // the reader descends, field 2 is skipped, and field 3 matches and ends the loop.
            if (now.type == TLV_END || now.id > identities[index].getCode()) {
                return found;
            }
            
            if (now.id != identities[index].getCode()) {
                // Passes over the unwanted field's value by its type, so the next header can be
                // read.
                ProtocolUtil.skip(reader, now.type);
                reader.readFieldEnd();
            } else {
                index++;
                // Descends into the matched field as a struct only while path elements remain.
                // After the last match, the encoder sits at that field's value.
                if (index < identities.length) {
                    reader.readStructBegin();
                }
            }
        }
        
        // now holds the last matched header, whose type readValue checks against the requested
        // one.
        found = now;
        return found;
    }

    public void processString(Node node, String string) throws OnuCmdException {
        // Converts with the platform default charset, unlike processEncoded.
        processBytes(node,string.getBytes());
    }
}
