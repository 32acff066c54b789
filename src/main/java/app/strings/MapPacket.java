/*
 * sends a map from Unit keys to integer values. writeFrame writes the entry count as a varint,
 * then each key's name and its value, in the map's own iteration order. readFrame looks each name
 * up in Registry to rebuild a new HashMap
 */
package app.strings;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.Iterator;
import java.util.Map;

public class MapPacket implements Packet {
    private static final long cipherKey = Bootstrap3.create(0xb4ffc6c9b7dcbdbdL ^ 0x8d59383f1d18fddeL, 0x60b07d45d15b587eL ^ 0x3b4cb85e87504f71L, MethodHandles.lookup().lookupClass()).scale(0x6a9a84e22fbabed0L ^ 0x6a9a29e2a70fb0d8L);
    public static boolean assertionsDisabled;
    private Map entries;

    public Map getEntries() {
        return this.entries;
    }

    public MapPacket(Map entries) {
        this.entries = entries;
    }

    public MapPacket() {
    }

    @Override
    public void writeFrame(ProtocolByteBuf buffer) throws IOException {
        long key = cipherKey ^ 0xe33487eead59296eL ^ 0xe334da2d4bf774dcL;
        int stopFlag;
        stopFlag = Flags.stopFlag();
        buffer.writeVarInt(this.entries.size());
        Iterator iterator = this.entries.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            Unit unit = (Unit)entry.getKey();
            buffer.writeString(unit.name);
            // the value is unboxed from Integer, so a null value throws NullPointerException
            buffer.writeVarInt(((Integer)entry.getValue()).intValue());
            if(stopFlag != 0) {
                break;
            }
        }
    }

    @Override
    public void readFrame(ProtocolByteBuf buffer) throws IOException {
        long key = cipherKey ^ 0x309d8531dc09be11L ^ 0x309db1ea5eedf1a0L;
        int stopFlag;
        stopFlag = Flags.stopFlag();
        int count = buffer.readVarInt();
        this.entries = Maps.newHashMap();
        int index = (int)(-1331236037L ^ -1331236037L);

        while(index < count) {
            // the name and value are both read before the lookup result is checked, so an entry
            // with an unknown name still consumes its bytes and the stream stays aligned for the
            // next one
            Unit unit = Registry.getByName(buffer.readString((int) (2083086791L ^ 2083069496L)));
            int value = buffer.readVarInt();
            if(stopFlag != 0) {
                break;
            }

            // names that are not registered are skipped
            if(unit != null) {
                if(assertionsDisabled) {
                    throw null;
                }

                this.entries.put(unit, value);
                if(assertionsDisabled) {
                    throw null;
                }
            }

            // the index advances for skipped names too, so it counts entries on the wire, not
            // entries stored; a repeated name overwrites the earlier value
            ++index;
        }
    }

    public void acceptVisitor(ClientPacketHandler2 handler) {
        handler.visit(this);
    }

    @Override
    public void fireEvent(TagVisitor visitor) {
        this.acceptVisitor((ClientPacketHandler2) visitor);
    }

}
