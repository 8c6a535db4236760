/*
 * Creates three BOOL ProtoExtension values tied to the protobuf MessageOptions and EnumOptions
 * type names, and registers each of them when the class is first initialized. The private
 * constructor keeps the class from being instantiated.
 */
package app.melvotix;

import app.proto.ProtoExtension;
import app.proto.ProtoTypeRefs;

public final class ProtoExtensions {

    private static void initExtensions() {
    }

    private static ProtoExtension messageFlagExtension = ProtoExtension.create(
            "com.google.protobuf.DescriptorProtos.MessageOptions",
            ProtoTypeRefs.Kind.BOOL, 50001, false,
            new Boolean(false));

    private static ProtoExtension messageFlagTrueExtension = ProtoExtension.create(
            "com.google.protobuf.DescriptorProtos.MessageOptions",
            ProtoTypeRefs.Kind.BOOL, 50002, false,
            new Boolean(true));

    private static ProtoExtension enumFlagExtension = ProtoExtension.create(
            "com.google.protobuf.DescriptorProtos.EnumOptions",
            ProtoTypeRefs.Kind.BOOL, 50003, false,
            new Boolean(false));

    private ProtoExtensions() {
    }

    static {
        // Static initializers run in textual order, so the three fields above are already built
        // when register runs; moving this block above them would pass null.
        ProtoExtension.register(messageFlagExtension);
        ProtoExtension.register(messageFlagTrueExtension);
        ProtoExtension.register(enumFlagExtension);
    }
}
