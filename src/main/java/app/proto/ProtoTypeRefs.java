/*
 * Groups the value kinds an extension field may have; BOOL is the only one.
 */
package app.proto;

/**
 * Type references of protobuf extension fields.
 */
public final class ProtoTypeRefs {

	/** The value kind of an extension field. */
	public enum Kind {
		BOOL
	}

	private ProtoTypeRefs() {
	}
}
