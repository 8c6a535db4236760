/*
 * Describes protobuf extension fields and keeps a process-wide registry of them keyed by
 * "extendee#fieldNo". create only builds the object, which stays unregistered until register is
 * called. register rejects a second field with the same extendee and number.
 */
package app.proto;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An extension field of a protobuf options type, and the registry of the extensions the app knows.
 * Each (extendee, field number) pair may be registered once.
 */
public final class ProtoExtension {
	/**
	 * LinkedHashMap keeps registration order; all access goes through the synchronized register.
	 */
	private static final Map<String, ProtoExtension> registry = new LinkedHashMap<String, ProtoExtension>();

	private final String extendee;
	private final ProtoTypeRefs.Kind kind;
	private final int fieldNo;
	private final boolean repeated;
	private final Object defaultValue;

	private ProtoExtension(String extendee, ProtoTypeRefs.Kind kind, int fieldNo, boolean repeated,
			Object defaultValue) {
		this.extendee = extendee;
		this.kind = kind;
		this.fieldNo = fieldNo;
		this.repeated = repeated;
		this.defaultValue = defaultValue;
	}

	public static ProtoExtension create(String extendee, ProtoTypeRefs.Kind kind, int fieldNo, boolean repeated,
			Object defaultValue) {
		return new ProtoExtension(extendee, kind, fieldNo, repeated, defaultValue);
	}

	public static synchronized void register(ProtoExtension extension) {
		// Kind, repeated and default are not part of the key, so two extensions that differ only
		// in those still clash.
		String key = extension.extendee + "#" + extension.fieldNo;
		if (registry.containsKey(key)) {
			throw new IllegalArgumentException("Extension field " + extension.fieldNo + " of "
					+ extension.extendee + " is already registered");
		}
		registry.put(key, extension);
	}
}
