package com.ralvivan;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TType;

/**
 * Helpers over an {@link Encoder}.
 */
public class ProtocolUtil {

	// reads past one value of the given type
	public static void skip(Encoder encoder, byte type) throws OnuCmdException {
		switch (type) {
		case TType.BOOL:
			encoder.readBool();
			break;
		case TType.BYTE:
			encoder.readByte();
			break;
		case TType.I16:
			encoder.readShort();
			break;
		case TType.I32:
			encoder.readInt();
			break;
		case TType.I64:
			encoder.readLong();
			break;
		case TType.DOUBLE:
			encoder.readDouble();
			break;
		case TType.STRING:
			encoder.readBinary();
			break;
		case TType.STRUCT:
			encoder.readStructBegin();
			while (true) {
				TField field = encoder.readFieldBegin();
				if (field.type == TType.STOP) {
					break;
				}
				skip(encoder, field.type);
				encoder.readFieldEnd();
			}
			encoder.readStructEnd();
			break;
		default:
			throw new ProtocolException("Unrecognized type " + type);
		}
	}
}
