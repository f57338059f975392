/*
 * Holds a tagged union: at most one field identifier with its value, deep-copied by the copy
 * constructor and serialized through one of two schemes chosen by the encoder's scheme class.
 * readFrom and writeTo look up a factory in the static SCHEME_FACTORIES map. The scheme it returns
 * calls back into the subclass's abstract hooks (readValue or readValueById, writeValue or
 * writeValueById, getFieldForId, getFieldDesc, getStructDesc) to handle the concrete value.
 * setField_ and value_ are always assigned and cleared as a pair.
 */
package com.ralvivan;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.thrift.TBaseHelper;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TStruct;

public abstract class AbstractUnion<T extends AbstractUnion<?, ?>, F extends CommandIdentity> implements Node<T, F> {

	/**
	 * Identifier of the currently set field, or null when the union is empty; every comparison
	 * against it below uses reference equality.
	 */
	protected F setField_;
	/**
	 * setFieldValue validates this through checkType, but the schemes' readFields methods assign
	 * it directly from the decoded value.
	 */
	protected Object value_;

	protected AbstractUnion() {
		this.setField_ = null;
		this.value_ = null;
	}

	protected AbstractUnion(F setField, Object value) {
		setFieldValue(setField, value);
	}

	/**
	 * The source must have exactly the same runtime class, so passing a subclass instance to a
	 * parent's copy constructor throws ClassCastException; the identifier is shared while the
	 * value is deep-copied.
	 */
	protected AbstractUnion(AbstractUnion<T, F> other) {
		if (!other.getClass().equals(this.getClass())) {
			throw new ClassCastException();
		}
		setField_ = other.setField_;
		value_ = deepCopyObject(other.value_);
	}

	/**
	 * Copies Node values through copy() and ByteBuffers through Thrift's copyBinary, and rebuilds
	 * lists, sets and maps element by element; anything else, such as a String or a boxed number,
	 * is returned as the same reference.
	 */
	private static Object deepCopyObject(Object o) {
		if (o instanceof com.ralvivan.Node) {
			return ((Node<?, ?>) o).copy();
		} else if (o instanceof ByteBuffer) {
			return TBaseHelper.copyBinary((ByteBuffer) o);
		} else if (o instanceof List) {
			return deepCopyList((List<Object>) o);
		} else if (o instanceof Set) {
			return deepCopySet((Set<Object>) o);
		} else if (o instanceof Map) {
			return deepCopyMap((Map<Object, Object>) o);
		} else {
			return o;
		}
	}

	/**
	 * Always produces a HashMap, so a sorted or insertion-ordered source loses its ordering; keys
	 * are deep-copied as well as values.
	 */
	private static Map deepCopyMap(Map<Object, Object> m) {
		Map copy = new HashMap<Object, Object>();
		for (Map.Entry<Object, Object> entry : m.entrySet()) {
			copy.put(deepCopyObject(entry.getKey()),
					deepCopyObject(entry.getValue()));
		}
		return copy;
	}

	/**
	 * Always produces a HashSet, whatever the source set type.
	 */
	private static Set deepCopySet(Set<Object> s) {
		Set copy = new HashSet<Object>();
		for (Object o : s) {
			copy.add(deepCopyObject(o));
		}
		return copy;
	}

	/**
	 * Always produces an ArrayList presized to the source size, keeping element order.
	 */
	private static List deepCopyList(List<Object> l) {
		List copy = new ArrayList<Object>(l.size());
		for (Object o : l) {
			copy.add(deepCopyObject(o));
		}
		return copy;
	}

	public F getSetField() {
		return setField_;
	}

	public Object getFieldValue() {
		return value_;
	}

	/**
	 * Throws unless fieldID is the very object held in setField_; when both are null it returns
	 * null instead of throwing.
	 */
	public Object getFieldValue(F fieldID) {
		if (fieldID != setField_) {
			throw new IllegalArgumentException(
					"Cannot get the value of field " + fieldID
							+ " because union's set field is " + setField_);
		}

		return getFieldValue();
	}

	/**
	 * The int id is narrowed to short before lookup, so out-of-range ids wrap: 65537 becomes 1.
	 */
	public Object getFieldValueById(int fieldId) {
		@SuppressWarnings("unchecked")
		F fieldID = getFieldForId((short) fieldId);

		return getFieldValue(fieldID);
	}

	public boolean isSet() {
		return setField_ != null;
	}

	public boolean isSetField(F fieldID) {
		return setField_ == fieldID;
	}

	/**
	 * Uses the same short narrowing as getFieldValueById, then a reference comparison.
	 */
	public boolean isSetById(int fieldId) {
		@SuppressWarnings("unchecked")
		F fieldID = getFieldForId((short) fieldId);

		return isSetField(fieldID);
	}

	/**
	 * An encoder whose scheme class is not registered makes get return null, and the following
	 * call throws NullPointerException.
	 */
	@Override
	public void readFrom(Encoder encoder) throws OnuCmdException {
		SchemeFactory schemes = AbstractUnion.SCHEME_FACTORIES.get(encoder
				.getSchemeClass());
		schemes.getScheme().read(encoder, this);
	}

	/**
	 * checkType runs before either field is assigned, so a rejected value leaves the previous
	 * field and value untouched.
	 */
	public void setFieldValue(F fieldID, Object value) {
		checkType(fieldID, value);
		setField_ = fieldID;
		value_ = value;
	}

	public void setFieldValueById(int fieldId, Object value) {
		@SuppressWarnings("unchecked")
		F fieldID = getFieldForId((short) fieldId);
		setFieldValue(fieldID, value);
	}

	@Override
	public void writeTo(Encoder encoder) throws OnuCmdException {
		AbstractUnion.SCHEME_FACTORIES.get(encoder.getSchemeClass())
				.getScheme().write(encoder, this);
	}

	/**
	 * Produces "<ClassName fieldName:value>", with ByteBuffer values formatted by TBaseHelper; an
	 * empty union gives "<ClassName >".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		builder.append("<");
		builder.append(getClass().getSimpleName());
		builder.append(" ");
		if (getSetField() != null) {
			Object v = getFieldValue();
			builder.append(getFieldDesc(getSetField()).name);
			builder.append(":");
			if (v instanceof ByteBuffer) {
				TBaseHelper.toString((ByteBuffer) v, builder);
			} else {
				builder.append(v.toString());
			}
		}
		builder.append(">");
		return builder.toString();
	}

	@Override
	public final void clear() {
		this.setField_ = null;
		this.value_ = null;
	}

	protected abstract Object readValue(Encoder encoder, TField troton)
			throws OnuCmdException;

	protected abstract Object readValueById(Encoder encoder, short id)
			throws OnuCmdException;

	protected abstract void checkType(F f, Object value)
			throws ClassCastException;

	protected abstract TField getFieldDesc(F f);

	protected abstract F getFieldForId(short id);

	protected abstract void writeValue(Encoder encoder) throws OnuCmdException;

	protected abstract void writeValueById(Encoder encoder)
			throws OnuCmdException;

	protected abstract TStruct getStructDesc();

	/**
	 * Encodes only a short field code followed by the subclass's id-based value encoding, with no
	 * struct or field framing around it.
	 */
	private static class StandardScheme extends AbstractListener {

		@Override
		public void read(Encoder encoder, Node node) throws OnuCmdException {
			readFields(encoder, (AbstractUnion) node);
		}

		@Override
		public void write(Encoder encoder, Node node) throws OnuCmdException {
			writeFields(encoder, (AbstractUnion) node);
		}

		public void readFields(Encoder encoder, AbstractUnion abstractUnion)
				throws OnuCmdException {
			// Clearing first means a null from readValueById leaves the union empty rather than
			// holding the previous contents.
			abstractUnion.setField_ = null;
			abstractUnion.value_ = null;

			short fieldID = encoder.readShort();
			Object value = abstractUnion.readValueById(encoder, fieldID);

			if (value != null) {
				abstractUnion.setField_ = abstractUnion
						.getFieldForId(fieldID);
				abstractUnion.value_ = value;
			}
		}

		public void writeFields(Encoder encoder, AbstractUnion abstractUnion)
				throws OnuCmdException {
			// An empty union, or one whose value is null, cannot be encoded and raises
			// ProtocolException.
			if ((abstractUnion.getSetField() != null)
					&& (abstractUnion.getFieldValue() != null)) {
				encoder.writeShort(abstractUnion.setField_.getCode());

				abstractUnion.writeValueById(encoder);
				return;
			}

			throw new ProtocolException(
					"Cannot write a TUnion with no set value!");
		}
	}

	private static class StandardSchemeFactory implements
			SchemeFactory {
		@Override
		public Callback getScheme() {
			return newScheme();
		}

		public AbstractUnion.StandardScheme newScheme() {
			return new AbstractUnion.StandardScheme();
		}
	}

	/**
	 * Uses full struct framing: struct begin, one field header, the value, field end, a stop
	 * marker and struct end.
	 */
	private static class TupleScheme extends AbstractResultHandler {

		@Override
		public void read(Encoder encoder, Node node) throws OnuCmdException {
			readFields(encoder, (AbstractUnion) node);
		}

		@Override
		public void write(Encoder encoder, Node node) throws OnuCmdException {
			writeFields(encoder, (AbstractUnion) node);
		}

		public void readFields(Encoder encoder, AbstractUnion abstractUnion)
				throws OnuCmdException {
			abstractUnion.setField_ = null;
			abstractUnion.value_ = null;

			encoder.readStructBegin();

			TField field = encoder.readFieldBegin();
			Object value = abstractUnion.readValue(encoder, field);
			if (value != null) {
				abstractUnion.setField_ = abstractUnion
						.getFieldForId(field.id);
				abstractUnion.value_ = value;
			}
			// After the single field, one more field header is read and discarded so the stop
			// marker written by writeFields is consumed before readStructEnd.
			encoder.readFieldEnd();
			encoder.readFieldBegin();
			encoder.readStructEnd();
		}

		public void writeFields(Encoder encoder, AbstractUnion abstractUnion)
				throws OnuCmdException {
			if ((abstractUnion.getSetField() == null)
					|| (abstractUnion.getFieldValue() == null)) {
				throw new ProtocolException(
						"Cannot write a TUnion with no set value!");
			}

			encoder.writeStructBegin(abstractUnion.getStructDesc());

			encoder.writeFieldBegin(abstractUnion
					.getFieldDesc(abstractUnion.setField_));
			abstractUnion.writeValue(encoder);
			encoder.writeFieldEnd();

			// write the TType.STOP byte
			encoder.writeFieldStop();
			encoder.writeStructEnd();
		}
	}

	private static class TupleSchemeFactory implements
			SchemeFactory {
		@Override
		public Callback getScheme() {
			return newScheme();
		}

		public AbstractUnion.TupleScheme newScheme() {
			return new AbstractUnion.TupleScheme();
		}
	}

	/**
	 * Maps an encoder's scheme class to its factory; it is filled once by the static block, and
	 * each getScheme call returns a new scheme object.
	 */
	private static final Map<Class<? extends Callback>, SchemeFactory> SCHEME_FACTORIES = new HashMap<Class<? extends Callback>, SchemeFactory>();

	static {
		SCHEME_FACTORIES.put(AbstractResultHandler.class, new AbstractUnion.TupleSchemeFactory());
		SCHEME_FACTORIES.put(AbstractListener.class,
				new AbstractUnion.StandardSchemeFactory());
	}
}
