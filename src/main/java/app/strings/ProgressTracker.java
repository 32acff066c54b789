/*
 * Applies each registry change through GraphRegistry and then mirrors it to every player on the
 * server as packets. The shown set records entries whose add packets have gone out: shown entries
 * get small updates, while unshown ones are skipped or later sent whole. Slot changes choose
 * between full add packets, one StatusText, or remove packets by counting how many of the 19 slots
 * still hold an entry. The overridden hooks end with notifyListener, which flushes the EntryCodec
 * if one is set; linkEntry does so only when the link succeeds.
 */
package app.strings;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class ProgressTracker extends GraphRegistry {
  private final Server server;
  /**
   * Entries whose add packets were sent. ProgressEntry does not override equals, so membership is
   * by instance.
   */
  private final Set shown;
  private EntryCodec listener;

  public ProgressTracker(Server server)
  {
    this.shown = Sets.newHashSet();
    this.server = server;
  }

  /** Send the add packets of an entry to every player and mark it as shown. */
  public void sendAdded(ProgressEntry archetype) {
    // Packets are built once and the same objects are sent to each player.
    List packets = buildAddPackets(archetype);
    for (ServerPlayer player : (List<ServerPlayer>) server.getPlayerList().players) {
      for (Packet packet : (List<Packet>) packets) {
        player.connection.send(packet);
      }
    }
    // Marked only after sending, so later hooks such as onNodeAdded send updates for it.
    shown.add(archetype);
  }

  /** Send the remove packets of an entry to every player and mark it as no longer shown. */
  public void sendRemoved(ProgressEntry archetype) {
    List<Packet> packets = buildRemovePackets(archetype);
    for (ServerPlayer player : (List<ServerPlayer>) server.getPlayerList().players) {
      for (Packet packet : packets) {
        player.connection.send(packet);
      }
    }
    this.shown.remove(archetype);
  }

  /** Count the slots, out of 19, that hold the given entry. */
  public int countMatches(ProgressEntry archetype) {
    int count = 0;
    // The same 19-slot range that buildAddPackets and buildRemovePackets scan.
    for (int i = 0; i < 19; i++) {
      if (getSlot(i) == archetype) { count++; }
    }
    return count;
  }

  public void setListener(EntryCodec handler) {
    this.listener = handler;
  }

  protected void notifyListener() {
    if (this.listener == null) { return; }
    this.listener.flush();
  }

  @Override
  public void unlinkEntry(String checkName, ScoreTeam task) {
    super.unlinkEntry(checkName, task);
    String[] title = new String[] { checkName };
    this.server.getPlayerList().sendToAll(new ServerInfoPacket(task, Arrays.asList(title), 4));
    this.notifyListener();
  }

  @Override
  public boolean linkEntry(String player, String objective) {
    // Nothing is sent when the superclass reports the link was not made.
    if (super.linkEntry(player, objective)) {
      ScoreTeam task = this.findEntry(objective);
      String[] title = new String[] { player };
      this.server.getPlayerList().sendToAll(new ServerInfoPacket(task, Arrays.asList(title), 3));
      this.notifyListener();
      return true;
    }
    return false;
  }

  @Override
  public void setSlot(int slot, ProgressEntry task) {
    // Read before super.setSlot overwrites the slot, so countMatches below sees the new state.
    // Example: if the old entry sat in slots 0 and 3 and slot 3 is reassigned, one match remains
    // and a StatusText goes out; if it sat only in slot 3, no match remains and its remove packets
    // are sent.
    ProgressEntry old = this.getSlot(slot);
    super.setSlot(slot, task);
    if (old == task || old == null) {
    } else if (countMatches(old) <= 0) {
      sendRemoved(old);
    } else {
      this.server.getPlayerList().sendToAll(new StatusText(slot, task));
    }
    // A shown entry only needs the slot assignment; an unshown one gets its full add packets,
    // which already include this slot because the slot was set above.
    if (task != null) {
      if (this.shown.contains(task)) {
        this.server.getPlayerList().sendToAll(new StatusText(slot, task));
      } else {
        sendAdded(task);
      }
    }
    this.notifyListener();
  }

  /** Send the added score if the entry it belongs to is shown. */
  @Override
  public void onLinkAdded(Tally tally) {
    super.onLinkAdded(tally);
    // Scores of an unshown entry are not sent now; buildAddPackets includes them when the entry is
    // first shown.
    if (this.shown.contains(tally.getOwner())) {
      this.server.getPlayerList().sendToAll(new ScoreboardUpdate(tally));
    }
    this.notifyListener();
  }

  /** Send the removal of the score belonging to the given name and task. */
  @Override
  public void onLinkRemoved(String player, ProgressEntry archetype) {
    super.onLinkRemoved(player, archetype);
    this.server.getPlayerList().sendToAll(new ScoreboardUpdate(player, archetype));
    this.notifyListener();
  }

  /** Send the removal of all scores belonging to the given name. */
  @Override
  public void onNameRemoved(String playerName) {
    super.onNameRemoved(playerName);
    this.server.getPlayerList().sendToAll(new ScoreboardUpdate(playerName));
    this.notifyListener();
  }

  /** Send the changed entry to every player if it is shown. */
  @Override
  public void onNodeAdded(ProgressEntry objective) {
    super.onNodeAdded(objective);
    if (this.shown.contains(objective)) {
      this.server.getPlayerList().sendToAll(new ResourceEntry(objective, 2));
    }
    this.notifyListener();
  }

  @Override
  public void onNodeRemoved(ProgressEntry objective) {
    super.onNodeRemoved(objective);
    this.notifyListener();
  }

  @Override
  public void onNodeDetached(ProgressEntry entry) {
    super.onNodeDetached(entry);
    // sendRemoved also drops the entry from shown, so a detached entry is removed from players
    // only once.
    if (shown.contains(entry)) { sendRemoved(entry); }
    notifyListener();
  }

  @Override
  public void onEntryAdded(ScoreTeam entry) {
    super.onEntryAdded(entry);
    this.server.getPlayerList().sendToAll(new ServerInfoPacket(entry, 0));
    this.notifyListener();
  }

  @Override
  public void onEntryChanged(ScoreTeam entry) {
    super.onEntryChanged(entry);
    this.server.getPlayerList().sendToAll(new ServerInfoPacket(entry, 2));
    this.notifyListener();
  }

  @Override
  public void onEntryRemoved(ScoreTeam entry) {
    super.onEntryRemoved(entry);
    this.server.getPlayerList().sendToAll(new ServerInfoPacket(entry, 1));
    this.notifyListener();
  }

  public List buildAddPackets(ProgressEntry archetype) {
      List packets = Lists.newArrayList();
      packets.add(new ResourceEntry(archetype, 0));
      for (int i = 0; i < 19; i++) {
        if (getSlot(i) == archetype) { packets.add(new StatusText(i, archetype)); }
      }
      // Scores are included so a newly shown entry reaches players complete.
      for (Tally score : (Collection<Tally>) getLinksFor(archetype)) { packets.add(new ScoreboardUpdate(score)); }
      return packets;
  }

  public List buildRemovePackets(ProgressEntry archetype) {
    List packets = Lists.newArrayList();
    // Unlike the add packets, no scores are included, only the entry and its slot packets.
    packets.add(new ResourceEntry(archetype, 1));
    for (int i = 0; i < 19; i++) {
      if (getSlot(i) == archetype) { packets.add(new StatusText(i, archetype)); }
    }
    return packets;
  }
}
