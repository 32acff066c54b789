/*
 * Takes a snapshot of a Tween's state and replays part of it on another Tween, with Mode choosing
 * which part. The constructor copies every field. writeFrame sends the mode followed only by that
 * mode's fields, and readFrame fills just those fields in the same order. apply then pushes them
 * into the target Tween through matching setters. Fields that a mode does not carry keep their
 * Java defaults after reading.
 */
package app.strings;

import java.io.IOException;

/**
 * Transform2 state of a {@link Tween}
 * 
 */
public class Transform2 implements Packet {

    private double originX, originY, scale, rotation;
    private long timestamp;
    private int flags;
    private int colorIndex;
    private int layer;
    private Mode mode;
    
    /**
     * All eight values are captured whatever the mode, so one snapshot can be sent in any mode;
     * the write step drops the ones that mode does not use.
     */
    public Transform2(Tween tween, Mode mode) {
        this.mode = mode;
        originX = tween.getOffsetX();
        originY = tween.getOffsetY();
        scale = tween.getProgress();
        rotation = tween.getCurrent();
        timestamp = tween.getRemainingTime();
        flags = tween.getLimit();
        colorIndex = tween.getStep();
        layer = tween.getLevel();
    }
    
    @Override
    public void readFrame(ProtocolByteBuf data) throws IOException {
        // Each case reads its fields in exactly the order writeFrame writes them for that mode;
        // changing one side without the other misaligns every later field.
        mode = (Mode) data.readEnum(Mode.class);
        switch (mode) {
        case TARGET:
            // Target value only
            rotation = data.readDouble();
            return;
        case ANIMATION:
            // Animated change to the target
            scale = data.readDouble();
            rotation = data.readDouble();
            timestamp = data.readVarLong();
            return;
        case OFFSET:
            // Absolute offset is given
            originX = data.readDouble();
            originY = data.readDouble();
            return;
        case FULL:
            // Full transform was given
            originX = data.readDouble();
            originY = data.readDouble();
            scale = data.readDouble();
            rotation = data.readDouble();
            timestamp = data.readVarLong();
            flags = data.readVarInt();
            colorIndex = data.readVarInt();
            layer = data.readVarInt();
            return;
        case LAYER:
            // Level shift
            layer = data.readVarInt();
            // Using break here and return in the earlier cases has the same effect, since nothing
            // follows the switch.
            break;
        case COLOR:
            // Color shift
            colorIndex = data.readVarInt();
            break;
        }
    }

    @Override
    public void writeFrame(ProtocolByteBuf data) throws IOException {
        data.writeEnum(mode);
        switch (mode) {
        case TARGET:
            // TARGET sends only rotation, which apply passes to setTarget.
            data.writeDouble(rotation);
            break;
        case ANIMATION:
            data.writeDouble(scale);
            data.writeDouble(rotation);
            data.writeVarLong(timestamp);
            break;
        case OFFSET:
            data.writeDouble(originX);
            data.writeDouble(originY);
            break;
        // FULL sends all eight values in the order that readFrame's FULL case expects: the two
        // offsets, scale, rotation, the var-long timestamp, then three var-ints.
        case FULL:
            data.writeDouble(originX);
            data.writeDouble(originY);
            data.writeDouble(scale);
            data.writeDouble(rotation);
            data.writeVarLong(timestamp);
            data.writeVarInt(flags);
            data.writeVarInt(colorIndex);
            data.writeVarInt(layer);
            break;
        case LAYER:
            data.writeVarInt(layer);
            break;
        case COLOR:
            data.writeVarInt(colorIndex);
            break;
        }
    }

    public void accept(ClientPacketHandler2 handler) {
        handler.visit(this);
    }
    @Override
    public void fireEvent(TagVisitor t) {
        accept((ClientPacketHandler2) t);
    }
    
    public void apply(Tween tween) {
        switch (mode) {
        case TARGET:
            tween.setTarget(rotation);
            return;
        case ANIMATION:
            tween.animateTo(scale, rotation, timestamp);
            return;
        case OFFSET:
            tween.setOffset(originX, originY);
            return;
        case FULL:
            tween.setOffset(originX, originY);
            // With timestamp 5 this calls animateTo(scale, rotation, 5); with a timestamp of 0 or
            // less it only calls setTarget(rotation), so scale goes unused.
            if (timestamp > 0L)
                tween.animateTo(scale, rotation, timestamp);
            else tween.setTarget(rotation);
            tween.setLimit(flags);
            tween.setStep(colorIndex);
            tween.setLevel(layer);
            return;
        case LAYER:
            tween.setLevel(layer);
            break;
        case COLOR:
            tween.setStep(colorIndex);
            break;
        default:
            return;
        }
    }

    /**
     * The no-arg constructor leaves mode null, so readFrame must run before writeFrame or apply,
     * since both switch on mode and a switch on a null enum throws NullPointerException.
     */
    public Transform2() {
    }

    /** Which part of the transform the packet carries. */
    public enum Mode {
        TARGET,
        ANIMATION,
        OFFSET,
        FULL,
        LAYER,
        COLOR
    }
}
