/*
 * Maps nine display slots to Controller entries from the current Provider's items, moved six items
 * per scroll step, with fixed controllers in slots 7 and 8 and in slot 0 once scrolled. Selecting
 * a slot moves the cursor, and selecting the same ready slot again runs its accept, which either
 * changes scrollOffset through setOffset or notifies the listener. setDocument records the
 * outgoing view before it swaps documents and resets cursor and offset.
 */
package app.strings;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public class EditHistory {
	private static final Controller titleState = new StringState();
	private static final Controller startState = new IndexedState(-1, true);
	private static final Controller middleState = new IndexedState(1, true);
	private static final Controller endState = new IndexedState(1, false);
	public static final Controller nullState = new Controller() {
		@Override
		public boolean isReady() {
			return false;
		}

		@Override
		public void adjust(float mouseX, int index) {
		}

		@Override
		public void accept(EditHistory f) {
		}

		@Override
		public Node getSecondary() {
			return new TextMessage("");
		}
	};
	private final List snapshots = Lists.newArrayList();
	private final Handler2 listener;

	private Provider document = new DefaultProvider();
	private int cursor = -1;
	private int scrollOffset;

	public EditHistory(Handler2 listener) {
		this.listener = listener;
	}

	public List getStates() {
		ArrayList r = Lists.newArrayList();
		// Slots 0 to 8 inclusive, so the list always holds nine entries.
		for(int cX = 0; cX <= 8; cX++) {
            r.add(stateAt(cX));
        }
		return r;
	}

	public Controller stateAt(int cX) {
		// Example: with scrollOffset 1, slot 3 shows item 9.
		int index = cX + 6 * scrollOffset;
		if(scrollOffset > 0 && cX == 0) {
            return startState;
        }
		// the last two slots hold fixed entries
		if(cX == 7) {
            return index < document.getItems().size() ? middleState : endState;
        }
		if(cX == 8) {
            return titleState;
        }
		if(index >= 0 && index < document.getItems().size()) {
            // A null item in the document shows as nullState.
            return (Controller) Objects.firstNonNull(document.getItems().get(index), nullState);
        }
		return nullState;
	}

	public int getCursor() {
		return cursor;
	}

	public void setCursor(int index) {
		Controller state = stateAt(index);
		if(state == nullState) {
            return;
        }
		// A first pick, or a pick on a slot that is not ready, only moves the cursor. Picking the
		// current ready slot again runs its action.
		if(cursor != index || !state.isReady()) {
            cursor = index;
        } else {
            state.accept(this);
        }
	}

	public void fireChanged() {
		listener.accept(this);
	}

	public void setDocument(Provider value) {
		// The snapshot is taken before the fields change, so it records the outgoing document.
		snapshots.add(snapshot());
		document = value;
		// With cursor -1 and offset 0, current() resolves to nullState until a slot is picked.
		cursor = -1;
		scrollOffset = 0;
	}

	public SlotView snapshot() {
		return new SlotView(document, getStates(), cursor);
	}

	public Provider getDocument() {
		return document;
	}

	public Controller current() {
		return stateAt(cursor);
	}

	static int setOffset(EditHistory f, int offset) {
		// Sets an absolute offset, not a relative step.
		f.scrollOffset = offset;
		return offset;
	}
}
