package com.ralvivan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.junit.Test;

/** Packets through PacketEncoder / BinaryReader (binary encoding) and StreamConnection's error codes. */
public class PacketEncodingTest {

    /** A union of one string field (id 1) and one int field (id 2). */
    static class NameOrCount extends AbstractUnion<NameOrCount, NameOrCount.Field> {
        enum Field implements CommandIdentity {
            NAME((short) 1), COUNT((short) 2);
            final short code;
            Field(short code) { this.code = code; }
            public short getCode() { return code; }
            public String getName() { return name().toLowerCase(); }
        }

        NameOrCount() { }
        NameOrCount(Field f, Object v) { super(f, v); }

        public NameOrCount copy() { return new NameOrCount(getSetField(), getFieldValue()); }
        protected Object readValue(Encoder e, TField f) throws OnuCmdException { return readValueById(e, f.id); }
        protected Object readValueById(Encoder e, short id) throws OnuCmdException {
            return id == 1 ? e.readString() : Integer.valueOf(e.readInt());
        }
        protected void checkType(Field f, Object value) {
            if (!(f == Field.NAME ? value instanceof String : value instanceof Integer)) throw new ClassCastException();
        }
        protected TField getFieldDesc(Field f) {
            return new TField(f.getName(), f == Field.NAME ? TType.STRING : TType.I32, f.code);
        }
        protected Field getFieldForId(short id) { return id == 1 ? Field.NAME : Field.COUNT; }
        protected void writeValue(Encoder e) throws OnuCmdException { writeValueById(e); }
        protected void writeValueById(Encoder e) throws OnuCmdException {
            if (getSetField() == Field.NAME) e.writeString((String) getFieldValue()); else e.writeInt((Integer) getFieldValue());
        }
        protected TStruct getStructDesc() { return new TStruct("NameOrCount"); }
    }

    @Test
    public void unionEncodesAndReadsBack() throws Exception {
        byte[] bytes = new PacketEncoder().encode(new NameOrCount(NameOrCount.Field.NAME, "ab"));
        assertArrayEquals(new byte[] { 0, 1, 0, 0, 0, 2, 'a', 'b' }, bytes);

        NameOrCount back = new NameOrCount();
        new BinaryReader().processBytes(back, bytes);
        assertEquals(NameOrCount.Field.NAME, back.getSetField());
        assertEquals("ab", back.getFieldValue());
        assertEquals("<NameOrCount name:ab>", back.toString());

        try {
            new PacketEncoder().encode(new NameOrCount());
            fail();
        } catch (ProtocolException expected) {
        }
    }

    @Test
    public void readerFindsAFieldAlongItsIdPath() throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        out.writeByte(TType.I32); out.writeShort(1); out.writeInt(7);        // 1: 7
        out.writeByte(TType.STRUCT); out.writeShort(2);                       // 2: {
        out.writeByte(TType.BOOL); out.writeShort(1); out.writeByte(1);      //   1: true
        out.writeByte(TType.STRING); out.writeShort(3); out.writeInt(2); out.writeBytes("hi"); // 3: "hi"
        out.writeByte(TType.STOP);                                            // }
        out.writeByte(TType.STOP);
        byte[] stream = buf.toByteArray();

        BinaryReader reader = new BinaryReader();
        assertEquals(Integer.valueOf(7), reader.readInteger(stream, NameOrCount.Field.NAME));
        assertEquals("hi", reader.readString(stream, NameOrCount.Field.COUNT, id(3)));
        assertNull(reader.readString(stream, id(3)));                        // no field 3 at the top
        assertNull(reader.readString(stream, NameOrCount.Field.NAME));        // field 1 is not a string
    }

    private static CommandIdentity id(final int code) {
        return new CommandIdentity() {
            public short getCode() { return (short) code; }
            public String getName() { return "f" + code; }
        };
    }

    @Test
    public void streamConnectionErrorCodes() throws Exception {
        byte[] b = new byte[4];
        try {
            new StreamConnection(new ByteArrayOutputStream()).read(b, 0, 4);
            fail();
        } catch (ErrorCodeException e) {
            assertEquals(ErrorCodeException.NOT_OPEN, e.getErrorCode());
        }
        StreamConnection c = new StreamConnection(new ByteArrayInputStream(new byte[] { 5 }));
        assertEquals(1, c.read(b, 0, 4));
        try {
            c.read(b, 0, 4);
            fail();
        } catch (ErrorCodeException e) {
            assertEquals(ErrorCodeException.END_OF_FILE, e.getErrorCode());
        }
    }
}
